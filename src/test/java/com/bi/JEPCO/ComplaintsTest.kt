package com.bi.JEPCO

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bi.JEPCO.activities.complaints.ComplaintsActivity
import com.bi.JEPCO.activities.complaints.complaintsrecord.ComplaintRecordsActivity
import com.bi.JEPCO.activities.splash.SplashActivity
import com.bi.JEPCO.activities.subscriptions.edit.SubscriptionInfoDetailsActivity
import com.bi.JEPCO.fragments.complaints.ComplaintsAddressFragment
import com.bi.JEPCO.fragments.complaints.ComplaintsDetailsFragment
import com.bi.JEPCO.fragments.complaints.ComplaintsInfoFragment
import com.bi.JEPCO.fragments.complaints.ComplaintsTypeFragment
import com.bi.JEPCO.models.RefNumberAddress
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.network.resources.complaints.RequestComplaintsResponseResource
import com.bi.JEPCO.server.AddressRec
import com.bi.JEPCO.server.ComplaintRec
import com.bi.JEPCO.server.nowStamp
import com.bi.JEPCO.services.WorkerHelper
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ComplaintsTest : AppTest() {
    private val mobile = "962790000001"
    private val file = "0110203040501"
    private val meter = "84120031"

    @Before
    fun resetLists() {
        // As on a device, a spinner reports a new selection once, when next laid out (by default
        // Robolectric also reports it at once, so each choice would arrive twice).
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        ComplaintsActivity.areas = ArrayList()
        ComplaintsActivity.neighborhoods = ArrayList()
        ComplaintsActivity.streets = ArrayList()
    }

    /** The file's address as linked on the server: Amman / Abdoun / North Abdoun / Kuwait Street. */
    private fun linkAddress() {
        server.state.addresses[file] = AddressRec(file, "1", "عمّان", "11", "عبدون", "111", "عبدون الشمالي", "1112", "شارع الكويت",
            "Building 5", "35.91", "31.95", nowStamp(), nowStamp())
    }

    /** Opens the wizard as the services grid does: the lookups from the server, then the screen. */
    private fun openWizard(): ComplaintsActivity {
        var answer: RequestComplaintsResponseResource? = null
        APICalls.requestComplaints(Robolectric.buildActivity(SplashActivity::class.java).get(), mobile, null, object : APICallbackInterface.APIResultInterface {
            override fun onSuccessObj(obj: Any?) { answer = obj as RequestComplaintsResponseResource }
            override fun onSuccessArray(obj: ArrayList<Any>?) {}
            override fun onFailed() {}
        })
        return launch(Intent(app, ComplaintsActivity::class.java).putExtra("complaints_response", until { answer } as android.os.Parcelable))
    }

    private inline fun <reified F : Fragment> step(a: Activity): View =
        until { (a as ComplaintsActivity).supportFragmentManager.findFragmentById(R.id.content)?.takeIf { it is F }?.view }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun click(v: View, id: Int) = v.findViewById<View>(id).performClick()

    /** Chooses [position] once the spinner offers it, and lets the screen react. */
    private fun pick(v: View, id: Int, position: Int) {
        val spinner = v.findViewById<Spinner>(id)
        until { spinner.adapter?.takeIf { it.count > position } }
        spinner.setSelection(position)
        until { (spinner.selectedItemPosition == position).takeIf { it } }
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    private fun selected(v: View, id: Int): String? = v.findViewById<Spinner>(id).selectedView?.findViewById<TextView>(R.id.text1)?.text?.toString()

    private fun dialogSaying(message: String) = until {
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<TextView>(R.id.tv_message)?.text?.toString() == message }
    }

    private fun mapOf(v: Fragment): GoogleMap {
        var map: GoogleMap? = null
        (v.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        return until { map }
    }

    /** Type step: the type at [type], then the meter at [meterPosition] (0 = another meter). */
    private fun chooseType(a: Activity, type: Int, meterPosition: Int?) {
        val v = step<ComplaintsTypeFragment>(a)
        pick(v, R.id.sp_ct, type)
        meterPosition?.let { pick(v, R.id.sp_mn, it) }
    }

    @Test
    fun fileComplaintForMyMeterStoresItShowsReferenceAndReviewOpensRecord() {
        signIn(mobile, file)
        linkAddress()
        val a = openWizard()
        assertEquals(app.getString(R.string.submit_complaints), text(a.window.decorView, R.id.toolbar_txt_title))
        chooseType(a, 0, 1)
        click(step<ComplaintsTypeFragment>(a), R.id.btn_next)

        val info = step<ComplaintsInfoFragment>(a)
        assertEquals("Sami", text(info, R.id.et_f_name))
        assertEquals("Haddad", text(info, R.id.et_l_name))
        assertEquals(mobile, text(info, R.id.et_m_number))
        assertEquals("9871234567", text(info, R.id.et_i_number))
        until { selected(info, R.id.sp_dt)?.takeIf { it == app.resources.getStringArray(R.array.dTypes_j)[0] } }
        assertEquals(app.resources.getStringArray(R.array.nationalities)[0], selected(info, R.id.sp_nationality))
        click(info, R.id.btn_next)

        val address = step<ComplaintsAddressFragment>(a)
        assertEquals(View.VISIBLE, address.findViewById<View>(R.id.tv_note).visibility)
        assertFalse(address.findViewById<View>(R.id.sp_province).isEnabled)
        until { selected(address, R.id.sp_street)?.takeIf { it == "شارع الكويت" } }
        assertEquals("عمّان", selected(address, R.id.sp_province))
        assertEquals("عبدون", selected(address, R.id.sp_area))
        assertEquals("عبدون الشمالي", selected(address, R.id.sp_neighborhood))
        assertEquals("Building 5", text(address, R.id.et_d_address))
        click(address, R.id.btn_next)

        val details = step<ComplaintsDetailsFragment>(a)
        val detailsFragment = a.supportFragmentManager.findFragmentById(R.id.content)!!
        val map = mapOf(detailsFragment)
        assertEquals(LatLng(31.95, 35.91), until { map.markers.singleOrNull() }.position)
        assertFalse(details.findViewById<View>(R.id.btn_my_loc).isEnabled)
        details.findViewById<EditText>(R.id.et_details).setText("The bill doubled this month")
        takePhoto(a, details)
        click(details, R.id.btn_submit)

        val c = until { server.state.complaints.singleOrNull() }
        assertEquals("1", c.typeId)
        assertEquals(meter, c.meterNumber)
        assertEquals("The bill doubled this month", c.description)
        assertEquals("111", c.neighborhoodId)
        val done = dialogSaying(app.getString(R.string.comp_msg).replace("v1", c.ref))
        done.findViewById<View>(R.id.btn_yes).performClick()
        assertEquals(ComplaintRecordsActivity::class.java.name, nextStarted(a).component!!.className)
        until { a.isFinishing.takeIf { it } }
    }

    /** The camera app writes its photo where the app asked (EXTRA_OUTPUT) and returns OK. */
    private fun takePhoto(a: Activity, details: View) {
        shadowOf(app as android.app.Application).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        click(details, R.id.btn_photo)
        val request = until { shadowOf(a).nextStartedActivityForResult }
        val photo = app.filesDir.listFiles()!!.single { it.name.startsWith("JPEG_complaints_") }
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, null)
        until { details.findViewById<View>(R.id.iv_img).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(View.GONE, details.findViewById<View>(R.id.btn_photo).visibility)
    }
}
