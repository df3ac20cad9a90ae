/*
 * Lets the signed-in user view and edit their profile and send the changes to the server. The
 * profile covers four name parts, nationality, ID number, email, date of birth, gender and a map
 * location. onCreate loads the stored user and calls hookWidgets, which wires the views and calls
 * populateFields; that copies the user's values into the current* snapshot fields and into the
 * form, and onMapReady later places the location marker. Saving runs checkInputs, which validates
 * the form, compares it with the snapshot and, only when something differs, builds a 12-element
 * array for updateProfile; its success callback stores the returned user and closes the screen.
 * When spinner position 0 is selected, a camera photo is read by ML Kit text recognition, and the
 * recognised lines fill the name, ID number, gender and date fields.
 */
package com.bi.JEPCO.activities.profile

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Patterns
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.location.PickMyLocationActivity
import com.bi.JEPCO.adapters.SpinnerAdapter
import com.bi.JEPCO.customwidgets.AppEditText
import com.bi.JEPCO.customwidgets.AppRadioButton
import com.bi.JEPCO.customwidgets.SearchableAppSpinner
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.models.User
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.utils.CustomTextWatcher
import com.bi.JEPCO.utils.Utils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.textfield.TextInputLayout
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.tsongkha.spinnerdatepicker.DatePicker
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import java.io.File
import java.io.IOException

/**
 * The activity is its own click, map-ready and spinner-selection listener, so onClick, onMapReady
 * and onItemSelected all share this instance's fields; onClick tells the views apart by reference
 * or id.
 */
class MyProfileActivity : BaseActivity(), View.OnClickListener, OnMapReadyCallback, AdapterView.OnItemSelectedListener {

    /**
     * Read from the "from_dialog" extra; when true, toggleRequired marks the stored profile's
     * empty fields as soon as the screen opens.
     */
    private var isFromDialog = false

    private lateinit var btnSave: RelativeLayout
    lateinit var mContext: Context

    /**
     * Set in onCreate from Globals; populateFields, toggleRequired and checkInputs all return
     * early or skip their work while it is null.
     */
    private var currentUser: User? = null

    /**
     * Zero-based spinner position, or -1 for none; the server id is this plus one, so position 0
     * is sent as nNumberId 1.
     */
    private var currentNationalityIndex = -1
    /**
     * The current* fields are the values last loaded from currentUser; checkInputs compares the
     * trimmed form against them to detect that nothing changed, so populateFields must run before
     * any save.
     */
    private lateinit var currentSName: String
    private lateinit var currentTName: String
    private lateinit var currentLName: String
    private lateinit var currentFName: String
    private var currentNNumber: String? = null
    private var currentEmail: String? = null
    private var currentDOB: String? = null
    private lateinit var currentGender: String
    /**
     * Compared with the marker position at save; onMapReady recomputes it and treats "0.0"
     * coordinates as no location.
     */
    private var currentLatLng: LatLng? = null

    /**
     * Holds the id of the checked gender button. It starts at 2, and the group's listener replaces
     * it when populateFields checks a button. Any value matching none of the three button ids
     * falls back to initialGender in checkInputs.
     */
    private var checkedRB = 2

    /**
     * True only when the int preference "sg" equals 1; it shows the unspecified radio button and
     * makes "NA" the fallback gender instead of "Male".
     */
    private var showUnspecifiedGender = false

    /**
     * Null until onMapReady delivers the map; the marker and camera helpers do nothing while it is
     * null.
     */
    private var mMap: GoogleMap? = null
    /**
     * The single marker on the map; its position is the location that is saved, and when it is
     * null the save sends "0.0" for both coordinates.
     */
    var currentMarker: Marker? = null

    // OCR
    private var currentPhotoPath: String? = null
    /**
     * Content URI handed to the camera app as EXTRA_OUTPUT; the camera writes the photo to the
     * file whose path is kept in currentPhotoPath, and detectLocally decodes that path.
     */
    private var photoURI: Uri? = null

