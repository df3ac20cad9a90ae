/*
 * Collects a new user's registration details (four name parts, nationality, national number, date
 * of birth, optional email, gender and an optional map location), validates them, and sends them
 * to the register API with the number passed in the launching intent. The nationality spinner
 * decides two things: which national-number length rule applies, and whether the camera OCR
 * actions are shown. For the first nationality, a camera photo is saved to app storage through a
 * FileProvider and read with ML Kit text recognition to prefill fields. Location can come from a
 * long press on the map, a marker drag, or PickMyLocationActivity, and each path stores latitude
 * and longitude as strings. On success the returned user is stored and the screen moves on to
 * AddMultiSubscriptionsActivity.
 */
package com.bi.JEPCO.activities.profile.register

import android.Manifest
import android.annotation.SuppressLint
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
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.location.PickMyLocationActivity
import com.bi.JEPCO.activities.subscriptions.add.bulk.AddMultiSubscriptionsActivity
import com.bi.JEPCO.adapters.SpinnerAdapter
import com.bi.JEPCO.customwidgets.AppEditText
import com.bi.JEPCO.customwidgets.AppRadioButton
import com.bi.JEPCO.customwidgets.SearchableAppSpinner
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.models.User
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.services.WorkerHelper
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
import java.io.File
import java.io.IOException

/**
 * Acts as its own click, map-ready and spinner-selection listener, so onClick, onMapReady and
 * onItemSelected are the entry points wired up in hookWidgets, populateNationalitiesSpinner and
 * onMapReady.
 */
