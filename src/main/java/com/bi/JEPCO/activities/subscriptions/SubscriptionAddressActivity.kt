/*
 * Lets the user link an address to the subscriptions passed in the "refs" extra. The address is
 * built from four cascading spinners (province, area, neighborhood, optional street), a typed
 * detailed address and an optional map marker. Choosing a level resets every lower level's fields
 * and fetches that level's child list through APICalls; the fetched lists and the chosen indexes
 * are shared fields that checkFields reads later. A marker comes from a long press, a drag, or the
 * "lat,lng" string returned by PickMyLocationActivity. Saving validates the fields, then links in
 * bulk or singly depending on how many subscriptions were passed; on success the subscriptions are
 * stored through Globals and the screen closes.
 */
package com.bi.JEPCO.activities.subscriptions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.location.PickMyLocationActivity
import com.bi.JEPCO.adapters.SpinnerAdapter
import com.bi.JEPCO.customwidgets.AppButton
import com.bi.JEPCO.customwidgets.AppEditText
import com.bi.JEPCO.customwidgets.SearchableAppSpinner
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.models.Address
import com.bi.JEPCO.models.Area
import com.bi.JEPCO.models.Neighborhood
import com.bi.JEPCO.models.Province
import com.bi.JEPCO.models.RefNumberAddress
import com.bi.JEPCO.models.Street
import com.bi.JEPCO.models.Subscription
import com.bi.JEPCO.models.User
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.APICalls
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/**
 * One instance serves as the click listener, the map-ready callback and the item listener for all
 * four spinners, so each handler tells its source apart by comparing views or ids.
 */
