/*
 * Shows branch locations on a Google map and lets the user find their own position and narrow the
 * markers to branches within 5 km of it. onCreateView builds the fused location client, the
 * request and a callback that stores the newest fix in currentLoc, and onMapReady draws every
 * branch. Refresh or enable runs a location-settings check, then a permission check, then
 * startLocation. startLocation requests updates and starts a one-second timer that calls
 * goToMyLocation until a fix exists. Drawing methods do nothing while mMap is null, and
 * locationRequest must be built before the settings check, which dereferences it.
 */
package com.bi.JEPCO.fragments.branches

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.fragments.BaseFragment
import com.bi.JEPCO.helpers.Constants
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.models.Branch
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Task
import com.google.maps.android.SphericalUtil

import java.util.Timer
import java.util.TimerTask

class BranchesMapViewFragment : BaseFragment(), OnMapReadyCallback, View.OnClickListener {

    private lateinit var rootView: View
    private var mContext: Context? = null

    private var mMap: GoogleMap? = null

    private lateinit var llActions: LinearLayout
    private lateinit var ibReset: ImageButton
    private lateinit var btnEnable: TextView

    /**
     * Set to true by a successful settings check or by an OK result from the resolution dialog;
     * while true, refresh and enable skip the settings check.
     */
    private var locationSettingsOk: Boolean = false
    /**
     * Null until the first location callback arrives; the filter and goToMyLocation do nothing
     * useful on the map until it is set.
     */
    var currentLoc: Location? = null
    /**
     * Set on every startLocationUpdates call and never cleared here, so onResume re-requests the
     * updates that onPause removed.
     */
    private var requestingLocationUpdates: Boolean = false
    /**
     * Null whenever no polling is running; stopLocationTimer nulls it after cancelling because a
     * cancelled java.util.Timer cannot schedule new tasks.
     */
    private var timer: Timer? = null

    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var locationCallback: LocationCallback? = null
    private var locationRequest: LocationRequest? = null

    /**
     * Location starts only when every requested entry is granted; any denial shows an alert
     * instead, and an empty result map also passes all() and starts location.
     */
    private val permReqLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        if (result.entries.all { it.value == true }) startLocation()
        else BaseActivity.showAlertDialog(requireContext(), getString(R.string.please_allow_location_permission))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mContext = requireActivity()
        rootView = inflater.inflate(
            R.layout.fragment_branches_map_view, container, false
        )

