/*
 * Collects the complaint's details text, an optional camera photo and a map location, and keeps
 * them in the shared ComplaintsActivity.complaints object so they survive moving between steps.
 * onCreateView binds the views, asks for the map and refills the fields from that object;
 * onMapReady then places the single marker. A photo goes from the permission check to a new file
 * in filesDir, which the camera writes through a FileProvider URI, and is then previewed.
 * Locations come back from PickMyLocationActivity as a "lat,lng" string. Submit and Previous copy
 * the fields back into the shared object before calling the host activity's
 * ComplaintsActionsInterface.
 */
package com.bi.JEPCO.fragments.complaints

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider

import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.complaints.ComplaintsActivity
import com.bi.JEPCO.activities.location.PickMyLocationActivity
import com.bi.JEPCO.fragments.BaseFragment
import com.bi.JEPCO.helpers.InterfacesHelper
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

class ComplaintsDetailsFragment : BaseFragment(), View.OnClickListener, OnMapReadyCallback {

    private val MY_P_REQUEST_CODE = 100
    lateinit var mContext: Context
    private lateinit var complaintsActionsInterface: InterfacesHelper.ComplaintsActionsInterface
    private lateinit var mainView: View
    private lateinit var etDetails: EditText
    private lateinit var btnPhoto: Button
    private lateinit var ivImage: ImageView
    /**
     * Assigned only in setImageViewData, in the same call that makes ivImage visible, and read
     * when ivImage is clicked.
     */
    private lateinit var imageBitmap: Bitmap
    private lateinit var btnSubmit: Button
    private lateinit var btnPrev: Button
    /**
     * Path that setImageViewData decodes; set by createImageFile for a new capture or by setData
     * when an earlier photo is restored.
     */
    private var currentPhotoPath: String? = null
    private var photoURI: Uri? = null
    /**
     * The file saved as complaints.imgFile; set before the camera starts and reset to null if the
     * capture is cancelled.
     */
    private var ivPhotoFile: File? = null
    private lateinit var ibMyLoc: ImageButton
    private lateinit var llMyLoc: LinearLayout
    private lateinit var pbMap: ProgressBar

