/*
 * Robolectric tests for the payment-centre list and map, the location picker, and each form that
 * sends a picked point to the test server. Most tests sign in, open a screen through launch, then
 * poll with until for views, map markers or server records to appear before asserting on them. Map
 * state is read through the GoogleMap handed out by SupportMapFragment.getMapAsync. Forms that
 * open PickMyLocationActivity are answered by faking its result on the form's shadow, so the
 * picker itself never runs in those flows. Server-side effects are checked through server.state:
 * users, addresses, complaints and the seeded branch list.
 */
package com.bi.JEPCO

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTabHost
import androidx.recyclerview.widget.RecyclerView
import com.bi.JEPCO.activities.branches.BranchesActivity
import com.bi.JEPCO.activities.complaints.ComplaintsActivity
import com.bi.JEPCO.activities.location.PickMyLocationActivity
import com.bi.JEPCO.activities.profile.MyProfileActivity
import com.bi.JEPCO.activities.profile.register.RegistrationActivity
import com.bi.JEPCO.activities.splash.SplashActivity
import com.bi.JEPCO.activities.subscriptions.SubscriptionAddressActivity
import com.bi.JEPCO.activities.subscriptions.add.single.AddSingleSubscriptionActivity
import com.bi.JEPCO.activities.subscriptions.edit.SubscriptionInfoDetailsActivity
import com.bi.JEPCO.fragments.branches.BranchesMapViewFragment
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BranchesTest : AppTest() {
    /**
     * Runs before each test: nulls the static Globals.branches so a list loaded by an earlier test
     * is not reused, and sets language to "en" so texts can be compared with the seed's English
     * names and English strings.
     */
    @Before
    fun resetBranches() {
        Globals.branches = null
        PrefsHelper.setPrefsStringValue(app, "language", "en")
    }

    /** The map a SupportMapFragment hands to its callers. */
    private fun mapIn(fragment: Fragment?): GoogleMap {
        // getMapAsync reports the map through a callback, so the result is captured in this local
        // and until waits for it to be set.
        var map: GoogleMap? = null
        (fragment as SupportMapFragment).getMapAsync { map = it }
        return until { map }
    }

    /** The device's location, as its GPS would report it, with location permission granted. */
    private fun deviceAt(lat: Double, lng: Double) {
        // Both fine and coarse permissions are granted, and only the GPS provider is enabled and
        // given a last known fix.
        shadowOf(app as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; time = System.currentTimeMillis()
        })
    }

    /**
     * Typed as BranchesActivity, so launch is inferred with that activity type.
     */
    private fun openBranches(): BranchesActivity = launch(Intent(app, BranchesActivity::class.java))

    /**
     * Waits until the list has at least one laid-out row, which also means the branch load has
     * finished.
     */
    private fun rows(activity: Activity) = until { activity.findViewById<RecyclerView>(R.id.rv_payment_centers)?.takeIf { it.childCount > 0 } }

    @Test
    fun listShowsBranchesAndViewOnMapOpensTheMapDialogOnIt() {
        signIn()
        val activity = openBranches()
        val rows = rows(activity)
        val seed = server.state.seed.branches
        // The adapter holds one item per seeded branch; the second row is checked so the match
        // does not depend on the first item alone.
        assertEquals(seed.size, rows.adapter!!.itemCount)
        val row = rows.getChildAt(1)
        assertEquals(seed[1].name.en, row.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(seed[1].address.en, row.findViewById<TextView>(R.id.tv_address).text.toString())

        row.findViewById<View>(R.id.btn_view_on_map).performClick()
        // The view-on-map button shows a dialog; only a dialog that is actually showing is
        // accepted.
        val dialog = until { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertEquals(seed[1].name.en, dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        // The map fragment is looked up on the activity's fragment manager, as the dialog's map is
        // expected there.
        val map = mapIn(activity.supportFragmentManager.findFragmentById(R.id.map))
        // Exactly one marker is expected, placed at the seeded latitude and longitude parsed as
        // doubles.
        val marker = until { map.markers.singleOrNull() }
        assertEquals(LatLng(seed[1].latitude.toDouble(), seed[1].longitude.toDouble()), marker.position)
    }

    @Test
    fun mapMarksBranchesAndMyLocationFiltersWithinFiveKmAndResets() {
        signIn()
        // The device fix is set before the screen opens, so the map tab can find it.
        deviceAt(31.9650, 35.9050)
        val activity = openBranches()
        rows(activity)
        // Tab 1 is the map tab, registered under the tag "mapTab".
        activity.findViewById<FragmentTabHost>(android.R.id.tabhost).currentTab = 1
        val fragment = until { activity.supportFragmentManager.findFragmentByTag("mapTab") as BranchesMapViewFragment? }
        val map = mapIn(fragment.childFragmentManager.findFragmentById(R.id.map))
        // Five markers are expected for the seeded branches before the device location is added.
        until { map.markers.takeIf { it.size == 5 } }

        fragment.requireView().findViewById<View>(R.id.btn_refresh).performClick()
        // Refresh adds a sixth marker for the device, and it is the last one, at 31.9650, 35.9050.
        until { map.markers.takeIf { it.size == 6 } }
        assertEquals(LatLng(31.9650, 35.9050), map.markers.last().position)

        // After filtering, the titles expected are the my-location string first, then the
        // addresses of only the first two seeded branches.
        fragment.requireView().findViewById<View>(R.id.btn_filter).performClick()
        val near = server.state.seed.branches.take(2).map { it.address.en }
        assertEquals(listOf(app.getString(R.string.my_location)) + near, map.markers.map { it.title })

        // Reset brings back every seeded branch by address, with no my-location marker in the
        // list.
        fragment.requireView().findViewById<View>(R.id.btn_reset).performClick()
        assertEquals(server.state.seed.branches.map { it.address.en }, map.markers.map { it.title })
    }

    @Test
    fun failedLoadShowsPressToRefreshAndRefreshRetries() {
        signIn()
        // With the server stopped, the branch load fails and the refresh button becomes visible
        // with its English message.
        server.stop()
        val activity = openBranches()
        val refresh = until { activity.findViewById<Button>(R.id.btn_refresh).takeIf { it.visibility == View.VISIBLE } }
        assertEquals("There are no Payment Centers. Press to refresh.", refresh.text.toString())
        server.start()
        // Restarting the server and tapping the same button must fill the list with every seeded
        // branch and hide the button.
        refresh.performClick()
        assertEquals(server.state.seed.branches.size, rows(activity).adapter!!.itemCount)
        assertEquals(View.GONE, refresh.visibility)
    }

    @Test
    fun locationOffShowsTurnOnAndRefusedPermissionShowsTheAlert() {
        signIn()
        deviceAt(31.9650, 35.9050)
        val location = shadowOf(app.getSystemService(LocationManager::class.java))
        // Disabling both GPS and network providers makes location count as off, even though
        // deviceAt enabled GPS and gave it a fix.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val activity = openBranches()
        rows(activity)
        activity.findViewById<FragmentTabHost>(android.R.id.tabhost).currentTab = 1
        val fragment = until { activity.supportFragmentManager.findFragmentByTag("mapTab")?.view }
        fragment.findViewById<View>(R.id.btn_refresh).performClick()
        // With no provider on, tapping refresh in the map tab shows the enable button.
        until { fragment.findViewById<View>(R.id.btn_enable).takeIf { it.visibility == View.VISIBLE } }

        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // GPS comes back on but both permissions are denied, so the picker must ask for them.
        shadowOf(app as Application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val picker = openPicker(null)
        picker.findViewById<View>(R.id.btn_my_location).performClick()
        val asked = until { shadowOf(picker).lastRequestedPermission }
        // The denial is sent for every permission the picker asked for, using the request code it
        // used, and this leads to the alert that asks the user to allow location.
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        val alert = until { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertEquals(app.getString(R.string.please_allow_location_permission), alert.findViewById<TextView>(R.id.tv_message).text.toString())
    }

    @Test
    fun turnOnChecksAgainAndLeavingBeforeAFixStopsWaitingForIt() {
        signIn()
        shadowOf(app as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val location = shadowOf(app.getSystemService(LocationManager::class.java))
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        // Built through the controller rather than launch, so the test can later drive pause, stop
        // and destroy itself.
        val screen = Robolectric.buildActivity(BranchesActivity::class.java, Intent(app, BranchesActivity::class.java)).setup()
        rows(screen.get())
        screen.get().findViewById<FragmentTabHost>(android.R.id.tabhost).currentTab = 1
        val map = until { screen.get().supportFragmentManager.findFragmentByTag("mapTab")?.view }
        map.findViewById<View>(R.id.btn_refresh).performClick()
        val enable = until { map.findViewById<View>(R.id.btn_enable).takeIf { it.visibility == View.VISIBLE } }
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Turning GPS on and tapping enable makes the screen check again, and the enable button is
        // hidden.
        enable.performClick()
        until { enable.takeIf { it.visibility == View.GONE } }

        screen.pause().stop().destroy()
        // After the screen is destroyed, the test waits 1.5 s and requires that no
        // json_err_rep.json file appears in filesDir, that is, nothing left waiting for a fix
        // writes that file after the screen is gone.
        Thread.sleep(1500)
        assertFalse(File(app.filesDir, "json_err_rep.json").exists())
    }

    @Test
    fun closingThePickerBeforeAFixStopsWaitingForIt() {
        shadowOf(app as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // java.util.Timer names its threads "Timer-" plus a number by default, so this counts live
        // timers across the process.
        val timers = { Thread.getAllStackTraces().keys.count { it.name.startsWith("Timer-") && it.isAlive } }
        val before = timers()
        val picker = Robolectric.buildActivity(PickMyLocationActivity::class.java, Intent(app, PickMyLocationActivity::class.java)).setup()
        picker.get().findViewById<View>(R.id.btn_my_location).performClick()
        // Tapping my location must start exactly one more timer than were running before the
        // picker opened.
        until { (timers() == before + 1).takeIf { it } }
        picker.get().findViewById<View>(R.id.btn_close).performClick()
        picker.pause().stop().destroy()
        // Closing and destroying the picker must bring the timer count back to the starting
        // number.
        until { (timers() == before).takeIf { it } }
    }

    /**
     * A null loc still adds the "my_location" extra, holding null, so the picker opens with no
     * point.
     */
    private fun openPicker(loc: String?): PickMyLocationActivity =
        launch(Intent(app, PickMyLocationActivity::class.java).putExtra("my_location", loc))

    private fun okResult(picker: PickMyLocationActivity): String? {
        // Taps OK, requires RESULT_OK, and returns the picked point as the "lat,lng" string in
        // "my_location", or null if none.
        picker.findViewById<View>(R.id.btn_ok).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        return shadowOf(picker).resultIntent.getStringExtra("my_location")
    }

    @Test
    fun pickFromDeviceLocationSearchLongPressAndDrag() {
        deviceAt(31.9700, 35.9100)
        // The picker first shows the point it was given, 31.95, 35.91, as its only marker.
        var picker = openPicker("31.95,35.91")
        val map = mapIn(picker.supportFragmentManager.findFragmentById(R.id.map))
        until { map.markers.singleOrNull()?.takeIf { it.position == LatLng(31.95, 35.91) } }
        picker.findViewById<View>(R.id.btn_my_location).performClick()
        // My location moves the single marker to the device fix; 31.9700 and 35.9100 are the same
        // doubles as 31.97 and 35.91, so the result reads "31.97,35.91".
        until { map.markers.singleOrNull()?.takeIf { it.position == LatLng(31.97, 35.91) } }
        assertEquals("31.97,35.91", okResult(picker))

        picker = openPicker(null)
        val map2 = mapIn(picker.supportFragmentManager.findFragmentById(R.id.map))
        until { map2.markers.singleOrNull() }
        picker.findViewById<View>(R.id.btn_search_location).performClick()
        // The search button starts another activity for a result; its answer with lat 32.01 and
        // lng 35.87 moves the marker there.
        val search = shadowOf(picker).nextStartedActivityForResult
        shadowOf(picker).receiveResult(search.intent, Activity.RESULT_OK, Intent().putExtra("lat", 32.01).putExtra("lng", 35.87))
        assertEquals(LatLng(32.01, 35.87), map2.markers.single().position)

        // A long press leaves a single marker, and the end of a drag sets the point to that
        // marker's new position, 31.98, 35.89.
        map2.mapLongClickListener.onMapLongClick(LatLng(31.99, 35.88))
        val marker = map2.markers.single()
        marker.position = LatLng(31.98, 35.89)
        map2.markerDragListener.onMarkerDragEnd(marker)
        assertEquals("31.98,35.89", okResult(picker))
    }

    @Test
    fun clearReturnsNoLocationWhichTheFormSendsAsNoneAndCloseCancels() {
        var picker = openPicker("31.95,35.91")
        until { mapIn(picker.supportFragmentManager.findFragmentById(R.id.map)).markers.singleOrNull() }
        picker.findViewById<View>(R.id.btn_clear).performClick()
        // Clear followed by OK still returns RESULT_OK, but with no location string.
        assertNull(okResult(picker))

        val register = registration("962790000006")
        pick(register, register.window.decorView, "31.96,35.92")
        // A null answer after an earlier pick replaces that pick, and registration then sends
        // "0.0,0.0" rather than "31.96,35.92".
        pick(register, register.window.decorView, null)
        assertEquals("0.0,0.0", register(register, "962790000006"))

        picker = openPicker("31.95,35.91")
        picker.findViewById<View>(R.id.btn_close).performClick()
        // Close ends the picker with RESULT_CANCELED even though it was opened with a point.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
    }

    /** The form's my-location button opens the picker with the form's point; the picker answers [at]. */
    private fun pick(form: Activity, root: View, at: String?) {
        root.findViewById<View>(R.id.btn_my_loc).performClick()
        val request = shadowOf(form).nextStartedActivityForResult
        // The started activity must be the picker before its result is faked, so a wrong target
        // fails here.
        assertEquals(PickMyLocationActivity::class.java.name, request.intent.component!!.className)
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("my_location", at))
    }

    /** Chooses the first province, area and neighborhood as each list loads, and types the address. */
    private fun fillAddress(root: View) {
        for (id in listOf(R.id.sp_province, R.id.sp_area, R.id.sp_neighborhood))
            // The spinners are handled in this order, waiting until each list has more than one
            // entry before choosing its first entry; the street list is only waited for.
            until { root.findViewById<Spinner>(id).takeIf { it.adapter != null && it.adapter.count > 1 } }.setSelection(0)
        until { root.findViewById<Spinner>(R.id.sp_street).adapter?.takeIf { it.count > 1 } }
        root.findViewById<EditText>(R.id.et_d_address).setText("Near the mosque")
    }

    /**
     * Waits for the server to store an address under the given subscription number and joins its
     * latt and long with a comma.
     */
    private fun address(file: String) = until { server.state.addresses[file] }.let { it.latt + "," + it.long }

    /** Runs one of the app's calls from a screen and gives its answer. */
    private fun answer(call: (Activity, APICallbackInterface.APIResultInterface) -> Unit): Any {
        var answer: Any? = null
        // The SplashActivity is only built, with no lifecycle run, to give the call a context.
        // Only onSuccessObj records an answer, so an array result or a failure leaves until
        // waiting.
        call(Robolectric.buildActivity(SplashActivity::class.java).get(), object : APICallbackInterface.APIResultInterface {
            override fun onSuccessObj(obj: Any?) { answer = obj }
            override fun onSuccessArray(obj: ArrayList<Any>?) {}
            override fun onFailed() {}
        })
        return until { answer }
    }

    /** The registration form of a new number verified with the SMS code, filled in but for the location. */
    private fun registration(mobile: String): RegistrationActivity {
        // Sends the code with country prefix "962", then verifies using the code the test server
        // recorded for this mobile, before the form is opened.
        answer { screen, result -> APICalls.sendVCode(screen, "962", mobile, null, result) }
        answer { screen, result -> APICalls.verifyCode(screen, mobile, server.state.codes[mobile]!!, null, result) }
        val register = launch<RegistrationActivity>(Intent(app, RegistrationActivity::class.java).putExtra("mnumber", mobile))
        register.findViewById<Spinner>(R.id.sp_nationality).setSelection(0)
        // Waits for the form's map so later picks and clicks happen once the map is ready.
        mapIn(register.supportFragmentManager.findFragmentById(R.id.map))
        mapOf(R.id.et_f_name to "Sami", R.id.et_s_name to "Omar", R.id.et_t_name to "Ali", R.id.et_l_name to "Haddad",
            R.id.et_i_number to "9871234567", R.id.et_dob to "1990-01-01").forEach { (id, text) -> register.findViewById<EditText>(id).setText(text) }
        return register
    }

    private fun register(form: RegistrationActivity, mobile: String): String {
        form.findViewById<View>(R.id.btn_register).performClick()
        // Waits for the server to store the user and returns the point sent, as latitude and
        // longitude joined by a comma.
        return until { server.state.users[mobile] }.let { it.latitude + "," + it.longitude }
    }

    @Test
    fun registrationAndProfileSendThePickedOrLongPressedPoint() {
        val mobile = "962790000005"
        val register = registration(mobile)
        pick(register, register.window.decorView, "31.96,35.92")
        assertEquals("31.96,35.92", register(register, mobile))

        val profile = launch<MyProfileActivity>(Intent(app, MyProfileActivity::class.java))
        val map = mapIn(profile.supportFragmentManager.findFragmentById(R.id.map))
        // The profile opens with the registered point as its only marker; a long press and save
        // must change the stored user to 31.97, 35.93.
        assertEquals(LatLng(31.96, 35.92), until { map.markers.singleOrNull() }.position)
        map.mapLongClickListener.onMapLongClick(LatLng(31.97, 35.93))
        profile.findViewById<View>(R.id.btn_save).performClick()
        until { server.state.users[mobile]!!.takeIf { it.latitude == "31.97" && it.longitude == "35.93" } }
    }

    @Test
    fun subscriptionAddressFormsSendThePickedOrLongPressedPoint() {
        val user = signIn("962790000001", "0110203040501", "0120304050602")
        // The link form gets the first subscription in "refs", and its saved address is stored
        // under that subscription's number.
        val link = launch<SubscriptionAddressActivity>(Intent(app, SubscriptionAddressActivity::class.java)
            .putParcelableArrayListExtra("refs", arrayListOf(user.subscriptions!![0])))
        mapIn(link.supportFragmentManager.findFragmentById(R.id.map))
        fillAddress(link.window.decorView)
        pick(link, link.window.decorView, "31.95,35.91")
        link.findViewById<View>(R.id.btn_save).performClick()
        assertEquals("31.95,35.91", address("0110203040501"))

        val edit = launch<SubscriptionInfoDetailsActivity>(Intent(app, SubscriptionInfoDetailsActivity::class.java)
            .putExtra("ref_index", 1).putExtra("ref", user.subscriptions!![1] as Parcelable))
        val editMap = mapIn(edit.supportFragmentManager.findFragmentById(R.id.map))
        fillAddress(edit.window.decorView)
        editMap.mapLongClickListener.onMapLongClick(LatLng(31.94, 35.90))
        edit.findViewById<View>(R.id.btn_save).performClick()
        // The long-pressed 35.90 is sent as 35.9, because a Kotlin Double prints without trailing
        // zeros, so the stored point reads "31.94,35.9".
        assertEquals("31.94,35.9", address("0120304050602"))

        val add = launch<AddSingleSubscriptionActivity>(Intent(app, AddSingleSubscriptionActivity::class.java))
        // The add flow reads the static subscription object, so its fields are set before moving
        // on; onNextClicked(0) shows the step tagged "2_section_fragment", whose map sits in that
        // fragment's child fragment manager.
        AddSingleSubscriptionActivity.subscription.apply { mNumber = user.mNumber; fNumber = "0230405060703"; alias = "Shop" }
        add.onNextClicked(0)
        val step = until { add.supportFragmentManager.findFragmentByTag("2_section_fragment")?.view }
        val addMap = mapIn(add.supportFragmentManager.findFragmentByTag("2_section_fragment")!!.childFragmentManager.findFragmentById(R.id.map))
        fillAddress(step)
        addMap.mapLongClickListener.onMapLongClick(LatLng(32.05, 36.09))
        step.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("32.05,36.09", address("0230405060703"))
    }

    @Test
    fun complaintSendsTheLongPressedPoint() {
        val user = signIn()
        // The complaints response is fetched through the API first, because the form takes it as a
        // Parcelable extra.
        val response = answer { screen, result -> APICalls.requestComplaints(screen, user.mNumber!!, null, result) }
        val form = launch<ComplaintsActivity>(Intent(app, ComplaintsActivity::class.java).putExtra("complaints_response", response as Parcelable))
        // The static complaints object is filled as the earlier steps would fill it;
        // onNextClicked(2) then shows the step tagged "4_section_fragment", which holds the map.
        ComplaintsActivity.complaints.apply { typeId = "4"; typeName = "Street lighting fault"; fName = "Sami"; lName = "Haddad" }
        form.onNextClicked(2)
        val step = until { form.supportFragmentManager.findFragmentByTag("4_section_fragment")?.view }
        val map = mapIn(form.supportFragmentManager.findFragmentByTag("4_section_fragment")!!.childFragmentManager.findFragmentById(R.id.map))
        map.mapLongClickListener.onMapLongClick(LatLng(31.99, 35.87))
        step.findViewById<EditText>(R.id.et_details).setText("The street light is off")
        step.findViewById<View>(R.id.btn_submit).performClick()
        val complaint = until { server.state.complaints.singleOrNull() }
        // The single complaint stored by the server must carry the long-pressed point, in latt
        // then long order.
        assertEquals("31.99,35.87", complaint.latt + "," + complaint.long)
    }
}