        hookWidgets(rootView)

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext!!)
        createLocationRequest()
        // Each batch may hold several fixes, and the loop leaves currentLoc at the last one.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                for (location in locationResult.locations) {
                    currentLoc = location
                }
            }
        }

        return rootView
    }

    /**
     * getMapAsync calls onMapReady later, so markers and the hidden progress bar depend on the map
     * fragment being found; if the lookup returns null, onMapReady is never called.
     */
    private fun hookWidgets(rootView: View) {
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        val mapFragment = childFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment?.getMapAsync(this)

        llActions = rootView.findViewById(R.id.ll_actions)
        rootView.findViewById<View>(R.id.btn_refresh).setOnClickListener(this)
        rootView.findViewById<View>(R.id.btn_filter).setOnClickListener(this)
        ibReset = rootView.findViewById(R.id.btn_reset)
        ibReset.setOnClickListener(this)
        btnEnable = rootView.findViewById(R.id.btn_enable)
        btnEnable.setOnClickListener(this)

    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        googleMap.uiSettings.isZoomControlsEnabled = true
        addAllPoints()

        // The map's progress bar is hidden only after the branch markers have been drawn.
        rootView.findViewById<View>(R.id.pb_map).visibility = View.GONE
    }

    /**
     * Does nothing before the map is ready; current=true draws the user's marker with a blue
     * vector icon, while other markers keep the default pin.
     */
    private fun addPoint(coords: LatLng, title: String?, current: Boolean) {
        if (mMap != null) {
            val markerOptions = MarkerOptions()

            markerOptions.position(coords)
            markerOptions.title(title)

            if (current) {
                val vectorDrawable = ContextCompat.getDrawable(
                    mContext!!,
                    R.drawable.ic_location_blue
                )
                // BitmapDescriptorFactory needs a bitmap, so the vector drawable is rasterised at
                // its intrinsic size and its bounds are stretched to fill the whole canvas.
                val bitmap = Bitmap.createBitmap(
                    vectorDrawable!!.intrinsicWidth,
                    vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(bitmap)
                vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
                vectorDrawable.draw(canvas)

                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
            }

            mMap!!.addMarker(markerOptions)
        }
    }

    private fun addAllPoints() {
        if (mMap != null) {
            mMap!!.clear()
            val branches = Globals.branches
            if (branches != null) {
                for (branch in branches) {
                    if (branch.branchLatitude == "") branch.branchLatitude = "0.0"
                    if (branch.branchLongitude == "") branch.branchLongitude = "0.0"
                    val coordinates = LatLng(
                        branch.branchLatitude!!.toDouble(),
                        branch.branchLongitude!!.toDouble()
                    )

                    addPoint(coordinates, branch.branchAddress, false)
                }
            }
            // The camera moves to these fixed coordinates at zoom 8 even when the branch list is
            // null.
            moveCamera(LatLng(31.9454, 35.9284), 8)
        }
    }

    /**
     * Updates are requested before currentLoc is checked, so a first tap with no fix only shows
     * the toast, and a later tap can find a location.
     */
    private fun clearMapAndAddNearbyMarkers() {
        if (mMap != null) {
            startLocationUpdates()
            if (currentLoc != null) {
                mMap!!.clear()
                addMyLocationPoint()
                val branches = Globals.branches
                if (branches != null) {
                    val nearBranches: MutableList<Branch> = ArrayList()
                    for (branch in branches) {
                        if (branch.branchLatitude == "") branch.branchLatitude = "0.0"
                        if (branch.branchLongitude == "") branch.branchLongitude = "0.0"
                        val coordinates = LatLng(
                            branch.branchLatitude!!.toDouble(),
                            branch.branchLongitude!!.toDouble()
                        )

                        // The distance is in metres, so the 5000 limit keeps branches within 5 km;
                        // a branch 4,200 m away is kept and one 5,100 m away is dropped.
                        val distance = SphericalUtil.computeDistanceBetween(
                            coordinates,
                            LatLng(currentLoc!!.latitude, currentLoc!!.longitude)
                        )
                        if (distance <= 5000) nearBranches.add(branch)
                    }

                    // The coordinates were already normalised in the first loop, so these
                    // empty-string checks no longer change anything.
                    for (branch in nearBranches) {
                        if (branch.branchLatitude == "") branch.branchLatitude = "0.0"
                        if (branch.branchLongitude == "") branch.branchLongitude = "0.0"
                        val coordinates = LatLng(
                            branch.branchLatitude!!.toDouble(),
                            branch.branchLongitude!!.toDouble()
                        )
                        addPoint(coordinates, branch.branchAddress, false)
                    }

                    // This move sits inside the branches null check, so with no branch list the
                    // map shows only the user's marker and the camera stays where it was.
                    moveCamera(LatLng(currentLoc!!.latitude, currentLoc!!.longitude), 14)
                }
            } else {
                BaseActivity.showToast(
                    mContext, getString(R.string.determining_location),
                    Toast.LENGTH_LONG
                )
            }
        }
    }

    /**
     * Updates every 1000 ms, or every 500 ms at the fastest, at high accuracy;
     * checkLocationSettings and startLocationUpdates both rely on this request already existing.
     */
    private fun createLocationRequest() {
        locationRequest = LocationRequest.create()
        locationRequest!!.setInterval(1000)
        locationRequest!!.setFastestInterval(500)
        locationRequest!!.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
    }

    private fun checkLocationSettings() {
        val builder: LocationSettingsRequest.Builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest!!)

        val client: SettingsClient = LocationServices.getSettingsClient(mContext!!)
        val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())

        // On success the enable button is hidden and the flow moves on to the permission check.
        task.addOnSuccessListener { locationSettingsResponse: LocationSettingsResponse? ->
            locationSettingsOk = true

            btnEnable.visibility = View.GONE
            addLocationCapabilities()
        }

        // On failure the enable button stays visible for a retry. A resolvable failure also opens
        // the system dialog, whose result comes back to onActivityResult with
        // KEY_CHECK_SETTINGS_CODE.
        task.addOnFailureListener { e: Exception? ->
            locationSettingsOk = false
            btnEnable.visibility = View.VISIBLE

            if (e is ResolvableApiException) {
                try {
                    startIntentSenderForResult(
                        e.resolution.intentSender, Constants.KEY_CHECK_SETTINGS_CODE,
                        null, 0, 0, 0, null
                    )
                } catch (sendEx: IntentSender.SendIntentException) {
                    // ignore here
                }
            }
        }
    }

    private fun addLocationCapabilities() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) startLocation()

        // With the permission already held, location starts at once; otherwise the request for
        // fine and coarse location is answered in permReqLauncher.
        if (BaseActivity.checkLocationPermission(mContext!!)) {
            startLocation()
        } else {
            permReqLauncher.launch(
                arrayOf(
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        }
    }

    private fun startLocation() {
        startLocationUpdates()
        startLocationTimer()
    }

    private fun moveCamera(latLng: LatLng, zoomLevel: Int) {
        if (mMap != null) mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel.toFloat()))

    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // An OK result follows the same path as a successful settings check; any other result
        // leaves the enable button visible, as the failure listener set it.
        if (requestCode == Constants.KEY_CHECK_SETTINGS_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                locationSettingsOk = true
                btnEnable.visibility = View.GONE
                addLocationCapabilities()
            } else {
                locationSettingsOk = false
            }
        }
    }

    /**
     * Each timer tick calls this; until currentLoc is set nothing happens and the timer keeps
     * running. With a fix, polling stops, the filter and reset row appears, and all branches are
     * redrawn with the user marker at zoom 12. Without permission, every tick goes back to the
     * permission request.
     */
    fun goToMyLocation() {
        if (BaseActivity.checkLocationPermission(requireContext())) {
            if (currentLoc != null) {
                llActions.visibility = View.VISIBLE
                stopLocationTimer()
                mMap?.clear()
                addAllPoints()
                addMyLocationPoint()
                moveCamera(LatLng(currentLoc!!.latitude, currentLoc!!.longitude), 12)

                requireView().findViewById<ProgressBar>(R.id.pb_map).visibility = View.GONE
            }
        } else addLocationCapabilities()
    }

    private fun addMyLocationPoint() {
        addPoint(
            LatLng(
                currentLoc!!.latitude,
                currentLoc!!.longitude
            ), getString(R.string.my_location), true
        )
    }

    /**
     * A zero delay and a 1000 ms period start polling at once and repeat every second; the
     * progress bar shows until goToMyLocation hides it.
     */
    private fun startLocationTimer() {
        requireView().findViewById<ProgressBar>(R.id.pb_map).visibility = View.VISIBLE
        if (timer == null) {
            timer = Timer()
        }
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the timer's own thread, so map and view work is moved to the
                // UI thread; activity!! throws if the fragment has been detached.
                activity!!.runOnUiThread(java.lang.Runnable {
                    goToMyLocation()
                })
            }
        }, 0, 1000)
    }

    private fun stopLocationTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    /**
     * Refresh, and the enable button shown after a failed check, check location settings until
     * they have succeeded once. After that they go straight to the permission check.
     */
    override fun onClick(view: View) {

        when (view.id) {
            R.id.btn_refresh, R.id.btn_enable -> {
                if (locationSettingsOk) addLocationCapabilities()
                else checkLocationSettings()
            }
            R.id.btn_filter -> {
                clearMapAndAddNearbyMarkers()
            }
            // Reset removes location updates but keeps currentLoc, so a later filter tap can use
            // the old fix while updates restart.
            R.id.btn_reset -> {
                llActions.visibility = View.GONE
                stopLocationUpdates()
                addAllPoints()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Updates are resumed only after the settings check has passed and updates have been
        // requested at least once.
        if (locationSettingsOk && requestingLocationUpdates) {
            startLocationUpdates()
        }
    }

    companion object {

    }

    /**
     * The lint warning is suppressed because permission is checked through
     * BaseActivity.checkLocationPermission; the flag is still set when that check fails.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        requestingLocationUpdates = true
        if (BaseActivity.checkLocationPermission(mContext!!)) {
            // Callbacks arrive on the main looper, the same thread where the timer's runOnUiThread
            // reads currentLoc.
            fusedLocationClient!!.requestLocationUpdates(
                locationRequest!!,
                locationCallback!!,
                Looper.getMainLooper()
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // Only the location updates stop here; the polling timer keeps running until a fix arrives
        // or the view is destroyed.
        stopLocationUpdates()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The timer's polling needs this view and the activity.
        stopLocationTimer()
    }

    /**
     * Called by onPause and by the reset button; locationCallback is assigned in onCreateView, so
     * after that the removal always goes ahead.
     */
    private fun stopLocationUpdates() {
        if (locationCallback != null) fusedLocationClient!!
            .removeLocationUpdates(locationCallback!!)
    }
}
