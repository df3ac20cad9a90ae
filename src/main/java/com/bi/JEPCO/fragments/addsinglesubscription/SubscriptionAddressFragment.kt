/*
 * Collects the address step of a single-subscription form. It has four cascading spinners
 * (province, area, neighborhood, street), a detailed-address field and one draggable map marker.
 * The lists and the subscription being built live in static fields of
 * AddSingleSubscriptionActivity, so they outlast this fragment. Picking an item clears the lower
 * levels and fetches the next list through APICalls, whose callback refills the next spinner and
 * may preselect the saved value, which continues the cascade. Submit validates the fields and
 * writes a RefNumberAddress, while Previous writes whatever is set without checks; both then
 * notify the host activity.
 */
package com.bi.JEPCO.fragments.addsinglesubscription

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.location.PickMyLocationActivity
import com.bi.JEPCO.activities.subscriptions.add.single.AddSingleSubscriptionActivity
import com.bi.JEPCO.adapters.SpinnerAdapter
import com.bi.JEPCO.customwidgets.SearchableAppSpinner
import com.bi.JEPCO.fragments.BaseFragment
import com.bi.JEPCO.helpers.InterfacesHelper.AddSingleSubscriptionActionsInterface
import com.bi.JEPCO.models.Area
import com.bi.JEPCO.models.Neighborhood
import com.bi.JEPCO.models.Province
import com.bi.JEPCO.models.RefNumberAddress
import com.bi.JEPCO.models.Street
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.APICalls
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class SubscriptionAddressFragment : BaseFragment(), View.OnClickListener,
    AdapterView.OnItemSelectedListener, OnMapReadyCallback {
    /**
     * Created as a property initializer so it is registered before the fragment is created, as the
     * Activity Result API requires. A returned "my_location" extra places the marker with zoom 18,
     * and a missing extra clears the marker and the map. Results other than RESULT_OK, or with no
     * data or extras, change nothing.
     */
    private val reqLocationActivityResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val intent = result.data!!
            if (intent.extras != null) {
                val myLocation = intent.getStringExtra("my_location")
                if (myLocation != null) {
                    // The string must be "latitude,longitude", the same form onClick sends. For
                    // example, "12.5,40.25" splits to ["12.5", "40.25"] and gives LatLng(12.5,
                    // 40.25). Fewer than two parts, or a part that is not a number, throws here.
                    val myLatLon = myLocation.split(",")
                    addMarkerToMap(LatLng(myLatLon[0].toDouble(), myLatLon[1].toDouble()), true)
                } else {
                    // The picker returned no location, so the marker reference is dropped as well
                    // as the drawn marker.
                    currentMarker = null
                    mMap?.clear()
                }
            }
        }
    }

    /**
     * The one marker on the map, or null when there is none. Its position is what checkFields and
     * saveDataThenGoBack store as the address coordinates.
     */
    private var currentMarker: Marker? = null

    private var btnMyLoc: ImageButton? = null
    private var mMap: GoogleMap? = null
    private var llMyLoc: LinearLayout? = null
    private var mainView: View? = null
    /**
     * Assigned in onAttach and again in onCreateView. It must be set before any spinner adapter or
     * API call uses it.
     */
    lateinit var mContext: Context
    private var etDetailedAddress: EditText? = null
    private var spStreet: SearchableAppSpinner? = null
    private var spProvince: SearchableAppSpinner? = null
    private var spArea: SearchableAppSpinner? = null
    private var spNeighborhood: SearchableAppSpinner? = null
    /**
     * The four indices use -1 for "nothing selected". checkFields treats -1 in province, area or
     * neighborhood as a missing required field, while the street may stay -1.
     */
    private var currentProvinceIndex = -1
    private var currentAreaIndex = -1
    private var currentNeighborhoodIndex = -1
    private var currentStreetIndex = -1
    /**
     * These hold the last valid pick per level. The get* fetchers set the lower ones to null, but
     * the -1 branch in onItemSelected resets only the indices and lists.
     */
    private var currentProvince: Province? = null
    private var currentArea: Area? = null
    private var currentNeighborhood: Neighborhood? = null
    private var currentStreet: Street? = null
    private var btnSubmit: Button? = null
    private var btnPrev: Button? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mContext = requireContext()
        // The view must be inflated before hookupWidgets, because every findViewById there goes
        // through mainView.
        mainView = inflater.inflate(R.layout.fragment_subscription_address, container, false)
        hookupWidgets()
        return mainView!!
    }

    private fun hookupWidgets() {
        // The map is a child fragment declared in the layout. getMapAsync calls onMapReady later,
        // so mMap is null until then, and every map helper checks for that.
        val mapFragment = childFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment!!.getMapAsync(this)
        etDetailedAddress = mainView!!.findViewById(R.id.et_d_address)
        spProvince = mainView!!.findViewById(R.id.sp_province)
        spArea = mainView!!.findViewById(R.id.sp_area)
        spNeighborhood = mainView!!.findViewById(R.id.sp_neighborhood)
        spStreet = mainView!!.findViewById(R.id.sp_street)

        // Relies on the layout shape: the street spinner's parent RelativeLayout has a
        // LinearLayout as child 0, whose child 0 is this ImageButton. Changing that layout breaks
        // these casts and the same lookup in onItemSelected.
        val searchStreetBtn = (((spStreet!!.parent as RelativeLayout)
            .getChildAt(0) as LinearLayout).getChildAt(0) as ImageButton)

        (searchStreetBtn).setOnClickListener {
            // Clears the street choice and hides the button. onItemSelected makes the button
            // visible again once a valid street is picked.
            spStreet!!.setSelection(-1)
            currentStreet = null
            currentStreetIndex = -1
            val v = ((spStreet!!.parent as RelativeLayout)
                .getChildAt(0) as LinearLayout).getChildAt(0)
            v.visibility = View.GONE
        }

        btnSubmit = mainView!!.findViewById(R.id.btn_submit)
        btnPrev = mainView!!.findViewById(R.id.btn_prev)
        btnSubmit!!.setOnClickListener(this)
        btnPrev!!.setOnClickListener(this)

        llMyLoc = mainView!!.findViewById(R.id.ll_my_loc)
        btnMyLoc = mainView!!.findViewById(R.id.btn_my_loc)
        llMyLoc!!.setOnClickListener(this)
        btnMyLoc!!.setOnClickListener(this)
        // Runs last because it needs the text field and spinners found above.
        setData()
    }

    private fun setData() {
        val subscription = AddSingleSubscriptionActivity.subscription
        if (subscription.fileNumberAddressesDetail != null) etDetailedAddress!!.setText(
            subscription.fileNumberAddressesDetail?.addressDetails ?: ""
        )
        // Cached provinces are reused when returning to this step. Otherwise they are fetched, and
        // populateProvincesSpinner runs from the callback.
        if (AddSingleSubscriptionActivity.provinces.isNotEmpty()) populateProvincesSpinner() else getProvinces()
    }

    private fun populateProvincesSpinner() {
        // The listener is attached before the adapter and selection are set, so a preselection
        // runs onItemSelected, which fetches the next level.
        spProvince!!.onItemSelectedListener = this
        val provinceNames = ArrayList<String>()
        val subscription = AddSingleSubscriptionActivity.subscription
        for (province in AddSingleSubscriptionActivity.provinces) provinceNames.add(province.codeName)
        spProvince!!.adapter = SpinnerAdapter(
            mContext, R.layout.spinner_item, provinceNames, R.color.colorBlack,
            R.color.colorBlue, 1
        )
        // Looks for the saved provinceId by codeId; the first match wins. With no saved address or
        // no match, nothing is selected and the cascade stops here.
        currentProvinceIndex = -1
        if (subscription.fileNumberAddressesDetail != null) {
            for (i in AddSingleSubscriptionActivity.provinces.indices) {
                if (AddSingleSubscriptionActivity.provinces[i].codeId == subscription.fileNumberAddressesDetail!!.provinceId) {
                    currentProvinceIndex = i
                    break
                }
            }
        }
        if (currentProvinceIndex != -1) spProvince!!.setSelection(currentProvinceIndex)
    }

    private fun populateAreasSpinner() {
        spArea!!.onItemSelectedListener = this
        val areaNames = ArrayList<String>()
        val subscription = AddSingleSubscriptionActivity.subscription
        for (area in AddSingleSubscriptionActivity.areas) areaNames.add(area.codeName)
        spArea!!.adapter = SpinnerAdapter(
            mContext, R.layout.spinner_item, areaNames, R.color.colorBlack,
            R.color.colorBlue, 1
        )
        currentAreaIndex = -1
        // An empty area list gets an empty adapter and no preselection, which leaves
        // currentAreaIndex at -1.
        if (AddSingleSubscriptionActivity.areas.size > 0) {
            if (subscription.fileNumberAddressesDetail != null) {
                for (i in AddSingleSubscriptionActivity.areas.indices) {
                    if (AddSingleSubscriptionActivity.areas[i].codeId == subscription.fileNumberAddressesDetail!!.areaId) {
                        currentAreaIndex = i
                        break
                    }
                }
            }
            if (currentAreaIndex != -1) spArea!!.setSelection(currentAreaIndex)
        }
    }

    private fun populateNeighborhoodsSpinner() {
        spNeighborhood!!.onItemSelectedListener = this
        val neighborhoodNames = ArrayList<String>()
        val subscription = AddSingleSubscriptionActivity.subscription
        for (neighborhood in AddSingleSubscriptionActivity.neighborhoods) neighborhoodNames.add(
            neighborhood.codeName
        )
        spNeighborhood!!.adapter = SpinnerAdapter(
            mContext, R.layout.spinner_item, neighborhoodNames, R.color.colorBlack,
            R.color.colorBlue, 1
        )
        // Same pattern as the area spinner: reset, match the saved neighborhoodId, and select it
        // if found.
        currentNeighborhoodIndex = -1
        if (AddSingleSubscriptionActivity.neighborhoods.size > 0) {
            if (subscription.fileNumberAddressesDetail != null) {
                for (i in AddSingleSubscriptionActivity.neighborhoods.indices) {
                    if (AddSingleSubscriptionActivity.neighborhoods[i].codeId == subscription.fileNumberAddressesDetail!!.neighborhoodId) {
                        currentNeighborhoodIndex = i
                        break
                    }
                }
            }
            if (currentNeighborhoodIndex != -1) spNeighborhood!!.setSelection(
                currentNeighborhoodIndex
            )
        }
    }

    private fun populateStreetsSpinner() {
        spStreet!!.onItemSelectedListener = this
        val streetNames = ArrayList<String>()
        val subscription = AddSingleSubscriptionActivity.subscription
        for (street in AddSingleSubscriptionActivity.streets) streetNames.add(street.codeName)
        // Any exception here is swallowed. The spinner then keeps whatever state it had reached.
        try {
            spStreet!!.adapter = SpinnerAdapter(
                mContext, R.layout.spinner_item, streetNames, R.color.colorBlack,
                R.color.colorBlue, 1
            )
            currentStreetIndex = -1
            if (AddSingleSubscriptionActivity.streets.size > 0) {
                if (subscription.fileNumberAddressesDetail?.streetId != null) {
                    // This loop has no break, so if several streets share the saved codeId the
                    // last one is selected.
                    for (i in AddSingleSubscriptionActivity.streets.indices) {
                        if (AddSingleSubscriptionActivity.streets[i].codeId == subscription.fileNumberAddressesDetail!!.streetId) {
                            currentStreetIndex = i
                        }
                    }
                }
                if (currentStreetIndex != -1) spStreet!!.setSelection(currentStreetIndex)
            }
            // The index is reset after the selection request. onItemSelected sets it from the
            // position the spinner reports.
            currentStreetIndex = -1
        } catch (e: Exception) {
        }
    }

    /**
     * Street and marker are optional, and only province, area, neighborhood and the trimmed
     * detailed address are required. A missing spinner value is shown by replacing the spinner's
     * selected TextView text with the required-field message in red. Every field is checked before
     * returning, so all errors show at once.
     */
    private fun checkFields() {
        var hasErrors = false
        val detailedAddress = etDetailedAddress!!.text.toString().trim()

        if (currentProvinceIndex == -1) {
            val selectedView = spProvince!!.selectedView
            if (selectedView is TextView) {
                selectedView.error = getString(R.string.province)
                selectedView.setTextColor(Color.RED)
                selectedView.text = getString(R.string.err_required)
            }
            hasErrors = true
        }
        if (currentAreaIndex == -1) {
            val selectedView = spArea!!.selectedView
            if (selectedView is TextView) {
                selectedView.error = getString(R.string.area)
                selectedView.setTextColor(Color.RED)
                selectedView.text = getString(R.string.err_required)
            }
            hasErrors = true
        }
        if (currentNeighborhoodIndex == -1) {
            val selectedView = spNeighborhood!!.selectedView
            if (selectedView is TextView) {
                selectedView.error = getString(R.string.neighborhood)
                selectedView.setTextColor(Color.RED)
                selectedView.text = getString(R.string.err_required)
            }
            hasErrors = true
        }
        if (detailedAddress.isEmpty()) {
            etDetailedAddress!!.error = getString(R.string.err_required)
            hasErrors = true
        }
        if (hasErrors) {
            BaseActivity.showFillAllReqFieldsDialog(mContext)
            return
        }
        val subscription = AddSingleSubscriptionActivity.subscription
        // The province and area objects are dereferenced with !! on the assumption that a non -1
        // index means onItemSelected stored them. Neighborhood falls back to "-1" and "".
        // Longitude is passed before latitude, each as a string or null when there is no marker.
        subscription.fileNumberAddressesDetail =
            RefNumberAddress(
                subscription.fNumber!!, currentProvince!!.codeId,
                currentProvince!!.codeName, currentArea!!.codeId, currentArea!!.codeName,
                currentNeighborhood?.codeId ?: "-1", currentNeighborhood?.codeName ?: "",
                currentStreet?.codeId, currentStreet?.codeName, detailedAddress,
                currentMarker?.position?.longitude?.toString(),
                currentMarker?.position?.latitude?.toString(), null, null
            )
        // Hands control to the host activity after the address is written into the shared
        // subscription.
        addSingleSubscriptionActionsInterface!!.onSubmitClicked()
    }

    /**
     * Saves partial input so it is there when the user comes back. Absent levels are stored as
     * codeId "-1" and codeName "", and absent street or marker values as null.
     */
    private fun saveDataThenGoBack() {
        val detailedAddress = etDetailedAddress!!.text.toString().trim()
        // The indices are reset only when an address was already stored. The saved ids then drive
        // the preselection the next time the spinners are filled.
        if (AddSingleSubscriptionActivity.subscription.fileNumberAddressesDetail != null) {
            currentProvinceIndex = -1
            currentAreaIndex = -1
            currentNeighborhoodIndex = -1
            currentNeighborhoodIndex = -1
        }
        val subscription = AddSingleSubscriptionActivity.subscription
        subscription.fileNumberAddressesDetail =
            RefNumberAddress(
                subscription.fNumber!!, currentProvince?.codeId ?: "-1",
                currentProvince?.codeName ?: "", currentArea?.codeId ?: "-1",
                currentArea?.codeName ?: "", currentNeighborhood?.codeId ?: "-1",
                currentNeighborhood?.codeName ?: "", currentStreet?.codeId,
                currentStreet?.codeName, detailedAddress,
                currentMarker?.position?.longitude?.toString(),
                currentMarker?.position?.latitude?.toString(), null, null
            )
        addSingleSubscriptionActionsInterface!!.onPreviousClicked(1)
    }

    override fun onClick(v: View?) {
        if (v === llMyLoc || v === btnMyLoc) {
            // Sends the current marker as "latitude,longitude" by string concatenation, or a null
            // extra when there is no marker. The result comes back through
            // reqLocationActivityResult.
            val intent: Intent = Intent(mContext, PickMyLocationActivity::class.java).putExtra(
                "my_location",
                if (currentMarker != null) ("" + currentMarker!!.position.latitude + "," + currentMarker!!.position.longitude) else (null)
            )
            reqLocationActivityResult.launch(intent)
        }
        // Kept separate from the location check above. Each branch compares against a different
        // view, so at most one of them acts on a click.
        if (v === btnSubmit) checkFields() else if (v === btnPrev) saveDataThenGoBack()
    }

    private var addSingleSubscriptionActionsInterface: AddSingleSubscriptionActionsInterface? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        try {
            // If the host does not implement the interface, the exception is printed and the field
            // stays null.
            addSingleSubscriptionActionsInterface =
                mContext as AddSingleSubscriptionActionsInterface
        } catch (e: ClassCastException) {
            // The context doesn't implement the interface
            e.printStackTrace()
        }
    }

    /**
     * A position of -1 or beyond the list clears this and the lower levels and refills the next
     * spinner empty. A valid position stores the item and fetches the next level.
     */
    override fun onItemSelected(
        parent: AdapterView<*>?, view: View?,
        position: Int, id: Long
    ) {
        if (parent === spProvince) {
            currentProvinceIndex = position
            // Also resets the lower indices and empties the area list. populateAreasSpinner then
            // shows an empty area spinner, and through it the neighborhood and street spinners
            // empty in turn.
            if (currentProvinceIndex == -1 || currentProvinceIndex >= AddSingleSubscriptionActivity.provinces.size) {
                currentProvinceIndex = -1
                currentAreaIndex = -1
                currentNeighborhoodIndex = -1
                currentStreetIndex = -1
                AddSingleSubscriptionActivity.areas = ArrayList()
                populateAreasSpinner()
            } else {
                currentProvince =
                    AddSingleSubscriptionActivity.provinces[currentProvinceIndex]
                getAreas()
            }
        } else if (parent === spArea) {
            currentAreaIndex = position
            if (currentAreaIndex == -1 || currentAreaIndex >= AddSingleSubscriptionActivity.areas.size) {
                currentAreaIndex = -1
                currentNeighborhoodIndex = -1
                currentStreetIndex = -1
                AddSingleSubscriptionActivity.neighborhoods = ArrayList()
                populateNeighborhoodsSpinner()
            } else {
                currentArea = AddSingleSubscriptionActivity.areas[currentAreaIndex]
                getNeighborhoods()
            }
        } else if (parent === spNeighborhood) {
            currentNeighborhoodIndex = position
            if (currentNeighborhoodIndex == -1 || currentNeighborhoodIndex >= AddSingleSubscriptionActivity.neighborhoods.size) {
                currentNeighborhoodIndex = -1
                currentStreetIndex = -1
                AddSingleSubscriptionActivity.streets = ArrayList()
                populateStreetsSpinner()
            } else {
                currentNeighborhood =
                    AddSingleSubscriptionActivity.neighborhoods[currentNeighborhoodIndex]
                getStreets()
            }
        } else if (parent === spStreet) {
            // Streets are the last level, so nothing is fetched. A valid position shows the clear
            // button and stores the street.
            currentStreetIndex = position
            if (AddSingleSubscriptionActivity.streets.isNotEmpty()) {
                if (currentStreetIndex != -1 && currentStreetIndex < AddSingleSubscriptionActivity.streets.size) {
                    val v = ((spStreet!!.parent as RelativeLayout)
                        .getChildAt(0) as LinearLayout).getChildAt(0)
                    v.visibility = View.VISIBLE
                }
                // position equals currentStreetIndex here, and any out-of-range or -1 index yields
                // null.
                currentStreet = if (AddSingleSubscriptionActivity.streets.isNotEmpty() && currentStreetIndex != -1 && currentStreetIndex < AddSingleSubscriptionActivity.streets.size) AddSingleSubscriptionActivity.streets[position] else null
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * Resets every level and empties the shared lists before fetching, so no stale lower-level
     * data stays behind. R.id.pb_province is passed along to APICalls.
     */
    private fun getProvinces() {
        currentProvinceIndex = -1
        currentProvince = null
        currentAreaIndex = -1
        currentArea = null
        AddSingleSubscriptionActivity.areas = ArrayList()
        currentNeighborhoodIndex = -1
        currentNeighborhood = null
        AddSingleSubscriptionActivity.neighborhoods = ArrayList()
        currentStreetIndex = -1
        currentStreet = null
        AddSingleSubscriptionActivity.streets = ArrayList()
        APICalls.getProvinces(mContext, R.id.pb_province, object : APIResultInterface {
            override fun onSuccessArray(objects: ArrayList<Any>?) {
                if (objects != null) {
                    if (objects.size > 0) {
                        // The cast is unchecked. The list is assumed to hold Province objects.
                        AddSingleSubscriptionActivity.provinces = objects as ArrayList<Province>
                        populateProvincesSpinner()
                    } else showAlert(
                        getString(R.string.failed_to_get)
                            .replace("(v1)", getString(R.string.provinces))
                    )
                } else showAlert(
                    getString(R.string.failed_to_get)
                        .replace("(v1)", getString(R.string.provinces))
                )
            }

            // A failed call is ignored here, and the province spinner stays as it was.
            override fun onFailed() {}
            override fun onSuccessObj(obj: Any?) {}
        })
    }

    private fun getAreas() {
        currentAreaIndex = -1
        currentArea = null
        AddSingleSubscriptionActivity.areas = ArrayList()
        currentNeighborhoodIndex = -1
        currentNeighborhood = null
        AddSingleSubscriptionActivity.neighborhoods = ArrayList()
        currentStreetIndex = -1
        currentStreet = null
        AddSingleSubscriptionActivity.streets = ArrayList()
        // codeId is a string converted with toInt, so a non-numeric id throws
        // NumberFormatException before the call.
        APICalls.getAreas(mContext, currentProvince!!.codeId.toInt(), R.id.pb_area, object : APIResultInterface {
            override fun onSuccessArray(objects: ArrayList<Any>?) {
                if (objects != null) {
                    // An empty non-null result leaves the empty list set above. In every success
                    // case populateAreasSpinner runs, so the spinner is rebuilt and the cascade
                    // reset.
                    if (objects.size > 0) AddSingleSubscriptionActivity.areas =
                        objects as ArrayList<Area>
                } else AddSingleSubscriptionActivity.areas = ArrayList()
                populateAreasSpinner()
            }

            override fun onFailed() {
            }

            override fun onSuccessObj(obj: Any?) {
            }
        })
    }

    private fun getNeighborhoods() {
        currentNeighborhoodIndex = -1
        currentNeighborhood = null
        AddSingleSubscriptionActivity.neighborhoods = ArrayList()
        currentStreetIndex = -1
        currentStreet = null
        AddSingleSubscriptionActivity.streets = ArrayList()
        // Neighborhoods are requested with the province and area ids in that order. Both current
        // objects must be non-null.
        APICalls.getNeighborhoods(
            mContext, arrayOf(
                currentProvince!!.codeId.toInt(),
                currentArea!!.codeId.toInt()
            ),
            R.id.pb_neighborhood, object : APIResultInterface {
                override fun onSuccessArray(objects: ArrayList<Any>?) {
                    if (objects != null) {
                        if (objects.size > 0) AddSingleSubscriptionActivity.neighborhoods =
                            objects as ArrayList<Neighborhood>
                    } else AddSingleSubscriptionActivity.neighborhoods = ArrayList()
                    populateNeighborhoodsSpinner()
                }

                override fun onFailed() {
                }

                override fun onSuccessObj(obj: Any?) {
                }
            }
        )
    }

    private fun getStreets() {
        currentStreetIndex = -1
        currentStreet = null
        AddSingleSubscriptionActivity.streets = ArrayList()
        // Streets need all three parent ids (province, area, neighborhood) in that order.
        APICalls.getStreets(
            mContext,
            arrayOf(
                currentProvince!!.codeId.toInt(),
                currentArea!!.codeId.toInt(),
                currentNeighborhood!!.codeId.toInt()
            ), R.id.pb_street,
            object : APIResultInterface {
                override fun onSuccessArray(objects: ArrayList<Any>?) {
                    if (objects != null) {
                        if (objects.size > 0) AddSingleSubscriptionActivity.streets =
                            objects as ArrayList<Street>
                    } else AddSingleSubscriptionActivity.streets = ArrayList()
                    // Refills the street spinner even when no streets came back, which leaves an
                    // empty list and no street selected.
                    populateStreetsSpinner()
                }

                override fun onFailed() {
                }

                override fun onSuccessObj(obj: Any?) {
                }
            })
    }

    fun showAlert(txt: String) {
        BaseActivity.showAlertDialog(mContext, txt)
    }

    /**
     * Scroll gestures are disabled, so the view moves only through camera animations and zoom
     * controls. A long press places a marker without changing zoom. The camera first goes to a
     * fixed point at zoom 8. A saved address with coordinates gets its marker at zoom 18. A saved
     * address without coordinates gets a marker at a fixed default point. With no saved address,
     * no marker is placed.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        mMap = googleMap
        if (googleMap != null) {
            googleMap.uiSettings.isZoomControlsEnabled = true
            googleMap.uiSettings.isScrollGesturesEnabled = false
            googleMap.setOnMarkerDragListener(object : OnMarkerDragListener {
                override fun onMarkerDrag(marker: Marker) {}
                override fun onMarkerDragEnd(marker: Marker) {
                    // Stores the dragged marker and recenters on its new position. The zoom level
                    // is kept.
                    currentMarker = marker
                    animateCamera(currentMarker!!.position)
                }

                override fun onMarkerDragStart(marker: Marker) {}
            })
            googleMap.setOnMapLongClickListener { latLng -> addMarkerToMap(latLng, false) }
            animateCameraWithZoom(LatLng(31.9454, 35.9284), 8)

            if (AddSingleSubscriptionActivity.subscription.fileNumberAddressesDetail != null) {
                if (AddSingleSubscriptionActivity.subscription.fileNumberAddressesDetail!!.latt != null &&
                    AddSingleSubscriptionActivity.subscription.fileNumberAddressesDetail!!.long != null
                )
                    addMarkerToMap(
                        LatLng(
                            AddSingleSubscriptionActivity.subscription.fileNumberAddressesDetail!!.latt!!.toDouble(),
                            AddSingleSubscriptionActivity.subscription.fileNumberAddressesDetail!!.long!!.toDouble()
                        ), true
                    ) else
                    addMarkerToMap(LatLng(31.9539, 35.9106), false)
            }

            // The map progress bar is hidden only when a map was delivered.
            mainView!!.findViewById<ProgressBar>(R.id.pb_map).visibility = View.GONE
        }
    }

    private fun addMarkerToMap(coordinates: LatLng, withZoom: Boolean) {
        if (mMap != null) {
            // Clearing first keeps at most one marker on the map. addMarker may return null, in
            // which case currentMarker becomes null and nothing is animated.
            mMap!!.clear()
            currentMarker =
                mMap!!.addMarker(
                    MarkerOptions().position(coordinates)
                        .title(getString(R.string.my_location))
                )
            if (currentMarker != null) {
                // Made draggable so onMarkerDragEnd can update currentMarker.
                currentMarker!!.isDraggable = true
                if (withZoom) animateCameraWithZoom(
                    currentMarker!!.position,
                    18
                ) else animateCamera(currentMarker!!.position)
            }
        }
    }

    /**
     * Moves and zooms together. The Int zoom is converted to the Float the API takes, for example
     * 18 to 18.0f.
     */
    private fun animateCameraWithZoom(latLng: LatLng, zoomLevel: Int) {
        if (mMap != null) {
            mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel.toFloat()))
        }
    }

    /**
     * Moves the camera without changing zoom, so a drag or long press keeps the user's current
     * zoom level.
     */
    fun animateCamera(latLng: LatLng?) {
        if (mMap != null) {
            mMap!!.animateCamera(CameraUpdateFactory.newLatLng(latLng))
        }
    }
}
