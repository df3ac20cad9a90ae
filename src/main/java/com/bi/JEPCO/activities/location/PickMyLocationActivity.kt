/*
 * Lets the user pick one map position and hands it back to the caller as a "latitude,longitude"
 * string in the "my_location" extra. The map opens on a position passed in that same extra, or on
 * fixed default coordinates. The user can move the marker by long-press, by dragging, through a
 * place autocomplete search, or with the device's location. For device location, the button runs a
 * settings check (possibly resolved through a system dialog), then a permission request, then
 * fused location updates into currentLoc. Meanwhile a one-second timer polls currentLoc on the UI
 * thread and places the marker at the first fix. mMap stays null until onMapReady, so the marker
 * and camera helpers do nothing before then.
 */
package com.bi.JEPCO.activities.location

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import java.util.Timer
import java.util.TimerTask

class PickMyLocationActivity : BaseActivity(), View.OnClickListener, OnMapReadyCallback {
    lateinit var mContext: Context
    private var mMap: GoogleMap? = null

    /**
     * Raw "my_location" extra from the caller, expected as "latitude,longitude"; it is parsed in
     * onMapReady.
     */
    private var loc: String? = null
    /**
     * The single marker on the map, whose position returnOkResult sends back; it is null after
     * clear(), which makes OK return a null extra.
     */
    var currentMarker: Marker? = null

    /**
     * Latest fix from locationCallback; once it is non-null, goToMyLocation stops polling and
     * moves the marker.
     */
    private var currentLoc: Location? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var locationRequest: LocationRequest? = null
    private var locationCallback: LocationCallback? = null
    private var timer: Timer? = null
    /**
     * True once the settings check passes or the user accepts the resolution dialog, letting the
     * my-location button skip the check.
     */
    private var locationSettingsOk = false
    /**
     * Set on the first start of updates and never cleared, so onResume restarts updates after
     * every pause from then on.
     */
    private var requestingLocationUpdates = false

