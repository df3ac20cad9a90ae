/*
 * Drives the bills, account statement, payment, payments record and request status screens against
 * the StubServer that signIn seeds. Each screen's output is checked against the server state it
 * reads: state.bills, orders and payments. A test signs a user in with some files, launches a
 * screen, clicks its views and waits with until on the main looper, where network answers arrive.
 * List rows are read by laying each RecyclerView out at a large fixed size, and dialogs are found
 * among ShadowDialog's shown dialogs by a view they contain. Barcodes the app draws are decoded
 * with ZXing and compared with the file number joined to a period or an amount.
 */
package com.bi.JEPCO

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.view.View.MeasureSpec
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.bills.BillDetailsActivity
import com.bi.JEPCO.activities.bills.BillsActivity
import com.bi.JEPCO.activities.bills.accountstatement.AccountStatementActivity
import com.bi.JEPCO.activities.main.MainActivity
import com.bi.JEPCO.activities.payment.PaymentsRecordActivity
import com.bi.JEPCO.activities.requeststatus.RequestStatusActivity
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.server.BillRec
import com.bi.JEPCO.server.PaymentBillRec
import com.bi.JEPCO.server.PaymentRec
import com.bi.JEPCO.server.SubRec
import com.bi.JEPCO.server.amount
import com.bi.JEPCO.utils.Utils
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