class RegistrationActivity : BaseActivity(), View.OnClickListener, OnMapReadyCallback,
    AdapterView.OnItemSelectedListener {

    private lateinit var mContext: Context
    /**
     * Id of the checked gender radio button, written only by the group listener; it is set as soon
     * as hookWidgets makes the default check.
     */
    private var checkedRB: Int? = null
    private lateinit var rgGender: RadioGroup
    private lateinit var btnRegister: RelativeLayout
    /**
     * Filled from the required "mnumber" extra in onCreate and sent as the first register
     * parameter; when extras are missing the activity finishes without setting it.
     */
    private lateinit var mNumber: String
    private lateinit var spNationality: SearchableAppSpinner
    private lateinit var etDOB: EditText
    private lateinit var etNNumber: EditText
    private lateinit var etEmail: EditText
    /**
     * Last date built by the date picker; checkInputs reads etDOB's text, not this field.
     */
    private var dateStr: String? = null
    private var mMap: GoogleMap? = null
    /**
     * The marker, latitude and longitude change together: addMarkerToMap and drag end set all
     * three, and clear() nulls them.
     */
    private var currentMarker: Marker? = null
    private var latitude: String? = null
    private var longitude: String? = null
    /**
     * Spinner position of the chosen nationality, -1 while none is chosen; positions 0 and 1
     * select the national-number length rules.
     */
    private var currentNationalityIndex = -1
    /**
     * Absolute path of the file created for the camera output; detectLocally decodes the photo
     * from it.
     */
    private var currentPhotoPath: String? = null
    private var photoURI: Uri? = null
    /**
     * True when the "sg" int preference equals 1; it shows the unspecified radio button and makes
     * "NA" the default gender.
     */
    private var showUnspecifiedGender = false
    private val REQUEST_IMAGE_CAPTURE1 = 1

    /**
     * Opens the camera only when every requested permission was granted; otherwise it explains
     * that camera permission is needed.
     */
    private val reqPermLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            if (permissions.all { it.value == true }) {
                dispatchTakePictureIntent()
            } else {
                showAlertDialog(mContext, getString(R.string.please_allow_camera_permission))
            }
        }

    /**
     * Result of PickMyLocationActivity, whose "my_location" extra is a "lat,lng" string; for
     * example "32.0,36.0" places a marker at 32.0, 36.0 with zoom 18.
     */
    private val reqLocationActivityResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            when (it.resultCode) {
                Activity.RESULT_OK -> {
                    if (it.data != null && it.data!!.extras != null) {
                        val loc: String? = it.data!!.extras!!.getString("my_location")
                        if (loc != null) {
                            // Index 0 is latitude and index 1 is longitude, the same format
                            // onClick sends to the picker.
                            val split = loc.split(",".toRegex()).toTypedArray()
                            val latLng = LatLng(split[0].toDouble(), split[1].toDouble())
                            addMarkerToMap(latLng, true)
                        } else {
                            // When no location is returned, the marker and its coordinates are
                            // removed.
                            clear()
                        }
                    }
                }
            }
        }

    /**
     * Only RESULT_OK reads the photo at currentPhotoPath; a cancelled capture leaves every field
     * unchanged.
     */
    private val reqTakePictureActivityResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            when (it.resultCode) {
                Activity.RESULT_OK -> {
                    detectLocally()
                }
            }
        }

    /**
     * Locks portrait, reads the required number extra, then reads the gender preference before
     * hookWidgets, which uses it to choose the default radio button.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registeration)
        this@RegistrationActivity.requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        mContext = this@RegistrationActivity
        val extras = intent.extras
        if (extras != null) {
            mNumber = extras.getString("mnumber")!!
        } else
            finish()
        showUnspecifiedGender = (PrefsHelper.getPrefsIntValue(mContext, "sg", 0) == 1)
        hookWidgets()
    }

    /**
     * Finds the form views and gives each text input a CustomTextWatcher built on that same field.
     * It then routes clicks to onClick and starts loading the map.
     */
    private fun hookWidgets() {
        spNationality = findViewById(R.id.sp_nationality)
        populateNationalitiesSpinner()
        findViewById<ImageButton>(R.id.btn_ocr).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btn_ocr_info).setOnClickListener(this)
        val mfName = findViewById<AppEditText>(R.id.et_f_name)
        mfName.addTextChangedListener(CustomTextWatcher(findViewById(R.id.et_f_name)))
        val msName = findViewById<AppEditText>(R.id.et_s_name)
        msName.addTextChangedListener(CustomTextWatcher(findViewById(R.id.et_s_name)))
        val mtName = findViewById<AppEditText>(R.id.et_t_name)
        mtName.addTextChangedListener(CustomTextWatcher(findViewById(R.id.et_t_name)))
        val mlName = findViewById<AppEditText>(R.id.et_l_name)
        mlName.addTextChangedListener(CustomTextWatcher(findViewById(R.id.et_l_name)))
        etNNumber = findViewById(R.id.et_i_number)
        etNNumber.addTextChangedListener(CustomTextWatcher(etNNumber))
        etEmail = findViewById(R.id.et_email)
        etEmail.addTextChangedListener(CustomTextWatcher(etEmail))
        etDOB = findViewById(R.id.et_dob)
        etDOB.addTextChangedListener(CustomTextWatcher(etDOB))
        etDOB.setOnClickListener(this)
        findViewById<TextInputLayout>(R.id.btn_dob).setOnClickListener(this)
        rgGender = findViewById(R.id.rg_gender)
        rgGender.setOnCheckedChangeListener { _, checkedId -> checkedRB = checkedId }

        findViewById<AppRadioButton>(R.id.rb_unspecified).visibility =
            if (showUnspecifiedGender) View.VISIBLE else View.GONE
        // The listener is attached above before this call, so this default selection also sets
        // checkedRB: rb_unspecified when that option is shown, else rb_male.
        rgGender.check(if (showUnspecifiedGender) R.id.rb_unspecified else R.id.rb_male)
        // getMapAsync calls onMapReady later; until then mMap is null and the marker and camera
        // helpers do nothing.
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        btnRegister = findViewById(R.id.btn_register)
        btnRegister.setOnClickListener(this)
    }

    /**
     * Copies Globals.getNationalities into the adapter's list; the order of that list fixes which
     * nationality sits at positions 0 and 1, the positions that onItemSelected and checkInputs
     * treat specially.
     */
    private fun populateNationalitiesSpinner() {
        spNationality.onItemSelectedListener = this
        val nationalities = ArrayList<String>()
        for (nationality in Globals.getNationalities(mContext))
            nationalities.add(nationality)
        findViewById<SearchableAppSpinner>(R.id.sp_nationality).adapter =
            SpinnerAdapter(
                mContext,
                R.layout.spinner_item,
                nationalities,
                R.color.colorBlack,
                R.color.colorBlue,
                1
            )
    }

    /**
     * Reads and trims every field, then runs every check rather than stopping at the first, so
     * each failing field gets its own error. It then either shows the fill-required dialog or
     * builds the twelve-value array for register.
     */
    private fun checkInputs() {
        // trim with it <= ' ' strips leading and trailing spaces and control characters, not only
        // whitespace in the Unicode sense.
        val fName = findViewById<AppEditText>(R.id.et_f_name).text.toString().trim { it <= ' ' }
        val sName = findViewById<AppEditText>(R.id.et_s_name).text.toString().trim { it <= ' ' }
        val tName = findViewById<AppEditText>(R.id.et_t_name).text.toString().trim { it <= ' ' }
        val lName = findViewById<AppEditText>(R.id.et_l_name).text.toString().trim { it <= ' ' }
        var nNumber = etNNumber.text.toString().trim { it <= ' ' }
        var email: String? = etEmail.text.toString().trim { it <= ' ' }
        val dob = etDOB.text.toString().trim { it <= ' ' }
        // Fallback gender used when no radio button id matches; a known checkedRB overrides it.
        var gender = if (showUnspecifiedGender) "NA" else "Male"
        if (checkedRB != null) {
            gender = when (checkedRB) {
                R.id.rb_unspecified -> "NA"
                R.id.rb_male -> "Male"
                R.id.rb_female -> "Female"
                else -> gender
            }
        }
        var hasError = false
        // With no nationality chosen, the spinner's shown TextView is turned red and its text
        // replaced by the required-field message.
        if (currentNationalityIndex < 0) {
            val selectedTextView =
                findViewById<SearchableAppSpinner>(R.id.sp_nationality).selectedView
            if (selectedTextView != null && selectedTextView is TextView) {
                selectedTextView.error = getString(R.string.nationality)
                selectedTextView.setTextColor(Color.RED)
                selectedTextView.text = getString(R.string.err_required)
            }
            hasError = true
        }
        if (fName.isEmpty()) {
            findViewById<AppEditText>(R.id.et_f_name).error = getString(R.string.err_required)
            hasError = true
        }
        if (sName.isEmpty()) {
            findViewById<AppEditText>(R.id.et_s_name).error = getString(R.string.err_required)
            hasError = true
        }
        if (tName.isEmpty()) {
            findViewById<AppEditText>(R.id.et_t_name).error = getString(R.string.err_required)
            hasError = true
        }
        if (lName.isEmpty()) {
            findViewById<AppEditText>(R.id.et_l_name).error = getString(R.string.err_required)
            hasError = true
        }
        if (nNumber.isEmpty()) {
            etNNumber.error = getString(R.string.err_required)
            hasError = true
        } else if (!Regex("-?\\d+(\\.\\d+)?").matches(nNumber)) {
            etNNumber.error = getString(R.string.err_invalid_number)
            hasError = true
        } else {
            nNumber = Utils.filterQuantities(nNumber)
            // Position 1 needs at least 5 characters and position 0 exactly 10; other positions
            // have no length rule. For example, 9 digits at position 0 fail with the 10-length
            // message.
            when (currentNationalityIndex) {
                1 -> {
                    if (nNumber.length < 5) {
                        etNNumber.error =
                            getString(R.string.err_length_not_less).replace("(v1)", "5")
                        hasError = true
                    }
                }
                0 -> {
                    if (nNumber.length != 10) {
                        etNNumber.error =
                            getString(R.string.err_n_number_m_length).replace("(v1)", "10")
                        hasError = true
                    }
                }
            }
        }
        if (dob.isEmpty()) {
            findViewById<AppEditText>(R.id.et_dob).error = getString(R.string.err_required)
            hasError = true
        }
        // Email is optional and only checked against the pattern when non-empty.
        if (email != null && email.isNotEmpty()) {
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                etEmail.error = getString(R.string.not_valid)
                hasError = true
            }
        }
        if (hasError) showFillAllReqFieldsDialog(mContext) else {
            // This branch runs only after a nationality was chosen, so the value sent is the
            // position plus one: position 0 is sent as "1".
            var nationality = -1
            if (currentNationalityIndex != -1)
                nationality = (currentNationalityIndex + 1)
            // An empty email is sent as null rather than as an empty string.
            if (email != null && email.isEmpty())
                email = null
            // The array is positional: number, first, second, third and last name, nationality,
            // national number, email, dob, gender, latitude, longitude. With no location chosen,
            // "0.0" is sent for both coordinates.
            val params = arrayOf<String?>(
                mNumber,
                fName,
                sName,
                tName,
                lName,
                nationality.toString(),
                nNumber,
                email,
                dob,
                gender,
                latitude ?: "0.0",
                longitude ?: "0.0"
            )
            register(params)
        }
    }

    /**
     * On success the names are normalised, the user is saved, the update worker is started, and
     * AddMultiSubscriptionsActivity is opened with from_main set to true. The array and failure
     * callbacks do nothing here.
     */
    private fun register(params: Array<String?>) {
        APICalls.register(mContext, params, null, object : APICallbackInterface.APIResultInterface {
            override fun onSuccessObj(obj: Any?) {
                val user = obj as User
                // A name that is null or the literal text "null" becomes an empty string before
                // the user is stored.
                if (user.fName == null || user.fName == "null")
                    user.fName = ""
                if (user.sName == null || user.sName == "null")
                    user.sName = ""
                if (user.tName == null || user.tName == "null")
                    user.tName = ""
                if (user.lName == null || user.lName == "null")
                    user.lName = ""
                Globals.setCurrentUser(mContext, user)
                WorkerHelper.startUpdateInfoWorker(applicationContext)
                val extras = Bundle()
                extras.putBoolean("from_main", true)
                goToActivity(mContext, AddMultiSubscriptionsActivity::class.java, extras)
            }

            override fun onSuccessArray(list: ArrayList<Any>?) {
            }

            override fun onFailed() {
            }
        })
    }

    /**
     * Dispatches by the clicked view. The date field and its layout both open the picker, whose
     * chosen date is formatted by Utils.formatDate and written into etDOB.
     */
    @SuppressLint("NonConstantResourceId")
    override fun onClick(view: View) {
        when {
            view == findViewById<AppEditText>(R.id.et_dob) ||
                    view.id == R.id.btn_dob -> {
                showDatePickerDialog(mContext) { _, year, month, day ->
                    dateStr = Utils.formatDate(
                        year.toString(),
                        month.toString(),
                        day.toString(),
                        "",
                        ""
                    )
                    etDOB.setText(dateStr)
                }
            }
            view == findViewById<ImageButton>(R.id.btn_ocr_info) -> showFullImageDialog(
                mContext,
                R.drawable.ocr_info
            )
            view == findViewById<ImageButton>(R.id.btn_ocr) -> {
                // Without camera permission, an explanation dialog is shown first and the
                // permission request runs when it is dismissed; reqPermLauncher then opens the
                // camera on grant.
                if (!hasPermissions(mContext, Manifest.permission.CAMERA))
                    showAlertDialogWithDismissListener(
                        mContext,
                        getString(R.string.please_allow_all_permissions_then)
                    ) {
                        reqPermLauncher.launch(arrayOf(Manifest.permission.CAMERA))
                    }
                else
                    dispatchTakePictureIntent()
            }
            // The current marker position is passed as "lat,lng" so the picker can start there, or
            // null when no marker exists.
            view.id == R.id.btn_my_loc || view.id == R.id.btn_set_my_loc -> {
                val latLngStr =
                    if (currentMarker != null) currentMarker!!.position.latitude.toString() + "," + currentMarker!!.position.longitude.toString() else null
                reqLocationActivityResult.launch(
                    Intent(mContext, PickMyLocationActivity::class.java)
                        .putExtra("my_location", latLngStr)
                )
            }
            // Runs validation, which calls register only when every check passes.
            view == btnRegister -> checkInputs()
        }
    }

    /**
     * Stores the map, handles marker drags and long presses, and centres the camera on a fixed
     * starting point at zoom 8. It then hides the map spinner and only now wires btn_my_loc, so
     * the picker cannot be opened before the map exists.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        if (googleMap != null) {
            googleMap.setOnMarkerDragListener(object : GoogleMap.OnMarkerDragListener {
                override fun onMarkerDragStart(marker: Marker) {
                }

                override fun onMarkerDrag(marker: Marker) {
                }

                // A drag keeps the same marker and only refreshes the stored coordinates and the
                // camera centre.
                override fun onMarkerDragEnd(marker: Marker) {
                    currentMarker = marker
                    latitude = marker.position.latitude.toString()
                    longitude = marker.position.longitude.toString()
                    animateCamera(currentMarker!!.position)
                }
            })
            // A long press replaces any existing marker and keeps the current zoom, since it
            // passes false.
            googleMap.setOnMapLongClickListener { latLng -> addMarkerToMap(latLng, false) }
            animateCameraWithZoom(LatLng(31.9454, 35.9284), 8)
            findViewById<ProgressBar>(R.id.pb_map).visibility = View.GONE
            findViewById<ImageButton>(R.id.btn_my_loc).setOnClickListener(this)
        }
    }

    /**
     * Clears every overlay on the map so at most one marker exists, stores its coordinates as
     * strings and makes it draggable. isWithZoom true (the picker result) zooms to 18, while false
     * (a long press) only pans. Nothing happens before onMapReady.
     */
    private fun addMarkerToMap(latLng: LatLng, isWithZoom: Boolean) {
        if (mMap != null) {
            mMap!!.clear()
            currentMarker = mMap!!.addMarker(
                MarkerOptions()
                    .position(latLng)
                    .title(getString(R.string.my_location))
            )
            latitude = currentMarker!!.position.latitude.toString()
            longitude = currentMarker!!.position.longitude.toString()
            currentMarker!!.setDraggable(true)
            if (isWithZoom) animateCameraWithZoom(currentMarker!!.position, 18)
            else animateCamera(currentMarker!!.position)
        }
    }

    private fun animateCameraWithZoom(latLng: LatLng, zoom: Int) {
        if (mMap != null)
            mMap!!.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom.toFloat()))
    }

    fun animateCamera(latLng: LatLng) {
        if (mMap != null) mMap!!.animateCamera(CameraUpdateFactory.newLatLng(latLng))
    }

    /**
     * Runs only when some app can handle image capture. It passes a FileProvider content Uri as
     * EXTRA_OUTPUT so the camera writes the full image to the file created here, which
     * detectLocally then decodes through currentPhotoPath. If the file cannot be created, the
     * camera is not opened.
     */
    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
                ex.printStackTrace()
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority string must match a FileProvider declared for the app, otherwise
                // getUriForFile throws IllegalArgumentException.
                photoURI = FileProvider.getUriForFile(
                    this,
                    "com.bi.JEPCO.fileprovider", photoFile
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                reqTakePictureActivityResult.launch(takePictureIntent)
            }
        }
    }

    /**
     * Each call creates a new, uniquely named empty file in internal storage with the JPEG_OCR
     * prefix and .jpg suffix, and records its path for detectLocally.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val storageDir = this.filesDir
        val image = File.createTempFile(
            "JPEG_OCR", /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        )

        currentPhotoPath = image.absolutePath
        return image
    }

    /**
     * Resets the location state; checkInputs then sends "0.0" for both coordinates.
     */
    private fun clear() {
        currentMarker = null
        latitude = null
        longitude = null
        if (mMap != null) mMap!!.clear()
    }

    /**
     * Position 0 shows the OCR buttons and every other position hides them; the -1 branch also
     * empties the national number.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        currentNationalityIndex = position
        when (position) {
            0 -> {
                enableOCR()
            }
            -1 -> {
                disableOCR()
                currentNationalityIndex = -1
                etNNumber.setText("")
            }
            else -> {
                disableOCR()
            }
        }
    }

    /**
     * Nothing selected leaves currentNationalityIndex unchanged.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    private fun disableOCR() {
        findViewById<LinearLayout>(R.id.actions_wrapper).visibility = View.GONE
    }

    private fun enableOCR() {
        findViewById<LinearLayout>(R.id.actions_wrapper).visibility = View.VISIBLE
    }

    /**
     * Decodes the saved photo and, if that works, runs ML Kit text recognition asynchronously. The
     * success listener parses the blocks into names, national number, sex and date of birth and
     * writes whatever was found into the form. Any exception while parsing is caught, so values
     * already written stay in place.
     */
    private fun detectLocally() {
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
        try {
            val imageBitmap = BitmapFactory.decodeFile(currentPhotoPath)
            if (imageBitmap != null) {
                // Rotation 0 means the bitmap is read exactly as decoded.
                val image = InputImage.fromBitmap(imageBitmap, 0)
                val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
                recognizer.process(image)
                    .addOnSuccessListener { visionText ->
                        try {
                            var names = arrayOfNulls<String>(4)
                            var pin = ""
                            var dob = ""
                            var sex: String? = null
                            // The word boundaries and the case-sensitive match mean "Sex: F" gives
                            // "F", while "FAMILY" or "Male" give nothing.
                            val sexWord = Regex("\\b(M|F|MALE|FEMALE)\\b")
                            for (block in visionText.textBlocks) {
                                val blockText = block.text
                                // A block containing "Name" or "Nase" anywhere is used only for
                                // names; its lines are never checked for number, sex or date.
                                if (blockText.contains("Name") || blockText.contains("Nase")) names = extractNameFromBlock(block)
                                else for (line in block.lines) {
                                    // The checks run in order. A 10-character line comes first,
                                    // then a line with the word M, F, MALE or FEMALE gives the
                                    // sex, then the first line over 10 characters with at least
                                    // two slashes gives its first 10 characters as dob. A line
                                    // holding both a date and such a word is read as sex, not as
                                    // a date.
                                    val lineText = line.text
                                    if (lineText.length == 10) {
                                        // A 10-character line counts as the national number only
                                        // if it is all digits, and a later such line overwrites an
                                        // earlier one.
                                        if (lineText.matches("[0-9]+".toRegex())) pin = lineText
                                    } else if (sexWord.containsMatchIn(lineText)) sex = sexWord.find(lineText)!!.value
                                    else if (lineText.contains("/")) if (lineText.length > 10) if (lineText.filter { "/".contains(it) }.length > 1) if (dob.isEmpty()) dob = lineText.substring(0, 10)
                                }
                            }
                            // Names are filled only when the language preference is not "ar",
                            // which is also its default.
                            val lang = PrefsHelper.getPrefsStringValue(mContext, "language", "ar")
                            if (lang != "ar") {
                                if (names[0] != null) findViewById<AppEditText>(R.id.et_f_name).setText(names[0])
                                if (names[1] != null) findViewById<AppEditText>(R.id.et_s_name).setText(
                                    names[1]
                                )
                                if (names[2] != null) findViewById<AppEditText>(R.id.et_t_name).setText(
                                    names[2]
                                )
                                if (names[3] != null) findViewById<AppEditText>(R.id.et_l_name).setText(
                                    names[3]
                                )
                            }
                            // sex is the word read: M or MALE selects male, F or FEMALE female.
                            // Checking a radio button fires the group listener, which updates
                            // checkedRB.
                            if (sex != null) if (sex.startsWith("M")) findViewById<AppRadioButton>(R.id.rb_male).setChecked(
                                true
                            )
                            else if (sex.contains("F")) findViewById<AppRadioButton>(R.id.rb_female).setChecked(
                                true
                            )
                            // A found number replaces whatever the user had typed.
                            if (pin.isNotEmpty()) etNNumber.setText(pin)
                            // dob holds the first date line's date; later ones, such as an
                            // expiry date, are skipped.
                            if (dob.isNotEmpty()) {
                                // For example, "01/02/1990" becomes "01-02-1990", splits into 01,
                                // 02 and 1990, and is written as "1990-02-01". Text with fewer
                                // than two separators throws here and is caught below.
                                dob = dob.replace("/", "-")
                                val dobSplit = dob.split("-").toTypedArray()
                                dob = "${dobSplit[2]}-${dobSplit[1]}-${dobSplit[0]}"
                                etDOB.setText(dob)
                            }
                        } catch (ignored: Exception) {}
                    }
                    .addOnFailureListener { e -> e.printStackTrace() }
            }
        } catch (ignored: Exception) {}
        // Shown and hidden whether or not the bitmap decoded or recognition found anything.
        showAlertDialog(mContext, getString(R.string.info_msg))
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
    }

    /**
     * Walks every line of the block, so elements at the same position on a later line overwrite
     * earlier values. Parts never filled stay null, and detectLocally leaves those fields
     * unchanged.
     */
    private fun extractNameFromBlock(block: Text.TextBlock): Array<String?> {
        var fName: String? = null
        var sName: String? = null
        var tName: String? = null
        var lName: String? = null
        for (line in block.lines)
            // For "Name: A B C D" the label at position 0 is skipped,
            // A, B and C fill positions 1 to 3, and D at position 4 becomes the last name. Any
            // further element also overwrites the last name. A label without the colon at position
            // 0 is not skipped and lands in the last name.
            for (i in line.elements.indices) {
                val elementText = line.elements[i].text
                if (elementText == "Name:" || elementText == "Nase:") continue
                // element position within the line decides which name part it fills
                when (i) {
                    1 -> fName = elementText
                    2 -> sName = elementText
                    3 -> tName = elementText
                    else -> lName = elementText
                }
            }
        return arrayOf(fName, sName, tName, lName)
    }

    /**
     * Reapplies the portrait lock before super.onResume each time the screen returns to the
     * foreground.
     */
    override fun onResume() {
        this@RegistrationActivity.requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onResume()
    }
}