    //Map data
    private var mMap: GoogleMap? = null
    /**
     * The map holds at most one marker, and its position is what gets saved as complaints.latLng;
     * null means no location.
     */
    private var currentMarker: Marker? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mContext = requireContext()
        mainView = inflater.inflate(R.layout.fragment_complaints_comp_details, container, false)
        hookupWidgets()
        return mainView
    }

    private fun hookupWidgets() {
        //Init map
        val mapFragment: SupportMapFragment =
            childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady runs later, so the marker and the hiding of pbMap happen after this view is
        // already shown.
        mapFragment.getMapAsync(this)
        btnPhoto = mainView.findViewById(R.id.btn_photo)
        btnPhoto.setOnClickListener(this)
        ivImage = mainView.findViewById(R.id.iv_img)
        ivImage.setOnClickListener(this)
        btnSubmit = mainView.findViewById(R.id.btn_submit)
        btnSubmit.setOnClickListener(this)
        btnPrev = mainView.findViewById(R.id.btn_prev)
        btnPrev.setOnClickListener(this)
        ibMyLoc = mainView.findViewById(R.id.btn_my_loc)
        ibMyLoc.setOnClickListener(this)
        llMyLoc = mainView.findViewById(R.id.ll_my_loc)
        llMyLoc.setOnClickListener(this)
        etDetails = mainView.findViewById(R.id.et_details)
        pbMap = mainView.findViewById(R.id.pb_map)
        // Runs last because it touches etDetails, the location buttons, ivImage and btnPhoto,
        // which must all be bound first.
        setData()
    }

    private fun setData() {
        // When the meter number carries address data, the location comes from the meter and cannot
        // be picked by hand.
        if (ComplaintsActivity.complaints.meterNumber != null) {
            if (ComplaintsActivity.complaints.meterNumber!!.fileNumberAddressesData != null) {
                ibMyLoc.isEnabled = false
                llMyLoc.isEnabled = false
            }
        }
        etDetails.setText(ComplaintsActivity.complaints.details ?: "")
        if (ComplaintsActivity.complaints.imgFile != null) {
            ivPhotoFile = ComplaintsActivity.complaints.imgFile!!
            currentPhotoPath = ivPhotoFile!!.absolutePath
            // Restores the photo preview when the user comes back to this step.
            setImageViewData()
        }
    }

    /**
     * Validates the details, then stores details, photo, Base64 image and location before asking
     * the host to submit.
     */
    private fun checkFields() {
        val details = etDetails.text.toString().trim()
        // Input is trimmed first, so text of only spaces counts as empty and blocks submission.
        if (details.isEmpty()) {
            etDetails.error = getString(R.string.err_required)
            BaseActivity.showAlertDialog(mContext, getString(R.string.fill_all))
            return
        }
        ComplaintsActivity.complaints.details = details

        // Assigned even when null, so a photo that was cancelled clears any earlier one.
        ComplaintsActivity.complaints.imgFile = ivPhotoFile
        if (ivPhotoFile != null) {
            //convert image to base64
            var bitmap: Bitmap? = null
            var b64: String? = null
            try {
                bitmap = BitmapFactory.decodeFile(ivPhotoFile!!.absolutePath)
                if (bitmap != null) {
                    //compress the bitmap
                    bitmap = Bitmap.createScaledBitmap(bitmap, 500, 500, true)
                    val stream = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)
                    val imageInByte = stream.toByteArray()
                    // Base64.DEFAULT breaks the output into lines, so the string contains newline
                    // characters.
                    b64 = Base64.encodeToString(imageInByte, Base64.DEFAULT)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Stays null if the file could not be decoded, which overwrites any earlier Base64
            // value.
            ComplaintsActivity.complaints.imgBase64 = b64
        }
        ComplaintsActivity.complaints.latLng = if (currentMarker != null) currentMarker!!.position else null
        complaintsActionsInterface.onSubmitClicked()
    }

    /**
     * Saves without validation, so empty details are allowed when going back.
     */
    private fun saveDataThenGoBack() {
        if (ComplaintsActivity.complaints.meterNumber != null) {
            // With a meter address the marker is dropped, so latLng is saved as null and
            // onMapReady places the marker from the meter address again.
            if (ComplaintsActivity.complaints.meterNumber!!.fileNumberAddressesData != null)
                currentMarker = null
        }
        ComplaintsActivity.complaints.details = etDetails.text.toString().trim()
        ComplaintsActivity.complaints.imgFile = ivPhotoFile
        ComplaintsActivity.complaints.latLng = if (currentMarker != null) currentMarker!!.position else null
        complaintsActionsInterface.onPreviousClicked(3)
    }

    override fun onClick(view: View) {
        // Clicks that arrive while the fragment is not attached are ignored, since getString and
        // the launchers need it attached.
        if (isAdded) {
            when (view) {
                llMyLoc, ibMyLoc -> {
                    var position: String? = null
                    if (currentMarker != null) {
                        // Sent as "latitude,longitude" from Double.toString, e.g.
                        // "31.9539,35.9106"; reqLocationActivityResult splits the same format.
                        position = "${currentMarker!!.position.latitude},${currentMarker!!.position.longitude}"
                    }
                    reqLocationActivityResult.launch(
                        Intent(
                            mContext, PickMyLocationActivity::class.java
                        ).putExtra("my_location", position)
                    )
                }
                btnPhoto -> {
                    // Without the camera permission a dialog is shown first; closing it starts the
                    // request, whose outcome is handled in reqPermLauncher.
                    if (!BaseActivity.hasPermissions(mContext, Manifest.permission.CAMERA)) {
                        BaseActivity.showAlertDialogWithDismissListener(
                            mContext, getString(R.string.please_allow_all_permissions_then)
                        ) { _ -> reqPermLauncher.launch(arrayOf(Manifest.permission.CAMERA)) }
                        return
                    }
                    dispatchTakePictureIntent()
                }
                ivImage -> BaseActivity.showFullImageDialog(mContext, imageBitmap)
                btnSubmit -> checkFields()
                btnPrev -> saveDataThenGoBack()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        try {
            // The host activity must implement ComplaintsActionsInterface; it is how submit and
            // previous are reported.
            complaintsActionsInterface = context as InterfacesHelper.ComplaintsActionsInterface
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    //##################################################################################################
    private val reqPermLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            var allAreGranted = true
            // Combines every answer with AND, so a single denial, e.g. {CAMERA=false}, shows the
            // alert instead of opening the camera.
            for (granted in result.values) {
                allAreGranted = allAreGranted && granted
            }
            if (allAreGranted) {
                dispatchTakePictureIntent()
            } else {
                BaseActivity.showAlertDialog(
                    mContext, getString(R.string.please_allow_camera_permission)
                )
            }
        }
    /**
     * On success the camera has written the full image to the file at currentPhotoPath, so nothing
     * is read from the returned Intent.
     */
    private val reqTakePictureActivityResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                setImageViewData()
            } else {
                // Cancelled: the empty file made for the capture is not the complaint's photo.
                ivPhotoFile = null
            }
        }
    private val reqLocationActivityResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null
            && result.data!!.extras != null
        ) {
            // A missing "my_location" extra means the picker cleared the location, so the marker
            // is removed.
            val myLocation = result.data!!.getStringExtra("my_location")
            if (myLocation != null) {
                val latLngList = myLocation.split(",".toRegex()).toTypedArray()
                addMarkerToMap(LatLng(latLngList[0].toDouble(), latLngList[1].toDouble()), true)
            } else {
                //Clear map
                currentMarker = null
                mMap?.clear()
            }
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(name: String): File {
        // createTempFile puts random digits between this prefix and ".jpg", so each capture gets
        // its own new file.
        val imageFileName = "JPEG_" + name + "_"
        // FileProvider.getUriForFile throws IllegalArgumentException unless the provider's path
        // configuration covers this directory.
        val storageDir = mContext.filesDir
        val file = File.createTempFile(imageFileName, ".jpg", storageDir)
        currentPhotoPath = file.absolutePath
        return file
    }

    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // When no app can take the picture, nothing happens and no message is shown.
        if (takePictureIntent.resolveActivity(mContext.packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile("complaints_" + ComplaintsActivity.complaints.type + "_photo")
            } catch (ex: IOException) {
                ex.printStackTrace()
                BaseActivity.showAlertDialog(mContext, getString(R.string.error_occurred))
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                photoURI = FileProvider.getUriForFile(
                    mContext, "com.bi.JEPCO.fileprovider", photoFile
                )
                // Set before launch so the result callback knows which file belongs to the
                // complaint.
                ivPhotoFile = photoFile
                // EXTRA_OUTPUT makes the camera store the full-size image in photoFile instead of
                // returning only a thumbnail.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                reqTakePictureActivityResult.launch(takePictureIntent)
            } else {
                BaseActivity.showAlertDialog(mContext, getString(R.string.error_occurred))
            }
        }
    }

    private fun setImageViewData() {
        if (currentPhotoPath != null) {
            // imageBitmap keeps the full decoded image for the full-screen dialog; only the
            // preview uses the re-compressed copy.
            // A file the camera left empty decodes to null and shows no photo.
            val bitmap = BitmapFactory.decodeFile(currentPhotoPath) ?: return
            imageBitmap = bitmap
            /**Note :(compress bitmap, Because it crashed the app sometimes With OutOfMemoryError) */
            val stream = ByteArrayOutputStream()
            // Quality 50 shrinks the byte data only; the decoded preview has the same pixel
            // dimensions as imageBitmap.
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)
            val imageInByte = stream.toByteArray()
            val previewBitmap = BitmapFactory.decodeStream(ByteArrayInputStream(imageInByte))
            ivImage.setImageBitmap(previewBitmap)
            ivImage.visibility = View.VISIBLE
            // Nothing in this fragment shows btnPhoto again, so once a photo is shown the only
            // action on it is viewing it full screen.
            btnPhoto.visibility = View.GONE
        }
    }

    //Map related


    @SuppressLint("PotentialBehaviorOverride")
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap!!.uiSettings.isZoomControlsEnabled = true
        // With panning off, the location changes only by long-press, by dragging the marker or
        // through the picker.
        mMap!!.uiSettings.isScrollGesturesEnabled = false

        googleMap.setOnMarkerDragListener(object : GoogleMap.OnMarkerDragListener {
            override fun onMarkerDrag(p0: Marker) {}
            // Dragging moves the same marker, so saving currentMarker keeps the saved position in
            // step with the map.
            override fun onMarkerDragEnd(marker: Marker) {
                currentMarker = marker
                animateCamera(marker.position)
            }

            override fun onMarkerDragStart(p0: Marker) {}
        })

        // A long-press replaces the marker and keeps the current zoom.
        googleMap.setOnMapLongClickListener {
            addMarkerToMap(it, false)
        }
        // The camera starts at a fixed point at zoom 8 before any marker exists.
        animateCameraWithZoom(LatLng(31.9454, 35.9284), 8)

        // Order of choice: a location saved earlier, then the meter's address, then a fixed
        // default point without zoom. A meter number without address coordinates leaves no marker.
        if (ComplaintsActivity.complaints.latLng != null) {
            addMarkerToMap(ComplaintsActivity.complaints.latLng!!, true)
        } else {
            if (ComplaintsActivity.complaints.meterNumber != null) {
                //get device lat_lng by meter file number
                val lat = ComplaintsActivity.complaints.meterNumber?.fileNumberAddressesData?.latt
                val lng = ComplaintsActivity.complaints.meterNumber?.fileNumberAddressesData?.long
                if (lat != null && lng != null) {
                    addMarkerToMap(LatLng(lat.toDouble(), lng.toDouble()), true)
                }
            } else {
                addMarkerToMap(
                    LatLng(31.9539, 35.9106), false
                )
            }
        }
        // The progress bar covers the map only until the map is ready.
        pbMap.visibility = View.GONE
    }

    /**
     * Does nothing before onMapReady sets mMap, so a location result that arrives earlier is
     * dropped.
     */
    private fun addMarkerToMap(coordinates: LatLng, withZoom: Boolean) {
        if (mMap != null) {
            // Clearing first keeps the map down to the one marker that currentMarker refers to.
            mMap!!.clear()
            currentMarker = mMap!!.addMarker(
                MarkerOptions()
                    .position(coordinates)
                    .title(getString(R.string.my_location))
            )
            if (currentMarker != null) {
                currentMarker!!.isDraggable = true
                // Locations from saved data, the meter or the picker zoom in to 18; long-press and
                // default markers keep the current zoom.
                if (withZoom) animateCameraWithZoom(currentMarker!!.position, 18)
                else animateCamera(currentMarker!!.position)
            }
        }
    }

    private fun animateCameraWithZoom(latLng: LatLng, zoomLevel: Int) {
        mMap?.animateCamera(
            CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel.toFloat())
        )
    }

    /**
     * Recenters on latLng and keeps the current zoom level.
     */
    fun animateCamera(latLng: LatLng) {
        mMap?.animateCamera(CameraUpdateFactory.newLatLng(latLng))
    }
}