    /**
     * Location starts only if every requested permission was granted; granting just one of fine or
     * coarse shows the alert instead.
     */
    private val permReqLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissionsMap ->
            if (permissionsMap.entries.all { it.value == true }) {
                startLocation()
            } else {
                showAlertDialog(mContext, getString(R.string.please_allow_location_permission))
            }
        }

    /**
     * On OK the marker moves to the chosen place and zooms in; RESULT_ERROR shows the status
     * message when there is one; a cancel does nothing.
     */
    private val reqPlacesActivityResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                RESULT_OK -> {
                    val place = Autocomplete.getPlaceFromIntent(result.data!!)
                    addMarkerToMap(place.latLng, true)
                }
                AutocompleteActivity.RESULT_ERROR -> {
                    val status = Autocomplete.getStatusFromIntent(result.data!!)
                    val message = status.statusMessage
                    if (message != null) showAlertDialog(mContext, message)
                }
            }
        }

    /**
     * Result of the system location-settings dialog; declining leaves locationSettingsOk false, so
     * the next button press checks settings again.
     */
    private val reqCheckSettingsIntentResult =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result != null && result.resultCode == RESULT_OK) {
                locationSettingsOk = true
                addLocationCapabilities();
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pick_my_location)
        setFinishOnTouchOutside(false)
        this.mContext = this

        if (intent != null && intent.extras != null) {
            loc = intent.extras!!.getString("my_location")
        }

        // The client, request and callback are built here, before the buttons are hooked up, so
        // they exist when startLocationUpdates reads them.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext)
        createLocationRequest()
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // Only the last location of each delivered batch is kept.
                for (location in locationResult.locations)
                    currentLoc = location
            }
        }
        hookWidgets()
    }

    private fun hookWidgets() {
        findViewById<View>(R.id.btn_close).setOnClickListener(this)

        // The map is loaded only on SUCCESS; any other status leaves mMap null, so the map
        // handlers never run.
        when (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext)) {
            com.google.android.gms.common.ConnectionResult.SERVICE_MISSING -> {
                showAlertDialog(mContext, "Google Play Services Missing")
            }
            com.google.android.gms.common.ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> {
                showAlertDialog(mContext, "Update Google Play Services")
            }
            com.google.android.gms.common.ConnectionResult.SUCCESS -> {
                val map = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
                map.getMapAsync(this)
            }
        }

        findViewById<View>(R.id.btn_my_location).setOnClickListener(this)
        findViewById<View>(R.id.btn_search_location).setOnClickListener(this)
        findViewById<View>(R.id.btn_clear).setOnClickListener(this)
        findViewById<View>(R.id.btn_ok).setOnClickListener(this)

    }

    /**
     * High-accuracy updates roughly every 1000 ms, accepting them as often as every 500 ms.
     */
    private fun createLocationRequest() {
        locationRequest = LocationRequest.create()
        locationRequest!!.setInterval(1000);
        locationRequest!!.setFastestInterval(500);
        locationRequest!!.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * On success it goes straight on to permissions. A resolvable failure launches the system
     * dialog handled by reqCheckSettingsIntentResult. Other failures only clear the flag.
     */
    private fun checkLocationSettings() {
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest!!)
        val client = LocationServices.getSettingsClient(mContext)
        val task = client.checkLocationSettings(builder.build())
        task.addOnSuccessListener { response ->
            locationSettingsOk = true
            addLocationCapabilities()
        }
        task.addOnFailureListener { e ->
            locationSettingsOk = false
            if (e is ResolvableApiException) {
                try {
                    reqCheckSettingsIntentResult.launch(
                        IntentSenderRequest.Builder(e.resolution.intentSender).build()
                    )
                } catch (sendEx: IntentSender.SendIntentException) {
                    // Ignore the error.
                }
            }
        }
    }

    override fun onClick(view: View) {
        val id = view.id
        when (id) {
            R.id.btn_close -> returnCancelResult()
            R.id.btn_my_location -> {
                // After one successful check, later presses go directly to permissions and
                // location.
                if (locationSettingsOk) {
                    addLocationCapabilities();
                } else {
                    checkLocationSettings();
                }

            }
            R.id.btn_clear -> clear()
            R.id.btn_search_location -> findPlace()
            R.id.btn_ok -> returnOkResult()
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap?.let {
            it.uiSettings.isZoomControlsEnabled = true
            it.setOnMarkerDragListener(object : GoogleMap.OnMarkerDragListener {
                override fun onMarkerDrag(marker: Marker) {

                }

                // Dropping the marker recentres the camera on it without changing the zoom.
                override fun onMarkerDragEnd(marker: Marker) {
                    currentMarker = marker
                    animateCamera(currentMarker!!.position)
                }

                override fun onMarkerDragStart(marker: Marker) {

                }
            })

            // A long press replaces the marker and pans to it, keeping the current zoom.
            it.setOnMapLongClickListener { latLng -> addMarkerToMap(latLng, false) }

            // Starts wide at zoom 8; the marker placed below then animates the camera again.
            animateCameraWithZoom(LatLng(31.9454, 35.9284), 8)

            // Splits on the comma, so "31.95,35.91" gives latitude 31.95 and longitude 35.91; a
            // value without a comma or with non-numeric parts throws here.
            var locLatLng =
                if (loc == null)
                    null
                else
                    LatLng(loc!!.split(",".toRegex()).toTypedArray()[0].toDouble(),
                        loc!!.split(",".toRegex()).toTypedArray()[1].toDouble()
                    )

            // A passed-in position zooms to 18; otherwise a default marker at other fixed
            // coordinates only pans, keeping zoom 8.
            if (locLatLng != null)
                addMarkerToMap(LatLng(locLatLng.latitude, locLatLng.longitude), true)
            else
                addMarkerToMap(LatLng(31.9539, 35.9106), false)

            findViewById<View>(R.id.map_right_controls).setVisibility(View.GONE)
        }
    }

    /**
     * Clears the map first, so at most one marker exists; coordinates must be non-null. Passing
     * true zooms to 18, false only pans.
     */
    private fun addMarkerToMap(coordinates: LatLng?, animateCamera: Boolean) {
        mMap?.let {
            it.clear()
            currentMarker = it.addMarker(
                MarkerOptions().position(coordinates!!).title(getString(R.string.my_location))
            )
            currentMarker!!.setDraggable(true);

            if (animateCamera)
                animateCameraWithZoom(currentMarker!!.position, 18)
            else
                animateCamera(currentMarker!!.position)
        }
    }

    private fun animateCameraWithZoom(latLng: LatLng, zoomLevel: Int) {
        mMap?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                latLng,
                zoomLevel.toFloat()
            )
        )
    }

    fun animateCamera(latLng: LatLng) {
        mMap?.animateCamera(CameraUpdateFactory.newLatLng(latLng))
    }

    private fun clear() {
        currentMarker = null
        mMap?.clear();
    }

    /**
     * If permission is already held, location starts directly; otherwise both fine and coarse are
     * requested and permReqLauncher starts location on full grant.
     */
    private fun addLocationCapabilities() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            startLocation()
        if (!checkLocationPermission(mContext))
            permReqLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        else
            startLocation()
    }

    private fun startLocation() {
        startLocationUpdates()
        startLocationTimer()
    }

    /**
     * Polls immediately and then every second. The timer runs on its own thread, so the map work
     * is posted to the UI thread. An existing timer is reused, so repeated presses add more tasks
     * to it.
     */
    private fun startLocationTimer() {
        val progressBar = findViewById<ProgressBar>(R.id.pb_map)
        progressBar.setVisibility(View.VISIBLE)
        if (timer == null)
            timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread { goToMyLocation() }
            }
        }, 0, 1000)
    }

    /**
     * Cancelling drops all scheduled tasks. Nulling the field lets the next start create a new
     * Timer, because a cancelled java.util.Timer cannot schedule again.
     */
    private fun stopLocationTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * Does nothing until a first fix arrives; then it stops polling, places a zoomed marker and
     * hides the progress bar. Location updates keep running until onPause. Without permission, it
     * re-enters the permission flow.
     */
    fun goToMyLocation() {
        if (checkLocationPermission(mContext)) {
            if (currentLoc != null) {
                stopLocationTimer()

                mMap?.clear()

                val latLng = LatLng(currentLoc!!.latitude, currentLoc!!.longitude)
                addMarkerToMap(latLng, true)
                val progressBar = findViewById<ProgressBar>(R.id.pb_map)
                progressBar.visibility = View.GONE
            }
        } else {
            addLocationCapabilities()
        }
    }

    /**
     * Opens the overlay autocomplete restricted to country code JO, asking for location, id and
     * name; the result goes to reqPlacesActivityResult.
     */
    private fun findPlace() {
        // Set the fields to specify which types of place data to
        // return after the user has made a selection.
        val fields =
            listOf(Place.Field.LAT_LNG, Place.Field.ID, Place.Field.NAME)

// Start the autocomplete intent.
        val intent = Autocomplete.IntentBuilder(
            AutocompleteActivityMode.OVERLAY, fields
        ).setCountry("JO").build(this)

        reqPlacesActivityResult.launch(intent)
    }

    override fun onResume() {
        super.onResume()
        // Updates resume only if settings were accepted and updates had been started before.
        if (locationSettingsOk && requestingLocationUpdates) startLocationUpdates()
    }

    private fun startLocationUpdates() {
        // The flag is set even when permission is missing, so onResume will try again.
        requestingLocationUpdates = true
        if (checkLocationPermission(mContext)) {
            val request = locationRequest
            val callback = locationCallback
            val client = fusedLocationClient
            // Callbacks arrive on the main looper, so currentLoc is written on the same thread the
            // timer task reads it from.
            if (request != null && callback != null && client != null) client.requestLocationUpdates(
                request, callback, Looper.getMainLooper()
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // Only the location updates stop here; the timer keeps polling until onDestroy or a fix
        // arrives.
        stopLocationUpdates()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so no polling task posts work after the activity is destroyed.
        stopLocationTimer()
    }

    private fun stopLocationUpdates() {
        locationCallback?.let { fusedLocationClient!!.removeLocationUpdates(it) }
    }

    override fun onBackPressed() {
        // Back is treated as a cancel, returning RESULT_CANCELED.
        returnCancelResult()
    }

    private fun returnOkResult() {
        val data = Intent()

        // Built with Double.toString, so it matches the format onMapReady parses, e.g.
        // "31.9539,35.9106"; it stays null when no marker exists.
        var myLocation: String? = null
        if (currentMarker != null)
            myLocation =
                currentMarker!!.position.latitude.toString() + "," + currentMarker!!.position.longitude

        data.putExtra("my_location", myLocation)
        setResult(RESULT_OK, data)
        finish()
    }

    private fun returnCancelResult() {
        // Sent with an empty intent, so the caller gets no "my_location" extra.
        val data = Intent()
        setResult(RESULT_CANCELED, data)
        finish()
    }

    companion object
}
