/*
 * Drives the main screen under Robolectric in Arabic, against the test server that AppTest exposes
 * as server, whose state each test seeds and then inspects. A test signs in through signIn, builds
 * MainActivity with main and clicks views through the tap helpers, which idle the main looper
 * after each click. It then reads the outcome from the next started intent, the shown dialogs, the
 * list adapters or the server's state. Asynchronous results are awaited with until and frames,
 * which wait for a lookup to yield a value. reset runs first, so no test depends on another's
 * totals, notifications, services or saved readings.
 */
package com.bi.JEPCO

import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.bills.BillsActivity
import com.bi.JEPCO.activities.main.MainActivity
import com.bi.JEPCO.activities.splash.SplashActivity
import com.bi.JEPCO.customwidgets.BadgeDrawable
import com.bi.JEPCO.database.doa.imp.AppServiceDoaImp
import com.bi.JEPCO.database.doa.imp.SMRReadingDoaImp
import com.bi.JEPCO.fragments.main.AllServicesFragment
import com.bi.JEPCO.fragments.main.CallUsFragment
import com.bi.JEPCO.fragments.main.HomeFragment
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.models.SMRRN
import com.bi.JEPCO.models.SMRReading
import com.bi.JEPCO.server.ComplaintRec
import com.bi.JEPCO.server.NotificationRec
import com.bi.JEPCO.server.PaymentRec
import com.bi.JEPCO.server.SubRec
import com.bi.JEPCO.server.amount
import com.bi.JEPCO.services.MyFirebaseMessagingService
import com.bi.JEPCO.services.UpdateInfoService
import com.bi.JEPCO.services.UpdateInfoWorker
import com.bi.JEPCO.utils.Utils
import com.github.mikephil.charting.charts.BarChart
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

// The device in Arabic, the app's default language, so that app.getString reads what the screens show.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "ar")
class MainScreenTest : AppTest() {
    /**
     * The mobile number most tests sign in with; the gate tests sign in again with a second number
     * once a subscription is needed.
     */
    private val mobile = "962790000001"
    /**
     * The ordinary subscription file used throughout; pickMeterOpensReading expects it as the
     * first meter offered.
     */
    private val fileA = "0110203040501"
    /**
     * The file the dashboard tests treat as net metering: its quantity chart is quantity_chart2,
     * with an exported data set beside the imported one.
     */
    private val fileNet = "0230405060703"

    /**
     * Runs before every test because the activity's shared state, the local database and the
     * preferences would otherwise carry over from an earlier test.
     */
    @Before
    fun reset() {
        BaseActivity.setLanguage(app, "ar") // the menu test switches to English, and the preferences outlive a test
        // Tests wait on MainActivity.total naming a file, so a value left by an earlier test could
        // satisfy the wait too early.
        MainActivity.total = null
        MainActivity.notifications = null
        // Restores the stock service list, so every test starts from the same favourites; the star
        // test expects bills to start starred.
        AppServiceDoaImp().let { it.deleteAllAppService(); Utils.insertAppServices(it) }
        // Empties the saved readings, so the menu badge counts exactly the one reading that
        // menuOpensRecordsSettingsAndLogsOut saves.
        SMRReadingDoaImp().deleteAllSMRRs()
        // The seeded notifications and the device record looked up in server.state.devices all use
        // this same id.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        PrefsHelper.setPrefsIntValue(app, "rsa", 1)
    }

    /**
     * Signs in with the given number and files and takes MainActivity through create, start,
     * resume and visible; with no files the user has no subscription, which the gate tests rely
     * on.
     */
    private fun main(mobile: String = this.mobile, vararg files: String): MainActivity {
        signIn(mobile, *files)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Runs every task already due on the main looper, so work posted by clicks and fragment
     * transactions finishes before assertions.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Clicks and then idles, so what the click posted has run before the caller checks it; the
     * Dialog overload does the same inside a dialog.
     */
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun Dialog.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Waits for the latest dialog that is still showing and holds the given view, so dismissed or
     * unrelated dialogs are skipped; tv_message by default selects the message dialogs.
     */
    private fun dialog(id: Int = R.id.tv_message): Dialog = until { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null } }
    /**
     * Reduces an explicit intent's component to its simple class name, e.g. a component ending in
     * .bills.BillsActivity gives BillsActivity; an intent without a component throws here.
     */
    private fun Intent.screen() = component!!.className.substringAfterLast('.')
    private fun opened(from: Activity) = nextStarted(from).screen()
    /**
     * The fragment now in the content container, which the tab and back tests check by type.
     */
    private fun MainActivity.content() = supportFragmentManager.findFragmentById(R.id.content)
    /**
     * Waits frame by frame for position i to have a view holder, since one exists only after the
     * list has laid that row out.
     */
    private fun RecyclerView.row(i: Int): View = frames { findViewHolderForAdapterPosition(i)?.itemView }

