/*
 * Edits one saved subscription record: its alias, the person tied to the meter, a
 * province/area/neighborhood/street address and a map pin, then sends the update and stores the
 * result locally. onCreate reads the record and its list index from the intent, and hookupWidgets
 * fills the form, starts the address lookups and requests the map. The relation radio group
 * switches the name and ID fields between read-only values from the logged-in user (owner) and
 * editable values from the record (tenant or relative). Address lookups form a chain: picking a
 * province fetches areas, an area fetches neighborhoods, a neighborhood fetches streets, and each
 * step clears the levels below it. Saving runs checkInputs, then updateRef, which either finishes
 * or returns the built address to the caller.
 */
package com.bi.JEPCO.activities.subscriptions.edit

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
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
import com.bi.JEPCO.customwidgets.AppEditTextNumber
import com.bi.JEPCO.customwidgets.AppRadioButton
import com.bi.JEPCO.customwidgets.SearchableAppSpinner
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.models.Area
import com.bi.JEPCO.models.Neighborhood
import com.bi.JEPCO.models.Province
import com.bi.JEPCO.models.RefNumberAddress
import com.bi.JEPCO.models.RelationDegree
import com.bi.JEPCO.models.Street
import com.bi.JEPCO.models.Subscription
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.utils.CustomTextWatcher
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.textfield.TextInputLayout
import kotlin.properties.Delegates

/**
 * Acts as its own click, map-ready and spinner-selection listener, so onClick and onItemSelected
 * tell their sources apart by comparing the incoming view with findViewById results.
 */
class SubscriptionInfoDetailsActivity: BaseActivity(), View.OnClickListener, OnMapReadyCallback, AdapterView.OnItemSelectedListener {

    lateinit var mContext: Context
    /**
     * Index of the record in the locally stored subscription list, read from "ref_index";
     * updateRef replaces the entry at this index. Delegates.notNull throws IllegalStateException
     * if it is read before being assigned.
     */
    private var position by Delegates.notNull<Int>()
    private lateinit var currentSubscription: Subscription
    /**
     * Zero-based index into Globals.getNationalities, or -1 for none; the saved nationality ID is
     * this index plus one.
     */
    private var currentNationality: String? = null
    private var currentNationalityIndex = -1
    /**
     * currentRelationDegreeId is the server ID that gets saved, while currentRDIndex is the
     * spinner position used by validation; both stay -1 until a relation degree is picked.
     */
    private var currentRelationDegreeId = -1
    private var currentRDIndex = -1
    /**
     * Set whenever the extras contain "from_dialog", whatever its value; on a successful save it
     * makes the screen return the address as a result instead of only finishing.
     */
    private var fromDialog = false
    /**
     * Relation degrees are fetched only the first time "relative" is chosen and then reused.
     */
    private var rds = ArrayList<RelationDegree>()

    /**
     * Each address level keeps its list, its selected item and its selected index; -1 and null
     * mean nothing is chosen, and choosing a level resets every level below it.
     */
    private var provinces = ArrayList<Province>()
    private var currentProvince: Province? = null
    private var currentProvinceIndex = -1
    private var areas = ArrayList<Area>()
    private var currentArea: Area? = null
    private var currentAreaIndex = -1
    private var neighborhoods = ArrayList<Neighborhood>()
    private var currentNeighborhood: Neighborhood? = null
    private var currentNeighborhoodIndex = -1
    private var streets = ArrayList<Street>()
    private var currentStreet: Street? = null
    private var currentStreetIndex = -1
    /**
     * Built by checkInputs right before the update is sent, and passed back to the caller by
     * returnOkResult.
     */
    var refNumberAddress: RefNumberAddress? = null

    private var mMap: GoogleMap? = null
    /**
     * The single pin on the map; when it is null the saved address carries no coordinates.
     */
    private var currentMarker: Marker? = null