// The device in Arabic, the app's default language, so that app.getString reads what the screens show.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "ar")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BillsTest : AppTest() {
    /**
     * The mobile number every test signs in with, which is also signIn's default.
     */
    private val mobile = "962790000001"
    private val f1 = "0110203040501" // 6 bills, the 2 newest unpaid
    private val f4 = "0340506070804" // 3 bills, the 2 newest unpaid

    private fun s(id: Int) = app.getString(id)
    /**
     * Amounts are formatted with the app's own Utils.getValueWithJD, so the assertions follow its
     * currency format rather than a hardcoded one.
     */
    private fun jd(v: String) = Utils.getValueWithJD(app, v)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The server keeps each file's bills newest first: tests take [0] as the newest and last() as
     * the oldest. The !! fails at once for a file the server has no bills for.
     */
    private fun unpaid(file: String) = server.state.bills[file]!!.filter { !it.paid }

    /** Lays the list out at full height and gives its row [i]. */
    private fun RecyclerView.row(i: Int): View {
        // An exact 20000-pixel height lets the RecyclerView create a holder for every row of these
        // short lists. Without it, findViewHolderForAdapterPosition returns null for rows that
        // were never laid out, and the !! throws.
        measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)
    /**
     * A list that is not VISIBLE counts as 0 rows, even if its adapter still holds items from an
     * earlier load.
     */
    private fun Activity.rows(id: Int) = list(id).let { rv -> if (rv.visibility == View.VISIBLE) rv.adapter!!.itemCount else 0 }
    /**
     * Takes the newest dialog that is still showing and contains the given view. This is how tests
     * tell apart the alert (btn_ok), the payment confirmation (btn_proceed), the barcode dialog
     * (btn_pay_all) and the help (wv_steps).
     */
    private fun shownDialog(id: Int): Dialog = until { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null } }
    /**
     * The message text of the alert dialog, waited for.
     */
    private fun alertText() = shownDialog(R.id.btn_ok).window!!.decorView.text(R.id.tv_message)

    private fun barcodeOf(bmp: Bitmap): String {
        // getPixels fills ARGB ints row by row with a stride of the width, which is the layout
        // RGBLuminanceSource expects. If no barcode is found, decode throws and the test fails.
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px)))).text
    }

    /**
     * Waits until at least one bill row is visible, which means the bills answer has arrived and
     * been bound.
     */
    private fun openBills(): BillsActivity = launch<BillsActivity>(Intent(app, BillsActivity::class.java)).also { a ->
        until<Any> { a.rows(R.id.rv_bills).takeIf { it > 0 } }
    }

    /**
     * With is_as set, the screen opens in account statement mode; without it, the same activity
     * serves payment. The wait ends once asFileNumber is non-null.
     */
    private fun openStatement(isAs: Boolean): AccountStatementActivity =
        launch<AccountStatementActivity>(Intent(app, AccountStatementActivity::class.java).apply { if (isAs) putExtra("is_as", true) }).also { a ->
            until<Any> { a.asFileNumber }
        }

    /** The main menu's payments record entry, as the user opens it. */
    private fun openPaymentsRecord(): PaymentsRecordActivity {
        // Each nextStartedActivity call takes one started intent. The search below skips any
        // intent whose class is not PaymentsRecordActivity until the one from the menu click
        // appears.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clearNextStartedActivities()
        main.onMenuItemClick(RoboMenuItem(R.id.p_record))
        return launch(until { shadowOf(main).nextStartedActivity?.takeIf { it.component!!.className == PaymentsRecordActivity::class.java.name } })
    }

    /**
     * Checks the paid and unpaid filters against f1's bills, then switches the subscription
     * spinner. A switch to a known file makes it current; a switch to a file the server cannot
     * find shows an alert and puts the earlier file back.
     */
    @Test
    fun billsListFiltersAndSwitchesSubscription() {
        // This subscription is added with its flag false. The spinner positions used below hold
        // only because it is not among the entries: f4 at 1 and the unknown file at 2.
        server.state.subscriptions.add(SubRec(server.state.nextId(), mobile, "0120304050602", "2024-01-01T00:00:00", false).apply { aliasName = "Old" })
        // The server has no bills for 0999999999999, so selecting it exercises the failure path.
        signIn(mobile, f1, f4, "0999999999999")
        val a = openBills()
        assertEquals(f1, a.window.decorView.text(R.id.tv_f_number))
        // This name is not the profile name signIn stores, so the header comes from the file's
        // data on the server.
        assertEquals("Ahmad Khalil", a.window.decorView.text(R.id.tv_customer_name))
        // The due amount is the sum of the unpaid bills, in fils, turned into decimal text by
        // amount. tv_balance shows it through jd, and tv_rec shows the bare value.
        val due = amount(unpaid(f1).sumOf { it.totalFils })
        assertEquals(jd(due), a.window.decorView.text(R.id.tv_balance))
        assertEquals(due, a.window.decorView.text(R.id.tv_rec))
        assertEquals(View.GONE, a.findViewById<View>(R.id.ap_wrapper).visibility)
        // All 6 bills show; the paid filter shows 4 and the unpaid filter 2, which matches f1's
        // seed.
        assertEquals(6, a.rows(R.id.rv_bills))
        a.findViewById<View>(R.id.rb_paid).performClick()
        assertEquals(4, a.rows(R.id.rv_bills))
        assertEquals(s(R.string.paid), a.list(R.id.rv_bills).row(0).text(R.id.tv_status))
        a.findViewById<View>(R.id.rb_unpaid).performClick()
        assertEquals(2, a.rows(R.id.rv_bills))
        // The first unpaid row is the newest unpaid bill, unpaid(f1)[0].
        assertEquals(jd(amount(unpaid(f1)[0].totalFils)), a.list(R.id.rv_bills).row(0).text(R.id.tv_t_value))

        // Switching loads the other file and makes it the current subscription.
        val spinner = a.findViewById<Spinner>(R.id.sp_subs)
        // Position 1 is f4, the second file given to signIn. The switch arrives asynchronously,
        // hence the wait on the header.
        spinner.setSelection(1)
        until { a.window.decorView.text(R.id.tv_f_number).takeIf { it == f4 } }
        // single() also checks that exactly one subscription is marked current after the switch.
        assertEquals(f4, Globals.getCurrentUser(app)!!.subscriptions!!.single { it.isCurrent == true }.fNumber)
        a.findViewById<View>(R.id.btn_pay).performClick()
        // Pay opens the statement for the file switched to, not for f1.
        assertEquals(f4, openStatement(false).window.decorView.text(R.id.tv_file_no))

        // A file the server does not know: its message shows and the spinner goes back.
        spinner.setSelection(2)
        assertEquals("لا توجد بيانات لرقم الملف هذا", alertText())
        // The spinner goes back to f4 asynchronously, after the alert.
        until { spinner.selectedItemPosition.takeIf { it == 1 } }
        assertEquals(f4, a.window.decorView.text(R.id.tv_f_number))
        until { Globals.getCurrentUser(app)!!.subscriptions!!.single { it.isCurrent == true }.fNumber.takeIf { it == f4 } }
        // After the failed switch, filtering must keep showing f4's data and must not show the
        // unknown file's.
        a.findViewById<View>(R.id.rb_paid).performClick()
        assertEquals(f4, a.window.decorView.text(R.id.tv_f_number))
    }

    @Test
    fun forceRefreshAfterConfirming() {
        signIn(mobile, f1)
        val a = openBills()
        // Clearing the newest bill on the server changes nothing on screen until a refresh is
        // forced. After it, the unpaid filter shows 1 row instead of 2.
        server.state.bills[f1]!![0].clearingDate = "2025-01-01"
        a.findViewById<View>(R.id.btn_force_refresh).performClick()
        // The confirmation dialog is reached through BaseActivity's static confirmDialog, not
        // through ShadowDialog.
        val dialog = BaseActivity.confirmDialog
        assertEquals(s(R.string.bills_delay_msg), dialog.window!!.decorView.text(R.id.tv_message))
        dialog.findViewById<View>(R.id.btn_yes).performClick()
        val due = jd(amount(unpaid(f1).sumOf { it.totalFils }))
        until { a.window.decorView.text(R.id.tv_balance).takeIf { it == due } }
        assertFalse(dialog.isShowing)
        a.findViewById<View>(R.id.rb_unpaid).performClick()
        assertEquals(1, a.rows(R.id.rv_bills))
    }

    @Test
    fun billDetailsShowReadingsAmountsAndPayment() {
        signIn(mobile, f1)
        val a = openBills()
        // Under the default all-bills filter, row 0 is the newest bill, which is unpaid.
        a.list(R.id.rv_bills).row(0).performClick()
        val unpaidBill = launch<Activity>(nextStarted(a)).window.decorView
        val newest = server.state.bills[f1]!![0]
        // The readings are fixed values from the server's seed for f1's newest bill. tv_c_quantity
        // shows its settled quantity.
        assertEquals("11870", unpaidBill.text(R.id.tv_p_reading))
        assertEquals("12290", unpaidBill.text(R.id.tv_c_reading))
        assertEquals(newest.end, unpaidBill.text(R.id.tv_reading_date))
        assertEquals(newest.settled.toString(), unpaidBill.text(R.id.tv_c_quantity))
        assertEquals(jd(amount(newest.totalFils)), unpaidBill.text(R.id.tv_b_value))
        // For an unpaid bill, the payment-date field shows the unpaid label. Row 2 is paid, so
        // there it shows the bill's clearingDate.
        assertEquals(s(R.string.unpaid), unpaidBill.text(R.id.tv_pay_date))
        a.list(R.id.rv_bills).row(2).performClick()
        assertEquals(server.state.bills[f1]!![2].clearingDate, launch<Activity>(nextStarted(a)).window.decorView.text(R.id.tv_pay_date))
    }

    @Test
    fun billDetailsWithoutABillClose() {
        assertTrue(launch<Activity>(Intent(app, BillDetailsActivity::class.java)).isFinishing)
    }

    @Test
    fun billDocumentShowsBarcodeAndIsSharedAndSaved() {
        signIn(mobile, f1)
        val bills = openBills()
        bills.list(R.id.rv_bills).row(0).performClick()
        val details = launch<Activity>(nextStarted(bills))
        details.findViewById<View>(R.id.btn_b_presentment).performClick()
        val doc = launch<Activity>(nextStarted(details))
        val period = server.state.bills[f1]!![0].period
        val html = shadowOf(doc.findViewById<WebView>(R.id.wv_bill)).lastLoadDataWithBaseURL.data
        // Captures the base64 payload of the inline image in the bill HTML.
        val png = Regex("base64,([^\"]+)\"").find(html)!!.groupValues[1]
        // The image payload is removed first so that its arbitrary base64 text cannot match the
        // pattern by chance.
        assertFalse(Regex("x\\d\\dt").containsMatchIn(html.replace(png, "")))
        assertTrue(html.contains("Ahmad Khalil") && html.contains("84120031"))
        val bytes = Base64.decode(png, Base64.DEFAULT)
        // The barcode is the file number followed by the period without dashes. For example, a
        // period "2020-01" on f1 gives "0110203040501202001".
        assertEquals(f1 + period.replace("-", ""), barcodeOf(BitmapFactory.decodeByteArray(bytes, 0, bytes.size)))

        // On a device the WebView's engine takes the frame its parent gives; Robolectric has none.
        doc.findViewById<WebView>(R.id.wv_bill_share).let { ReflectionHelpers.setField(it, "mRight", 1080); ReflectionHelpers.setField(it, "mBottom", 1600) }
        // Sharing writes a JPEG named after the dashless period under externalCacheDir/my_images
        // and sends it through the FileProvider authority inside a chooser.
        doc.findViewById<View>(R.id.btn_share).performClick()
        val chooser = nextStarted(doc)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real send intent in EXTRA_INTENT, and the stream URI is on that
        // inner intent.
        @Suppress("DEPRECATION") val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.bi.JEPCO.fileprovider", uri.authority)
        assertTrue(File(app.externalCacheDir, "my_images/${period.replace("-", "")}.jpg").length() > 0)

        val gallery = ByteArrayOutputStream()
        // Maps the first image URI the resolver will return on insert (…/1) to this stream, so the
        // bytes the app saves land in gallery.
        shadowOf(app.contentResolver).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/1"), gallery)
        doc.findViewById<View>(R.id.btn_save).performClick()
        // single() requires that saving inserted exactly one MediaStore row.
        val values = shadowOf(app.contentResolver).insertStatements.single().contentValues
        assertEquals("DCIM/JEPCO", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals(0xD8, gallery.toByteArray()[1].toInt() and 0xFF) // a JPEG
        assertEquals(s(R.string.saved_to_g_s), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun accountStatementWithBarcodes() {
        signIn(mobile, f1)
        val a = openStatement(true)
        val v = a.window.decorView
        val total = amount(unpaid(f1).sumOf { it.totalFils })
        assertEquals(s(R.string.account_statement), v.text(R.id.tv_screen_name))
        assertEquals("Ahmad Khalil", v.text(R.id.tv_c_name))
        assertEquals(jd(total), v.text(R.id.tv_total_rec))
        // The statement lists only unpaid bills, oldest first, and numbers each one as its period
        // followed by "/1".
        assertEquals(2, a.rows(R.id.rv_bills))
        val oldest = unpaid(f1).last()
        assertEquals(oldest.period + "/1", a.list(R.id.rv_bills).row(0).text(R.id.tv_bill_no))

        a.findViewById<View>(R.id.btn_barcode).performClick()
        val statement = shownDialog(R.id.btn_pay_all)
        assertEquals(s(R.string.prev_balance), statement.window!!.decorView.text(R.id.tv_b_no_title))
        assertEquals(jd(total), statement.window!!.decorView.text(R.id.tv_b_value))
        // The statement barcode is the file number followed by the total without its decimal
        // point. For example, a total of "12.345" gives f1 + "12345".
        assertEquals(f1 + total.replace(".", ""), barcodeOf((statement.findViewById<ImageView>(R.id.iv).drawable as BitmapDrawable).bitmap))
        // Dismissed so that the next shownDialog finds the bill's own dialog, not this one.
        statement.dismiss()

        a.list(R.id.rv_bills).row(0).performClick()
        val bill = shownDialog(R.id.btn_pay_all)
        assertEquals(s(R.string.bill_no), bill.window!!.decorView.text(R.id.tv_b_no_title))
        assertEquals(oldest.period + "/1", bill.window!!.decorView.text(R.id.tv_b_no))
        // A single bill's barcode uses file number plus dashless period, the same as on the bill
        // document.
        assertEquals(f1 + oldest.period.replace("-", ""), barcodeOf((bill.findViewById<ImageView>(R.id.iv).drawable as BitmapDrawable).bitmap))
    }

    @Test
    fun paySelectedBillsOnline() {
        signIn(mobile, f1)
        // Clearing the third bill's date turns it unpaid on the server before the statement loads.
        server.state.bills[f1]!![2].clearingDate = null // three unpaid bills
        val a = openStatement(false)
        assertEquals(3, a.rows(R.id.rv_bills))
        // Reversing puts the unpaid bills oldest first, matching the rows, so the two taken are
        // rows 0 and 1.
        val chosen = unpaid(f1).reversed().take(2)
        a.list(R.id.rv_bills).row(0).findViewById<View>(R.id.cb_select).performClick()
        a.list(R.id.rv_bills).row(1).findViewById<View>(R.id.cb_select).performClick()
        val sum = amount(chosen.sumOf { it.totalFils })
        // The info line reads as the count, the bills label, then the sum of the ticked bills in
        // parentheses.
        assertEquals("2 ${s(R.string.bills)} (${jd(sum)})", a.window.decorView.text(R.id.tv_info))
        a.findViewById<View>(R.id.btn_pay).performClick()

        val confirm = shownDialog(R.id.btn_proceed)
        // Pressing pay has already created exactly one order on the server. Its bills must equal
        // the ticked ones, in row order.
        val order = server.state.orders.values.single()
        assertEquals(chosen, order.bills)
        assertEquals(jd(amount(order.totalFils)), confirm.window!!.decorView.text(R.id.tv_total_amount))
        assertEquals("2", confirm.window!!.decorView.text(R.id.tv_bills_quantity))
        assertEquals(f1, confirm.window!!.decorView.text(R.id.tv_file_no))
        confirm.findViewById<View>(R.id.fb_help).performClick()
        val help = shownDialog(R.id.wv_steps)
        // The help page is the Arabic asset. The next line checks that the asset exists and is not
        // empty.
        assertEquals("file:///android_asset/files/html/efawaterkoomStepsAR.html", shadowOf(help.findViewById<WebView>(R.id.wv_steps)).lastLoadedUrl)
        assertTrue(app.assets.open("files/html/efawaterkoomStepsAR.html").readBytes().isNotEmpty())
        help.dismiss()
        confirm.findViewById<View>(R.id.btn_proceed).performClick()
        val toPage = nextStarted(a)
        // The order's transaction number is passed to the payment page as t_number.
        assertEquals(order.transactionNumber, toPage.getStringExtra("t_number"))

        // The payment page of the stand-in, confirmed as the user's browser would.
        val page = launch<Activity>(toPage)
        val wv = page.findViewById<WebView>(R.id.wv_payment)
        val url = shadowOf(wv).lastLoadedUrl
        // Redirects are off so that the confirm link's Location header can be read instead of
        // followed.
        val http = OkHttpClient.Builder().followRedirects(false).build()
        val html = http.newCall(Request.Builder().url(url).build()).execute().body!!.string()
        val confirmUrl = Regex("href=\"([^\"]+)\"").find(html)!!.groupValues[1]
        val closeUrl = http.newCall(Request.Builder().url(confirmUrl).build()).execute().header("Location")!!
        assertTrue(closeUrl.contains("DirectPay/ResponseClose"))
        // The page's WebViewClient must claim the close URL (returning true), and claiming it
        // finishes the page with RESULT_OK.
        assertTrue(shadowOf(wv).webViewClient.shouldOverrideUrlLoading(wv, closeUrl))
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)

        // Hitting the confirm URL is what marks the chosen bills paid on the server.
        assertTrue(chosen.all { it.paid })
        // Delivers the payment result to the statement, which shows tv_refresh. idleFor runs
        // delayed main-looper tasks for 5 seconds, and the reload then hides the indicator.
        shadowOf(a).receiveResult(toPage, Activity.RESULT_OK, null)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_refresh).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        until { a.findViewById<View>(R.id.tv_refresh).visibility.takeIf { it == View.GONE } }
        // Of the three unpaid bills, one remains after paying two.
        assertEquals(1, a.rows(R.id.rv_bills))
        assertEquals(unpaid(f1).single().period + "/1", a.list(R.id.rv_bills).row(0).text(R.id.tv_bill_no))

        val record = openPaymentsRecord()
        // Row 0 of the record is a month header, and row 1 is the newest payment, which is this
        // order.
        assertEquals(order.transactionNumber, record.list(R.id.rv_pr).row(1).text(R.id.tv_tn))
    }

    @Test
    fun paymentsRecordByMonthAndDetails() {
        signIn(mobile, f1)
        // Each payment is recorded for 10.000 and each of its bills for 5.000, all on the
        // payment's date.
        fun pay(tn: String, date: String, vararg bills: String) = server.state.payments.add(PaymentRec(mobile, f1, "Home 1", tn, "10.000", date,
            bills.map { PaymentBillRec(tn, it, "5.000", date, "ar") }))
        pay("000000000001", "2025-01-05T10:00:00", "2024-12")
        pay("000000000002", "2025-01-20T11:30:00", "2025-01")
        pay("000000000003", "2025-02-03T09:15:45", "2025-02", "2024-11")
        val a = openPaymentsRecord()
        val rv = a.list(R.id.rv_pr)
        // Three payments in two months give 5 rows: a month header followed by that month's
        // payments, newest first. The rows run 2025-02, 000000000003, 2025-01, 000000000002,
        // 000000000001.
        assertEquals(5, rv.adapter!!.itemCount)
        assertEquals("2025-02", rv.row(0).text(R.id.tv_title))
        assertEquals("000000000003", rv.row(1).text(R.id.tv_tn))
        assertEquals("2025-01", rv.row(2).text(R.id.tv_title))
        assertEquals("000000000002", rv.row(3).text(R.id.tv_tn))
        rv.row(1).performClick()
        val details = launch<Activity>(nextStarted(a))
        assertEquals("000000000003", details.window.decorView.text(R.id.tv_tn))
        // The date is shown without seconds, so "2025-02-03T09:15:45" becomes "2025-02-03 09:15".
        assertEquals("2025-02-03 09:15", details.window.decorView.text(R.id.tv_date))
        assertEquals(2, details.rows(R.id.rv_bills))
        // A payment's bills are listed in the order given, so row 1 is the second, "2024-11".
        assertEquals("2024-11", details.list(R.id.rv_bills).row(1).text(R.id.tv_date))
    }

    @Test
    fun requestStatusListsOrdersAndShowsStep() {
        signIn(mobile)
        val a = launch<RequestStatusActivity>(Intent(app, RequestStatusActivity::class.java))
        // The server answers "123456" with two orders, and "999" with none (see
        // requestStatusErrorsAndClear).
        a.findViewById<EditText>(R.id.et_req_no).setText("123456")
        a.findViewById<View>(R.id.btn_submit).performClick()
        val spinner = a.findViewById<Spinner>(R.id.sp_requests)
        until { spinner.adapter?.takeIf { it.count == 2 } }
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_result).visibility)
        spinner.setSelection(1)
        shadowOf(Looper.getMainLooper()).idle()
        // The step image follows the selected order. The expected drawable belongs to the second
        // order the server returns for this number.
        assertEquals(R.drawable.request_status_5, shadowOf(a.findViewById<ImageView>(R.id.iv_steps).drawable).createdFromResId)
    }

    @Test
    fun paymentSelectionRules() {
        signIn(mobile, f1)
        val rate = server.state.rate("RES")
        // Adds an extra unpaid bill, older than the rest, that the assertions below treat as 0.400
        // JD. It becomes row 0, so the statement shows three rows.
        server.state.bills[f1]!!.add(BillRec(f1, rate, "2020-01", "2020-01-01", "2020-01-31", 0, 1, null, null, 0, 0, 1, 400, 0, 0, 0, 0))
        val a = openStatement(false)
        assertEquals(3, a.rows(R.id.rv_bills))
        val pay = a.findViewById<View>(R.id.btn_pay)
        val rows = a.list(R.id.rv_bills)
        fun tick(i: Int) = rows.row(i).findViewById<View>(R.id.cb_select).performClick()
        fun message(): String = alertText().also { ShadowDialog.getLatestDialog().dismiss() }

        pay.performClick()
        // With nothing ticked, pay shows the minimum message with (v1) replaced by 1 JD, and no
        // order is made.
        assertEquals(s(R.string.efawaterkoom_minimum_msg).replace("(v1)", jd("1")), message())
        tick(0) // the 0.400 JD bill alone is under the minimum
        pay.performClick()
        assertEquals(s(R.string.efawaterkoom_minimum_msg).replace("(v1)", jd("1")), message())
        // Ticking rows 0 and 2 skips row 1, so the selection is not consecutive, and pay asks for
        // sequential bills instead.
        tick(2)
        pay.performClick()
        assertEquals(s(R.string.select_sequential_bills), message())
        assertTrue(server.state.orders.isEmpty())
        // Select all ticks every row, and the info line becomes "pay all" with the full unpaid
        // total.
        a.findViewById<View>(R.id.cb_select_all).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Laying the list out again binds the rows with their checked state.
        rows.row(0) // the rows are bound again, checked
        assertEquals("${s(R.string.pay)} ${s(R.string.all)} (${jd(amount(unpaid(f1).sumOf { it.totalFils }))})", a.window.decorView.text(R.id.tv_info))
        pay.performClick()
        assertEquals("3", shownDialog(R.id.btn_proceed).window!!.decorView.text(R.id.tv_bills_quantity))
    }

    @Test
    fun failedStatementSwitchPaysTheFileShown() {
        signIn(mobile, f1, "0999999999999")
        val a = openStatement(false)
        // Switching to the unknown file fails and f1 becomes current again. The order made
        // afterwards must be for f1, the file shown, not the file picked in the spinner.
        a.findViewById<Spinner>(R.id.sp_subs).setSelection(1)
        assertEquals("لا توجد بيانات لرقم الملف هذا", alertText())
        until { Globals.getCurrentUser(app)!!.subscriptions!!.single { it.isCurrent == true }.fNumber.takeIf { it == f1 } }
        a.findViewById<View>(R.id.cb_select_all).performClick()
        a.findViewById<View>(R.id.btn_pay).performClick()
        shownDialog(R.id.btn_proceed)
        assertEquals(f1, server.state.orders.values.single().fileNumber)
    }

    @Test
    fun requestStatusErrorsAndClear() {
        signIn(mobile)
        val a = launch<RequestStatusActivity>(Intent(app, RequestStatusActivity::class.java))
        val field = a.findViewById<EditText>(R.id.et_req_no)
        a.findViewById<View>(R.id.btn_submit).performClick()
        // An empty number is rejected on the field itself with err_required.
        assertEquals(s(R.string.err_required), field.error.toString())
        field.setText("999")
        a.findViewById<View>(R.id.btn_submit).performClick()
        // The latest dialog here is the progress dialog, and its closing means the answer has
        // arrived.
        val progress = ShadowDialog.getLatestDialog()
        until { progress.takeIf { !it.isShowing } }
        val noData = a.findViewById<TextView>(R.id.tv_no_data)
        assertEquals(View.VISIBLE, noData.visibility)
        // The no-data text is no_data with (v1) replaced by the requests label.
        assertEquals(s(R.string.no_data).replace("(v1)", s(R.string.requests)), noData.text.toString())
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_result).visibility)
        field.setText("123456")
        a.findViewById<View>(R.id.btn_submit).performClick()
        until { a.findViewById<View>(R.id.ll_result).takeIf { it.visibility == View.VISIBLE } }
        // Clear empties the field and hides the result block.
        a.findViewById<View>(R.id.btn_clear).performClick()
        assertEquals("", field.text.toString())
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_result).visibility)
    }
}
