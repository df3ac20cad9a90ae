/*
 * Drives the complaint wizard and the complaint records screen under Robolectric, against the
 * server reached through server.state, and checks both what the screens show and what the server
 * stored. Most tests sign in, fetch the complaint lookups with APICalls.requestComplaints and pass
 * them to ComplaintsActivity. They then walk its type, info, address and details fragments in
 * R.id.content by filling views and pressing Next, Previous or Submit. Small helpers wait for each
 * step's view, spinner item or dialog before acting on it, instead of assuming it is ready.
 */
package com.bi.JEPCO

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcelable
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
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
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.server.AddressRec
import com.bi.JEPCO.server.ComplaintRec
import com.bi.JEPCO.server.nowStamp
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

// The device in Arabic, the app's default language, so that app.getString reads what the screens show.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "ar")
class ComplaintsTest : AppTest() {
    private val mobile = "962790000001"
    private val file = "0110203040501"
    /**
     * The meter number expected at position 1 of the type step's meter spinner for this file;
     * position 0 stands for another meter, which is typed by hand.
     */
    private val meter = "84120031"

    @Before
    fun resetLists() {
        // The lookup lists are held on ComplaintsActivity's class, not on an instance, so they
        // outlive one activity; fresh lists keep one test's areas, neighborhoods and streets out
        // of the next.
        ComplaintsActivity.areas = ArrayList()
        ComplaintsActivity.neighborhoods = ArrayList()
        ComplaintsActivity.streets = ArrayList()
    }

    /** A result listener that keeps the object the call answers. */
    private fun keep(into: (Any?) -> Unit) = object : APICallbackInterface.APIResultInterface {
        // Only object results reach the caller; array results and failures are dropped, so a
        // failed call leaves the caller's variable null.
        override fun onSuccessObj(obj: Any?) = into(obj)
        override fun onSuccessArray(obj: ArrayList<Any>?) {}
        override fun onFailed() {}
    }

    /** The file's address as linked on the server: Amman / Abdoun / North Abdoun / Kuwait Street. */
    private fun linkAddress() {
        // The ids run 1 / 11 / 111 / 1112 from province to street, and 35.91 is the longitude and
        // 31.95 the latitude, which is why the first test expects a marker at LatLng(31.95, 35.91)
        // and a stored latt of 31.95.
        server.state.addresses[file] = AddressRec(file, "1", "عمّان", "11", "عبدون", "111", "عبدون الشمالي", "1112", "شارع الكويت",
            "Building 5", "35.91", "31.95", nowStamp(), nowStamp())
    }

    /** Signs in with the file, then opens the wizard as the services grid does: the lookups from the server, then the screen. */
    private fun openWizard(): ComplaintsActivity {
        signIn(mobile, file)
        var answer: Any? = null
        // A SplashActivity that is only built, never started, serves as the context of the lookup
        // request.
        APICalls.requestComplaints(Robolectric.buildActivity(SplashActivity::class.java).get(), mobile, null, keep { answer = it })
        // The cast throws if the answer is not Parcelable, so a lookup result of the wrong kind
        // fails here rather than inside the wizard.
        return launch(Intent(app, ComplaintsActivity::class.java).putExtra("complaints_response", until { answer } as Parcelable))
    }

    /**
     * Yields a root view only when the fragment in R.id.content is of type F, so during a step
     * change the block gives null and callers act on the new step, not the old one.
     */
    private inline fun <reified F : Fragment> step(a: ComplaintsActivity): View =
        until { a.supportFragmentManager.findFragmentById(R.id.content)?.takeIf { it is F }?.view }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun click(v: View, id: Int) = v.findViewById<View>(id).performClick()

    private fun type(v: View, id: Int, value: String) = v.findViewById<EditText>(id).setText(value)

    /** Chooses [position] once the spinner offers it. */
    private fun pick(v: View, id: Int, position: Int) {
        val spinner = v.findViewById<Spinner>(id)
        // Selecting before the item exists would have nothing to select, so this waits for an
        // adapter that already holds a non-null item at position.
        until { spinner.adapter?.takeIf { it.count > position && it.getItem(position) != null } }
        spinner.setSelection(position)
        // Confirms the selection has taken before the caller reads fields that depend on it.
        until { (spinner.selectedItemPosition == position).takeIf { it } }
    }

    /**
     * Reads the text1 label inside the spinner's selected row; it is null while no row is selected
     * or drawn, which callers use to wait.
     */
    private fun selected(v: View, id: Int): String? = v.findViewById<Spinner>(id).selectedView?.findViewById<TextView>(R.id.text1)?.text?.toString()

