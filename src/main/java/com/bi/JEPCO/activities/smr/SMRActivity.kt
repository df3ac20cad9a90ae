/*
 * Guides a customer through a self meter reading: photograph the meter, confirm by barcode that
 * the photo shows this account's meter, type the reading, then submit it online or save it for
 * later. Camera requests go through checkPermissionsThenDispatch and dispatchTakePictureIntent,
 * which store the target in request and the file path in currentPhotoPath for the two result
 * callbacks to read. A matching photo unlocks the reading field. For net-metering accounts a
 * second photo and reading follow, with the first reading checked by checkFields(0) in between.
 * checkFields(1) builds an SMRReading, and detectLocally runs text recognition on each photo
 * before it hands the reading to submitReading or saveReading.
 */
package com.bi.JEPCO.activities.smr

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.customwidgets.AppButton
import com.bi.JEPCO.customwidgets.AppTextView
import com.bi.JEPCO.database.doa.SMRReadingDoa
import com.bi.JEPCO.database.doa.imp.SMRReadingDoaImp
import com.bi.JEPCO.helpers.DeviceInfoHelper
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.InterfacesHelper
import com.bi.JEPCO.models.SMRRN
import com.bi.JEPCO.models.SMRReading
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.services.WorkerHelper
import com.bi.JEPCO.utils.Utils
import com.google.android.material.textfield.TextInputLayout
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.Calendar

/**
 * Handles its own clicks as the OnClickListener for the toolbar info button, the photo view and
 * the photo, submit and save buttons.
 */
class SMRActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set to this activity in onCreate and passed wherever a Context is needed, including inside
     * listener lambdas.
     */
    lateinit var mContext: Context
    /**
     * The account being read, taken from the "f_number" extra. Its meter number, digit count and
     * net-metering flag drive matching, validation and layout.
     */
    private lateinit var currentFileNumber: SMRRN
    private lateinit var ivPhoto: ImageView
    private lateinit var tvInfo: TextView
    private lateinit var etMReading: EditText
    private lateinit var smrrReadingDoa: SMRReadingDoa
    private var currentPhotoPath: String? = null
    private var photoURI: Uri? = null
    /**
     * Files the camera writes into, set in dispatchTakePictureIntent by request. They are passed
     * into SMRReading and deleted after a successful submit.
     */
    private var ivPhoto1File: File? = null
    private var ivPhoto2File: File? = null
    /**
     * Base64 of the captured photos. In this class they are only checked for being non-empty,
     * which decides whether the photo counts as taken.
     */
    private var ivPhoto1Base64: String = ""
    private var ivPhoto2Base64: String = ""
    /**
     * Set only after photo 1's barcode matches. detectLocally reads it, and it is lateinit, so
     * reading it before a matching photo throws.
     */
    private lateinit var ivPhoto1Bitmap: Bitmap
    private var ivPhoto2Bitmap: Bitmap? = null
    /**
     * First typed reading: the 180 reading on net-metering accounts, the only reading otherwise.
     */
    private var meterReading1: String = ""
    private var meterReading2: String = ""
    private var isPhoto1Taken: Boolean = false
    private var isPhoto2Taken: Boolean = false
    /**
     * These are values for request, not platform request codes. They select the file suffix, the
     * file field and which result launcher runs.
     */
    private val REQUEST_IMAGE_CAPTURE1 = 1
    private val REQUEST_IMAGE_CAPTURE2 = 2
    /**
     * Written by checkPermissionsThenDispatch before any capture. The permission callback calls
     * dispatchTakePictureIntent with no argument, so the target must already be stored here.
     */
    private var request = 1
    /**
     * Barcode options that accept every format, built once in onCreate and reused by both photo
     * callbacks.
     */
    private lateinit var options: BarcodeScannerOptions
    private lateinit var cbAssure: CheckBox
    private lateinit var btnTakePhoto1: Button
    private lateinit var btnTakePhoto2: Button

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The DAO and scanner options are set before the extras check, so they exist even when the
        // activity finishes at once.
        setContentView(R.layout.activity_self_meter_reading)
        smrrReadingDoa = SMRReadingDoaImp()
        options =
            BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
                .build()

        mContext = this
        // Without extras the activity finishes and returns before hookWidgets, so the lateinit
        // currentFileNumber is never read unset.
        if (intent.extras != null) {
            currentFileNumber = intent.getSerializableExtra("f_number") as SMRRN
        } else {
            finish()
            return
        }
        hookWidgets()
    }

    /**
     * Binds views, fills the alias and meter number, and routes all clicks to onClick.
     */
    private fun hookWidgets() {
        findViewById<AppTextView>(R.id.toolbar_txt_title).text = getString(R.string.self_meter_reading)
        findViewById<ImageButton>(R.id.toolbar_action1).setBackgroundResource(R.drawable.btn_info_white_yellow_bg)
        findViewById<ImageButton>(R.id.toolbar_action1).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.toolbar_action1).setOnClickListener(this)
        findViewById<AppTextView>(R.id.tv_alias).text = currentFileNumber.aliasName
        findViewById<AppTextView>(R.id.tv_meter_number).text = currentFileNumber.meterNumber
        ivPhoto = findViewById(R.id.iv_photo)
        ivPhoto.setOnClickListener(this)
        tvInfo = findViewById(R.id.tv_info)
        etMReading = findViewById(R.id.et_m_reading)
        cbAssure = findViewById(R.id.cb_assure)
        btnTakePhoto1 = findViewById(R.id.btn_photo1)
        btnTakePhoto1.setOnClickListener(this)
        btnTakePhoto2 = findViewById(R.id.btn_photo2)
        btnTakePhoto2.setOnClickListener(this)
        findViewById<AppButton>(R.id.btn_submit).setOnClickListener(this)
        findViewById<AppButton>(R.id.btn_save).setOnClickListener(this)

        // Net-metering accounts relabel the first photo and reading as the 180 register and show
        // the second photo button for the 280 register.
        if (currentFileNumber.isNetMetering) {
            btnTakePhoto1.text = getString(R.string.scan_180)
            findViewById<TextInputLayout>(R.id.et_m_reading_wrapper).hint = getString(R.string.meter_read_180)
            btnTakePhoto2.visibility = View.VISIBLE
        }
        // The reading field and checkbox stay locked until a photo's barcode matches the meter.
        disableFields()
    }

    /**
     * Resets the form between the first and second reading on net-metering accounts. The photo 2
     * callback calls it before showing the new preview.
     */
    private fun clearFields() {
        ivPhoto.setImageResource(R.drawable.btn_camera_gray_blue_bg)
        ivPhoto.isEnabled = true
        tvInfo.text = getString(R.string.smr_info)
        etMReading.setText("")
        cbAssure.isChecked = false
    }

    private fun enableFields() {
        tvInfo.isEnabled = true
        etMReading.isEnabled = true
        cbAssure.isEnabled = true
    }

    private fun disableFields() {
        tvInfo.isEnabled = false
        etMReading.isEnabled = false
        cbAssure.isEnabled = false
    }

    /**
     * Checks a typed reading: required, a number, and after filtering neither 0 nor longer than
     * the meter's digits. Shows the failed rule on the reading field and returns null, or returns
     * the filtered reading.
     */
    private fun checkReading(meterReading: String): String? {
        if (meterReading.isEmpty()) {
            etMReading.error = getString(R.string.err_required)
        } else if (!meterReading.matches("-?\\d+(\\.\\d+)?".toRegex())) {
            etMReading.error = getString(R.string.err_invalid_number)
        } else {
            val filteredReading = Utils.filterQuantities(meterReading)
            // Example: with meterDigits "5", a filtered "12345" is returned, while "123456" or "0"
            // falls through to the length error below.
            if (filteredReading != "0" &&
                filteredReading.length <= currentFileNumber.meterDigits.toInt()
            ) return filteredReading
            // The "(v1)" placeholder in the message is replaced by the account's formatted digit
            // count.
            etMReading.error = getString(R.string.err_length_not_more)
                .replace("(v1)", currentFileNumber.formattedMeterDigits)
        }
        return null
    }

    /**
     * which 0 checks the first reading of a net-metering account before the second photo is taken.
     * Any other value checks the final reading and builds the SMRReading. isSubmit picks online
     * submission over local saving.
     */
    private fun checkFields(which: Int, isSubmit: Boolean = true) {
        var meterReading: String
        var hasError = false
        meterReading = etMReading.text.toString().trim()
        val isAssured = cbAssure.isChecked
        // The reading and the checkbox are both checked before returning, so every failing field
        // shows its error in one pass.
        if (which == 0) {
            val checkedReading = checkReading(meterReading)
            if (checkedReading == null) hasError = true else meterReading = checkedReading
            if (!isAssured) {
                cbAssure.error = getString(R.string.please_check)
                hasError = true
            }
            if (hasError) {
                BaseActivity.showFillAllReqFieldsDialog(mContext)
                return
            }
            // Saved before the form is cleared for the second reading. The final branch reads it
            // back when it builds the net-metering record.
            meterReading1 = meterReading
            // Fields stay locked until the second photo's barcode matches, and that callback
            // enables them again.
            disableFields()
            checkPermissionsThenDispatch(REQUEST_IMAGE_CAPTURE2)
        } else {
            // On net-metering accounts the field now holds the 280 reading, so it goes to
            // meterReading2. meterReading1 keeps the value saved by checkFields(0).
            if (currentFileNumber.isNetMetering) {
                if (!isPhoto1Taken) {
                    btnTakePhoto1.error = getString(R.string.err_required)
                    hasError = true
                }
                if (!isPhoto2Taken) {
                    btnTakePhoto2.error = getString(R.string.err_required)
                    hasError = true
                }
                if (!isAssured) {
                    cbAssure.error = getString(R.string.please_check)
                    hasError = true
                }
                val checkedReading = checkReading(meterReading)
                if (checkedReading == null) hasError = true else meterReading = checkedReading
                meterReading2 = meterReading
            } else {
                if (!isPhoto1Taken) {
                    btnTakePhoto1.error = getString(R.string.err_required)
                    hasError = true
                }
                val checkedReading = checkReading(meterReading)
                if (checkedReading == null) hasError = true else meterReading = checkedReading
                meterReading1 = meterReading
                if (!isAssured) {
                    cbAssure.error = getString(R.string.please_check)
                    hasError = true
                }
            }

            if (hasError) {
                BaseActivity.showFillAllReqFieldsDialog(mContext)
                return
            }

            val today = Calendar.getInstance()
            val alias = currentFileNumber.aliasName
            val fn = currentFileNumber.fileNumber
            // The user number is null when no current user is found, and is passed on as is.
            val userNumber = Globals.getCurrentUser(mContext)?.mNumber
            // Only the first entry of the device info list is sent.
            val deviceInfo = DeviceInfoHelper.getDeviceInfo(mContext)[0]
            val meterNumber = currentFileNumber.meterNumber
            val meterTypeNumber = currentFileNumber.meterType
            val lastMeterReadingDate = currentFileNumber.nextMeterReadingDate
            // Calendar.MONTH is zero-based (January is 0) and is passed to Utils.formatDate
            // unchanged.
            val currentReadingDate = Utils.formatDate(
                today[Calendar.YEAR].toString(),
                today[Calendar.MONTH].toString(),
                today[Calendar.DAY_OF_MONTH].toString(),
                today[Calendar.HOUR_OF_DAY].toString(),
                today[Calendar.MINUTE].toString(),
                false
            )
            var smrReading: SMRReading
            if (currentFileNumber.isNetMetering) {
                smrReading = SMRReading(
                    null,
                    alias,
                    fn,
                    userNumber,
                    deviceInfo,
                    meterNumber,
                    meterTypeNumber,
                    lastMeterReadingDate,
                    currentReadingDate,
                    meterReading1,
                    meterReading2,
                    ivPhoto1File,
                    ivPhoto2File,
                    null,
                    null,
                    null
                )
                // A repeated submit or save verifies the first reading again on the new object.
                currentDetection = 1
                detectLocally(smrReading, true, isSubmit)
            } else {
                smrReading = SMRReading(
                    null,
                    alias,
                    fn,
                    userNumber,
                    deviceInfo,
                    meterNumber,
                    meterTypeNumber,
                    lastMeterReadingDate,
                    currentReadingDate,
                    meterReading1, null,
                    ivPhoto1File, null,
                    null,
                    null,
                    null
                )
                // Non-net-metering readings have one photo and one reading, so the second reading
                // and file are null.
                detectLocally(smrReading, false, isSubmit)
            }
        }
    }

    /**
     * Stores the reading through the DAO, then shows a dialog. Dismissing it starts the readings
     * validator worker and closes the screen.
     */
    private fun saveReading(smrReading: SMRReading) {
        smrrReadingDoa.saveSMRR(smrReading)
        showAlertDialogWithDismissListener(
            mContext,
            getString(R.string.readings_time)
        ) { dialog ->
            WorkerHelper.startReadingsValidatorWorker(applicationContext)
            finish()
            dialog.dismiss()
        }
    }

    /**
     * Views are compared by identity with fresh findViewById lookups, so each branch matches
     * exactly one widget.
     */
    override fun onClick(view: View) {
        if (view === findViewById<ImageButton>(R.id.toolbar_action1)) {
            showImageDialog(mContext, getString(R.string.guideline), R.drawable.smr_help)
        } else if (view == ivPhoto) {
            // Tapping the photo starts capture 1 until photo 1 is taken. After that it validates
            // the first reading and moves to capture 2, the same as the second photo button.
            if (!isPhoto1Taken) {
                checkPermissionsThenDispatch(REQUEST_IMAGE_CAPTURE1)
            } else if(!isPhoto2Taken){
                checkFields(0)
            }
        } else if (view === btnTakePhoto1) {
            checkPermissionsThenDispatch(REQUEST_IMAGE_CAPTURE1)
        } else if (view === btnTakePhoto2) {
            checkFields(0)
        } else if (view === findViewById<AppButton>(R.id.btn_submit)) {
            // Submit and save share all validation and differ only in the isSubmit flag passed on.
            checkFields(1)
        } else if (view === findViewById<AppButton>(R.id.btn_save)) {
            checkFields(1, false)
        }
    }

    /**
     * Starts a bandwidth check, which only updates the quality indicator, and the submission side
     * by side. Neither call waits for the other.
     */
    private fun submitReading(smrReading: SMRReading) {
        APICalls.getInternetQualityInBandwidth(object : APICallbackInterface.CheckInternetResponse {
            override fun onResponse(internetQuality: Int) {
                showInternetQuality(
                    mContext,
                    findViewById<RelativeLayout>(R.id.main_wrapper),
                    internetQuality
                )
            }
        })
        APICalls.submitSMR(
            mContext,
            smrReading,
            false,
            null,
            object : InterfacesHelper.ExpiredReadingInterface {
                override fun onExpired() {

                }
            },
            object : APICallbackInterface.APIResultInterface {
                // On success both photo files are deleted and a dialog closes the screen. Expiry,
                // failure and array callbacks do nothing here.
                override fun onSuccessObj(`object`: Any?) {
                    try {
                        // For a non-net-metering reading ivPhoto2File is null, so the second
                        // delete throws after the first file is gone, and the empty catch absorbs
                        // it.
                        ivPhoto1File!!.delete()
                        ivPhoto2File!!.delete()
                    } catch (e: Exception) {

                    }
                    val msg = getString(R.string.sr_succ)
                    showAlertDialogWithDismissListener(
                        mContext,
                        msg
                    ) { dialog ->
                        dialog!!.dismiss()
                        finish()
                    }
                }

                override fun onFailed() {

                }

                override fun onSuccessArray(objects: ArrayList<Any>) {

                }
            })
    }

    /**
     * Registered as a property initializer so it exists before the activity starts, which the
     * result API requires. Capture proceeds only if every requested permission was granted.
     */
    private val reqPermLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissionsToRequest ->
        if (permissionsToRequest
                .entries
                .all { it.value }
        ) {
            dispatchTakePictureIntent()
        } else {
            showAlertDialog(
                mContext,
                getString(R.string.please_allow_camera_permission)
            )
        }
    }

    /**
     * Stores the target first because both the dialog path and the direct path end in
     * dispatchTakePictureIntent, which reads request.
     */
    private fun checkPermissionsThenDispatch(req: Int) {
        request = req
        val permissions = arrayOf(Manifest.permission.CAMERA)
        // When the camera permission is missing, an explanation dialog is shown first, and the
        // system request starts only when it is dismissed.
        if (!hasPermissions(mContext, *permissions)) {
            showAlertDialogWithDismissListener(
                mContext,
                getString(R.string.please_allow_all_permissions_then)
            ) { _ ->
                reqPermLauncher
                    .launch(permissions)
            }
        } else {
            dispatchTakePictureIntent()
        }
    }

    /**
     * Handles photo 1: it decodes the file the camera wrote and scans it for barcodes. The photo
     * is accepted only if a barcode contains the account's meter number in digits only.
     */
    private val reqTakePicture1ActivityResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val nonDigits = "\\D+".toRegex()
            val leadingZerosPattern = "^0+(?!$)".toRegex()
            // Example: a meter number "AB-0012345" becomes "0012345" and then "12345". The
            // lookahead leaves one zero when the number is all zeros, so "000" becomes "0", not
            // "".
            var meterNumberTemp = currentFileNumber.meterNumber.replace(nonDigits, "")
            // get meter number without leading zeros as a matching value.
            meterNumberTemp = meterNumberTemp.replaceFirst(leadingZerosPattern, "")
            if (result.resultCode == RESULT_OK) {
                findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
                // currentPhotoPath was set by createImageFile for this capture. The decode returns
                // null if the camera wrote nothing usable.
                val imageBitmap = BitmapFactory.decodeFile(currentPhotoPath)
                val out = ByteArrayOutputStream()
                if (imageBitmap != null) {
                    val image = InputImage.fromBitmap(imageBitmap, 0)
                    val scanner = BarcodeScanning.getClient(options)
                    val result = scanner.process(image)
                        .addOnSuccessListener { barcodes ->
                            var hasValidMeterNumber = false
                            // Collects the raw values of every barcode read up to the first match.
                            // The list is shown only when none matches.
                            var message = "\n\n" + getString(R.string.detected_meter_numbers) + "\n"
                            if (barcodes.isNotEmpty()) { 
                                for (barcode in barcodes) {
                                    val bounds = barcode.boundingBox
                                    val corners = barcode.cornerPoints
                                    // The let both appends the value and yields a non-null result.
                                    // A barcode with no raw value is skipped and adds nothing to
                                    // the list.
                                    if (barcode.rawValue?.let { message += "$it\n" } == null) {
                                        continue
                                    }
                                    // This is a substring test, so a barcode whose value contains
                                    // the trimmed meter number, such as "X12345Y" for "12345",
                                    // counts as a match.
                                    if (barcode.rawValue!!.contains(meterNumberTemp)) {
                                        hasValidMeterNumber = true
                                        break
                                    }
                                }
                                if (hasValidMeterNumber) {
                                    ivPhoto1Bitmap = imageBitmap
                                    val previewStream = ByteArrayOutputStream()
                                    // A quality-50 JPEG round trip produces a smaller preview
                                    // bitmap for the view, while the full bitmap is kept for text
                                    // recognition.
                                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 50, previewStream)
                                    val previewInput = ByteArrayInputStream(previewStream.toByteArray())
                                    val previewBitmap = BitmapFactory.decodeStream(previewInput)
                                    ivPhoto.setImageBitmap(previewBitmap)
                                    ivPhoto.isEnabled = false
                                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                                    try {
                                        ivPhoto1Base64 = Base64.encodeToString(
                                            out.toByteArray(),
                                            Base64.DEFAULT
                                        )
                                    } catch (e: OutOfMemoryError) {
                                        ivPhoto1Base64 =
                                            Base64.encodeToString(previewStream.toByteArray(), Base64.DEFAULT)
                                    }
                                    if (ivPhoto1Base64.isNotEmpty()) {
                                        // Photo 1 is locked once accepted. Net-metering accounts
                                        // move on to photo 2, and the others can submit or save
                                        // straight away.
                                        btnTakePhoto1.isEnabled = false
                                        isPhoto1Taken = true

                                        var promptMsg = getString(R.string.meter_no_title) + "\n" +
                                                currentFileNumber.meterNumber
                                        if(currentFileNumber.isNetMetering){
                                            promptMsg = getString(R.string.meter_no_180_title) + "\n" +
                                                    currentFileNumber.meterNumber
                                            findViewById<TextInputLayout>(R.id.et_m_reading_wrapper).hint = getString(R.string.meter_read_180)
                                        }
                                        tvInfo.text = promptMsg
                                        enableFields()
                                        if (currentFileNumber.isNetMetering) {
                                            btnTakePhoto2.isEnabled = true
                                        } else {
                                            findViewById<AppButton>(R.id.btn_submit).isEnabled = true
                                            findViewById<AppButton>(R.id.btn_save).isEnabled = true
                                        }
                                    } else {
                                        showAlertDialog(
                                            mContext,
                                            getString(R.string.meter_n_not_matching)
                                        )
                                    }
                                } else {
                                    showAlertDialog(
                                        mContext,
                                        getString(R.string.meter_n_not_matching) + message
                                    )
                                    // This branch hides the progress bar early. Every success path
                                    // also hides it after the branches below.
                                    findViewById<ProgressBar>(R.id.pb_loading).visibility =
                                        View.GONE
                                }
                            } else {
                                // No barcode detected.
                                showAlertDialog(
                                    mContext,
                                    getString(R.string.meter_n_not_matching)
                                )
                            }

                            findViewById<ProgressBar>(R.id.pb_loading).visibility =
                                View.GONE
                        }
                        .addOnFailureListener { e ->
                            findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                            showAlertDialog(
                                mContext,
                                getString(R.string.meter_n_not_matching)
                            )
                            e.printStackTrace()
                        }
                } else {
                    findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                    showAlertDialog(
                        mContext,
                        getString(R.string.smr_info)
                    )
                }
            }
        }

    /**
     * Handles photo 2 of a net-metering account in the same way as photo 1, but it keeps no list
     * of seen barcodes. An empty scan shows the general instructions instead of the mismatch
     * message.
     */
    private val reqTakePicture2ActivityResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val nonDigits = "\\D+".toRegex()
            val leadingZerosPattern = "^0+(?!$)".toRegex()
            var meterNumberTemp = currentFileNumber.meterNumber.replace(nonDigits, "")
            // get meter number without leading zeros as a matching value.
            meterNumberTemp = meterNumberTemp.replaceFirst(leadingZerosPattern, "")
            if (result.resultCode == RESULT_OK) {
                findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
                val imageBitmap = BitmapFactory.decodeFile(currentPhotoPath)
                val out = ByteArrayOutputStream()
                if (imageBitmap != null) {
                    val image = InputImage.fromBitmap(imageBitmap, 0)
                    val scanner = BarcodeScanning.getClient(options)
                    val result = scanner.process(image)
                        .addOnSuccessListener { barcodes ->
                            var hasValidMeterNumber = false
                            if (barcodes.isNotEmpty()) {
                                for (barcode in barcodes) {
                                    val bounds = barcode.boundingBox
                                    val corners = barcode.cornerPoints
                                    val rawValue = barcode.rawValue
                                    if (rawValue?.contains(meterNumberTemp) == true) {
                                        hasValidMeterNumber = true
                                        break
                                    }
                                }
                                if (hasValidMeterNumber) {
                                    ivPhoto2Bitmap = imageBitmap
                                    // Clears the 180 reading from the form before the 280 photo is
                                    // shown. The value itself is already saved in meterReading1.
                                    clearFields()
                                    val previewStream = ByteArrayOutputStream()
                                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 50, previewStream)
                                    val previewInput = ByteArrayInputStream(previewStream.toByteArray())
                                    val previewBitmap = BitmapFactory.decodeStream(previewInput)
                                    ivPhoto.setImageBitmap(previewBitmap)
                                    ivPhoto.isEnabled = false
                                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                                    try {
                                        ivPhoto2Base64 = Base64.encodeToString(
                                            out.toByteArray(),
                                            Base64.DEFAULT
                                        )
                                    } catch (e: OutOfMemoryError) {
                                        ivPhoto2Base64 =
                                            Base64.encodeToString(previewStream.toByteArray(), Base64.DEFAULT)
                                    }
                                    if (ivPhoto2Base64.isNotEmpty()) {
                                        isPhoto2Taken = true
                                        // From here the form collects the 280 reading, which
                                        // checkFields(1) reads as meterReading2.
                                        val promptMsg = getString(R.string.meter_no_280_title) + "\n" +
                                                currentFileNumber.meterNumber
                                        tvInfo.text = promptMsg
                                        findViewById<TextInputLayout>(R.id.et_m_reading_wrapper).hint = getString(R.string.meter_read_280)
                                        btnTakePhoto2.isEnabled = false
                                        findViewById<AppButton>(R.id.btn_submit).isEnabled = true
                                        findViewById<AppButton>(R.id.btn_save).isEnabled = true
                                        enableFields()
                                    } else {
                                        showAlertDialog(
                                            mContext,
                                            getString(R.string.smr_info)
                                        )
                                    }
                                } else {
                                    showAlertDialog(
                                        mContext,
                                        getString(R.string.meter_n_not_matching)
                                    )
                                }
                            } else {
                                // No barcode detected.
                                showAlertDialog(
                                    mContext,
                                    getString(R.string.smr_info)
                                )
                            }

                            findViewById<ProgressBar>(R.id.pb_loading).visibility =
                                View.GONE
                        }
                        .addOnFailureListener { e ->
                            findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                            showAlertDialog(
                                mContext,
                                getString(R.string.meter_n_not_matching)
                            )
                            e.printStackTrace()
                        }
                } else {
                    findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                    showAlertDialog(
                        mContext,
                        getString(R.string.smr_info)
                    )
                }
            }
        }

    /**
     * Does nothing when no app can handle the capture intent. Otherwise it creates the target
     * file, records it in the field chosen by request, and launches the matching result launcher.
     */
    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            var photoFile: File? = null
            try {
                var id: String
                // Example: meter "12345" with request 1 gives id "12345_1", and the file name then
                // starts "JPEG_12345_1_".
                if(request == 1) {
                    id = "${currentFileNumber.meterNumber}_1"
                } else {
                    id = "${currentFileNumber.meterNumber}_2"
                }
                // Finally, use that unique filename in the output file:
                photoFile = createImageFile(id)
            } catch (ex: IOException) {
                ex.printStackTrace()
                showAlertDialog(
                    mContext,
                    getString(R.string.error_occurred)
                )
            }

            if (photoFile != null) {
                // The content URI lets the camera app write into the app-private file. The
                // authority must match a FileProvider declared in the manifest.
                photoURI = FileProvider.getUriForFile(
                    mContext,
                    "com.bi.JEPCO.fileprovider",
                    photoFile
                )
                when (request) {
                    REQUEST_IMAGE_CAPTURE1 -> {
                        ivPhoto1File = photoFile
                    }
                    REQUEST_IMAGE_CAPTURE2 -> {
                        ivPhoto2File = photoFile
                    }
                }
                // With EXTRA_OUTPUT the camera writes the full image to the file, which the result
                // callbacks decode through currentPhotoPath.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                if (request == REQUEST_IMAGE_CAPTURE1) {
                    reqTakePicture1ActivityResult
                        .launch(takePictureIntent)
                } else if (request == REQUEST_IMAGE_CAPTURE2) {
                    reqTakePicture2ActivityResult
                        .launch(takePictureIntent)
                }

            } else {
                showAlertDialog(
                    mContext,
                    getString(R.string.error_occurred)
                )
            }
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(id: String): File {
        val storageDir: File = filesDir
        val tempFile = File.createTempFile(
            "JPEG_" + id + "_",  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )
        // Shared with the result callbacks, so each new capture overwrites the path of the
        // previous one.
        currentPhotoPath = tempFile.absolutePath
        return tempFile
    }

    /**
     * Selects which photo and reading detectLocally checks: 1 for the first, 2 for the second.
     * checkFields resets it to 1 for net-metering readings, and net-metering passes increment it.
     */
    private var currentDetection = 1
    /**
     * Runs text recognition on one photo and marks whether its typed reading appears in the
     * recognised text. Non-net-metering readings then go to submit or save. Net-metering readings
     * run a second pass on photo 2 first. A failed recognition still leads on to submit or save.
     */
    private fun detectLocally(
        smrReading: SMRReading,
        isNetMetering: Boolean,
        isSubmit: Boolean
    ) {
        // The !! below turns a missing second bitmap into an exception, which the catch block
        // routes the same way as a failure.
        val imageBitmap: Bitmap? = if(currentDetection == 1) ivPhoto1Bitmap else ivPhoto2Bitmap
        var isLastAttempt = false
        try {
            val image = InputImage.fromBitmap(imageBitmap!!, 0)
            val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
            recognizer.process(image)
                .addOnSuccessListener { visionText ->
                    val text = visionText.text
                    // Example: recognised text "kWh 01234.5" becomes "012345", and a reading
                    // "1234" is then marked verified by the contains test.
                    val cleanText = text.replace("[^0-9]".toRegex(), "")
                    if(currentDetection == 1) {
                        smrReading.firstMeteReadVerified =
                            cleanText.contains(smrReading.firstReadNumber!!)
                    } else {
                        smrReading.secondMeteReadVerified =
                            cleanText.contains(smrReading.secondReadNumber!!)
                    }
                }
                .addOnFailureListener { e ->
                    isLastAttempt = true
                    e.printStackTrace()
                    if(!isNetMetering) {
                        if(isSubmit) {
                            submitReading(smrReading)
                        } else {
                            saveReading(smrReading)
                        }
                    } else {
                        // After the second pass the reading is finished. After the first, the
                        // counter moves to photo 2 and recognition runs again on the same reading
                        // object.
                        if(currentDetection > 1) {
                            if(isSubmit) {
                                submitReading(smrReading)
                            } else {
                                saveReading(smrReading)
                            }
                        } else {
                            currentDetection++
                            detectLocally(
                                smrReading,
                                isNetMetering,
                                isSubmit
                            )
                        }
                    }
                }.addOnCompleteListener {
                    // The completion listener runs after success and after failure. The flag
                    // limits it to successful passes, so each pass finishes or recurses only once.
                    if(!isLastAttempt) {
                        if (!isNetMetering) {
                            if (isSubmit) {
                                submitReading(smrReading)
                            } else {
                                saveReading(smrReading)
                            }
                        } else {
                            if (currentDetection > 1) {
                                if (isSubmit) {
                                    submitReading(smrReading)
                                } else {
                                    saveReading(smrReading)
                                }
                            } else {
                                currentDetection++
                                detectLocally(
                                    smrReading,
                                    isNetMetering,
                                    isSubmit
                                )
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            // Errors thrown while setting up recognition take the same route as a failed
            // recognition, so the reading is never dropped for lack of verification.
            e.printStackTrace()
            if(!isNetMetering) {
                if(isSubmit) {
                    submitReading(smrReading)
                } else {
                    saveReading(smrReading)
                }
            } else {
                if(currentDetection > 1) {
                    if(isSubmit) {
                        submitReading(smrReading)
                    } else {
                        saveReading(smrReading)
                    }
                } else {
                    currentDetection++
                    detectLocally(smrReading, isNetMetering, isSubmit)
                }
            }
        }
    }
}