    /** Waits as [until] does, letting a display frame pass each time: layout and spinner selections happen in frames. */
    private fun <T> frames(value: () -> T?): T = until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); value() }
    private fun strings(vararg ids: Int) = ids.map { app.getString(it) }
    /**
     * Builds the app's empty message by putting the localised name in place of the (v1)
     * placeholder of no_data.
     */
    private fun noData(what: Int) = app.getString(R.string.no_data).replace("(v1)", app.getString(what))
    /**
     * The four slot titles in slot order, so an assertion checks which service sits in which slot.
     */
    private fun wheelTitles(main: MainActivity) =
        listOf(R.id.tv_wheel_1, R.id.tv_wheel_2, R.id.tv_wheel_3, R.id.tv_wheel_4).map { main.findViewById<TextView>(it).text.toString() }

    /** The texts the rows of [rv] show in view [id], each bound as the list binds it. */
    private fun texts(rv: RecyclerView, id: Int): List<String> {
        // Casting to the base ViewHolder type lets createViewHolder and bindViewHolder be called
        // with any holder.
        @Suppress("UNCHECKED_CAST") val a = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until a.itemCount).map {
            // A fresh holder is created and bound per position rather than reading laid-out
            // children, so rows that are off screen are read too; the holders are never attached
            // to the list.
            a.createViewHolder(rv, a.getItemViewType(it)).also { h -> a.bindViewHolder(h, it) }.itemView.findViewById<TextView>(id).text.toString()
        }
    }

    /** Picks the first meter in the reading-numbers dialog and checks that it opens the reading screen. */
    private fun pickMeterOpensReading(from: Activity) {
        // The dialog lists the user's meters; with fileA as the only file, row 0 is fileA.
        val rows = until { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.rv_subscriptions) }
        rows.row(0).performClick()
        val intent = nextStarted(from)
        assertEquals("SMRActivity", intent.screen())
        // The reading screen receives the picked meter as an SMRRN extra, whose file number must
        // be the picked row's.
        assertEquals(fileA, (intent.getSerializableExtra("f_number") as SMRRN).fileNumber)
    }

    @Test
    fun everyServiceTileOpensItsScreenOrOffersWhatItNeeds() {
        // With no subscription the bills tile first asks to add one, then a second dialog offers
        // adding single or multiple subscriptions.
        var main = main()
        main.tap(R.id.ll_bills)
        assertEquals(app.getString(R.string.no_subscription_added_add), dialog().text(R.id.tv_message))
        dialog().tap(R.id.btn_yes)
        assertTrue(dialog(R.id.btn_multi).findViewById<View>(R.id.btn_multi).isShown)
        dialog(R.id.btn_single).tap(R.id.btn_single)
        assertEquals("AddSingleSubscriptionActivity", opened(main))
        // Signing in again with one file lifts the subscription gate, so every tile can open its
        // screen.
        main = main("962790000002", fileA)
        // Statement and payment open the same screen; the loop checks for every tile that only the
        // statement tile sets is_as to true.
        val screens = mapOf(R.id.ll_bills to "BillsActivity", R.id.ll_account_statement to "AccountStatementActivity",
            R.id.ll_payment to "AccountStatementActivity", R.id.ll_consumption_calculation to "ConsumptionCalculationActivity",
            R.id.ll_payment_centers to "BranchesActivity", R.id.ll_request_status to "RequestStatusActivity", R.id.ll_reports to "ChartsActivity")
        for ((tile, screen) in screens) {
            main.tap(tile)
            val intent = nextStarted(main)
            assertEquals(screen, intent.screen())
            assertEquals(tile == R.id.ll_account_statement, intent.getBooleanExtra("is_as", false))
        }
        main.tap(R.id.ll_smr)
        pickMeterOpensReading(main)
        main.tap(R.id.ll_complaints)
        assertTrue(nextStarted(main).hasExtra("complaints_response"))
        // With the stored user's date of birth blank, complaints asks for missing information and
        // its yes opens the profile instead.
        Globals.getCurrentUser(app)!!.dob = ""
        main.tap(R.id.ll_complaints)
        assertEquals(app.getString(R.string.missing_info), dialog().text(R.id.tv_message))
        dialog().tap(R.id.btn_yes)
        assertEquals("MyProfileActivity", opened(main))
        // The portal tile switches the content to HomeFragment in place rather than starting a
        // screen.
        main.tap(R.id.ll_portal)
        assertTrue(main.content() is HomeFragment)
    }

    @Test
    fun starsMarkAndUnmarkFavouritesAndTheWheelShowsThem() {
        val main = main(mobile, fileA)
        val doa = AppServiceDoaImp()
        // Reads the resource id the star's drawable was created from, which tells on from off.
        val star = { id: Int -> shadowOf(main.findViewById<ImageButton>(id).drawable).createdFromResId }
        assertEquals(android.R.drawable.btn_star_big_on, star(R.id.ib_fav_bills))
        // Bills starts on and calc off, so these two taps flip both, and the database records each
        // new state.
        main.tap(R.id.ib_fav_bills)
        main.tap(R.id.ib_fav_calc)
        assertFalse(doa.isTitleFavorite(R.string.bills))
        assertTrue(doa.isTitleFavorite(R.string.consumption_calculator))
        assertEquals(android.R.drawable.btn_star_big_off, star(R.id.ib_fav_bills))
        assertEquals(android.R.drawable.btn_star_big_on, star(R.id.ib_fav_calc))
        // The wheel shows starred services in a fixed order; with bills off, calc takes a place
        // between smr and complaints.
        assertEquals(strings(R.string.payment_main, R.string.self_meter_reading_main, R.string.consumption_calculator,
            R.string.submit_complaints_main), wheelTitles(main))
        // Starring bills again puts it first and pushes complaints out, since the wheel has only
        // four slots.
        main.tap(R.id.ib_fav_bills)
        assertEquals(strings(R.string.bills, R.string.payment_main, R.string.self_meter_reading_main, R.string.consumption_calculator),
            wheelTitles(main))
        // With every star off, a relaunch fills the wheel with the defaults; the reports star then puts Reports first.
        listOf(R.id.ib_fav_bills, R.id.ib_fav_as, R.id.ib_fav_smr, R.id.ib_fav_calc, R.id.ib_fav_sc).forEach { main.tap(it) }
        // Built without a new signIn, so it keeps the sign-in made by main above.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Opens the wheel, taps its first slot and names the screen that slot starts.
        val slot1 = { again.tap(R.id.btn_wheel); again.tap(R.id.btn_tab_wheel_1); opened(again) }
        assertEquals(strings(R.string.bills, R.string.account_statement, R.string.self_meter_reading, R.string.submit_complaints), wheelTitles(again))
        assertEquals("BillsActivity", slot1())
        // Starring reports puts it ahead of the defaults, so the last default drops off and slot 1
        // now opens the charts screen.
        again.tap(R.id.ib_fav_reports)
        assertEquals(strings(R.string.reports, R.string.bills, R.string.account_statement, R.string.self_meter_reading), wheelTitles(again))
        assertEquals("ChartsActivity", slot1())
    }

    @Test
    fun wheelSlotsStartTheirServicesBehindTheSameGates() {
        var main = main()
        // Opening the wheel shows its wrapper; tapping a slot hides it before the slot's own
        // subscription check runs.
        main.tap(R.id.btn_wheel)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.wheel_wrapper).visibility)
        main.tap(R.id.btn_tab_wheel_1)
        assertEquals(View.GONE, main.findViewById<View>(R.id.wheel_wrapper).visibility)
        assertEquals(app.getString(R.string.no_subscription_added_add), dialog().text(R.id.tv_message))
        // With a file signed in each slot opens its service, the third through the same meter
        // dialog as the reading tile.
        main = main("962790000002", fileA)
        val open = { slot: Int -> main.tap(R.id.btn_wheel); main.tap(slot) }
        open(R.id.btn_tab_wheel_1)
        assertEquals("BillsActivity", opened(main))
        open(R.id.btn_tab_wheel_2)
        assertEquals("AccountStatementActivity", opened(main))
        open(R.id.btn_tab_wheel_3)
        pickMeterOpensReading(main)
        open(R.id.btn_tab_wheel_4)
        assertEquals("ComplaintsActivity", opened(main))
    }

    @Test
    fun dashboardShowsTheChosenSubscriptionsTotalsAndChartsFromItsBills() {
        // A server subscription for the same number with a file the sign-in below does not pass;
        // the spinner must still hold just the two signed-in files.
        server.state.subscriptions += SubRec(server.state.nextId(), mobile, "0120304050602", "2024-01-01T00:00:00", false)
        val main = main(mobile, fileA, fileNet)
        main.tap(R.id.t1)
        val spinner = main.findViewById<AppCompatSpinner>(R.id.sp_subs)
        assertEquals(2, spinner.adapter.count)
        val totals = main.findViewById<RecyclerView>(R.id.rv_totals)
        // Selecting position 1 first makes the later return to position 0 a real change that
        // triggers a new request.
        for ((position, file) in listOf(1 to fileNet, 0 to fileA)) {
            spinner.setSelection(position)
            // The totals arrive asynchronously and may still name the other file, so the wait
            // checks the file number.
            until { MainActivity.total?.takeIf { it.subscriptionFileNumber == file } }
            val bills = server.state.bills[file]!!
            val unpaid = bills.filter { !it.paid }
            val values = texts(totals, R.id.tv_value)
            // The first card begins with the unpaid sum as amount formats it, trailing zeros and
            // then a bare point dropped: 12.500 gives 12.5 and 12.000 gives 12.
            assertTrue(values[0].startsWith(amount(unpaid.sumOf { it.totalFils }).trimEnd('0').trimEnd('.')))
            // The other cards hold the unpaid bill count, the first bill's settled quantity with
            // the kilowatt unit and the next reading date.
            assertEquals(unpaid.size.toString(), values[1])
            assertEquals("${bills[0].settled} ${app.getString(R.string.kw)}", values[2])
            assertEquals(server.state.readings[file]!!.nextMeterReadingDate, values[3])
            // Choosing a file also marks it as the one current subscription of the stored user.
            assertEquals(file, Globals.getCurrentUser(app)!!.subscriptions!!.single { it.isCurrent == true }.fNumber)
            // The charts hold the three latest bills; a net-metering file has imported and exported bars.
            val bars = { chart: Int, set: Int -> main.findViewById<BarChart>(chart).data.dataSets[set].let { d -> (0..2).map { d.getEntryForIndex(it).y } } }
            // The amount chart's first set must match the first three server bills' amounts in
            // list order.
            assertEquals(bills.take(3).map { amount(it.totalFils).toFloat() }, bars(R.id.amount_chart, 0))
            // Only the net-metering file uses the second quantity chart, which carries exported
            // values at set index 1.
            val quantity = if (file == fileNet) R.id.quantity_chart2 else R.id.quantity_chart1
            assertEquals(View.VISIBLE, main.findViewById<View>(quantity).visibility)
            assertEquals(bills.take(3).map { it.imported.toFloat() }, bars(quantity, 0))
            if (file == fileNet) assertEquals(bills.take(3).map { it.exported.toFloat() }, bars(quantity, 1))
        }
        // The two chart buttons open the full amount and quantity chart screens.
        main.tap(R.id.btn_c_a)
        assertEquals("ConsumptionAmountBarChartActivity", opened(main))
        main.tap(R.id.btn_c_q)
        assertEquals("ConsumptionQuantityBarChartActivity", opened(main))
    }

    @Test
    fun totalsAnsweredAfterAnotherSubscriptionWasChosenAreNotTakenForIt() {
        val main = main(mobile, fileA, fileNet)
        main.tap(R.id.t1)
        // Waiting for fileA's totals ensures the first request is answered before the selection
        // changes.
        until { MainActivity.total?.takeIf { it.subscriptionFileNumber == fileA } }
        val spinner = main.findViewById<AppCompatSpinner>(R.id.sp_subs)
        // The listener is called directly, so the request for fileNet starts at once without a
        // layout pass.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 1, 1)
        // the net-metering file's totals have arrived, and the user goes back to the first file before they are shown
        val end = System.currentTimeMillis() + 5000
        // Polls for up to five seconds until the main looper has a task queued, leaving it unrun
        // so that answer is still pending when the selection returns to fileA.
        while (shadowOf(Looper.getMainLooper()).isIdle && System.currentTimeMillis() < end) Thread.sleep(10)
        // The pending fileNet answer is delivered only by the idle after this, when fileA is
        // already chosen; the assertions require that answer to be ignored.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 0, 0)
        idle()
        assertEquals(fileA, MainActivity.total!!.subscriptionFileNumber)
        // isNetMetering 0 shows the totals are fileA's; its single quantity chart stays shown with
        // the chart progress hidden.
        assertEquals(0, MainActivity.total!!.isNetMetering)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.quantity_chart1).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.pb_quantity_chart).visibility)
    }

    @Test
    fun refusedTotalsAreRetriedAndHideAllTheirProgress() {
        val main = main(mobile, fileA)
        // With a stale token saved, the totals can only arrive for fileA if the refused request is
        // made again.
        PrefsHelper.setPrefsStringValue(app, "auth_token", "stale")
        main.tap(R.id.t1)
        until { MainActivity.total?.takeIf { it.subscriptionFileNumber == fileA } }
        idle()
        // Both the totals and charts progress bars must be gone once the retried answer is shown.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.pb_totals, R.id.pb_charts).map { main.findViewById<View>(it).visibility })
        // the links pager's auto-scroll ends with the dashboard
        val home = main.content() as HomeFragment
        // HomeFragment's handler and runnable are private fields, so they are read by reflection.
        val field = { name: String -> HomeFragment::class.java.getDeclaredField(name).apply { isAccessible = true }.get(home) }
        val pager = field("pagerHandler") as android.os.Handler
        // The auto-scroll runnable is queued while the dashboard shows and must be removed once
        // tab t4 replaces it.
        assertTrue(pager.hasCallbacks(field("pagerRunnable") as Runnable))
        main.tap(R.id.t4)
        assertFalse(pager.hasCallbacks(field("pagerRunnable") as Runnable))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun totalsCardsTheChosenSubscriptionAndDialogsAreDrawnWideEnoughToRead() {
        val main = main(mobile, fileA)
        main.tap(R.id.ll_bills)
        // Launches the bills screen from the intent the tile started, then waits until its list
        // holds rows.
        val bills = launch<BillsActivity>(nextStarted(main))
        until { bills.findViewById<RecyclerView>(R.id.rv_bills).adapter?.takeIf { it.itemCount > 0 } }
        screenshot(bills.window.decorView, "bills")
        bills.tap(R.id.btn_force_refresh)
        val confirm = dialog(R.id.btn_yes).window!!.decorView
        // The dialog must span over 80% of the display width; on a 1080-pixel display that means
        // more than 864 pixels.
        assertTrue(confirm.width > 0.8 * app.resources.displayMetrics.widthPixels)
        screenshot(confirm, "confirmation-dialog")
        main.tap(R.id.t1)
        until { MainActivity.total?.takeIf { it.subscriptionFileNumber == fileA } }
        val totals = main.findViewById<RecyclerView>(R.id.rv_totals)
        // Waits frame by frame until the totals list has child cards, each of which must have a
        // laid-out width.
        val cards = frames { (0 until totals.childCount).map { totals.getChildAt(it) }.takeIf { it.isNotEmpty() } }
        assertTrue(cards.all { it.width > 0 })
        screenshot(main.window.decorView, "dashboard")
        // The fourth card is reached with the carousel's arrow, which hides once the last card is in full view.
        repeat(2) { main.tap(R.id.iv_arrow_left) }
        // The wait for the arrow to be gone confirms the last card is fully in view before the
        // screenshot.
        frames { main.findViewById<View>(R.id.iv_arrow_left).takeIf { it.visibility == View.GONE } }
        screenshot(main.window.decorView, "dashboard-last-totals")
    }

    @Test
    fun importantLinkCardsEachOpenTheirOwnPage() {
        val main = main(mobile, fileA)
        main.tap(R.id.t1)
        val pager = main.findViewById<ViewPager2>(R.id.pager)
        // ViewPager2 keeps its pages in an internal RecyclerView, its first child, so row can find
        // each page's card.
        val pages = pager.getChildAt(0) as RecyclerView
        // For each of the six cards, jumps without animation, clicks the card and pairs its title
        // with the URL of the ACTION_VIEW intent.
        val opened = (0 until 6).map { i ->
            pager.setCurrentItem(i, false)
            idle()
            val card = pages.row(i).also { it.performClick() }
            val intent = nextStarted(main).also { assertEquals(Intent.ACTION_VIEW, it.action) }
            card.findViewById<TextView>(R.id.tv_value).text.toString() to intent.dataString!!
        }
        // Six distinct URLs mean no two cards open the same page.
        assertEquals(6, opened.map { it.second }.distinct().size)
        // The site's news page and its FAQ page
        assertEquals(app.getString(R.string.news), opened[3].first)
        assertTrue(opened[3].second.endsWith("%d8%a3%d8%ae%d8%a8%d8%a7%d8%b1-%d8%a7%d9%84%d8%b4%d8%b1%d9%83%d8%a9"))
        assertEquals(app.getString(R.string.faq), opened[4].first)
        assertTrue(opened[4].second.endsWith("%d8%a7%d9%84%d8%a7%d8%b3%d8%a6%d9%84%d8%a9-%d8%a7%d9%84%d8%b4%d8%a7%d8%a6%d8%b9%d8%a9"))
    }

    @Test
    fun callUsDialsEachNumberMailsComplaintsAndOpensSocialPages() {
        val main = main(mobile, fileA)
        main.tap(R.id.t2)
        assertTrue(main.content() is CallUsFragment)
        // Each branch row must dial the number held in its string resource.
        val rows = mapOf(R.id.ll_call_us_amman to R.string.amman_number, R.id.ll_call_us_zarqa to R.string.zarqa_number,
            R.id.ll_call_us_madaba to R.string.madaba_number, R.id.ll_call_us_salt to R.string.salt_number,
            R.id.ll_call_others_institute to R.string.power_commission_number)
        for ((row, number) in rows) {
            main.tap(row)
            val dial = nextStarted(main).also { assertEquals(Intent.ACTION_DIAL, it.action) }
            // The dialled part is the resource text with parentheses removed, so a resource
            // written (ab)cd dials abcd.
            assertEquals(app.getString(number).replace("(", "").replace(")", ""), dial.data!!.schemeSpecificPart)
        }
        main.tap(R.id.ll_email_us_complaints)
        val mail = nextStarted(main)
        assertEquals(Intent.ACTION_SEND, mail.action)
        // The complaints mail carries exactly one recipient, the complaints address from
        // resources.
        assertEquals(listOf(app.getString(R.string.complaints_email)), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        val pages = listOf(R.id.btn_fb, R.id.btn_insta, R.id.btn_twitter, R.id.btn_yt).map {
            main.tap(it)
            nextStarted(main).also { i -> assertEquals(Intent.ACTION_VIEW, i.action) }.data!!.host
        }
        // Four distinct hosts mean each social button opens its own site.
        assertEquals(4, pages.distinct().size)
    }

    @Test
    fun notificationsTabListsOpensRefreshesAndDeletes() {
        // A server notification for the signed-in number, device and fileA with the given title;
        // all share one timestamp.
        val note = { title: String -> NotificationRec(server.state.nextId(), mobile, "device-1", fileA, title, "About $title", "", "1", "0", "2024-05-01T10:00:00") }
        server.state.notifications += listOf(note("Bill issued"), note("Payment received"))
        val main = main(mobile, fileA)
        main.tap(R.id.t3)
        val list = main.findViewById<RecyclerView>(R.id.rv_notifications)
        until { list.adapter?.itemCount?.takeIf { it == 2 } }
        // The list shows the notifications in the reverse of server order, the later-added first.
        assertEquals(listOf("Payment received", "Bill issued"), texts(list, R.id.tv_title))
        // Row 1 is therefore Bill issued, whose details dialog shows its title and message.
        list.row(1).performClick()
        val details = dialog(R.id.tv_msg)
        assertEquals("Bill issued", details.text(R.id.tv_title))
        assertEquals("About Bill issued", details.text(R.id.tv_msg))
        details.dismiss()
        server.state.notifications += note("Reading received")
        main.tap(R.id.btn_refresh)
        until { list.adapter?.itemCount?.takeIf { it == 3 } }
        assertEquals("Reading received", texts(list, R.id.tv_title)[0])
        // Removing the top row deletes Reading received on the server too, leaving the first two
        // in server order.
        list.row(0).findViewById<View>(R.id.btn_remove).performClick()
        dialog().tap(R.id.btn_yes)
        until { list.adapter?.itemCount?.takeIf { it == 2 } }
        assertEquals(listOf("Payment received", "Bill issued"), texts(list, R.id.tv_title))
        assertEquals(listOf("Bill issued", "Payment received"), server.state.notifications.map { it.msgTitle })
        // Delete all, once confirmed, empties both the server and the list, whose empty message
        // names notifications.
        main.tap(R.id.btn_delete_all)
        dialog().tap(R.id.btn_yes)
        val noData = main.findViewById<TextView>(R.id.tv_no_data)
        until { noData.takeIf { it.visibility == View.VISIBLE } }
        assertEquals(noData(R.string.notifications), noData.text.toString())
        assertTrue(server.state.notifications.isEmpty())
    }

    @Test
    fun aFailedFetchCanBeRetriedAndCachedNotificationsCanBeSwiped() {
        server.state.notifications += NotificationRec(server.state.nextId(), mobile, "device-1", fileA, "Bill issued", "About it", "", "1", "0", "2024-05-01T10:00:00")
        val main = main(mobile, fileA)
        // With the server stopped the first fetch fails, which must bring up the refresh button.
        server.stop()
        main.tap(R.id.t3)
        val refresh = main.findViewById<View>(R.id.btn_refresh)
        until { refresh.takeIf { it.visibility == View.VISIBLE } }
        // Once the server is back, refresh fetches the single notification.
        server.start()
        main.tap(R.id.btn_refresh)
        until { main.findViewById<RecyclerView>(R.id.rv_notifications).adapter?.itemCount?.takeIf { it == 1 } }
        // opened again, the tab shows the kept list, which can be swiped to delete
        main.tap(R.id.t1)
        main.tap(R.id.t3)
        val list = main.findViewById<RecyclerView>(R.id.rv_notifications)
        assertEquals(1, list.adapter!!.itemCount)
        // An ItemTouchHelper attaches itself as an item decoration, so finding one among the
        // decorations shows swiping is set up.
        assertTrue((0 until list.itemDecorationCount).any { list.getItemDecorationAt(it) is ItemTouchHelper })
    }

    @Test
    fun pushPostsANotificationOpeningTheSplashAndANewTokenIsRegistered() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // Before sign-in a new token is only saved in the preferences and no device is registered.
        service.onNewToken("token-0")
        assertEquals("token-0", PrefsHelper.getPrefsStringValue(app, "token", ""))
        assertTrue(server.state.devices.isEmpty())
        signIn(mobile, fileA)
        // After sign-in a new token registers the device with that token and the signed-in number.
        service.onNewToken("token-1")
        val device = until { server.state.devices["device-1"] }
        assertEquals("token-1", device.get("DeviceToken").asString)
        assertEquals(mobile, device.get("MobileNumber").asString)
        // A message with a title and a body must post exactly one notification, and tapping it
        // opens the splash.
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Bill issued", "body" to "Your bill is ready"), null))
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Bill issued", posted.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString())
        assertEquals("Your bill is ready", posted.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString())
        assertEquals("SplashActivity", shadowOf(posted.contentIntent).savedIntent.screen())
    }

    @Test
    fun backgroundUpdateRegistersTheDeviceAndMovesComplaintsOn() {
        // with no one signed in, the update service stops at once
        val service = Robolectric.buildService(UpdateInfoService::class.java, Intent()).create().startCommand(0, 1).get()
        assertTrue(shadowOf(service).isStoppedBySelf)
        // A complaint for the number with status 0; the update must raise it to 1 and add a type 2
        // notification for the number.
        server.state.complaints += ComplaintRec("CR1", mobile, "1", null, null, null, null, "84120031", "Amman", "No power", "2024-05-01T10:00:00", 0)
        signIn(mobile, fileA)
        PrefsHelper.setPrefsStringValue(app, "token", "token-1")
        // For a signed-in user the splash opens MainActivity.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals("MainActivity", opened(splash))
        // The splash has enqueued the update; it runs here as WorkManager runs it, with its parameters and factory.
        val wm = WorkManagerImpl.getInstance(app)
        // last takes the most recent request carrying the worker's tag.
        val work = wm.getWorkInfosByTag(UpdateInfoWorker.WORKER_TAG).get().last()
        // The parameters carry the request's id and tags, empty input, a run attempt count of
        // zero, and the configured executors, factory and updaters.
        val params = WorkerParameters(work.id, Data.EMPTY, work.tags, WorkerParameters.RuntimeExtras(), 0, 0, wm.configuration.executor,
            wm.workTaskExecutor, wm.configuration.workerFactory, WorkProgressUpdater(wm.workDatabase, wm.workTaskExecutor),
            WorkForegroundUpdater(wm.workDatabase, wm.processor, wm.workTaskExecutor))
        // createWorkerWithDefaultFallback builds through the configured factory and falls back to
        // reflection if the factory returns null.
        val worker = wm.configuration.workerFactory.createWorkerWithDefaultFallback(app, UpdateInfoWorker::class.java.name, params)
        // doWork runs directly on the test thread and must report success.
        assertEquals(ListenableWorker.Result.success(), (worker as UpdateInfoWorker).doWork())
        assertEquals("token-1", server.state.devices["device-1"]!!.get("DeviceToken").asString)
        assertEquals(1, server.state.complaints.single().status)
        assertTrue(server.state.notifications.any { it.mobileNumber == mobile && it.msgType == "2" })
    }

    @Test
    fun menuOpensRecordsSettingsAndLogsOut() {
        // One saved reading, so the saved-readings icon's badge must count 1.
        SMRReadingDoaImp().saveSMRR(SMRReading(null, "Home 1", fileA, mobile, "device-1", "84120031", "1", "2024-05-01",
            "2024-05-01 10:00:00", "12345", null, null, null, true, null, null))
        val main = main(mobile, fileA)
        main.tap(R.id.toolbar_btn_more)
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        val badge = (menu.findItem(R.id.saved_reads).icon as LayerDrawable).findDrawableByLayerId(R.id.ic_badge) as BadgeDrawable
        // The badge's count is private and read by reflection; it is compared as the string 1.
        assertEquals("1", BadgeDrawable::class.java.getDeclaredField("count").apply { isAccessible = true }.get(badge))
        // Hands a menu item to the activity's click handler as the popup would, then idles.
        val pick = { id: Int -> main.onMenuItemClick(menu.findItem(id)).also { idle() } }
        pick(R.id.p_record)
        // With no payments on the server, the payment record shows the empty message for payments
        // and opens no screen.
        assertEquals(noData(R.string.payments), dialog().text(R.id.tv_message))
        dialog().dismiss()
        // After one payment is added, the record opens with it passed as a parcelable list.
        server.state.payments += PaymentRec(mobile, fileA, "Home 1", "000000001001", "12.345", "2024-05-01T10:00:00", emptyList())
        pick(R.id.p_record)
        val record = nextStarted(main)
        assertEquals("PaymentsRecordActivity", record.screen())
        assertEquals(1, record.getParcelableArrayListExtra<android.os.Parcelable>("payments")!!.size)
        val screens = mapOf(R.id.subscription_management to "SubscriptionsManagementActivity", R.id.c_record to "ComplaintRecordsActivity",
            R.id.archive to "SMRRNArchiveActivity", R.id.saved_reads to "SMRSavedReadingsActivity", R.id.my_profile to "MyProfileActivity")
        for ((item, screen) in screens) {
            pick(item)
            assertEquals(screen, opened(main))
        }
        // The language switch stores en and updates BaseActivity's locale; reset sets Arabic again
        // before the next test.
        pick(R.id.change_language)
        assertEquals("en", PrefsHelper.getPrefsStringValue(app, "language", "ar"))
        assertEquals("en", BaseActivity.dLocale!!.language)
        // After confirming, logout clears the stored user, opens the phone number screen and
        // finishes the main screen.
        pick(R.id.logout)
        dialog().tap(R.id.btn_yes)
        assertEquals("PhoneNumberActivity", opened(main))
        assertNull(Globals.getCurrentUser(app))
        assertTrue(main.isFinishing)
    }

    @Test
    fun backClosesTheWheelThenReturnsToTheFirstTabThenAsksBeforeExiting() {
        val main = main(mobile, fileA)
        main.tap(R.id.btn_wheel)
        // The first back only closes the open wheel and leaves the activity running.
        main.onBackPressed()
        assertEquals(View.GONE, main.findViewById<View>(R.id.wheel_wrapper).visibility)
        assertFalse(main.isFinishing)
        main.tap(R.id.t2)
        // From another tab, back returns to AllServicesFragment, the first tab's content.
        main.onBackPressed()
        idle()
        assertTrue(main.content() is AllServicesFragment)
        // On the first tab, back asks to confirm leaving, with exit_app in the (v1) place of
        // are_u_sure; yes finishes the activity.
        main.onBackPressed()
        assertEquals(app.getString(R.string.are_u_sure).replace("(v1)", app.getString(R.string.exit_app)), dialog().text(R.id.tv_message))
        dialog().tap(R.id.btn_yes)
        assertTrue(main.isFinishing)
    }

    @Test
    fun failedTotalsKeepTheZeroPlaceholders() {
        // A file the server is not seeded with, so the totals request leaves total null.
        val main = main(mobile, "9999999999999")
        main.tap(R.id.t1)
        val totals = main.findViewById<RecyclerView>(R.id.rv_totals)
        val progress = main.findViewById<View>(R.id.pb_totals)
        // The choice is stored just before the request and the progress hidden once it is answered.
        frames { progress.takeIf { it.visibility == View.GONE && Globals.getCurrentUser(app)!!.subscriptions!![0].isCurrent == true } }
        assertNull(MainActivity.total)
        // The first card is left out; the rest keep placeholders: a zero count, zero with the
        // kilowatt unit, and an empty reading date.
        assertEquals(listOf("0", "0 ${app.getString(R.string.kw)}", ""), texts(totals, R.id.tv_value).drop(1))
        // Without totals the charts are hidden.
        assertEquals(View.GONE, main.findViewById<View>(R.id.charts_wrapper).visibility)
    }
}