    /** Presses [button] of the dialog showing [message] (a string resource id, or the text). */
    private fun dialogSaying(message: Any, button: Int) = until {
        // A resource id is resolved through app, whose locale is Arabic by the class Config, so it
        // matches the dialog text; a String is compared as given, e.g. comp_msg with its reference
        // filled in.
        val text = if (message is Int) app.getString(message) else message
        // Takes the newest showing dialog with a matching tv_message, so an older dialog with
        // another message is skipped.
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<TextView>(R.id.tv_message)?.text?.toString() == text }
    }.findViewById<View>(button).performClick()

    /** Type step: the type at [type], then, if given, the meter at [meterPosition] (0 = another meter), then Next. */
    private fun chooseType(a: ComplaintsActivity, type: Int, meterPosition: Int?) {
        val v = step<ComplaintsTypeFragment>(a)
        pick(v, R.id.sp_ct, type)
        // Types whose meter spinner stays hidden pass null, so no selection is attempted on it.
        meterPosition?.let { pick(v, R.id.sp_mn, it) }
        click(v, R.id.btn_next)
    }

    private fun rows(a: Activity, vararg expected: String) = until {
        // Accepted only while rv_cr is visible and the row numbers equal expected in order; a
        // complaint with reference CR2001 shows as 2001.
        val rv = a.findViewById<RecyclerView>(R.id.rv_cr)
        (0 until rv.childCount).map { text(rv.getChildAt(it), R.id.tv_rn) }.takeIf { rv.visibility == View.VISIBLE && it == expected.toList() }
    }

    @Test
    fun fileComplaintForMyMeterStoresItShowsReferenceAndReviewOpensRecord() {
        // Linking the address first lets the wizard prefill the address step and avoids the
        // missing-address dialog that the unlinked meter test meets.
        linkAddress()
        val a = openWizard()
        assertEquals(app.getString(R.string.submit_complaints), text(a.window.decorView, R.id.toolbar_txt_title))
        // Type position 0 becomes type id 1 and meter position 1 the file's own meter, both
        // checked on the stored complaint below.
        chooseType(a, 0, 1)

        val info = step<ComplaintsInfoFragment>(a)
        // The info step is prefilled from the signed-in account, including the mobile used to sign
        // in.
        assertEquals(listOf("Sami", "Haddad", mobile, "9871234567"), listOf(R.id.et_f_name, R.id.et_l_name, R.id.et_m_number, R.id.et_i_number).map { text(info, it) })
        // Waits until the document type shows the first entry of dTypes_j, the list for
        // nationality position 0.
        until { selected(info, R.id.sp_dt)?.takeIf { it == app.resources.getStringArray(R.array.dTypes_j)[0] } }
        assertEquals(app.resources.getStringArray(R.array.nationalities)[0], selected(info, R.id.sp_nationality))
        click(info, R.id.btn_next)

        val address = step<ComplaintsAddressFragment>(a)
        // Waits for the linked street before reading the other three spinners and the detailed
        // address.
        until { selected(address, R.id.sp_street)?.takeIf { it == "شارع الكويت" } }
        assertEquals(listOf("عمّان", "عبدون", "عبدون الشمالي"), listOf(R.id.sp_province, R.id.sp_area, R.id.sp_neighborhood).map { selected(address, it) })
        assertEquals("Building 5", text(address, R.id.et_d_address))
        // With a linked address tv_note shows and the province is locked; the unlinked tests
        // expect tv_note GONE.
        assertEquals(View.VISIBLE, address.findViewById<View>(R.id.tv_note).visibility)
        assertFalse(address.findViewById<View>(R.id.sp_province).isEnabled)
        click(address, R.id.btn_next)

        val details = step<ComplaintsDetailsFragment>(a)
        var map: GoogleMap? = null
        (a.supportFragmentManager.findFragmentById(R.id.content)!!.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        assertEquals(LatLng(31.95, 35.91), until { map?.markers?.singleOrNull() }.position)
        // With a linked address the marker is fixed there and the my-location button stays
        // disabled.
        assertFalse(details.findViewById<View>(R.id.btn_my_loc).isEnabled)
        type(details, R.id.et_details, "The bill doubled this month")
        takePhoto(a, details)
        click(details, R.id.btn_submit)

        // The submitted complaint appears in server.state; singleOrNull stays null if two were
        // stored.
        val c = until { server.state.complaints.singleOrNull() }
        // Neighborhood 111 and the coordinates come from the linked address, not from anything
        // typed.
        assertEquals(listOf("1", meter, "111", "The bill doubled this month"), listOf(c.typeId, c.meterNumber, c.neighborhoodId, c.description))
        assertEquals(listOf("31.95", "35.91"), listOf(c.latt, c.long))
        // The photo written by takePhoto is sent with the complaint as non-empty image data.
        assertTrue(c.image!!.isNotEmpty())
        // The success message has the server's reference in place of v1 in comp_msg; Yes opens the
        // records screen and the wizard finishes.
        dialogSaying(app.getString(R.string.comp_msg).replace("v1", c.ref), R.id.btn_yes)
        assertEquals(ComplaintRecordsActivity::class.java.name, nextStarted(a).component!!.className)
        until { a.isFinishing.takeIf { it } }
    }

    /** The photo button's request to the camera app. */
    private fun cameraRequest(a: Activity, details: View): Intent {
        shadowOf(app as Application).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        click(details, R.id.btn_photo)
        return until { shadowOf(a).nextStartedActivityForResult }.intent
    }

    /** The camera app writes its photo at EXTRA_OUTPUT and returns OK. */
    private fun takePhoto(a: Activity, details: View) {
        val request = cameraRequest(a, details)
        // The photo goes into filesDir under the last segment of the EXTRA_OUTPUT uri, the file
        // the wizard reads after RESULT_OK.
        val photo = File(app.filesDir, request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!)
        // A 40x30 JPEG at quality 90 gives the wizard a real image to decode.
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, null)
        until { details.findViewById<View>(R.id.iv_img).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(View.GONE, details.findViewById<View>(R.id.btn_photo).visibility)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // an empty file decodes to no bitmap
    fun cameraLeavingNoPhotoOrCancelledKeepsNoPhotoAndTheStepReopens() {
        val a = openWizard()
        // Type position 3 has no meter spinner, so no meter is picked and no linked address is
        // needed.
        chooseType(a, 3, null)
        click(step<ComplaintsInfoFragment>(a), R.id.btn_next)
        val address = step<ComplaintsAddressFragment>(a)
        until { selected(address, R.id.sp_street) }
        // Without a linked address the detailed address starts empty and must be typed before Next
        // is accepted.
        type(address, R.id.et_d_address, "Near the school")
        click(address, R.id.btn_next)
        var details = step<ComplaintsDetailsFragment>(a)
        // Neither an OK result with nothing written to the output file nor a cancel yields a
        // photo, so the photo button stays visible.
        for (result in listOf(Activity.RESULT_OK, Activity.RESULT_CANCELED)) shadowOf(a).receiveResult(cameraRequest(a, details), result, null)
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.btn_photo).visibility)
        // Going back and forward again gives a new details view, so details is fetched anew before
        // typing.
        click(details, R.id.btn_prev)
        click(step<ComplaintsAddressFragment>(a), R.id.btn_next)
        details = step<ComplaintsDetailsFragment>(a)
        type(details, R.id.et_details, "Lamp out since Monday")
        click(details, R.id.btn_submit)
        until { server.state.complaints.singleOrNull() }
        // imgFile on the shared complaints object stays null after submission, so neither failed
        // capture was attached.
        assertNull(ComplaintsActivity.complaints.imgFile)
    }

    @Test
    fun meterWithoutAddressOffersToLinkOneThenGoesOnWithIt() {
        val a = openWizard()
        // The file has no linked address here, so choosing its meter raises missing_info_address;
        // Yes starts the subscription edit screen for a result with from_dialog set.
        chooseType(a, 0, 1)
        dialogSaying(R.string.missing_info_address, R.id.btn_yes)
        val request = until { shadowOf(a).nextStartedActivityForResult }
        assertEquals(SubscriptionInfoDetailsActivity::class.java.name, request.intent.component!!.className)
        assertTrue(request.intent.getBooleanExtra("from_dialog", false))

        // The subscription edit screen links the address and returns it.
        val edit = Robolectric.buildActivity(SubscriptionInfoDetailsActivity::class.java, request.intent).setup().get()
        val root = edit.window.decorView
        pick(root, R.id.sp_province, 0)
        pick(root, R.id.sp_area, 0)
        // Neighborhood position 1 is stored as id 112, as the server check below confirms.
        pick(root, R.id.sp_neighborhood, 1)
        type(root, R.id.et_d_address, "Villa 9")
        click(root, R.id.btn_save)
        until { edit.isFinishing.takeIf { it } }
        assertEquals("112", server.state.addresses[file]!!.neighborhoodId)
        // Hands the edit screen's result code and intent back to the wizard, as the system does
        // when that screen returns.
        shadowOf(a).receiveResult(request.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)

        click(step<ComplaintsInfoFragment>(a), R.id.btn_next)
        val address = step<ComplaintsAddressFragment>(a)
        // The address step now shows the newly linked neighborhood and the Villa 9 text, so the
        // result reached the wizard.
        until { selected(address, R.id.sp_neighborhood)?.takeIf { it == "عبدون الجنوبي" } }
        assertEquals("Villa 9", text(address, R.id.et_d_address))
    }

    @Test
    fun backAsksToCancelAndPreviousStepsKeepWhatWasEntered() {
        val a = openWizard()
        chooseType(a, 3, null)
        // A name typed on the info step must survive Previous and Next, and the type step must
        // come back on position 3.
        type(step<ComplaintsInfoFragment>(a), R.id.et_f_name, "Samir")
        click(step<ComplaintsInfoFragment>(a), R.id.btn_prev)
        until { selected(step<ComplaintsTypeFragment>(a), R.id.sp_ct)?.takeIf { it == server.state.seed.complaintTypes[3].name.ar } }
        click(step<ComplaintsTypeFragment>(a), R.id.btn_next)
        assertEquals("Samir", text(step<ComplaintsInfoFragment>(a), R.id.et_f_name))
        click(step<ComplaintsInfoFragment>(a), R.id.btn_next)

        // Street position 1 must come back as Kuwait Street, with neighborhood North Abdoun and
        // the typed address, after Details and Previous.
        pick(step<ComplaintsAddressFragment>(a), R.id.sp_street, 1)
        type(step<ComplaintsAddressFragment>(a), R.id.et_d_address, "Near the school")
        click(step<ComplaintsAddressFragment>(a), R.id.btn_next)
        click(step<ComplaintsDetailsFragment>(a), R.id.btn_prev)
        val address = step<ComplaintsAddressFragment>(a)
        until { selected(address, R.id.sp_street)?.takeIf { it == "شارع الكويت" } }
        assertEquals("عبدون الشمالي", selected(address, R.id.sp_neighborhood))
        assertEquals("Near the school", text(address, R.id.et_d_address))

        // Back on any step asks sure_cancel_comp; No keeps the wizard open, Yes finishes it.
        a.onBackPressed()
        dialogSaying(R.string.sure_cancel_comp, R.id.btn_no)
        assertFalse(a.isFinishing)
        a.onBackPressed()
        dialogSaying(R.string.sure_cancel_comp, R.id.btn_yes)
        assertTrue(a.isFinishing)
    }

    @Test
    fun recordShowsCountsAndListsAndAStatusUpdateMovesAComplaintOn() {
        signIn(mobile, file)
        // Statuses 0, 1 and 2 put one complaint in each of open, in progress and closed; only the
        // first has a meter.
        server.state.complaints += listOf(
            ComplaintRec("CR2001", mobile, "1", null, "1", "11", "111", meter, "عمّان, Building 5", "The bill doubled", "2024-05-01T10:00:00", 0),
            ComplaintRec("CR2002", mobile, "2", "21", "1", "11", "111", "", "عمّان", "No power", "2024-05-02T10:00:00", 1),
            ComplaintRec("CR2003", mobile, "4", null, "1", "11", "111", "", "عمّان", "Lamp out", "2024-05-03T10:00:00", 2))
        val counts = { r: Activity -> listOf(R.id.tv_tq, R.id.tv_oq, R.id.tv_ipq, R.id.tv_cq).map { text(r.window.decorView, it) } }
        var r = launch<ComplaintRecordsActivity>(Intent(app, ComplaintRecordsActivity::class.java))
        // Counts 3/1/1/1 (total, open, in progress, closed); the list opens on the open tab, with
        // 2001 alone.
        until { counts(r).takeIf { it == listOf("3", "1", "1", "1") } }
        rows(r, "2001")
        val row = r.findViewById<RecyclerView>(R.id.rv_cr).getChildAt(0)
        // The row shows only the date part of the stored timestamp and the Arabic label for status
        // 0.
        assertEquals(listOf("2024-05-01", "مفتوحة"), listOf(text(row, R.id.tv_date), text(row, R.id.tv_status)))
        click(r.window.decorView, R.id.rb_in_progress)
        rows(r, "2002")
        click(r.window.decorView, R.id.rb_open)
        rows(r, "2001")
        r.findViewById<RecyclerView>(R.id.rv_cr).getChildAt(0).performClick()
        val d = launch<Activity>(nextStarted(r)).window.decorView
        // Type id 1 shows as the Arabic name of the first seeded complaint type.
        assertEquals(listOf("2001", "2024-05-01", server.state.seed.complaintTypes[0].name.ar, "The bill doubled", meter),
            listOf(R.id.tv_c_number, R.id.tv_c_date, R.id.tv_c_type, R.id.tv_c_details, R.id.tv_m_number).map { text(d, it) })
        // The meter row shows because this complaint has a meter number.
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.tv_m_number_wrapper).visibility)

        // The status update the app sends moves each complaint on one step.
        var updated: Any? = null
        // After the status update, 2001 is in progress, 2002 is closed and 2003 stays closed.
        APICalls.updateComplaints(app, mobile, null, keep { updated = it })
        until { updated }
        r = launch(Intent(app, ComplaintRecordsActivity::class.java))
        // Counts become 3/0/1/2, so the open tab is empty and tv_no_data shows.
        until { counts(r).takeIf { it == listOf("3", "0", "1", "2") } }
        assertEquals(View.VISIBLE, r.findViewById<View>(R.id.tv_no_data).visibility)
        click(r.window.decorView, R.id.rb_in_progress)
        rows(r, "2001")
        click(r.window.decorView, R.id.rb_closed)
        // Closed lists 2003 before 2002, the later timestamp first.
        rows(r, "2003", "2002")
    }

    @Test
    fun typeBehaviourDecidesTheFieldsAndEachStepRequiresItsFields() {
        val a = openWizard()
        val v = step<ComplaintsTypeFragment>(a)
        // Next with no type chosen is refused with fill_all.
        click(v, R.id.btn_next)
        dialogSaying(R.string.fill_all, R.id.btn_ok)
        val shown = { listOf(R.id.et_t_number_wrapper, R.id.sp_ft, R.id.sp_mn_wrapper).map { v.findViewById<View>(it).visibility == View.VISIBLE } }
        // Position 2 shows only et_t_number_wrapper; position 1 shows sp_ft and the meter spinner
        // instead.
        pick(v, R.id.sp_ct, 2)
        assertEquals(listOf(true, false, false), shown())
        pick(v, R.id.sp_ct, 1)
        assertEquals(listOf(false, true, true), shown())
        click(v, R.id.btn_next)
        dialogSaying(R.string.fill_all, R.id.btn_ok)
        pick(v, R.id.sp_ft, 0)
        // Meter position 0 stands for another meter and reveals et_m_number; Next is refused until
        // a number is typed.
        pick(v, R.id.sp_mn, 0)
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.et_m_number_wrapper).visibility)
        click(v, R.id.btn_next)
        dialogSaying(R.string.fill_all, R.id.btn_ok)
        type(v, R.id.et_m_number, "99887766")
        click(v, R.id.btn_next)

        click(step<ComplaintsInfoFragment>(a), R.id.btn_next)
        val address = step<ComplaintsAddressFragment>(a)
        until { selected(address, R.id.sp_street) }
        // Without a linked address tv_note is hidden and the detailed address is required.
        assertEquals(View.GONE, address.findViewById<View>(R.id.tv_note).visibility)
        click(address, R.id.btn_next)
        dialogSaying(R.string.fill_all, R.id.btn_ok)
        type(address, R.id.et_d_address, "Near the school")
        click(address, R.id.btn_next)
        val details = step<ComplaintsDetailsFragment>(a)
        click(details, R.id.btn_submit)
        dialogSaying(R.string.fill_all, R.id.btn_ok)
        type(details, R.id.et_details, "No power since morning")
        click(details, R.id.btn_submit)
        val c = until { server.state.complaints.singleOrNull() }
        // Position 1 is type id 2; the typed meter and the first sp_ft entry, id 21, are stored.
        assertEquals(listOf("2", "99887766", "21"), listOf(c.typeId, c.meterNumber, c.failureType))
    }

    @Test
    fun infoStepFollowsNationalityAndDocumentRules() {
        linkAddress()
        val a = openWizard()
        chooseType(a, 0, 1)
        val info = step<ComplaintsInfoFragment>(a)
        val number = info.findViewById<EditText>(R.id.et_i_number)
        until { selected(info, R.id.sp_dt) }
        // For nationality position 0 a 24-character entry is cut to 10 characters.
        number.setText("123456789012345678901234")
        assertEquals(10, number.text.length)

        pick(info, R.id.sp_nationality, 1)
        val dt = info.findViewById<Spinner>(R.id.sp_dt)
        pick(info, R.id.sp_dt, 1)
        // The other nationality's document spinner lists dTypes_o plus one trailing item, which
        // count - 1 leaves out.
        assertEquals(app.resources.getStringArray(R.array.dTypes_o).toList(), (0 until dt.adapter.count - 1).map { dt.adapter.getItem(it) })
        number.setText("123456789012345678901234")
        // Document type 1 of the other nationality allows 20 characters.
        assertEquals(20, number.text.length)

        // A malformed email blocks Next.
        type(info, R.id.et_email, "sami@")
        click(info, R.id.btn_next)
        dialogSaying(R.string.fill_all, R.id.btn_ok)
        type(info, R.id.et_email, "")
        (info.findViewById<View>(R.id.sp_nationality).parent as ViewGroup).getChildAt(0).performClick()
        click(info, R.id.btn_next)
        dialogSaying(R.string.fill_all, R.id.btn_ok)
    }

    @Test
    fun returningToInfoTheOtherNationalityStartsOnItsOwnFirstDocumentType() {
        val a = openWizard()
        chooseType(a, 3, null)
        val info = step<ComplaintsInfoFragment>(a)
        pick(info, R.id.sp_nationality, 1)
        pick(info, R.id.sp_dt, 1)
        click(info, R.id.btn_prev)
        click(step<ComplaintsTypeFragment>(a), R.id.btn_next)
        val again = step<ComplaintsInfoFragment>(a)
        // Returning keeps dTypes_o[1]; switching to nationality 0 must reset the choice to
        // dTypes_j[0] instead of keeping index 1.
        until { selected(again, R.id.sp_dt)?.takeIf { it == app.resources.getStringArray(R.array.dTypes_o)[1] } }
        pick(again, R.id.sp_nationality, 0)
        until { selected(again, R.id.sp_dt)?.takeIf { it == app.resources.getStringArray(R.array.dTypes_j)[0] } }
        click(again, R.id.btn_next)
        step<ComplaintsAddressFragment>(a)
        // Stored as id 1 at index 0, the first Jordanian document type, not the index 1 chosen
        // earlier.
        assertEquals(listOf("1", 0), listOf(ComplaintsActivity.complaints.documentTypeId, ComplaintsActivity.complaints.documentTypeIndex))
    }

    @Test
    fun provinceWithoutAreasIsRefusedAsMissingAreaAndNeighborhood() {
        (server.state.seed.provinces[0].children as MutableList<*>).clear()
        val a = openWizard()
        chooseType(a, 3, null)
        click(step<ComplaintsInfoFragment>(a), R.id.btn_next)
        val address = step<ComplaintsAddressFragment>(a)
        // Waits for the area adapter while the province reads Amman, so Next is judged on the
        // empty area list.
        until { address.findViewById<Spinner>(R.id.sp_area).adapter?.takeIf { selected(address, R.id.sp_province) == "عمّان" } }
        type(address, R.id.et_d_address, "Near the school")
        click(address, R.id.btn_next)
        dialogSaying(R.string.fill_all, R.id.btn_ok)
        // Missing area and neighborhood count as fill_all, and the wizard stays on the address
        // step.
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.content) is ComplaintsAddressFragment)
    }

    @Test
    fun validateRefusesAnOpenComplaintOfTheSameTypeForTheMeter() {
        linkAddress()
        // An open (status 0) complaint of type 1 already exists for the same meter.
        server.state.complaints += ComplaintRec("CR2001", mobile, "1", null, "1", "11", "111", meter, "", "Earlier", "2024-05-01T10:00:00", 0)
        val a = openWizard()
        chooseType(a, 0, 1)
        click(step<ComplaintsInfoFragment>(a), R.id.btn_next)
        val address = step<ComplaintsAddressFragment>(a)
        until { selected(address, R.id.sp_street)?.takeIf { it == "شارع الكويت" } }
        click(address, R.id.btn_next)
        // Next shows a progress dialog; once it closes, the wizard must still be on the address
        // step and no second complaint may be stored.
        val progress = ShadowDialog.getLatestDialog()
        until { progress.takeIf { !it.isShowing } }
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.content) is ComplaintsAddressFragment)
        assertEquals(1, server.state.complaints.size)
    }
}