class SubscriptionAddressActivity : BaseActivity(), View.OnClickListener, OnMapReadyCallback,
    AdapterView.OnItemSelectedListener {

    lateinit var mContext: Context
    /**
     * Set only when the launching intent has a "refs" extra; its size decides between bulk and
     * single linking in checkFields.
     */
    private lateinit var refNumbers: ArrayList<Subscription>

    private var currentProvince: Province? = null
    private var provinces: ArrayList<Province> = ArrayList()
    /**
     * An index of -1 means nothing is chosen. checkFields treats any negative index as a missing
     * required field.
     */
    private var currentProvinceIndex = -1

    private var currentArea: Area? = null
    private var areas: ArrayList<Area> = ArrayList()
    private var currentAreaIndex = -1

    private var currentNeighborhood: Neighborhood? = null
    private var neighborhoods: ArrayList<Neighborhood> = ArrayList()
    private var currentNeighborhoodIndex = -1

    private var currentStreet: Street? = null
    private var streets: ArrayList<Street> = ArrayList()
    /**
     * The street is optional, so checkFields never checks this index and the street code and name
     * may be sent as null.
     */
    private var currentStreetIndex: Int = -1

    private var mMap: GoogleMap? = null
    /**
     * At most one marker exists, because addMarkerToMap clears the map before adding. Its position
     * supplies the saved coordinates.
     */
    private var currentMarker: Marker? = null

    /**
     * The picker returns its result in "my_location" as "latitude,longitude". For example,
     * "31.95,35.93" becomes LatLng(31.95, 35.93) and is shown at zoom 18. A missing extra removes
     * the marker. A cancelled result, or one with no extras, leaves the marker as it was.
     */
    private val reqLocationActivityResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK && result.data != null && result.data!!.extras != null) {
                val myLocation = result.data!!.getStringExtra("my_location")
                myLocation?.let {
                    val coordinates = it.split(",").toTypedArray()
                    val latLng = LatLng(coordinates[0].toDouble(), coordinates[1].toDouble())
                    addMarkerToMap(
                        latLng,
                        true
                    )
                } ?: kotlin.run {
                    // The picker came back without a location, so the marker and its saved
                    // position are dropped.
                    clear()
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_address)
        // Assigned before hookupWidgets because the spinner adapters and API calls all use
        // mContext.
        mContext = this@SubscriptionAddressActivity
        if (intent.extras != null && intent.extras!!.containsKey("refs")) {
            refNumbers = intent.extras!!.getParcelableArrayList<Subscription>("refs")!!
        }
        hookupWidgets()
    }

    private fun hookupWidgets() {
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.link_address)
        // The street clear button is reached by position: it is the first child of the first child
        // of the spinner's parent RelativeLayout. A different layout structure makes these casts
        // throw.
        val streetParent = findViewById<SearchableAppSpinner>(R.id.sp_street)
            .parent as RelativeLayout
        val searchLayout = streetParent.getChildAt(0) as LinearLayout
        val clearButton = searchLayout.getChildAt(0) as ImageButton
        // Clearing resets only the street. The province, area and neighborhood choices stay, and
        // the button hides itself until a new street is picked.
        clearButton.setOnClickListener {
            findViewById<SearchableAppSpinner>(R.id.sp_street).setSelection(-1)
            currentStreet = null
            currentStreetIndex = -1
            val streetParent1 = findViewById<SearchableAppSpinner>(R.id.sp_street)
                .parent as RelativeLayout
            val searchLayout1 = streetParent1.getChildAt(0) as LinearLayout
            val clearButton1 = searchLayout1.getChildAt(0)
            clearButton1.visibility = View.GONE
        }
        // Starts the cascade. Provinces are requested as soon as the widgets are wired, without
        // waiting for the map.
        getProvinces()
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // Map setup continues in onMapReady once the map is available.
        mapFragment.getMapAsync(this)
        findViewById<LinearLayout>(R.id.ll_my_loc).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btn_my_loc).setOnClickListener(this)

        findViewById<AppButton>(R.id.btn_save).setOnClickListener(this)
    }

    /**
     * Names are mapped in list order, so a spinner position equals the index into provinces, and
     * onItemSelected depends on that. The listener is set again on every repopulation.
     */
    private fun populateProvincesSpinner() {
        findViewById<SearchableAppSpinner>(R.id.sp_province).onItemSelectedListener = this
        val pNames: List<String> = provinces.map { it.codeName }
        val pAdapter = SpinnerAdapter(
            mContext,
            R.layout.spinner_item,
            pNames,
            R.color.colorBlack,
            R.color.colorBlue,
            1
        )
        findViewById<SearchableAppSpinner>(R.id.sp_province).adapter = pAdapter
    }

    private fun populateAreasSpinner() {
        findViewById<SearchableAppSpinner>(R.id.sp_area).onItemSelectedListener = this
        val aNames: List<String> = areas.map { it.codeName }
        val aAdapter = SpinnerAdapter(
            mContext,
            R.layout.spinner_item,
            aNames,
            R.color.colorBlack,
            R.color.colorBlue,
            1
        )
        findViewById<SearchableAppSpinner>(R.id.sp_area).adapter = aAdapter
    }

    private fun populateNeighborhoodsSpinner() {
        findViewById<SearchableAppSpinner>(R.id.sp_neighborhood).onItemSelectedListener = this
        val nNames: List<String> = neighborhoods.map { it.codeName }
        val nAdapter = SpinnerAdapter(
            mContext,
            R.layout.spinner_item,
            nNames,
            R.color.colorBlack,
            R.color.colorBlue,
            1
        )
        findViewById<SearchableAppSpinner>(R.id.sp_neighborhood).adapter = nAdapter
    }

    /**
     * Also called with an empty list, which empties the street spinner after a neighborhood is
     * cleared or has no streets.
     */
    private fun populateStreetsSpinner() {
        findViewById<SearchableAppSpinner>(R.id.sp_street).onItemSelectedListener = this
        val sNames: List<String> = streets.map { it.codeName }
        val sAdapter = SpinnerAdapter(
            mContext,
            R.layout.spinner_item,
            sNames,
            R.color.colorBlack,
            R.color.colorBlue,
            1
        )
        findViewById<SearchableAppSpinner>(R.id.sp_street).adapter = sAdapter
    }

    /**
     * Every required field is checked before returning, so all missing fields show their errors at
     * once. Only the province, area, neighborhood and detailed address are required.
     */
    private fun checkFields() {
        val dAddress = findViewById<AppEditText>(R.id.et_d_address).text.toString().trim()
        var err = false

        if (currentProvinceIndex < 0) {
            val selectedView = findViewById<SearchableAppSpinner>(R.id.sp_province).selectedView
            if (selectedView != null && selectedView is TextView) {
                selectedView.error = getString(R.string.province)
                selectedView.setTextColor(Color.RED)
                // The spinner's visible text is replaced with the required message in red, not
                // only given an error icon.
                selectedView.text = getString(R.string.err_required)
            }
            err = true
        }

        if (currentAreaIndex < 0) {
            val selectedView = findViewById<SearchableAppSpinner>(R.id.sp_area).selectedView
            if (selectedView != null && selectedView is TextView) {
                selectedView.error = getString(R.string.area)
                selectedView.setTextColor(Color.RED)
                selectedView.text = getString(R.string.err_required)
            }
            err = true
        }

        if (currentNeighborhoodIndex < 0) {
            val selectedView = findViewById<SearchableAppSpinner>(R.id.sp_neighborhood).selectedView
            if (selectedView != null && selectedView is TextView) {
                selectedView.error = getString(R.string.neighborhood)
                selectedView.setTextColor(Color.RED)
                selectedView.text = getString(R.string.err_required)
            }
            err = true
        }
        if (dAddress.isEmpty()) {
            findViewById<AppEditText>(R.id.et_d_address).error =
                getString(R.string.err_required)
            err = true
        }

        // On an error nothing is sent. The marker and street play no part in validation.
        if (err)
            return

        // With no marker, both coordinates are sent as the string "0.0".
        val lng = if (currentMarker?.position != null) {
            currentMarker?.position?.longitude.toString()
        } else "0.0"
        val lat = if (currentMarker?.position != null) {
            currentMarker?.position?.latitude.toString()
        } else "0.0"

        val fileNumbers = refNumbers
        // The non-null assertions hold because a non-negative index is only kept after
        // onItemSelected has assigned the matching current item.
        val provinceCode = currentProvince!!.codeId
        val provinceName = currentProvince!!.codeName
        val areaCode = currentArea!!.codeId
        val areaName = currentArea!!.codeName
        val neighborhoodCode = currentNeighborhood!!.codeId
        val neighborhoodName = currentNeighborhood!!.codeName
        val streetCode = currentStreet?.codeId
        val streetName = currentStreet?.codeName
        // The coordinates go in as strings, longitude before latitude. The street code and name
        // are null when no street is chosen.
        val address =
            RefNumberAddress(
                "", provinceCode, provinceName, areaCode, areaName, neighborhoodCode, neighborhoodName,
                streetCode, streetName,
                dAddress, lng, lat, null, null
            )
        val addressModel = Address(
            fileNumbers, address
        )
        // More than one subscription uses the bulk call. Otherwise the single call links the first
        // entry.
        if (refNumbers.size > 1) {
            linkBulkRefNumbers(addressModel)
        } else {
            linkSingleRefNumber(addressModel)
        }
    }

    /**
     * Needs the signed-in user's mNumber. With no current user it returns silently and nothing is
     * sent.
     */
    private fun linkBulkRefNumbers(args: Address) {
        val user: User = Globals.getCurrentUser(mContext) ?: return
        val cb = object : APIResultInterface {
            override fun onSuccessObj(responseObj: Any?) {
                val refNumbers = args.fileNumbers
                // On success the new address is attached to every linked subscription. They are
                // then stored on the current user. Failure callbacks do nothing, so the screen
                // stays open.
                for (refNumber in refNumbers) {
                    // Every subscription in the request gets the same address object before being
                    // stored.
                    refNumber.fileNumberAddressesDetail = args.refNumberAddress
                }
                Globals.addSubscriptions(mContext, args.fileNumbers)
                showToast(mContext, getString(R.string.linked_succ), Toast.LENGTH_LONG)
                this@SubscriptionAddressActivity.finish()
            }
            override fun onSuccessArray(responseObj: ArrayList<Any>?) {}
            override fun onFailed() {}
        }
        APICalls.bulkLinkAddress(mContext, user.mNumber, args, null, cb)
    }

    /**
     * Unlike the bulk path, success hands the address back to the caller as an OK result instead
     * of just finishing. Failure leaves the screen open.
     */
    private fun linkSingleRefNumber(args: Address) {
        val cb = object : APIResultInterface {
            override fun onSuccessObj(responseObj: Any?) {
                args.fileNumbers[0].fileNumberAddressesDetail = args.refNumberAddress
                Globals.addSubscriptions(mContext, args.fileNumbers)
                showToast(mContext, getString(R.string.linked_succ), Toast.LENGTH_LONG)
                returnOkResult(args.refNumberAddress)
            }
            override fun onSuccessArray(responseObj: ArrayList<Any>?) {}

            override fun onFailed() {}
        }
        APICalls.linkAddress(mContext, args, null, cb)
    }

    override fun onClick(v: View) {
        // The save button is matched by view instance. Both location controls are matched by id
        // and open the same picker.
        if (v == findViewById<AppButton>(R.id.btn_save))
            checkFields()
        else if (v.id == R.id.ll_my_loc || v.id == R.id.btn_my_loc) {
            // The current marker is sent in the same "lat,lng" form the result handler parses, for
            // example "31.9,35.9", and as null when there is no marker.
            var currentLocation:String? = null
            if (currentMarker != null) {
                currentLocation =
                    currentMarker!!.position.latitude.toString() + "," + this.currentMarker!!.position.longitude
            }
            reqLocationActivityResult.launch(Intent(mContext, PickMyLocationActivity::class.java).putExtra("my_location", currentLocation))
        }
    }

    override fun onNothingSelected(p0: AdapterView<*>?) {}

    /**
     * Keeps the cascade consistent. A pos of -1 or past the list end means nothing is selected.
     * That empties the next level's spinner and resets this and every lower index to -1. A valid
     * pick loads the next level.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
        var selectedStreet: Street?
        if (parent == findViewById<SearchableAppSpinner>(R.id.sp_province)) {
            // The index is stored before the range check and replaced by -1 when pos is invalid.
            // With 3 provinces, pos 3 counts as no selection.
            currentProvinceIndex = pos
            if (pos == -1 || pos >= provinces.size) {
                currentProvinceIndex = -1
                currentAreaIndex = -1
                currentNeighborhoodIndex = -1
                currentStreetIndex = -1
                // Emptying the area spinner leaves the neighborhood and street lists untouched
                // here, although their indexes are reset above.
                areas = ArrayList()
                populateAreasSpinner()
                return
            }
            currentProvince = provinces[pos]
            // getAreas clears area, neighborhood and street state itself before fetching.
            getAreas()
        } else if (parent == findViewById<SearchableAppSpinner>(R.id.sp_area)) {
            currentAreaIndex = pos
            if (pos == -1 || pos >= areas.size) {
                currentAreaIndex = -1
                currentNeighborhoodIndex = -1
                currentStreetIndex = -1
                neighborhoods = ArrayList()
                populateNeighborhoodsSpinner()
                return
            }
            currentArea = areas[pos]
            getNeighborhoods()
        } else if (parent == findViewById<SearchableAppSpinner>(R.id.sp_neighborhood)) {
            currentNeighborhoodIndex = pos
            if (pos == -1 || pos >= neighborhoods.size) {
                currentNeighborhoodIndex = -1
                currentStreetIndex = -1
                streets = ArrayList()
                populateStreetsSpinner()
                return
            }
            currentNeighborhood = neighborhoods[pos]
            getStreets()
        } else if (parent == findViewById<SearchableAppSpinner>(R.id.sp_street)) {
            currentStreetIndex = pos
            // An invalid street position only clears the street, because no level sits below it.
            if (pos == -1 || pos >= streets.size) {
                selectedStreet = null
            } else {
                val streetParent = findViewById<SearchableAppSpinner>(R.id.sp_street)
                    .parent as RelativeLayout
                val searchLayout = streetParent.getChildAt(0) as LinearLayout
                val clearButton = searchLayout.getChildAt(0)
                // The clear button appears only once a real street is chosen. The clear handler
                // hides it again.
                clearButton.visibility = View.VISIBLE
                selectedStreet = streets[pos]
            }
            currentStreet = selectedStreet
        }
    }

    /**
     * Resets every level below province. The provinces list is replaced only by a non-empty
     * successful response. An empty or null response shows an alert with "(v1)" replaced by the
     * provinces label. onFailed does nothing.
     */
    private fun getProvinces() {
        currentAreaIndex = -1
        currentArea = null
        areas = ArrayList()
        currentNeighborhoodIndex = -1
        currentNeighborhood = null
        neighborhoods = ArrayList()
        currentStreetIndex = -1
        currentStreet = null
        streets = ArrayList()
        val cb = object : APIResultInterface {
            override fun onSuccessObj(responseObj: Any?) {}
            override fun onSuccessArray(responseObj: ArrayList<Any>?) {
                if (responseObj != null) {
                    if (responseObj.size > 0) {
                        // Unchecked cast: the elements returned by APICalls.getProvinces are taken
                        // to be Province objects.
                        provinces = responseObj as ArrayList<Province>
                        populateProvincesSpinner()
                    } else {
                        showAlert(
                            getString(R.string.failed_to_get).replace(
                                "(v1)",
                                getString(R.string.provinces)
                            )
                        )
                    }
                } else {
                    showAlert(
                        getString(R.string.failed_to_get).replace(
                            "(v1)",
                            getString(R.string.provinces)
                        )
                    )
                }
            }

            override fun onFailed() {}
        }
        APICalls.getProvinces(mContext, R.id.pb_province, cb)
    }

    /**
     * Same reset-then-fetch pattern one level down. The request is keyed by the current province
     * code converted with toInt, so currentProvince must already be set by onItemSelected.
     */
    private fun getAreas() {
        currentAreaIndex = -1
        currentArea = null
        areas = ArrayList()
        currentNeighborhoodIndex = -1
        currentNeighborhood = null
        neighborhoods = ArrayList()
        currentStreetIndex = -1
        currentStreet = null
        streets = ArrayList()
        val cb = object : APIResultInterface {
            override fun onSuccessObj(responseObj: Any?) {}
            override fun onSuccessArray(responseObj: ArrayList<Any>?) {
                if (responseObj != null) {
                    if (responseObj.size > 0) {
                        areas = responseObj as ArrayList<Area>
                        populateAreasSpinner()
                    } else {
                        showAlert(
                            getString(R.string.failed_to_get).replace(
                                "(v1)",
                                getString(R.string.areas)
                            )
                        )
                    }
                } else {
                    showAlert(
                        getString(R.string.failed_to_get).replace(
                            "(v1)",
                            getString(R.string.areas)
                        )
                    )
                }
            }

            override fun onFailed() {}
        }
        APICalls.getAreas(
            mContext,
            currentProvince!!.codeId.toInt(),
            R.id.pb_area,
            cb
        )
    }

    /**
     * get Neighborhoods by Province and Area
     */
    private fun getNeighborhoods() {
        // Area state is kept. Only neighborhoods and streets are cleared before the request, which
        // is keyed by province then area code.
        currentNeighborhoodIndex = -1
        currentNeighborhood = null
        neighborhoods = ArrayList()
        currentStreetIndex = -1
        currentStreet = null
        streets = ArrayList()
        val args = arrayOf(currentProvince!!.codeId.toInt(), currentArea!!.codeId.toInt())
        val cb = object : APIResultInterface {
            override fun onSuccessObj(responseObj: Any?) {}
            override fun onSuccessArray(responseObj: ArrayList<Any>?) {
                if (responseObj != null) {
                    if (responseObj.size > 0) {
                        neighborhoods = responseObj as ArrayList<Neighborhood>
                        populateNeighborhoodsSpinner()
                    } else {
                        showAlert(
                            getString(R.string.failed_to_get).replace(
                                "(v1)",
                                getString(R.string.neighborhood)
                            )
                        )
                    }
                } else {
                    showAlert(
                        getString(R.string.failed_to_get).replace(
                            "(v1)",
                            getString(R.string.neighborhood)
                        )
                    )
                }
            }

            override fun onFailed() {}
        }
        APICalls.getNeighborhoods(mContext, args, R.id.pb_neighborhood, cb)
    }

    /**
     * get Streets by Province, Area and Neighborhood
     */
    private fun getStreets() {
        // Streets differ from the upper levels: a null or empty response raises no alert because a
        // street is optional. The spinner is repopulated either way, so the previous
        // neighborhood's streets disappear.
        currentStreetIndex = -1
        currentStreet = null
        streets = ArrayList()
        val args = arrayOf(
            currentProvince!!.codeId.toInt(), currentArea!!.codeId.toInt(),
            currentNeighborhood!!.codeId.toInt()
        )
        val cb = object : APIResultInterface {
            override fun onSuccessObj(responseObj: Any?) {}
            override fun onSuccessArray(responseObj: ArrayList<Any>?) {
                if (responseObj != null && responseObj.size > 0) {
                    streets = responseObj as ArrayList<Street>
                }
                populateStreetsSpinner()
            }

            override fun onFailed() {}
        }
        APICalls.getStreets(mContext, args, R.id.pb_street, cb)
    }

    /**
     * Shows the message in a dialog through showAlertDialog, using mContext.
     */
    fun showAlert(txt: String) {
        showAlertDialog(mContext, txt)
    }

    /**
     * Scroll gestures are off, so the map moves only through the camera animations here and the
     * zoom controls. A long press places a marker without changing the zoom. Dragging a marker
     * updates the saved position and recentres on it. The camera starts at a fixed point at zoom
     * 8, and the map progress bar is hidden once setup is done.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        mMap = googleMap
        mMap?.let {
            googleMap!!.uiSettings.isZoomControlsEnabled = true
            googleMap.uiSettings.isScrollGesturesEnabled = false

            googleMap.setOnMarkerDragListener(object : GoogleMap.OnMarkerDragListener {
                override fun onMarkerDrag(p0: Marker) {}

                override fun onMarkerDragEnd(marker: Marker) {
                    // The dragged marker becomes the one whose position checkFields saves.
                    currentMarker = marker
                    animateCamera(currentMarker!!.position)
                }

                override fun onMarkerDragStart(p0: Marker) {}
            })

            googleMap.setOnMapLongClickListener { latLng ->
                addMarkerToMap(latLng, false)
            }

            val jordanLatLng = LatLng(31.9454, 35.9284)
            animateCameraWithZoom(jordanLatLng,8)

            findViewById<ProgressBar>(R.id.pb_map).visibility = View.GONE
        }
    }

    /**
     * Does nothing until onMapReady has set mMap, so a picker result that arrives earlier places
     * no marker. Clearing the map first keeps exactly one marker. withZoom is true for picker
     * results (zoom 18) and false for long presses (zoom unchanged).
     */
    private fun addMarkerToMap(coordinates: LatLng, withZoom: Boolean) {
        mMap?.let { map ->
            map.clear()
            currentMarker = map.addMarker(
                MarkerOptions()
                    .position(coordinates)
                    .title(getString(R.string.my_location))
            )
            currentMarker?.let { marker ->
                marker.isDraggable = true
                if (withZoom) {
                    animateCameraWithZoom(currentMarker!!.position, 18)
                } else {
                    animateCamera(currentMarker!!.position)
                }
            }
        }
    }

    /**
     * The integer zoom level is converted to a float for CameraUpdateFactory.newLatLngZoom.
     */
    private fun animateCameraWithZoom(latLng: LatLng, zoomLevel: Int) {
        mMap?.let {
            //define camera.
            val camera = CameraUpdateFactory
                .newLatLngZoom(latLng, zoomLevel.toFloat())
            //animate camera.
            it.animateCamera(camera)
        }
    }

    fun animateCamera(latLng: LatLng) {
        mMap?.let {
            //define camera.
            val camera = CameraUpdateFactory
                .newLatLng(latLng)
            //animate camera.
            it.animateCamera(camera)
        }
    }

    /**
     * Clears both the field and the map, so a later save sends "0.0" coordinates.
     */
    private fun clear() {
        currentMarker = null
        mMap?.clear()
    }

    /**
     * The caller reads the linked address from the "address" extra of this OK result.
     */
    internal fun returnOkResult(address: RefNumberAddress?) {
        val intent = Intent()
        intent.putExtra("address", address)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Back does not close the screen straight away. Only confirming the dialog dismisses it and
     * runs the normal back handling.
     */
    override fun onBackPressed() {
        showConfirmationDialogWithDismissListener(mContext,
            getString(R.string.sure_cancel_link), {
                confirmDialog.dismiss()
                super.onBackPressed()
            }, null, null
        )
    }
}
