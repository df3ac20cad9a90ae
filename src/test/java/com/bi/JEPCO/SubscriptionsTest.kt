/*
 * Robolectric tests cover managing a signed-in user's subscriptions: listing them and choosing the
 * current one, removing, adding one or several, scanning a file number, linking addresses and
 * editing owner details. Each test seeds server.state, signs in, drives screens through view ids,
 * then checks both the server.state records and the user stored in preferences. The helpers build
 * on wait, which idles the main looper in 20 ms steps between checks so posted work and frames get
 * to run. addOne strings together openAdd, fillInfo and fillAddress to reproduce the whole single
 * add flow from the management screen.
 */
package com.bi.JEPCO

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.JEPCO.activities.accountmanagment.SubscriptionsManagementActivity
import com.bi.JEPCO.activities.barcode.BarcodeScannerActivity
import com.bi.JEPCO.activities.bills.BillsActivity
import com.bi.JEPCO.activities.subscriptions.SubscriptionAddressActivity
import com.bi.JEPCO.activities.subscriptions.add.bulk.AddMultiSubscriptionsActivity
import com.bi.JEPCO.activities.subscriptions.add.single.AddSingleSubscriptionActivity
import com.bi.JEPCO.activities.subscriptions.edit.SubscriptionInfoDetailsActivity
import com.bi.JEPCO.helpers.Constants
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.models.RefNumberAddress
import com.bi.JEPCO.models.Subscription
import com.bi.JEPCO.models.User
import com.bi.JEPCO.server.SubRec
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SubscriptionsTest : AppTest() {
    /**
     * The signed-in mobile that sub matches by default.
     */
    private val mobile = "962790000001"
    /**
     * Each file number has 13 digits, which fNumber splits into 2, 5 and 6 digits across three
     * fields.
     */
    private val a = "0110203040501"
    private val b = "0120304050602"
    private val c = "0230405060703"
    private val d = "0340506070804"

    @Before
    fun english() {
        // Sets the language preference to English before each test, because several assertions
        // compare against fixed English messages.
        PrefsHelper.setPrefsStringValue(app, "language", "en")
        // The static lists on the activity are emptied so that entries left by an earlier test do
        // not carry over.
        AddSingleSubscriptionActivity.provinces = arrayListOf()
        AddSingleSubscriptionActivity.rds = arrayListOf()
    }

    /**
     * Reads the user back from preferences rather than from Globals, so the tests check what was
     * persisted.
     */
    private fun stored() = PrefsHelper.getPrefsObjectValue(app, Constants.KEY_USER, User::class.java) as User

    /**
     * Matches on both file number and owner mobile, so the same file held by another mobile is not
     * found; gives null when absent.
     */
    private fun sub(file: String, owner: String = mobile) = server.state.subscriptions.find { it.fileNumber == file && it.mobileNumber == owner }

    /** Runs the main looper (frames included) until [value] gives non-null. */
    private fun <T> wait(value: () -> T?): T = until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); value() }

    /**
     * Takes the newest showing dialog that contains id, so an older dialog still open is skipped
     * once a newer one matches.
     */
    private fun dialog(id: Int): Dialog = wait { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null } }

    /** The shown alert's message; the alert is closed. */
    private fun alert(): String = dialog(R.id.btn_ok).let {
        // The message is read before the click, because btn_ok closes the dialog.
        val text = it.findViewById<TextView>(R.id.tv_message).text.toString()
        it.findViewById<View>(R.id.btn_ok).performClick()
        text
    }

    private fun click(root: Activity, id: Int) = root.findViewById<View>(id).performClick()

    private fun click(root: Dialog, id: Int) = root.findViewById<View>(id).performClick()

    /**
     * Each pair is a view id and the text set into that EditText.
     */
    private fun type(root: Activity, vararg idText: Pair<Int, String>) = idText.forEach { root.findViewById<EditText>(it.first).setText(it.second) }

    /**
     * For example, b "0120304050602" becomes "01", "20304" and "050602".
     */
    private fun fNumber(root: Activity, file: String, alias: String) = type(root, R.id.et_f_number_1 to file.substring(0, 2),
        R.id.et_f_number_2 to file.substring(2, 7), R.id.et_f_number_3 to file.substring(7), R.id.et_alias to alias)

    private fun choose(sp: Spinner, pos: Int) {
        // Waits for more than pos + 1 entries; for pos 2 the adapter needs at least four.
        wait { sp.adapter?.takeIf { it.count > pos + 1 } }
        sp.setSelection(pos)
        // selectedView turns non-null once the spinner shows the new choice.
        wait { sp.selectedView }
        // A further 100 ms of looper time lets work triggered by the selection run before the next
        // step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private fun manage() = Robolectric.buildActivity(SubscriptionsManagementActivity::class.java).setup().get()

    /** The list's rows, laid out. */
    private fun rows(root: View, id: Int): List<RecyclerView.ViewHolder> {
        val rv = root.findViewById<RecyclerView>(id)
        // An exact 1000 by 5000 pass lays the list out so its holders exist. Without it
        // findViewHolderForAdapterPosition gives null and the !! throws. Rows that do not fit in
        // 5000 pixels would have no holder either.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 5000)
        // One holder per adapter position, in adapter order.
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!! }
    }

    private fun rows(act: Activity, id: Int) = rows(act.window.decorView, id)

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** Picks the first province, area, neighbourhood and street, types the details and long-presses the map. */
    private fun fillAddress(act: Activity, fm: FragmentManager, details: String) {
        // Chosen in order: province, area, neighbourhood, street. choose waits for each spinner's
        // entries before selecting.
        for (id in listOf(R.id.sp_province, R.id.sp_area, R.id.sp_neighborhood, R.id.sp_street)) choose(act.findViewById(id), 0)
        // The first child of the first child of the street spinner's parent; the test waits for it
        // to become visible before typing the details.
        val clearStreet = ((act.findViewById<View>(R.id.sp_street).parent as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0)
        wait { clearStreet.takeIf { it.visibility == View.VISIBLE } }
        type(act, R.id.et_d_address to details)
        var map: GoogleMap? = null
        (fm.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        // Waits until the app has set a long-click listener on the map, then calls it with a fixed
        // point. The tests expect this point back as latt "31.95" and long "35.91".
        wait { map?.mapLongClickListener }.onMapLongClick(LatLng(31.95, 35.91))
    }

    /** From the management screen's add button, the add-type dialog's [button] opens the next screen. */
    private fun <A : Activity> openAdd(button: Int): A {
        val screen = manage()
        click(screen, R.id.btn_add_sub_account)
        // dialog waits for the add-type dialog that holds button; clicking the button makes the
        // management screen start the next activity.
        click(dialog(button), button)
        // The activity is built from the intent the management screen started.
        return launch(nextStarted(screen))
    }

    /** The single add's first step, filled as the meter's relative's file (relation degree "Son"). */
    private fun fillInfo(add: AddSingleSubscriptionActivity, file: String, alias: String) {
        fNumber(add, file, alias)
        // The meter route together with relation degree position 2 is expected at the server as
        // relationToMeter 3 and meterOwnerRelativesID 3.
        click(add, R.id.rb_meter)
        choose(add.findViewById(R.id.sp_r_d), 2)
        type(add, R.id.et_f_name to "Omar", R.id.et_s_name to "Sami", R.id.et_t_name to "Ali", R.id.et_l_name to "Haddad",
            R.id.et_m_number to "962795555555", R.id.et_i_number to "9870000001")
        click(add, R.id.btn_next)
    }

    private fun addOne(file: String, alias: String): AddSingleSubscriptionActivity {
        val add = openAdd<AddSingleSubscriptionActivity>(R.id.btn_single)
        fillInfo(add, file, alias)
        // The step is ready once its fragment is attached and has a view, since fillAddress needs
        // the map fragment inside it.
        val step = wait { add.supportFragmentManager.findFragmentByTag("2_section_fragment")?.takeIf { it.view != null } }
        fillAddress(add, step.childFragmentManager, "Near the mosque")
        // Does not wait for the outcome, so callers check alerts or finishing themselves.
        click(add, R.id.btn_submit)
        return add
    }

    @Test
    fun listShowsAllAndOnlyTheTappedOneIsCurrent() {
        // c belongs to this mobile but is created with false as the last argument, and the list is
        // expected to show it as "Farm" before the rows for a and b.
        server.state.subscriptions.add(SubRec(server.state.nextId(), mobile, c, "2024-01-01T00:00:00", false).apply { aliasName = "Farm" })
        signIn(mobile, a, b)
        val screen = manage()
        assertEquals(listOf("Farm", "Home 1", "Home 2"), rows(screen, R.id.rv_subs).map { text(it.itemView, R.id.tv_alias) })
        assertEquals("01/10203/040501", text(rows(screen, R.id.rv_subs)[1].itemView, R.id.tv_f_number))
        // rows is called again after each tap so the holders reflect any rebinding.
        rows(screen, R.id.rv_subs)[1].itemView.performClick()
        rows(screen, R.id.rv_subs)[2].itemView.performClick()
        // After tapping row 1 and then row 2, only row 2 has view type 1. Row 0 keeps type 4, the
        // same type the inactive addition gets in addOneRules.
        assertEquals(listOf(4, 0, 1), rows(screen, R.id.rv_subs).map { it.itemViewType })
        // The last tapped file, b, is saved as the selected file number, and only its stored
        // subscription is current.
        assertEquals(b, PrefsHelper.getPrefsStringValue(app, Constants.KEY_SELECTED_F_NUMBER, ""))
        assertEquals(listOf(false, false, true), stored().subscriptions!!.map { it.isCurrent })
    }

    @Test
    fun removeAfterConfirming() {
        signIn(mobile, a, b)
        val screen = manage()
        // Row 0 holds a.
        rows(screen, R.id.rv_subs)[0].itemView.findViewById<View>(R.id.btn_remove_from_list).performClick()
        click(dialog(R.id.btn_yes), R.id.btn_yes)
        // Waits for the delete_succ toast before reading the list, because the removal completes
        // later.
        wait { ShadowToast.getTextOfLatestToast()?.takeIf { it == app.getString(R.string.delete_succ) } }
        assertEquals(listOf("Home 2"), rows(screen, R.id.rv_subs).map { text(it.itemView, R.id.tv_alias) })
        assertEquals(listOf(b), stored().subscriptions!!.map { it.fNumber })
        // a is gone from the server as well as from the list and the stored user.
        assertNull(sub(a))
    }

    @Test
    fun addOneWithItsAddressShowsInListAndBills() {
        signIn(mobile, a)
        val add = addOne(b, "Shop")
        wait { add.isFinishing.takeIf { it } }
        val s = sub(b)!!
        assertTrue(s.activeFileNumber)
        // The owner details from fillInfo reach the server. nationalityID arrives as 1 even though
        // the test never picks a nationality.
        assertEquals(listOf("Shop", 3, "Omar", "962795555555", 1, 3), listOf(s.aliasName, s.relationToMeter, s.ownerFirstName, s.ownerMobileNumber, s.nationalityID, s.meterOwnerRelativesID))
        // "1", "11", "111" and "1111" are the first entries of the address spinners as the server
        // offers them.
        val address = server.state.addresses[b]!!
        assertEquals(listOf("1", "11", "111", "1111", "Near the mosque", "31.95", "35.91"),
            listOf(address.provinceId, address.areaId, address.neighborhoodId, address.streetId, address.addressDetails, address.latt, address.long))
        assertEquals(listOf("Home 1", "Shop"), rows(manage(), R.id.rv_subs).map { text(it.itemView, R.id.tv_alias) })
        // The bills screen's spinner lists the same subscriptions by alias.
        val bills = Robolectric.buildActivity(BillsActivity::class.java).setup().get().findViewById<Spinner>(R.id.sp_subs)
        assertEquals(listOf("Home 1", "Shop"), (0 until bills.adapter.count).map { bills.adapter.getItem(it) })
        assertEquals(listOf(a, b), stored().subscriptions!!.map { it.fNumber })
    }

    @Test
    fun addOneKeepsItsStepAndDraftWhenRecreated() {
        signIn(mobile, a)
        // The controller is kept so recreate can destroy and rebuild the activity, as on a
        // configuration change.
        val add = Robolectric.buildActivity(AddSingleSubscriptionActivity::class.java).setup()
        fillInfo(add.get(), b, "Shop")
        wait { add.get().supportFragmentManager.findFragmentByTag("2_section_fragment")?.takeIf { it.view != null } }
        // After recreate the activity must come back on the address step with the first step's
        // draft kept, since the submit below still has to send "Shop", 3 and "Omar".
        add.recreate()
        // add.get() now returns the rebuilt instance.
        val step = wait { add.get().supportFragmentManager.findFragmentByTag("2_section_fragment")?.takeIf { it.view != null } }
        fillAddress(add.get(), step.childFragmentManager, "Near the mosque")
        click(add.get(), R.id.btn_submit)
        wait { add.get().isFinishing.takeIf { it } }
        assertEquals(listOf("Shop", 3, "Omar"), sub(b)!!.run { listOf(aliasName, relationToMeter, ownerFirstName) })
    }

    @Test
    fun addOneRules() {
        signIn(mobile, a)
        // c is held by another mobile and d already by this one, both active.
        server.state.subscriptions.add(SubRec(server.state.nextId(), "962790000002", c, "2024-01-01T00:00:00", true))
        server.state.subscriptions.add(SubRec(server.state.nextId(), mobile, d, "2024-01-01T00:00:00", true))
        // Another mobile's file is added inactive, with the server's message.
        val add = addOne(c, "Farm")
        assertEquals("This file number is active on another mobile number, so it was added as inactive", alert())
        wait { add.isFinishing.takeIf { it } }
        // c was added, but inactive.
        assertFalse(sub(c)!!.activeFileNumber)
        // The current row has type 1 and the inactive addition has type 4.
        assertEquals(listOf(1, 4), rows(manage(), R.id.rv_subs).map { it.itemViewType })
        // A file on this mobile is refused: by the app when it knows it, else by the server.
        val again = openAdd<AddSingleSubscriptionActivity>(R.id.btn_single)
        // a is already in the stored user's list, so the app refuses it itself with
        // file_number_already_added.
        fillInfo(again, a, "Again")
        assertEquals(app.getString(R.string.file_number_already_added), alert())
        // d is on this mobile only at the server, so the app sends it and then shows the server's
        // refusal.
        addOne(d, "Store")
        assertEquals("This file number is already added", alert())
        // A malformed number is refused field by field.
        val bad = openAdd<AddSingleSubscriptionActivity>(R.id.btn_single)
        // The second part has 4 digits where 5 are required.
        type(bad, R.id.et_f_number_1 to "01", R.id.et_f_number_2 to "2030", R.id.et_f_number_3 to "050602", R.id.et_alias to "Bad")
        click(bad, R.id.btn_next)
        assertEquals(app.getString(R.string.fill_all), alert())
        // The message has its "(v1)" replaced by the required length 5 and is set as that field's
        // error.
        assertEquals(app.getString(R.string.err_f_number_length).replace("(v1)", "5"), bad.findViewById<EditText>(R.id.et_f_number_2).error)
        // The address step never opened.
        assertNull(bad.supportFragmentManager.findFragmentByTag("2_section_fragment"))
    }

    @Test
    fun addSeveralShowsResultAndLinkOpensAddress() {
        signIn(mobile, a)
        server.state.subscriptions.add(SubRec(server.state.nextId(), "962790000002", c, "2024-01-01T00:00:00", true))
        server.state.subscriptions.add(SubRec(server.state.nextId(), mobile, d, "2024-01-01T00:00:00", true))
        val multi = openAdd<AddMultiSubscriptionsActivity>(R.id.btn_multi)
        // With the relative route, the owner details below go with every queued file.
        click(multi, R.id.rb_relative)
        type(multi, R.id.et_f_name to "Omar", R.id.et_m_number to "962795555555")
        // Fills the number and alias, then queues the entry.
        val queue = { file: String, alias: String -> fNumber(multi, file, alias); click(multi, R.id.btn_add_to_list) }
        queue(b, "Shop")
        // Queuing b a second time is refused by the list itself.
        queue(b, "Dup")
        assertEquals(app.getString(R.string.file_number_already_added_to_list), alert())
        queue(a, "Old")
        assertEquals(app.getString(R.string.file_number_already_added), alert())
        // The queue now holds Shop, Farm, Store and Tmp at positions 0 to 3.
        listOf(c to "Farm", d to "Store", "0120304050699" to "Tmp").forEach { queue(it.first, it.second) }
        // Position 3 is Tmp, removed after confirming.
        rows(multi, R.id.rv_to_be_added_sub_accounts)[3].itemView.findViewById<View>(R.id.btn_remove_from_list).performClick()
        click(dialog(R.id.btn_yes), R.id.btn_yes)
        // Position 0 is Shop, renamed to "Shop 2" through the edit dialog.
        rows(multi, R.id.rv_to_be_added_sub_accounts)[0].itemView.findViewById<View>(R.id.btn_edit).performClick()
        dialog(R.id.btn_close_2).let { it.findViewById<EditText>(R.id.et_alias).setText("Shop 2"); click(it, R.id.btn_close_2) }
        assertEquals(listOf("Shop 2", "Farm", "Store"), rows(multi, R.id.rv_to_be_added_sub_accounts).map { text(it.itemView, R.id.tv_alias) })
        // Three files are sent: b succeeds, c is added inactive because another mobile holds it,
        // and d is refused because it is already on this mobile.
        click(multi, R.id.btn_add_all)
        val result = dialog(R.id.btn_link)
        // Those three give totals 3, successful 1, failed 1 and inactive 1.
        assertEquals(listOf("3", "1", "1", "1"), listOf(R.id.tv_total_sub_accounts, R.id.tv_total_succ_sub_accounts,
            R.id.tv_total_failed_sub_accounts, R.id.tv_total_inactive_sub_accounts).map { result.findViewById<TextView>(it).text.toString() })
        // The failed list holds only d, with the server's message.
        val rejected = rows(result.window!!.decorView, R.id.rv_failed_added_sub_accounts).single().itemView
        assertEquals(listOf("Store", "This file number is already added"), listOf(text(rejected, R.id.tv_alias), text(rejected, R.id.tv_error)))
        // The relative route arrives as relationToMeter 2.
        assertEquals(listOf("Shop 2", 2, "Omar", "962795555555"), sub(b)!!.run { listOf(aliasName, relationToMeter, ownerFirstName, ownerMobileNumber) })
        assertFalse(sub(c)!!.activeFileNumber)
        // The stored order after adding is a, c, b.
        assertEquals(listOf(a, c, b), stored().subscriptions!!.map { it.fNumber })
        click(result, R.id.btn_link)
        val link = nextStarted(multi)
        assertEquals(SubscriptionAddressActivity::class.java.name, link.component!!.className)
        // The address link gets only b, not the inactive c.
        assertEquals(listOf(b), link.getParcelableArrayListExtra<Subscription>("refs")!!.map { it.fNumber })
        assertTrue(multi.isFinishing)
    }

    @Test
    fun scannedCodeFillsTheNumberParts() {
        signIn(mobile, a)
        // The camera permission is granted so the camera button starts the scanner for a result
        // instead of asking for the permission.
        shadowOf(app as Application).grantPermissions(Manifest.permission.CAMERA)
        val multi = openAdd<AddMultiSubscriptionsActivity>(R.id.btn_multi)
        click(multi, R.id.btn_f_number_camera)
        val request = shadowOf(multi).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(BarcodeScannerActivity::class.java, request.intent).setup().get()
        // A 15-character code made of "99", b without its first digit, and "7"; the assertion
        // below expects the three fields to hold b's parts.
        scanner.handleResult(Result("99" + b.substring(1) + "7", null, null, BarcodeFormat.CODE_128))
        assertTrue(scanner.isFinishing)
        // Hands the scanner's result back to the waiting activity, as the system would.
        shadowOf(multi).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        assertEquals(listOf("01", "20304", "050602"), listOf(R.id.et_f_number_1, R.id.et_f_number_2, R.id.et_f_number_3)
            .map { multi.findViewById<EditText>(it).text.toString() })
        // A code shorter than 14 characters is refused.
        val again = Robolectric.buildActivity(BarcodeScannerActivity::class.java, request.intent).setup().get()
        // This code has 13 characters.
        again.handleResult(Result("1234567890123", null, null, BarcodeFormat.CODE_128))
        assertEquals(app.getString(R.string.barcode_scan_err), alert())
        // The scanner stays open after a refused code.
        assertFalse(again.isFinishing)
    }

    /**
     * Puts the signed-in user's subscriptions whose file number is in files, in the user's order,
     * into the "refs" extra.
     */
    private fun linkIntent(files: List<String>) = Intent(app, SubscriptionAddressActivity::class.java)
        .putParcelableArrayListExtra("refs", ArrayList(Globals.getCurrentUser(app)!!.subscriptions!!.filter { it.fNumber in files }))

    @Test
    fun linkAnAddressToTheAddedSubscriptions() {
        signIn(mobile, a, b, c)
        // Passes two subscriptions, a and b.
        val link = launch<SubscriptionAddressActivity>(linkIntent(listOf(a, b)))
        fillAddress(link, link.supportFragmentManager, "Second floor")
        click(link, R.id.btn_save)
        wait { link.isFinishing.takeIf { it } }
        assertEquals(app.getString(R.string.linked_succ), ShadowToast.getTextOfLatestToast())
        // Only a and b got the address; c has none, at the server or in the stored user.
        assertEquals(listOf("Second floor", "Second floor", null), listOf(a, b, c).map { server.state.addresses[it]?.addressDetails })
        assertEquals(listOf("Second floor", "Second floor", null), stored().subscriptions!!.map { it.fileNumberAddressesDetail?.addressDetails })
        // One subscription goes through the single route and hands the address back.
        val one = launch<SubscriptionAddressActivity>(linkIntent(listOf(c)))
        // Saving with no address filled sends nothing to the server.
        click(one, R.id.btn_save)
        assertNull(server.state.addresses[c])
        fillAddress(one, one.supportFragmentManager, "Basement")
        click(one, R.id.btn_save)
        wait { one.isFinishing.takeIf { it } }
        assertEquals("Basement", server.state.addresses[c]!!.addressDetails)
        // With a single subscription, the address comes back as the result's "address" extra.
        assertEquals("Basement", shadowOf(one).resultIntent.getParcelableExtra<RefNumberAddress>("address")!!.addressDetails)
    }

    @Test
    fun editOwnerDetailsAndAddress() {
        signIn(mobile, a, b)
        val screen = manage()
        // Row 1 (b) is made current first; the saved edit is later checked to keep isCurrent.
        rows(screen, R.id.rv_subs)[1].itemView.performClick()
        rows(screen, R.id.rv_subs)[1].itemView.findViewById<View>(R.id.btn_edit).performClick()
        // The edit screen is built from the intent the row's edit button started.
        val edit = launch<SubscriptionInfoDetailsActivity>(nextStarted(screen))
        assertEquals("01/20304/050602", edit.findViewById<EditText>(R.id.et_f_number).text.toString())
        type(edit, R.id.et_alias to "Shop")
        click(edit, R.id.rb_tenant)
        type(edit, R.id.et_f_name to "Omar", R.id.et_s_name to "Sami", R.id.et_t_name to "Ali", R.id.et_l_name to "Haddad",
            R.id.et_m_number to "962795555555", R.id.et_i_number to "9870000001")
        // Nationality position 1 arrives at the server as nationalityID 2.
        choose(edit.findViewById(R.id.sp_nationality), 1)
        fillAddress(edit, edit.supportFragmentManager, "Shop front")
        click(edit, R.id.btn_save)
        wait { edit.isFinishing.takeIf { it } }
        assertEquals(app.getString(R.string.update_succ), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Shop", 2, "Omar", "962795555555", 2), sub(b)!!.run { listOf(aliasName, relationToMeter, ownerFirstName, ownerMobileNumber, nationalityID) })
        assertEquals("Shop front", server.state.addresses[b]!!.addressDetails)
        // Index 1 is b.
        val saved = stored().subscriptions!![1]
        assertEquals(listOf("Shop", b, true), listOf(saved.alias, saved.fileNumberAddressesDetail!!.fileNumber, saved.isCurrent))
        // From the complaint wizard ("from_dialog"): the saved address is shown again and handed back.
        val fromWizard = launch<SubscriptionInfoDetailsActivity>(Intent(app, SubscriptionInfoDetailsActivity::class.java)
            .putExtra("from_dialog", true).putExtra("ref_index", 1).putExtra("ref", Globals.getSubscriptionAndPositionByFNumber(b)!![1] as Subscription))
        // The form opens filled from the ref extra, here with the owner mobile saved above.
        assertEquals("962795555555", fromWizard.findViewById<EditText>(R.id.et_m_number).text.toString())
        // The same marker view fillAddress waits on; its becoming visible shows the saved address
        // was loaded back.
        val clearStreet = ((fromWizard.findViewById<View>(R.id.sp_street).parent as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0)
        wait { clearStreet.takeIf { it.visibility == View.VISIBLE } }
        // Saved without changes, so the result carries the address already stored.
        click(fromWizard, R.id.btn_save)
        wait { fromWizard.isFinishing.takeIf { it } }
        val address = shadowOf(fromWizard).resultIntent.getParcelableExtra<RefNumberAddress>("address")!!
        assertEquals(listOf(b, "1111", "Shop front"), listOf(address.fileNumber, address.streetId, address.addressDetails))
    }

    @Test
    fun addSeveralForTheMeterOwnerNeedsARelationDegreeEvenWhenTheListDidNotLoad() {
        signIn(mobile, a)
        val multi = openAdd<AddMultiSubscriptionsActivity>(R.id.btn_multi)
        // The server is stopped after the screen opened, so the relation degree list cannot load.
        server.stop()
        click(multi, R.id.rb_meter)
        // Closes the alert that appears after choosing the meter route while the server is down.
        alert()
        fNumber(multi, b, "Shop")
        click(multi, R.id.btn_add_to_list)
        // list_wrapper stays hidden, so nothing was queued.
        assertEquals(View.GONE, multi.findViewById<View>(R.id.list_wrapper).visibility)
        // The entry is refused with fill_all, since no relation degree could be chosen.
        assertEquals(app.getString(R.string.fill_all), alert())
    }

    @Test
    fun addSeveralNeedsTwo() {
        signIn(mobile, a)
        val multi = openAdd<AddMultiSubscriptionsActivity>(R.id.btn_multi)
        fNumber(multi, b, "Shop")
        // Only one file is queued.
        click(multi, R.id.btn_add_to_list)
        click(multi, R.id.btn_add_all)
        // Adding all needs at least two queued files, and b never reaches the server.
        assertEquals(app.getString(R.string.err_add_file_numbers_min), alert())
        assertNull(sub(b))
    }
}