    /**
     * Holds the view ID of the checked radio button, not the 1/2/3 relation code; checkInputs
     * translates it.
     */
    private var checkedRB = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_info_details)
        mContext = this
        // The record needs both "ref_index" and "ref"; when the extras or either key is missing,
        // finish() is requested.
        if(intent.extras!= null){
            val bundle = intent.extras!!
            if (bundle.containsKey("from_dialog")){
                fromDialog = true
            }
            if(bundle.containsKey("ref_index")){
               if(bundle.containsKey("ref")){
                   position = bundle.getInt("ref_index")
                   currentSubscription  = bundle.getParcelable<Subscription>("ref") as Subscription
               }else{
                   finish()
               }
            }else{
                finish()
            }
        }else{
            finish()
        }

        hookupWidgets()
    }

    /**
     * Binds the stored record to the form and wires the listeners. It needs currentSubscription,
     * so it must run after onCreate has read the extras.
     */
    private fun hookupWidgets() {
        findViewById<TextView>(R.id.tv_header_title).text = getString(R.string.subscription_info)
        findViewById<AppEditText>(R.id.et_alias).setText(currentSubscription.alias)
        findViewById<AppEditText>(R.id.et_alias).addTextChangedListener(CustomTextWatcher(findViewById<AppEditText>(R.id.et_alias)))
        findViewById<AppEditText>(R.id.et_f_number).setText(currentSubscription.formattedFNumber)
        // The listener is attached before the when below, so checking a button there fires it and
        // runs processRTMChange to fill the person fields for the initial relation.
        findViewById<RadioGroup>(R.id.rg_r_m).setOnCheckedChangeListener { group, checkedId ->
            checkedRB = checkedId
            processRTMChange()
        }
        // relationToMeter codes are 1 for owner, 2 for tenant and 3 for relative; any other value,
        // null included, is shown as owner.
        when (currentSubscription.relationToMeter) {
            1 -> { // owner
                checkedRB =  R.id.rb_owner
                findViewById<AppRadioButton>(R.id.rb_owner).isChecked = true

            }
            2 -> { // tenant
                checkedRB =  R.id.rb_tenant
                findViewById<AppRadioButton>(R.id.rb_tenant).isChecked = true
            }
            3 -> { // relative
                checkedRB =  R.id.rb_relative
                findViewById<AppRadioButton>(R.id.rb_relative).isChecked = true
            }
            else -> { // default owner
                checkedRB =  R.id.rb_owner
                findViewById<AppRadioButton>(R.id.rb_owner).isChecked = true
            }
        }
        // The street spinner's parent RelativeLayout holds a LinearLayout whose first child is an
        // image button; tapping it clears the street choice and hides the button again.
        // onItemSelected shows it once a street is picked, so the street can be left empty.
        val spinnerParentLayout = findViewById<SearchableAppSpinner>(R.id.sp_street).parent as RelativeLayout
        val spinnerParentLayoutLayout = spinnerParentLayout.getChildAt(0) as LinearLayout
        (spinnerParentLayoutLayout.getChildAt(0) as ImageButton).setOnClickListener {
            findViewById<SearchableAppSpinner>(R.id.sp_street).setSelection(-1)
            currentStreet = null
            currentStreetIndex = -1
            val spinnerParentLayout = findViewById<SearchableAppSpinner>(R.id.sp_street).parent as RelativeLayout
            val spinnerParentLayoutLayout = spinnerParentLayout.getChildAt(0) as LinearLayout
            spinnerParentLayoutLayout.getChildAt(0).visibility = View.GONE
        }
        // Only the free-text address is filled here. The spinners get their defaults later, as
        // each lookup returns and matches the record's stored IDs.
        fillAddressData()
        getProvinces()
        // The map arrives asynchronously in onMapReady; until then mMap is null and the marker
        // helpers do nothing.
        val mapFragment =
                supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        findViewById<LinearLayout>(R.id.ll_my_loc).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btn_my_loc).setOnClickListener(this)
        findViewById<AppButton>(R.id.btn_save).setOnClickListener(this)
    }

    /**
     * Maps the checked button to a fill mode: owner locks the fields to the user's data, tenant
     * (0) and relative (1) unlock them.
     */
    private fun processRTMChange(){
        when (checkedRB) {
            R.id.rb_owner -> {
                fillAllDataAndDisable()
            }
            R.id.rb_tenant -> {
                fillAllDataAndEnable(0)
            }
            R.id.rb_relative -> {
                fillAllDataAndEnable(1)
            }
        }
    }

    /**
     * type 1 (relative) shows the relation degree spinner, fetching the degrees first if none are
     * loaded yet; any other type hides it. The fields are then enabled and refilled from the
     * stored record, with null values shown as empty text, so switching away from owner replaces
     * the user's values with the record's.
     */
    private fun fillAllDataAndEnable(type: Int){
        if(type == 1){
            if(rds.size < 1){
                getRDs()
            }else{
                findViewById<SearchableAppSpinner>(R.id.sp_r_d).visibility = View.VISIBLE
            }
        }else{
            findViewById<SearchableAppSpinner>(R.id.sp_r_d).visibility = View.GONE
        }

        findViewById<TextInputLayout>(R.id.f_name_wrapper).setEnabled(true)
        findViewById<AppEditText>(R.id.et_f_name).setText(currentSubscription.ownerFirstName?:"")

        findViewById<TextInputLayout>(R.id.s_name_wrapper).setEnabled(true)
        findViewById<AppEditText>(R.id.et_s_name).setText(currentSubscription.ownerSecondName?:"")

        findViewById<TextInputLayout>(R.id.t_name_wrapper).setEnabled(true)
        findViewById<AppEditText>(R.id.et_t_name).setText(currentSubscription.ownerThirdName?:"")

        findViewById<TextInputLayout>(R.id.l_name_wrapper).setEnabled(true)
        findViewById<AppEditText>(R.id.et_l_name).setText(currentSubscription.ownerLastName?:"")

        findViewById<TextInputLayout>(R.id.m_number_wrapper).setEnabled(true)
        findViewById<AppEditTextNumber>(R.id.et_m_number).setText(currentSubscription.ownerMobileNumber?:"")

        // Editable modes pick nationality from a spinner, so the read-only nationality text field
        // is hidden.
        populateNationalitiesSpinner()
        findViewById<TextInputLayout>(R.id.n_type_wrapper).visibility = View.GONE

        findViewById<TextInputLayout>(R.id.i_number_wrapper).setEnabled(true)
        findViewById<AppEditText>(R.id.et_i_number).setText(currentSubscription.nationalID?:"")
    }

    /**
     * Owner mode copies the logged-in user's names, mobile, nationality and ID number into
     * disabled fields. If no current user is stored, the fields are left as they are.
     */
    private fun fillAllDataAndDisable(){
        val u = Globals.getCurrentUser(mContext)
        if(u!=null){
            findViewById<SearchableAppSpinner>(R.id.sp_r_d).visibility = View.GONE

            // Old validation errors are cleared because the user cannot edit disabled fields to
            // make them go away.
            findViewById<AppEditText>(R.id.et_f_name).error = null
            findViewById<TextInputLayout>(R.id.f_name_wrapper).setEnabled(false)
            findViewById<AppEditText>(R.id.et_f_name).setText(u.fName)

            findViewById<AppEditText>(R.id.et_s_name).error = null
            findViewById<TextInputLayout>(R.id.s_name_wrapper).setEnabled(false)
            findViewById<AppEditText>(R.id.et_s_name).setText(u.sName)

            findViewById<AppEditText>(R.id.et_t_name).error = null
            findViewById<TextInputLayout>(R.id.t_name_wrapper).setEnabled(false)
            findViewById<AppEditText>(R.id.et_t_name).setText(u.tName)

            findViewById<AppEditText>(R.id.et_l_name).error = null
            findViewById<TextInputLayout>(R.id.l_name_wrapper).setEnabled(false)
            findViewById<AppEditText>(R.id.et_l_name).setText(u.lName)

            findViewById<AppEditTextNumber>(R.id.et_m_number).error = null
            findViewById<TextInputLayout>(R.id.m_number_wrapper).setEnabled(false)
            findViewById<AppEditTextNumber>(R.id.et_m_number).setText(u.mNumber)

            findViewById<SearchableAppSpinner>(R.id.sp_nationality).visibility = View.GONE
            findViewById<TextInputLayout>(R.id.n_type_wrapper).visibility = View.VISIBLE

            findViewById<AppEditText>(R.id.et_n_type).error = null
            findViewById<TextInputLayout>(R.id.n_type_wrapper).setEnabled(false)

            // The user's nationality ID is one-based; for example nNumberId 1 gives index 0, the
            // first entry of the nationalities list.
            currentNationalityIndex = u.nNumberId - 1
            findViewById<AppEditText>(R.id.et_n_type).setText(Globals.getNationalities(mContext)[currentNationalityIndex])
            findViewById<AppEditText>(R.id.et_i_number).error = null
            findViewById<TextInputLayout>(R.id.i_number_wrapper).setEnabled(false)
            findViewById<AppEditText>(R.id.et_i_number).setText(u.nNumber)
        }
    }

    /**
     * Loads relation degrees and fills their spinner; the callback stores the list, so later
     * relative selections skip the request.
     */
    private fun getRDs(){
        APICalls.getRelationDegrees(mContext, null, object: APIResultInterface{
            override fun onSuccessArray(result: java.util.ArrayList<Any>?) {
                this@SubscriptionInfoDetailsActivity.rds = result as java.util.ArrayList<RelationDegree>
                populateRelationDegreeSpinner()
            }

            override fun onSuccessObj(result: Any?) {
            }

            override fun onFailed() {
            }

        })
    }

    /**
     * Copies the nationalities into a new list for the adapter, then preselects the record's
     * nationality. The spinner is made visible, since owner mode hides it.
     */
    private fun populateNationalitiesSpinner() {
        findViewById<SearchableAppSpinner>(R.id.sp_nationality).onItemSelectedListener = this
        val nationalities = ArrayList<String>()
        for (cc in Globals.getNationalities(mContext)){
            nationalities.add(cc)
        }

        val spinnerAdapter = SpinnerAdapter(mContext,
                R.layout.spinner_item,
                nationalities, R.color.colorBlack, R.color.colorBlue, 1
        )
        findViewById<SearchableAppSpinner>(R.id.sp_nationality).adapter = spinnerAdapter
        // set default
        currentNationalityIndex = if(currentSubscription.nationalityID != null && currentSubscription.nationalityID != -1){
            (currentSubscription.nationalityID!!.minus(1))
        }else{
            -1
        }

        // The stored nationalityID is one-based: an ID of 3 selects index 2, and a null or -1 ID
        // leaves nothing selected.
        if(currentNationalityIndex > -1){
            findViewById<SearchableAppSpinner>(R.id.sp_nationality).setSelection(currentNationalityIndex)
        }
        findViewById<SearchableAppSpinner>(R.id.sp_nationality).visibility = View.VISIBLE
    }

    /**
     * Fills the spinner with degree names in list order, so a spinner position maps directly to
     * rds at that index.
     */
    private fun populateRelationDegreeSpinner() {
        findViewById<SearchableAppSpinner>(R.id.sp_r_d).onItemSelectedListener = this
        val ids = ArrayList<String>()
        for (i in rds.indices){
            ids.add(rds[i].name)
        }
        val spinnerAdapter = SpinnerAdapter(mContext,
                R.layout.spinner_item,
                ids, R.color.colorBlack, R.color.colorBlue, 1
        )
        findViewById<SearchableAppSpinner>(R.id.sp_r_d).adapter = spinnerAdapter

        // set default
        if(currentSubscription.meterOwnerRelativesID != -1){
            // Finds the first degree whose ID, converted to Int, equals the record's
            // meterOwnerRelativesID, and stops there.
            for(i in rds.indices) {
                if(rds[i].meterOwnerRelativesID.toInt() == currentSubscription.meterOwnerRelativesID){
                    currentRDIndex = i
                    break
                }
            }
            if(currentRDIndex > -1){
                findViewById<SearchableAppSpinner>(R.id.sp_r_d).setSelection(currentRDIndex)
            }
        }
        findViewById<SearchableAppSpinner>(R.id.sp_r_d).visibility = View.VISIBLE
    }

    /**
     * Only the free-text part of the stored address goes into a text field; the coded parts are
     * matched later against the lookup lists.
     */
    private fun fillAddressData() {
        if(currentSubscription.fileNumberAddressesDetail != null){
            findViewById<AppEditText>(R.id.et_d_address).setText(currentSubscription.fileNumberAddressesDetail?.addressDetails?:"")
        }
    }



    /**
     * Starts the address chain from the top, so every level and selection is reset before the
     * request. The progress bar ID is passed to the call along with the callback.
     */
    private fun getProvinces(){
       currentProvinceIndex = -1
        currentProvince = null
        currentAreaIndex = -1
        currentArea = null
        areas = ArrayList<Area>()
        currentNeighborhoodIndex = -1
        currentNeighborhood = null
        neighborhoods = ArrayList<Neighborhood>()
        currentStreetIndex = -1
        currentStreet = null
        streets = ArrayList<Street>()

        APICalls.getProvinces(mContext, R.id.pb_province, object: APIResultInterface{
            override fun onSuccessArray(result: java.util.ArrayList<Any>?) {
                // A null or empty list shows an alert and leaves the province spinner unfilled, so
                // nothing further down can load.
                if(result != null){
                    if(result.size > 0){
                        provinces = result as ArrayList<Province>
                        populateProvincesSpinner()
                    }else{
                        // The failed_to_get text contains the placeholder "(v1)", which is
                        // replaced with the name of the list that could not be loaded.
                        showAlert(getString(R.string.failed_to_get).replace("(v1)", getString(R.string.provinces)))
                    }

                }else{
                    showAlert(getString(R.string.failed_to_get).replace("(v1)", getString(R.string.provinces)))
                }
            }

            override fun onSuccessObj(result: Any?) {
            }

            override fun onFailed() {
            }

        })
    }
    /**
     * Needs currentProvince to be set; onItemSelected assigns it just before calling this. Clears
     * the area level and everything below it before asking for that province's areas.
     */
    private fun getAreas(){
        currentAreaIndex = -1
        currentArea = null
        areas = ArrayList<Area>()
        currentNeighborhoodIndex = -1
        currentNeighborhood = null
        neighborhoods = ArrayList<Neighborhood>()
        currentStreetIndex = -1
        currentStreet = null
        streets = ArrayList<Street>()
        APICalls.getAreas(mContext, currentProvince!!.codeId.toInt(), R.id.pb_area, object: APIResultInterface{
            override fun onSuccessArray(result: java.util.ArrayList<Any>?) {
                if(result != null){
                    if(result.size > 0){
                        areas = result as ArrayList<Area>
                        populateAreasSpinner()
                    }else{
                        showAlert(getString(R.string.failed_to_get).replace("(v1)", getString(R.string.areas)))
                    }

                }else{
                    showAlert(getString(R.string.failed_to_get).replace("(v1)", getString(R.string.areas)))
                }
            }

            override fun onSuccessObj(result: Any?) {
            }

            override fun onFailed() {
            }

        })
    }

    /**
     * Sends the selected province and area codes, converted to Int, and clears the neighborhood
     * and street levels first.
     */
    private fun getNeighborhoods(){
        currentNeighborhoodIndex = -1
        currentNeighborhood = null
        neighborhoods = ArrayList<Neighborhood>()
        currentStreetIndex = -1
        currentStreet = null
        streets = ArrayList<Street>()
        APICalls.getNeighborhoods(mContext, arrayOf(currentProvince!!.codeId.toInt(), currentArea!!.codeId.toInt()), R.id.pb_neighborhood, object: APIResultInterface{
            override fun onSuccessArray(result: java.util.ArrayList<Any>?) {
                if(result != null){
                    if(result.size > 0){
                        neighborhoods = result as ArrayList<Neighborhood>
                        populateNeighborhoodsSpinner()
                    }else{
                        showAlert(getString(R.string.failed_to_get).replace("(v1)", getString(R.string.neighborhood)))
                    }

                }else{
                    showAlert(getString(R.string.failed_to_get).replace("(v1)", getString(R.string.neighborhood)))
                }
            }

            override fun onSuccessObj(result: Any?) {
            }

            override fun onFailed() {
            }

        })
    }
    /**
     * Sends province, area and neighborhood codes. Unlike the other levels, an empty or null
     * result shows no alert: the street spinner is refilled with an empty list, since a street is
     * optional.
     */
    private fun getStreets(){
        currentStreetIndex = -1
        currentStreet = null
        streets = ArrayList<Street>()
        APICalls.getStreets(mContext, arrayOf(currentProvince!!.codeId.toInt(), currentArea!!.codeId.toInt(), currentNeighborhood!!.codeId.toInt()), R.id.pb_street, object: APIResultInterface{
            override fun onSuccessArray(result: java.util.ArrayList<Any>?) {
                if(result != null){
                    if(result.size > 0){
                        streets = result as ArrayList<Street>
                    }
                    populateStreetsSpinner()
                }else{
                    populateStreetsSpinner()
                }
            }

            override fun onSuccessObj(result: Any?) {
            }

            override fun onFailed() {
            }

        })
    }

    /**
     * Shorthand used by the lookup callbacks to show an error dialog with this activity as the
     * context.
     */
    fun showAlert(txt: String){
        showAlertDialog(mContext, txt)
    }

    /**
     * Builds the province spinner from code names. If the record has a stored address, the
     * province whose codeId equals the stored provinceId is preselected.
     */
    private fun populateProvincesSpinner() {
        findViewById<SearchableAppSpinner>(R.id.sp_province).onItemSelectedListener = this
        val ids = ArrayList<String>()
        for (i in provinces.indices){
            ids.add(provinces[i].codeName)
        }
        val spinnerAdapter = SpinnerAdapter(mContext,
                R.layout.spinner_item,
                ids, R.color.colorBlack, R.color.colorBlue, 1
        )
        findViewById<SearchableAppSpinner>(R.id.sp_province).adapter = spinnerAdapter

        // set default province
        if(currentSubscription.fileNumberAddressesDetail != null){
            // The loop does not break, so if several provinces share the stored ID, the last one
            // is chosen.
            for(i in provinces.indices) {
                if(provinces[i].codeId == currentSubscription.fileNumberAddressesDetail!!.provinceId){
                    currentProvinceIndex = i
                }
            }
            // Preselecting a province makes onItemSelected fetch its areas, whose populate step
            // preselects the stored area, and so on down the chain, restoring the whole saved
            // address one request at a time.
            if(currentProvinceIndex != -1){
                findViewById<SearchableAppSpinner>(R.id.sp_province).setSelection(currentProvinceIndex)
            }
        }
    }
    /**
     * Same pattern as provinces, matching against the stored areaId; an empty list gets an adapter
     * but no default.
     */
    private fun populateAreasSpinner() {
        findViewById<SearchableAppSpinner>(R.id.sp_area).onItemSelectedListener = this
        val ids = ArrayList<String>()
        for (i in areas.indices){
            ids.add(areas[i].codeName)
        }
        val spinnerAdapter = SpinnerAdapter(mContext,
                R.layout.spinner_item,
                ids, R.color.colorBlack, R.color.colorBlue, 1
        )
        findViewById<SearchableAppSpinner>(R.id.sp_area).adapter = spinnerAdapter

        // set default area
        if(currentSubscription.fileNumberAddressesDetail != null){
            if(areas.size > 0) {
                for (i in areas.indices) {
                    if (areas[i].codeId == currentSubscription.fileNumberAddressesDetail!!.areaId) {
                        currentAreaIndex = i
                    }
                }
                if(currentAreaIndex != -1){
                    findViewById<SearchableAppSpinner>(R.id.sp_area).setSelection(currentAreaIndex)
                }
            }
        }
    }

    /**
     * Same pattern as areas, matching against the stored neighborhoodId.
     */
    private fun populateNeighborhoodsSpinner() {
        findViewById<SearchableAppSpinner>(R.id.sp_neighborhood).onItemSelectedListener = this
        val ids = ArrayList<String>()
        for (i in neighborhoods.indices){
            ids.add(neighborhoods[i].codeName)
        }
        val spinnerAdapter = SpinnerAdapter(mContext,
                R.layout.spinner_item,
                ids, R.color.colorBlack, R.color.colorBlue, 1
        )
        findViewById<SearchableAppSpinner>(R.id.sp_neighborhood).adapter = spinnerAdapter

        // set default neighborhood
        if(currentSubscription.fileNumberAddressesDetail != null){
            if(neighborhoods.size > 0) {
                for (i in neighborhoods.indices) {
                    if (neighborhoods[i].codeId == currentSubscription.fileNumberAddressesDetail!!.neighborhoodId) {
                        currentNeighborhoodIndex = i
                    }
                }
                if(currentNeighborhoodIndex != -1){
                    findViewById<SearchableAppSpinner>(R.id.sp_neighborhood).setSelection(currentNeighborhoodIndex)
                }
            }
        }
    }
    /**
     * Same pattern again, but a stored address without a streetId keeps the street empty.
     */
    private fun populateStreetsSpinner() {
        findViewById<SearchableAppSpinner>(R.id.sp_street).onItemSelectedListener = this
        val ids = ArrayList<String>()
        for (i in streets.indices){
            ids.add(streets[i].codeName)
        }
        val spinnerAdapter = SpinnerAdapter(mContext,
                R.layout.spinner_item,
                ids, R.color.colorBlack, R.color.colorBlue, 1
        )
        findViewById<SearchableAppSpinner>(R.id.sp_street).adapter = spinnerAdapter

        // set default street
        if(currentSubscription.fileNumberAddressesDetail != null){
            if(streets.size > 0) {
                if(currentSubscription.fileNumberAddressesDetail!!.streetId != null){
                    for (i in streets.indices) {
                        if (streets[i].codeId == currentSubscription.fileNumberAddressesDetail!!.streetId) {
                            currentStreetIndex = i
                        }
                    }
                }

                if(currentStreetIndex != -1){
                    findViewById<SearchableAppSpinner>(R.id.sp_street).setSelection(currentStreetIndex)
                }
            }
        }
    }


    /**
     * Reads every field, marks each missing required value, and stops with one dialog if anything
     * is missing. Otherwise it builds the address and the updated subscription and passes them to
     * updateRef.
     */
    private fun checkInputs(){
        // The alias trim removes every character whose code is at or below the space character,
        // control characters included; the other fields use the standard whitespace trim.
        val alias = findViewById<AppEditText>(R.id.et_alias).text.toString().trim { it <= ' ' }
        val fNumber = findViewById<AppEditText>(R.id.et_f_number).text.toString().trim()
        // Translates the checked radio ID back into the relation code: owner 1, tenant 2, relative
        // 3, with 1 as the fallback.
        val rmType = when (checkedRB) {
            R.id.rb_owner -> {
                1
            }
            R.id.rb_tenant -> {
                2
            }
            R.id.rb_relative -> {
                3
            }
            else -> {
                1
            }
        }
        val fName = findViewById<AppEditText>(R.id.et_f_name).text.toString().trim()
        val sName = findViewById<AppEditText>(R.id.et_s_name).text.toString().trim()
        val tName = findViewById<AppEditText>(R.id.et_t_name).text.toString().trim()
        val lName = findViewById<AppEditText>(R.id.et_l_name).text.toString().trim()
        val mNumber = findViewById<AppEditTextNumber>(R.id.et_m_number).text.toString().trim()
        val iNumber = findViewById<AppEditText>(R.id.et_i_number).text.toString().trim()

        val address = findViewById<AppEditText>(R.id.et_d_address).text.toString().trim()

        // Errors accumulate instead of returning early, so every missing field is marked in one
        // pass.
        var required = false

        if(alias.isEmpty()){
            findViewById<AppEditText>(R.id.et_alias).error = getString(R.string.err_required)
            required = true
        }
        if(fNumber.isEmpty()){
            findViewById<AppEditText>(R.id.et_f_number).error = getString(R.string.err_required)
            required = true
        }
        if(fName.isEmpty()){
            findViewById<AppEditText>(R.id.et_f_name).error = getString(R.string.err_required)
            required = true
        }
        if(sName.isEmpty()){
            findViewById<AppEditText>(R.id.et_s_name).error = getString(R.string.err_required)
            required = true
        }
        if(tName.isEmpty()){
            findViewById<AppEditText>(R.id.et_t_name).error = getString(R.string.err_required)
            required = true
        }
        if(lName.isEmpty()){
            findViewById<AppEditText>(R.id.et_l_name).error = getString(R.string.err_required)
            required = true
        }
        if(mNumber.isEmpty()){
            findViewById<AppEditTextNumber>(R.id.et_m_number).error = getString(R.string.err_required)
            required = true
        }
        // Owner mode takes nationality from the user profile, so the spinner is only required for
        // tenants and relatives.
        if(rmType != 1){
            if(currentNationalityIndex == -1){
                // Spinners have no error property of their own, so the currently shown item view,
                // when it is a TextView, is turned red and its text is replaced with the required
                // message.
                val selectedView = findViewById<SearchableAppSpinner>(R.id.sp_nationality).selectedView
                if(selectedView!=null){
                    if(selectedView is TextView){
                        selectedView.error = getString(R.string.nationality)
                        selectedView.setTextColor(Color.RED)
                        selectedView.text = getString(R.string.err_required)
                    }
                }
                required = true
            }
        }
        if(iNumber.isEmpty()){
            findViewById<AppEditText>(R.id.et_i_number).error = getString(R.string.err_required)
            required = true
        }
        // A relation degree is required only when "relative" is checked.
        if(checkedRB == R.id.rb_relative){
            if(currentRDIndex == -1){
                val selectedView = findViewById<SearchableAppSpinner>(R.id.sp_r_d).selectedView
                if(selectedView!=null){
                    if(selectedView is TextView){
                        selectedView.error = getString(R.string.relationship_degree)
                        selectedView.setTextColor(Color.RED)
                        selectedView.text = getString(R.string.err_required)
                    }
                }
                required = true
            }
        }
        // Province, area and neighborhood are required; the street has no check here.
        if(currentProvinceIndex == -1){
            val selectedView = findViewById<SearchableAppSpinner>(R.id.sp_province).selectedView
            if(selectedView!=null){
                if(selectedView is TextView){
                    selectedView.error = getString(R.string.province)
                    selectedView.setTextColor(Color.RED)
                    selectedView.text = getString(R.string.err_required)
                }
            }
            required = true
        }
        if(currentAreaIndex == -1){
            val selectedView = findViewById<SearchableAppSpinner>(R.id.sp_area).selectedView
            if(selectedView!=null){
                if(selectedView is TextView){
                    selectedView.error = getString(R.string.area)
                    selectedView.setTextColor(Color.RED)
                    selectedView.text = getString(R.string.err_required)
                }
            }
            required = true
        }
        if(currentNeighborhoodIndex == -1){
            val selectedView = findViewById<SearchableAppSpinner>(R.id.sp_neighborhood).selectedView
            if(selectedView!=null){
                if(selectedView is TextView){
                    selectedView.error = getString(R.string.neighborhood)
                    selectedView.setTextColor(Color.RED)
                    selectedView.text = getString(R.string.err_required)
                }
            }
            required = true
        }

        if(address.isEmpty()){
            findViewById<AppEditText>(R.id.et_d_address).error = getString(R.string.err_required)
            required = true
        }

        if(required){
            BaseActivity.showFillAllReqFieldsDialog(mContext)
            return
        }

        // The file number is taken from the loaded record. Street code and name are null when no
        // street is chosen, and the coordinates are the marker's longitude, then latitude, as
        // strings, or both null when there is no marker.
        val addressDetail = RefNumberAddress(
            currentSubscription.fNumber!!,
            currentProvince!!.codeId,
            currentProvince!!.codeName,
            currentArea!!.codeId,
            currentArea!!.codeName,
            currentNeighborhood!!.codeId,
            currentNeighborhood!!.codeName,
            if(currentStreet!=null){currentStreet!!.codeId}else{null},
            if(currentStreet!=null){currentStreet!!.codeName}else{null},
            address,
            if(currentMarker!=null){currentMarker!!.position.longitude.toString()}else{null},
            if(currentMarker!=null){currentMarker!!.position.latitude.toString()}else{null},
            null,
            null
        )
        // Kept on the activity so returnOkResult can hand it back after the server confirms the
        // update.
        refNumberAddress = addressDetail
        if(required){
            BaseActivity.showFillAllReqFieldsDialog(mContext)
        }else{
            val subscription = Subscription()
            val u = Globals.getCurrentUser(mContext)
            // The mobile number comes from the logged-in user, not from the form, and is null when
            // no user is stored.
            subscription.mNumber = u?.mNumber
            subscription.alias = alias
            // The file number comes from the loaded subscription, not from the editable field. The
            // field's text is only checked for being non-empty.
            subscription.fNumber = currentSubscription.fNumber
            subscription.isCurrent = currentSubscription.isCurrent
            subscription.relationToMeter = rmType
            subscription.ownerFirstName = fName
            subscription.ownerSecondName = sName
            subscription.ownerThirdName = tName
            subscription.ownerLastName = lName
            subscription.ownerMobileNumber = mNumber
            // Converts back to the one-based ID: index 2 is sent as 3, and an unset index of -1 is
            // sent as 0.
            subscription.nationalityID = currentNationalityIndex.plus(1)
            subscription.nationalID = iNumber
            // Only a relative sends the chosen relation degree; owner and tenant send -1.
            subscription.meterOwnerRelativesID = if (checkedRB == R.id.rb_relative) currentRelationDegreeId else -1
            subscription.fileNumberAddressesDetail = addressDetail

            updateRef(subscription)
        }
    }

    /**
     * Sends the updated record. Once the server accepts it, the local copy at position is replaced
     * and a toast is shown.
     */
    private fun updateRef(sub: Subscription){
        APICalls.updateSingleRef(mContext, sub, null, object: APIResultInterface{
            override fun onSuccessArray(result: java.util.ArrayList<Any>?) {

            }

            override fun onSuccessObj(result: Any?) {
                Globals.updateSubscription(mContext, position, sub)
                showToast(mContext, getString(R.string.update_succ), Toast.LENGTH_SHORT)
                // A caller that opened this screen from a dialog gets the new address back;
                // otherwise the screen just closes.
                if(fromDialog && refNumberAddress != null){
                    returnOkResult()
                }else{
                    finish()
                }
            }

            override fun onFailed() {
            }

        })
    }

    /**
     * Receives selections from every spinner. The address branches start the next lookup, and a
     * position of -1 empties the level below.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when(parent){
            // Caches both the index, used for validation and saving, and the nationality text for
            // the chosen position.
            findViewById<SearchableAppSpinner>(R.id.sp_nationality) -> {
                currentNationalityIndex = position
                if(currentNationalityIndex != -1){
                    currentNationality = Globals.getNationalities(mContext)[currentNationalityIndex]
                }else{
                    currentNationalityIndex = -1
                    currentNationality = null
                }
            }
            // Stores the chosen degree's server ID, converted to Int, for saving; -1 clears it.
            findViewById<SearchableAppSpinner>(R.id.sp_r_d) -> {
                currentRDIndex = position
                currentRelationDegreeId = if(currentRDIndex != -1){
                    rds[currentRDIndex].meterOwnerRelativesID.toInt()
                }else{
                    -1
                }
            }
            // A real province selection fetches its areas. With -1, the lower indexes are reset
            // and the area spinner is rebuilt from an empty list.
            findViewById<SearchableAppSpinner>(R.id.sp_province) -> {
                currentProvinceIndex = position
                if(currentProvinceIndex != -1){
                    currentProvince = provinces[currentProvinceIndex]
                    getAreas()
                }else{
                    currentAreaIndex = -1
                    currentNeighborhoodIndex = -1
                    currentStreetIndex = -1
                    areas = ArrayList<Area>()
                    populateAreasSpinner()
                }
            }
            // Same cascade one level down: an area fetches neighborhoods, and -1 empties the
            // neighborhood spinner.
            findViewById<SearchableAppSpinner>(R.id.sp_area) -> {
                currentAreaIndex = position
                if(currentAreaIndex != -1){
                    currentArea =  areas[currentAreaIndex]
                    getNeighborhoods()
                }else{
                    currentNeighborhoodIndex = -1
                    currentStreetIndex = -1
                    neighborhoods = ArrayList<Neighborhood>()
                    populateNeighborhoodsSpinner()
                }
            }
            // A neighborhood fetches its streets, and -1 empties the street spinner.
            findViewById<SearchableAppSpinner>(R.id.sp_neighborhood) -> {
                currentNeighborhoodIndex = position
                if(currentNeighborhoodIndex != -1){
                    currentNeighborhood = neighborhoods[currentNeighborhoodIndex]
                    getStreets()
                }else{
                    currentStreetIndex = -1
                    streets = ArrayList<Street>()
                    populateStreetsSpinner()
                }
            }
            // Picking a street shows the clear button beside the spinner; that button is the way
            // back to no street.
            findViewById<SearchableAppSpinner>(R.id.sp_street) -> {
                currentStreetIndex = position
                if(currentStreetIndex != -1){
                    val spinnerParentLayout = findViewById<SearchableAppSpinner>(R.id.sp_street).parent as RelativeLayout
                    val spinnerParentLayoutLayout = spinnerParentLayout.getChildAt(0) as LinearLayout
                    spinnerParentLayoutLayout.getChildAt(0).visibility = View.VISIBLE
                    currentStreet = streets[currentStreetIndex]
                }else{
                    currentStreet = null
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * The location row and the location button both open the location picker; btn_save is the only
     * other view registered here, so every other click runs validation and saving.
     */
    override fun onClick(v: View?) {
        when(v){
            findViewById<LinearLayout>(R.id.ll_my_loc), findViewById<ImageButton>(R.id.btn_my_loc) -> {
                // The current pin is passed as "latitude,longitude", or null when there is no pin.
                val myLocation = if (currentMarker != null) {
                    "${currentMarker!!.position.latitude},${currentMarker!!.position.longitude}"
                } else {
                    null
                }
                reqLocationActivityResult.launch(
                    Intent(mContext, PickMyLocationActivity::class.java)
                        .putExtra("my_location", myLocation))
            }
            else -> {
                checkInputs()
            }
        }
    }

    /**
     * Registered as a property initializer, so the launcher exists before the activity starts,
     * which the Activity Result API requires.
     */
    private val reqLocationActivityResult = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val intent: Intent? =result.data
            if (intent!=null&& intent.extras != null) {
                intent.getStringExtra("my_location")?.apply {
                    // Parses the returned "latitude,longitude" string; "1.5,2.5" becomes
                    // LatLng(1.5, 2.5), and the new pin is zoomed to.
                    val coordinates = this.split(",")
                    addMarkerToMap(LatLng(
                            coordinates[0].toDouble(), coordinates[1].toDouble()), true)
                } ?: run {
                    // A result without a location string removes the pin, so the saved address
                    // will carry no coordinates.
                    clear()
                }
            }
        }
    }

    /**
     * Sets up the map once it is ready: zoom controls on, panning off, long-press to drop a pin,
     * dragging to move it. The camera starts at a fixed point with zoom 8. A record with no stored
     * address gets a pin at a fixed default spot; one with both stored coordinates gets a pin
     * there, zoomed in.
     */
    override fun onMapReady(googleMap: GoogleMap) {

        mMap = googleMap
        if(googleMap != null){
            googleMap.uiSettings.isZoomControlsEnabled = true
            // With scroll gestures off the map cannot be panned by hand, so the camera moves only
            // through the marker helpers.
            googleMap.uiSettings.isScrollGesturesEnabled = false
            googleMap.setOnMarkerDragListener(object : GoogleMap.OnMarkerDragListener {
                override fun onMarkerDrag(marker: Marker) {
                }

                // Keeps the dragged marker as the current one and recenters the camera on its new
                // spot without changing the zoom.
                override fun onMarkerDragEnd(marker: Marker) {
                    currentMarker = marker
                    animateCamera(currentMarker!!.position)
                }

                override fun onMarkerDragStart(marker: Marker) {
                }
            })
            // A long press replaces any existing pin at the pressed point and keeps the current
            // zoom.
            googleMap.setOnMapLongClickListener {
                addMarkerToMap(it, false)
            }

            animateCameraWithZoom(LatLng(31.9454, 35.9284), 8)
            if(currentSubscription.fileNumberAddressesDetail == null){
                addMarkerToMap(LatLng(31.9539, 35.9106), false)
            }else{
                val address = currentSubscription.fileNumberAddressesDetail
                // A stored address missing either coordinate gets no pin.
                if(currentSubscription.fileNumberAddressesDetail!=null && currentSubscription.fileNumberAddressesDetail!!.long!=null && currentSubscription.fileNumberAddressesDetail!!.latt!=null){
                    addMarkerToMap(LatLng(address!!.latt!!.toDouble(), address.long!!.toDouble()), true)
                }
            }
            // The map's progress bar is hidden only here, once the map is configured.
            findViewById<ProgressBar>(R.id.pb_map).visibility = View.GONE
        }
    }

    /**
     * Clears the map before adding, so there is never more than one marker. The new marker is
     * draggable; withZoom animates to zoom 18, otherwise the camera pans at the current zoom. Does
     * nothing before onMapReady sets mMap.
     */
    private fun addMarkerToMap(coordinates: LatLng, withZoom: Boolean) {
        mMap?.let {
            it.clear()
            currentMarker = it.addMarker(
                    MarkerOptions()
                            .position(coordinates)
                            .title(getString(R.string.my_location))
            )
            currentMarker?.let {
                it.isDraggable = true
                if (withZoom) {
                    animateCameraWithZoom(it.position, 18)
                } else {
                    animateCamera(it.position)
                }
            }
        }
    }
    /**
     * Moves the camera to a point at the given zoom; the Int level is converted to the Float the
     * camera factory expects.
     */
    private fun animateCameraWithZoom(coordinates: LatLng, zoomLevel: Int){
        mMap?.let {
            it.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinates, zoomLevel.toFloat()))
        }
    }
    /**
     * Moves the camera without changing the zoom level.
     */
    fun animateCamera(coordinates: LatLng) {
        mMap?.let {
            it.animateCamera(CameraUpdateFactory.newLatLng(coordinates))
        }
    }

    /**
     * Drops the marker reference as well as clearing the map, so saving sends null coordinates.
     */
    private fun clear(){
        currentMarker = null
        mMap?.clear()
    }

    /**
     * Returns the saved address under the "address" extra with RESULT_OK and closes the screen.
     */
    private fun returnOkResult() {
        val intent = Intent()
        intent.putExtra("address", refNumberAddress)
        setResult(RESULT_OK, intent)
        finish()
    }
}