    private lateinit var etNNumber: EditText
    private lateinit var etEmail: EditText
    private lateinit var etDob: EditText
    private lateinit var rgGender: RadioGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait is forced before the layout is inflated and again in onResume.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_my_profile)

        mContext = this

        if (intent.extras != null) {
            if (intent.extras!!.containsKey("from_dialog")) {
                isFromDialog = intent.extras!!.getBoolean("from_dialog")
            }
        }

        // If no stored user exists, finish() is called; currentUser then stays null, which the
        // later methods check for.
        val u = Globals.getCurrentUser(mContext)
        if (u != null) {
            currentUser = u
        } else {
            finish()
        }

        showUnspecifiedGender = PrefsHelper.getPrefsIntValue(mContext, "sg", 0) == 1

        // Must run after currentUser is set, because populateFields and toggleRequired read it.
        hookWidgets()
    }

    /**
     * The edit texts are looked up and given watchers before populateFields, which writes into
     * them. toggleRequired runs last because it reads the nationality spinner's selected view,
     * which exists only after populateFields has set the spinner's adapter.
     */
    private fun hookWidgets() {
        findViewById<TextView>(R.id.tv_heading).text = getString(R.string.my_profile)
        findViewById<ImageButton>(R.id.btn_ocr).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btn_ocr_info).setOnClickListener(this)

        val etFName = findViewById<AppEditText>(R.id.et_f_name)
        etFName.addTextChangedListener(CustomTextWatcher(etFName))
        val etSName = findViewById<AppEditText>(R.id.et_s_name)
        etSName.addTextChangedListener(CustomTextWatcher(etSName))
        val etTName = findViewById<AppEditText>(R.id.et_t_name)
        etTName.addTextChangedListener(CustomTextWatcher(etTName))
        val etLName = findViewById<AppEditText>(R.id.et_l_name)
        etLName.addTextChangedListener(CustomTextWatcher(etLName))

        etNNumber = findViewById(R.id.et_i_number)
        etNNumber.addTextChangedListener(CustomTextWatcher(etNNumber))

        etEmail = findViewById(R.id.et_email)
        etEmail.addTextChangedListener(CustomTextWatcher(etEmail))
        etDob = findViewById(R.id.et_dob)
        etDob.addTextChangedListener(CustomTextWatcher(etDob))
        etDob.setOnClickListener(this)

        findViewById<View>(R.id.btn_calendar_dob).setOnClickListener(this)

        rgGender = findViewById(R.id.rg_gender)
        // The listener's second argument is the id of the newly checked button, so checkedRB
        // always follows the group.
        rgGender.setOnCheckedChangeListener { _, checkedId: Int ->
            checkedRB = checkedId
        }

        btnSave = findViewById(R.id.btn_save)
        btnSave.setOnClickListener(this)

        populateFields()

        // The cast needs the layout's R.id.map to be a SupportMapFragment; onMapReady is called
        // back once the map is ready.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        findViewById<LinearLayout>(R.id.ll_my_loc).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btn_my_loc).setOnClickListener(this)

        toggleRequired()
    }

    /**
     * Runs only for screens opened with from_dialog. It checks the stored profile, not the current
     * text, and it also resets the hints on the name, ID and date wrappers.
     */
    private fun toggleRequired() {
        if (currentUser != null && isFromDialog) {
            val errorMsg = getString(R.string.err_required)
            if (currentUser!!.fName.isNullOrEmpty()) {
                findViewById<AppEditText>(R.id.et_f_name).error = errorMsg
            }
            findViewById<TextInputLayout>(R.id.s_name_wrapper).hint = getString(R.string.s_name)
            if (currentUser!!.sName.isNullOrEmpty()) {
                findViewById<AppEditText>(R.id.et_s_name).error = errorMsg
            }
            findViewById<TextInputLayout>(R.id.t_name_wrapper).hint = getString(R.string.t_name)
            if (currentUser!!.tName.isNullOrEmpty()) {
                findViewById<AppEditText>(R.id.et_t_name).error = errorMsg
            }
            if (currentUser!!.lName.isNullOrEmpty()) {
                findViewById<AppEditText>(R.id.et_l_name).error = errorMsg
            }
            // A negative stored nationality id marks the spinner by replacing its selected row's
            // text with the required message and colouring it red.
            if (currentUser!!.nNumberId < 0) {
                val spinner = findViewById<SearchableAppSpinner>(R.id.sp_nationality)
                val selectedTextView = spinner.selectedView
                if (selectedTextView != null && selectedTextView is TextView) {
                    selectedTextView.error = getString(R.string.nationality)
                    selectedTextView.setTextColor(Color.RED)
                    selectedTextView.text = getString(R.string.err_required)
                }
            }
            findViewById<TextInputLayout>(R.id.i_number_wrapper).hint = getString(R.string.i_number)
            if (currentUser!!.nNumber.isNullOrEmpty()) {
                etNNumber.error = errorMsg
            }
            findViewById<TextInputLayout>(R.id.btn_dob).hint = getString(R.string.dob)
            if (currentUser!!.dob.isNullOrEmpty()) {
                etDob.error = errorMsg
            }
        }
    }

    /**
     * Also runs after a successful update to refresh the snapshot. fName and lName are
     * dereferenced with !!, so the user must carry both; updateProfile replaces null values with
     * "" before calling this.
     */
    private fun populateFields() {
        if (currentUser == null)
            return

        currentFName = currentUser!!.fName!!
        currentSName = currentUser!!.sName ?: ""
        currentTName = currentUser!!.tName ?: ""
        currentLName = currentUser!!.lName!!
        populateNationalitiesSpinner()
        currentNNumber = currentUser!!.nNumber ?: ""
        currentEmail = currentUser!!.email ?: ""
        // Keeps only the part before "T", so "1990-05-01T00:00:00" becomes "1990-05-01".
        currentDOB = if (currentUser!!.dob.isNullOrEmpty()) "" else currentUser!!.dob!!.split("T")[0]
        currentGender = currentUser!!.gender ?: ""
        // The latitude and longitude strings must parse as doubles. Here "0.0" strings still give
        // LatLng(0.0, 0.0); onMapReady later maps them to null.
        currentLatLng =
            if (currentUser!!.latitude != null && currentUser!!.longitude != null) {
                LatLng(currentUser!!.latitude!!.toDouble(), currentUser!!.longitude!!.toDouble())
            } else {
                null
            }

        findViewById<AppEditText>(R.id.et_f_name).setText(currentFName)
        findViewById<AppEditText>(R.id.et_s_name).setText(currentSName)
        findViewById<AppEditText>(R.id.et_t_name).setText(currentTName)
        findViewById<AppEditText>(R.id.et_l_name).setText(currentLName)

        etNNumber.setText(currentNNumber)
        etEmail.setText(currentEmail)
        etDob.setText(currentDOB)

        findViewById<AppRadioButton>(R.id.rb_unspecified).visibility =
                if (showUnspecifiedGender) View.VISIBLE else View.GONE

        // Male is checked first as the default; an unknown gender string leaves it checked, and
        // "NA" falls back to Male when the unspecified option is hidden.
        rgGender.check(R.id.rb_male)
        when (currentGender) {
            "NA" -> {
                if (showUnspecifiedGender)
                    findViewById<AppRadioButton>(R.id.rb_unspecified).isChecked = true
                else
                    findViewById<AppRadioButton>(R.id.rb_male).isChecked = true
            }
            "Male" -> findViewById<AppRadioButton>(R.id.rb_male).isChecked = true
            "Female" -> findViewById<AppRadioButton>(R.id.rb_female).isChecked = true
        }
    }

    /**
     * Sets this activity as the selection listener, then fills the adapter from
     * Globals.getNationalities. When the stored nNumber is non-null, the selection becomes
     * nNumberId minus one, so a stored id of 2 selects position 1.
     */
    private fun populateNationalitiesSpinner() {
        findViewById<SearchableAppSpinner>(R.id.sp_nationality).onItemSelectedListener = this
        val nationalitiesList = ArrayList<String>()
        val nationalities = Globals.getNationalities(mContext)
        for (element in nationalities) {
            nationalitiesList.add(element)
        }
        val adapter = SpinnerAdapter(
            mContext,
            R.layout.spinner_item, nationalitiesList,
            R.color.colorBlack,
            R.color.colorBlue,
            1
        )
        findViewById<SearchableAppSpinner>(R.id.sp_nationality).adapter = adapter

        if (currentUser != null) {
            currentNationalityIndex =
                if (currentUser!!.nNumber != null) {
                    currentUser!!.nNumberId - 1
                } else {
                    -1
                }
        }
        if (currentNationalityIndex > -1) {
            findViewById<SearchableAppSpinner>(R.id.sp_nationality).setSelection(currentNationalityIndex)
        }
    }


    /**
     * Every field is trimmed with the predicate it <= ' ', which strips spaces and control
     * characters from both ends. Every check runs, so all failing fields get an error before the
     * single dialog is shown.
     */
    private fun checkInputs() {
        val fName = findViewById<AppEditText>(R.id.et_f_name).text.toString().trim { it <= ' ' }
        val sName = findViewById<AppEditText>(R.id.et_s_name).text.toString().trim { it <= ' ' }
        val tName = findViewById<AppEditText>(R.id.et_t_name).text.toString().trim { it <= ' ' }
        val lName = findViewById<AppEditText>(R.id.et_l_name).text.toString().trim { it <= ' ' }
        var nNumber = etNNumber.text.toString().trim { it <= ' ' }
        val email = etEmail.text.toString().trim { it <= ' ' }
        val dob = etDob.text.toString().trim { it <= ' ' }
        val markerPoint = currentMarker?.position

        // Used only when checkedRB matches none of the three button ids.
        val initialGender = if (showUnspecifiedGender) "NA" else "Male"
        val gender = when (checkedRB) {
            R.id.rb_male -> "Male"
            R.id.rb_female -> "Female"
            R.id.rb_unspecified -> "NA"
            else -> initialGender
        }
        // Converts the spinner position back to the server id; position 3 gives 4 and no selection
        // gives -1.
        val nNumberId = if (currentNationalityIndex != -1) currentNationalityIndex + 1 else -1

        var errors = false

        // A missing nationality is shown the same way as in toggleRequired, by overwriting the
        // selected row's text.
        if (currentNationalityIndex < 0) {
            val spinner = findViewById<SearchableAppSpinner>(R.id.sp_nationality)
            val selectedTextView = spinner.selectedView
            if (selectedTextView != null && selectedTextView is TextView) {
                selectedTextView.error = getString(R.string.nationality)
                selectedTextView.setTextColor(Color.RED)
                selectedTextView.text = getString(R.string.err_required)
            }
            errors = true
        }

        if (fName.isEmpty()) {
            errors = true
            findViewById<AppEditText>(R.id.et_f_name).error = getString(R.string.err_required)
        }
        if (lName.isEmpty()) {
            errors = true
            findViewById<AppEditText>(R.id.et_l_name).error = getString(R.string.err_required)
        }
        if (sName.isEmpty()) {
            errors = true
            findViewById<AppEditText>(R.id.et_s_name).error = getString(R.string.err_required)
        }
        if (tName.isEmpty()) {
            errors = true
            findViewById<AppEditText>(R.id.et_t_name).error = getString(R.string.err_required)
        }

        when {
            nNumber.isEmpty() -> {
                errors = true; etNNumber.error =
                    getString(R.string.err_required)
            }
            // Only ASCII digits pass, so "12 34" or "12a" gets the invalid-number error.
            !"^[0-9]+$".toRegex().matches(nNumber) -> {
                errors = true; etNNumber.error = getString(R.string.err_invalid_number)
            }
            else -> {
                // The value after Utils.filterQuantities is the one that is length-checked,
                // compared with the snapshot and sent.
                nNumber = Utils.filterQuantities(nNumber)
                // Position 0 needs exactly 10 characters, and the "(v1)" placeholder in the
                // message becomes "10"; positions other than 0 and 1 have no length rule.
                when (currentNationalityIndex) {
                    0 -> {
                        if (nNumber.length != 10) {
                            val err = getString(R.string.err_n_number_m_length)
                            etNNumber.error = err.replace("(v1)", "10")
                            errors = true
                        }
                    }
                    // Spinner position 1 needs an ID number of at least 5 characters after
                    // filtering.
                    1 -> {
                        if (nNumber.length < 5) {
                            val err = getString(R.string.err_length_not_less)
                            etNNumber.error = err.replace("(v1)", "5")
                            errors = true
                        }
                    }
                }
            }
        }

        if (dob.isEmpty()) {
            errors = true; etDob.error = getString(R.string.err_required)
        }
        // Email is optional; only a non-empty value is checked against the platform's
        // EMAIL_ADDRESS pattern.
        if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            errors = true; etEmail.error = getString(R.string.not_valid)
        }

        // Nothing is sent while any error exists.
        if (errors) {
            showFillAllReqFieldsDialog(mContext)
            return
        }

        if (currentUser == null)
            return

        // LatLng compares by value, so an untouched marker equals currentLatLng. When every field
        // matches the snapshot, the user is told nothing changed, and confirming closes the
        // screen.
        if (currentFName == fName && currentSName == sName && currentTName == tName && currentLName == lName
            && currentUser!!.nNumberId == nNumberId && currentNNumber == nNumber && currentEmail == email && currentDOB == dob
            && currentGender == gender && currentLatLng == markerPoint
        ) {
            showConfirmationDialog(mContext, getString(R.string.nothing_changed), { _ ->
                BaseActivity.confirmDialog.dismiss()
                finish()
            }, null)
            return
        }

        // Position matters for APICalls.updateProfile: 0 is the user's mNumber, 1 to 4 the names,
        // 5 the nationality id, 6 the ID number, 7 email, 8 date of birth, 9 gender, 10 and 11
        // latitude and longitude.
        val params = arrayOfNulls<String>(12)
        params[0] = currentUser!!.mNumber
        params[1] = fName
        params[2] = sName
        params[3] = tName
        params[4] = lName
        params[5] = nNumberId.toString()
        params[6] = nNumber
        params[7] = email
        params[8] = dob
        params[9] = gender
        // With no marker, both coordinates are sent as "0.0".
        params[10] = markerPoint?.latitude?.toString() ?: "0.0"
        params[11] = markerPoint?.longitude?.toString() ?: "0.0"

        updateProfile(params)
    }

    /**
     * On success, names that arrive as null or as the literal text "null" become "" so that
     * populateFields' !! does not throw. The previous user's subscriptions are copied onto the
     * returned user, which is then stored globally before the screen closes.
     */
    private fun updateProfile(params: Array<String?>) {
        val callback = object : APICallbackInterface.APIResultInterface {
            override fun onSuccessObj(obj: Any) {
                val updatedUser = obj as User
                if (updatedUser.fName == null || updatedUser.fName == "null") updatedUser.fName = ""
                if (updatedUser.sName == null || updatedUser.sName == "null") updatedUser.sName = ""
                if (updatedUser.tName == null || updatedUser.tName == "null") updatedUser.tName = ""
                if (updatedUser.lName == null || updatedUser.lName == "null") updatedUser.lName = ""
                updatedUser.subscriptions = currentUser?.subscriptions
                currentUser = updatedUser

                Globals.setCurrentUser(mContext, updatedUser)
                populateFields()

                showToast(mContext, getString(R.string.changes_saved), Toast.LENGTH_LONG)

                finish()
            }

            override fun onFailed() {}

            override fun onSuccessArray(objects: ArrayList<Any>) {}
        }

        APICalls.updateProfile(mContext, params as Array<String>, null, callback)
    }

    /**
     * The when branches are tried in order; the save button and etDob are matched by reference,
     * the other views by id or by a fresh findViewById.
     */
    override fun onClick(view: View) {
        when {
            view == btnSave -> {
                checkInputs()
            }
            view.id == R.id.btn_calendar_dob || view == etDob -> {
                // The picked parts are passed to Utils.formatDate as strings, and its result
                // replaces the date field and clears any error on it.
                showDatePickerDialog(
                    mContext,
                    DatePickerDialog.OnDateSetListener { _: DatePicker, year, monthOfYear, dayOfMonth ->
                        val date =
                            Utils.formatDate(
                                year.toString(),
                                monthOfYear.toString(),
                                dayOfMonth.toString(),
                                "",
                                ""
                            )
                        etDob.setText(date)
                        etDob.error = null
                    })
            }
            // The current marker is passed to the picker as "lat,lng", or as null when there is no
            // marker.
            view.id == R.id.btn_my_loc || view.id == R.id.ll_my_loc -> {
                val myLocation: String? =
                    if (currentMarker != null) "${currentMarker?.position!!.latitude},${currentMarker!!.position.longitude}"
                    else null
                reqLocationActivityResult.launch(
                    Intent(mContext, PickMyLocationActivity::class.java).putExtra(
                        "my_location",
                        myLocation
                    )
                )
            }
            view == findViewById<ImageButton>(R.id.btn_ocr_info) -> {
                BaseActivity.showFullImageDialog(mContext, R.drawable.ocr_info)
            }
            view == findViewById<ImageButton>(R.id.btn_ocr) -> {
                // Without camera permission, an explanation dialog is shown first, and the
                // permission request starts when that dialog is dismissed.
                if (!BaseActivity.hasPermissions(
                        mContext,
                        Manifest.permission.CAMERA
                    )
                ) {
                    BaseActivity.showAlertDialogWithDismissListener(
                        mContext,
                        getString(R.string.please_allow_all_permissions_then),
                        { _ ->
                            reqPermLauncher.launch(arrayOf(Manifest.permission.CAMERA))
                        })
                } else {
                    dispatchTakePictureIntent()
                }
            }
        }
    }


    /**
     * Scroll gestures are off, so the location changes only through a long press, a marker drag or
     * the picker screen.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        mMap = googleMap

        if (mMap != null) {
            mMap!!.uiSettings.isZoomControlsEnabled = true
            mMap!!.uiSettings.isScrollGesturesEnabled = false

            mMap!!.setOnMarkerDragListener(object : GoogleMap.OnMarkerDragListener {
                override fun onMarkerDragStart(marker: Marker) {}
                override fun onMarkerDrag(marker: Marker) {}
                // After a drag, currentMarker takes the dragged marker, whose position is what
                // gets saved, and the camera recentres on it without changing zoom.
                override fun onMarkerDragEnd(marker: Marker) {
                    currentMarker = marker
                    animateCamera(marker.position)
                }
            })
            mMap!!.setOnMapLongClickListener { coordinates ->
                addMarkerToMap(coordinates, false)
            }

            // show user location on map if exists
            if (currentUser != null) {
                // This overwrites the snapshot value compared at save, with "0.0" strings counted
                // as no location; a stored latitude of "0.0" therefore gives null and the default
                // camera view.
                currentLatLng = if (currentUser!!.latitude != null && currentUser!!.longitude != null
                    && currentUser!!.latitude != "0.0" && currentUser!!.longitude != "0.0"
                ) {
                    LatLng(currentUser!!.latitude!!.toDouble(), currentUser!!.longitude!!.toDouble())
                } else {
                    null
                }
            }

            if (currentLatLng != null) {
                addMarkerToMap(coordinates = currentLatLng!!, withZoom = true)
            } else {
                // With no stored location, no marker is placed, and the camera goes to these fixed
                // coordinates at zoom 8.
                animateCameraWithZoom(LatLng(31.9454, 35.9284), 8)
            }
        }

        // The map's progress bar is hidden even when the map is null.
        findViewById<ProgressBar>(R.id.pb_map).visibility = View.GONE
    }

    /**
     * clear() removes everything from the map first, so at most one marker exists. A zoomed call
     * with no zLevel uses zoom 18.
     */
    private fun addMarkerToMap(
        coordinates: LatLng,
        withZoom: Boolean,
        zLevel: Int? = null
    ) {
        if (mMap == null)
            return

        mMap!!.clear()
        currentMarker = mMap!!.addMarker(
            MarkerOptions().position(coordinates).title(getString(R.string.my_location))
        )

        if (currentMarker != null) {
            currentMarker!!.isDraggable = true

            if (withZoom)
                animateCameraWithZoom(
                    coordinates = currentMarker!!.position,
                    zoomLevel = zLevel ?: 18
                )
            else
                animateCamera(currentMarker!!.position)
        }
    }

    private fun animateCameraWithZoom(coordinates: LatLng, zoomLevel: Int) {
        mMap?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(coordinates, zoomLevel.toFloat())
        )
    }

    fun animateCamera(coordinates: LatLng) {
        mMap?.animateCamera(
            CameraUpdateFactory.newLatLng(coordinates)
        )
    }

    /* OCR */
    private val REQUEST_IMAGE_CAPTURE1 = 1
    /**
     * If no app handles ACTION_IMAGE_CAPTURE, or the file cannot be created, nothing is launched
     * and the user sees no message.
     */
    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        if (takePictureIntent.resolveActivity(packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a FileProvider declared in the manifest, or
                // getUriForFile throws IllegalArgumentException.
                photoURI = FileProvider.getUriForFile(
                    this,
                    "com.bi.JEPCO.fileprovider",
                    photoFile
                )

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)

                reqTakePictureActivityResult.launch(takePictureIntent)
            }
        }
    }

    /**
     * createTempFile adds a generated string between the prefix and the ".jpg" suffix, so each
     * capture gets a new file in the app's internal files directory.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val imageFileName = "JPEG_OCR"
        val storageDir: File? = this.filesDir
        val image = File.createTempFile(
            imageFileName, ".jpg", storageDir
        )

        // Save a file here: path to use when launching camera intent
        currentPhotoPath = image.absolutePath
        return image
    }

    /**
     * Used when the picker returns without a location; the save then sends "0.0" coordinates.
     */
    private fun clear() {
        currentMarker = null
        mMap?.clear()
    }

    /**
     * Registered as a field initializer so that registration happens before the activity is
     * started. A result such as "12.5,34.25" splits to LatLng(12.5, 34.25) and is placed at zoom
     * 18; a cancelled picker leaves the marker unchanged.
     */
    private val reqLocationActivityResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK
            && result.data != null
            && result.data!!.extras != null
        ) {
            val myLocation = result.data!!.getStringExtra("my_location")
            if (myLocation != null) {
                val latLng = myLocation.split(",").toTypedArray()
                addMarkerToMap(
                    LatLng(
                        latLng[0].toDouble(),
                        latLng[1].toDouble()
                    ), true
                )
            } else {
                clear()
            }
        }
    }

    /**
     * [OCR] nationality
     * */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        currentNationalityIndex = position
        if (position != AdapterView.INVALID_POSITION) {
            when (position) {
                0 -> {
                    enableOCR()
                }
                else -> {
                    disableOCR()
                }
            }
        } else {
            // An invalid position resets the nationality and empties the ID number field and its
            // snapshot value.
            disableOCR()
            currentNationalityIndex = -1
            etNNumber.setText("")
            currentNNumber = ""
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    private fun disableOCR() {
        findViewById<LinearLayout>(R.id.actions_wrapper).visibility = View.GONE
    }

    private fun enableOCR() {
        findViewById<LinearLayout>(R.id.actions_wrapper).visibility = View.VISIBLE
    }

    /**
     * The camera opens only when every requested permission is granted.
     */
    private val reqPermLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val granted = permissions.entries.all { it.value }
        if (granted) {
            dispatchTakePictureIntent()
        } else {
            showAlertDialog(mContext, getString(R.string.please_allow_camera_permission))
        }
    }

    /**
     * Recognition runs only when the camera reports RESULT_OK, that is, when the photo was written
     * to the EXTRA_OUTPUT file.
     */
    private val reqTakePictureActivityResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            detectLocally()
        }
    }

    /**
     * The photo is decoded from currentPhotoPath and given to ML Kit with rotation 0. process() is
     * asynchronous, so the info alert and the hidden progress bar come right after recognition
     * starts, before handleRecognizedText runs. If decoding gives null, only the alert is shown.
     */
    private fun detectLocally() {
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
        try {
            val image: InputImage
            val imageBitmap = BitmapFactory.decodeFile(currentPhotoPath)
            if (imageBitmap != null) {
                image = InputImage.fromBitmap(imageBitmap, 0)
                // When using Latin script library
                val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
                recognizer.process(image)
                    .addOnSuccessListener { visionText ->
                        // Task completed successfully
                        handleRecognizedText(visionText)
                    }
                    .addOnFailureListener { e ->
                        // Task failed with an exception
                        e.printStackTrace()
                    }
            }
        } catch (e: Exception) {
        }
        showAlertDialog(mContext, getString(R.string.info_msg))
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
    }

    /**
     * Blocks containing "Name" or "Nase" are read as names, and a later such block overwrites an
     * earlier one. Other blocks are read line by line, and only the first matching branch applies
     * to each line. A 10-digit line such as "9876543210" becomes the ID number, and the last such
     * line wins. A date line of exactly 10 characters, such as "01/02/1990", enters the first
     * branch, fails the digits check and is skipped, so only longer lines can give a date.
     */
    private fun handleRecognizedText(text: Text) {
        try {
            var lName: String? = null
            var sName: String? = null
            var tName: String? = null
            var fName: String? = null
            var NNumber = ""
            var DOB = ""
            var genderWord: String? = null
            val sexWord = Regex("\\b(M|F|MALE|FEMALE)\\b")

            for (block in text.textBlocks) {
                val blockText = block.text
                when {
                    blockText.contains("Name") || blockText.contains("Nase") -> {
                        val extractedName = extractNameFromBlock(block)
                        fName = extractedName[0]
                        sName = extractedName[1]
                        tName = extractedName[2]
                        lName = extractedName[3]
                    }
                    else -> {
                        for (line in block.lines) {
                            val lineText = line.text
                            when {
                                lineText.length == 10 -> {
                                    //validate number
                                    if ("[0-9]+".toRegex().matches(lineText)) {
                                        NNumber = lineText
                                    }
                                }
                                // This branch comes before the date check, so a line with the word
                                // M, F, MALE or FEMALE gives the gender, even if it holds a date.
                                sexWord.containsMatchIn(lineText) -> {
                                    genderWord = sexWord.find(lineText)!!.value
                                }
                                lineText.contains("/") && lineText.length > 10 -> {
                                    // Deleting every character except "/" leaves only the slashes
                                    // to count; "01/02/1990 X" has two, so its first 10 characters
                                    // are taken as the date.
                                    val sCount =
                                        lineText.replace("[^/]".toRegex(), "").trim().count()
                                    if (sCount > 1) {
                                        val extractedDate = lineText.substring(0, 10)
                                        // The first date is kept; later ones, such as an expiry
                                        // date, are skipped.
                                        if (DOB.isEmpty()) DOB = extractedDate
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // are we in Arabic?
            if (PrefsHelper.getPrefsStringValue(mContext, "language", "ar") != "ar") {
                if (fName != null) {
                    findViewById<AppEditText>(R.id.et_f_name).setText(fName)
                }
                if (sName != null) {
                    findViewById<AppEditText>(R.id.et_s_name).setText(sName)
                }
                if (tName != null) {
                    findViewById<AppEditText>(R.id.et_t_name).setText(tName)
                }
                if (lName != null) {
                    findViewById<AppEditText>(R.id.et_l_name).setText(lName)
                }
            }

            if (genderWord != null) {
                // genderWord is the word read: M or MALE selects Male, F or FEMALE Female.
                if (genderWord!!.startsWith("M")) {
                    findViewById<AppRadioButton>(R.id.rb_male).isChecked = true
                } else if (genderWord!!.contains("F")) {
                    findViewById<AppRadioButton>(R.id.rb_female).isChecked = true
                }
            }


            if (NNumber.isNotEmpty()) {
                etNNumber.setText(NNumber)
            }

            if (DOB.isNotEmpty()) {
                // "01/02/1990" becomes "01-02-1990", splits into [01, 02, 1990] and is rebuilt as
                // "1990-02-01". Fewer than three parts throw, and the outer catch leaves the
                // fields already filled as they are.
                DOB = DOB.replace("/", "-")
                val arr = DOB.split("-").toTypedArray()
                // yyyy-mm-dd
                DOB = arr[2] + "-" + arr[1] + "-" + arr[0]
                etDob.setText(DOB)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Each element is placed by its index within its line. Indexes 1, 2 and 3 give the first three
     * names, and every other index, including 0 when it is not the keyword, gives the last name.
     * Every line is processed, so later lines overwrite earlier values. For example, "Name: A B C
     * D" gives A, B, C and D.
     */
    private fun extractNameFromBlock(text: Text.TextBlock): Array<String?> {
        var fName: String? = null
        var sName: String? = null
        var tName: String? = null
        var lName: String? = null
        for (line in text.lines) {
            val elementsSize = line.elements.size
            for (i in 0 until elementsSize) {
                val element = line.elements[i].text

                //ignore name keyword
                if (element == "Name:" || element == "Nase:") {
                    continue
                }
                when (i) {
                    1 -> {
                        fName = element
                    }
                    2 -> {
                        sName = element
                    }
                    3 -> {
                        tName = element
                    }
                    else -> {
                        lName = element
                    }
                }
            }
        }
        return arrayOf(fName, sName, tName, lName)
    }

    /**
     * Re-applies portrait each time the activity resumes, such as on return from the camera or the
     * location picker.
     */
    override fun onResume() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onResume()
    }
}
