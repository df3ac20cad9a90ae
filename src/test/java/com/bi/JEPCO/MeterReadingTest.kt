/*
 * Drives the meter-reading flows end to end against the test server state: picking a reading
 * window, photographing the meter, checking and submitting or saving readings, and clearing saved
 * readings once they are old or expired. Each test signs in with some file numbers and then works
 * the real screens by clicks. The helpers fake the camera by writing a generated barcode image at
 * the capture intent's output URI and returning RESULT_OK. saveOnDevice writes readings straight
 * through doa and the database, so the saved-readings screen, validator worker, service and boot
 * receiver can be tested without the capture screen. clearDevice runs before each test so stored
 * readings, language and scheduled work do not carry over between tests.
 */
package com.bi.JEPCO

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.main.MainActivity
import com.bi.JEPCO.activities.smr.SMRActivity
import com.bi.JEPCO.activities.smr.SMRRNADetailsActivity
import com.bi.JEPCO.activities.smr.SMRRNArchiveActivity
import com.bi.JEPCO.activities.smr.SMRSavedReadingsActivity
import com.bi.JEPCO.customwidgets.BadgeDrawable
import com.bi.JEPCO.database.DatabaseHandler
import com.bi.JEPCO.database.doa.imp.SMRReadingDoaImp
import com.bi.JEPCO.helpers.InterfacesHelper
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.models.SMRRN
import com.bi.JEPCO.models.SMRReading
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.receivers.MyStartForegroundServiceReceiver
import com.bi.JEPCO.services.ReadingsService
import com.bi.JEPCO.services.WorkerHelper
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MeterReadingTest : AppTest() {
    private val mobile = "962790000001"
    private val file = "0110203040501" // meter 84120031, 6 digits
    private val netFile = "0230405060703" // meter 93110078, two registers
    private val otherFile = "0120304050602"
    private val thirdFile = "0340506070804"
    /**
     * WorkManager tag that the tests query to find the reading validator's scheduled work.
     */
    private val validator = "tag.reading.validator"
    private val doa = SMRReadingDoaImp()
    /**
     * Cast so that shadowOf resolves to the Application shadow, which grants permissions and
     * records started and stopped services.
     */
    private val application get() = app as Application

    @Before
    fun clearDevice() {
        // Saved readings persist across tests in the device database, so they are removed before
        // each test.
        doa.deleteAllSMRRs()
        // English makes getString and the literal strings in assertions, such as "Open for
        // reading", match what the screens show.
        PrefsHelper.setPrefsStringValue(app, "language", "en")
        // Blocks on both results so that validator work from an earlier test is cancelled and
        // pruned before getWorkInfosByTag is checked.
        WorkManager.getInstance(app).run { cancelAllWork().result.get(); pruneWork().result.get() }
        // The device id, the camera app and its permission, which a phone has.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        // Granted up front so the photo buttons can go straight to the capture intent.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        // Registers a handler for ACTION_IMAGE_CAPTURE so a lookup for a camera app finds one.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
    }

    /** The reading windows, fetched with the app's own call (as the picker gets them). */
    private fun windows(): List<SMRRN> {
        // Stays null until onSuccessArray runs; onFailed does nothing, so a failed call leaves it
        // null and until keeps waiting.
        var list: List<SMRRN>? = null
        // Each returned element is cast to SMRRN; a null array fails through the !!.
        APICalls.getAllSMRRNs(app, mobile, null, result(onArray = { list = it!!.map { w -> w as SMRRN } }))
        return until { list }
    }

    /**
     * Both lambdas default to no-ops, so callers pass only the callback they need.
     */
    private fun result(onArray: (ArrayList<Any>?) -> Unit = {}, onObj: (Any?) -> Unit = {}) =
        object : APICallbackInterface.APIResultInterface {
            override fun onSuccessArray(objects: ArrayList<Any>?) = onArray(objects)
            override fun onSuccessObj(obj: Any?) = onObj(obj)
            override fun onFailed() {}
        }

    /**
     * Passes the whole SMRRN as the "f_number" extra, the same extra the picker sets (checked in
     * the first test); first throws if the file number is not among the signed-in windows.
     */
    private fun openReading(fileNumber: String): SMRActivity =
        launch(Intent(app, SMRActivity::class.java).putExtra("f_number", windows().first { it.fileNumber == fileNumber }))

    /** A photo of a meter: the CODE_128 barcode of [code] on white. */
    private fun photo(code: String): Bitmap {
        // The 560×160 barcode is drawn in a 640×320 image at offset (40, 80), which centres it:
        // (640−560)/2 = 40 and (320−160)/2 = 80. This leaves a white margin around the bars.
        val matrix = MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 560, 160)
        val bitmap = Bitmap.createBitmap(640, 320, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        for (x in 0 until matrix.width) for (y in 0 until matrix.height)
            if (matrix[x, y]) bitmap.setPixel(x + 40, y + 80, Color.BLACK)
        return bitmap
    }

    /** Taps [button], then the camera writes a photo of [code] at EXTRA_OUTPUT and returns. */
    private fun takePhoto(activity: Activity, button: Int, code: String) {
        // The click must come first, because only then does the screen start the capture activity
        // whose request is read next.
        activity.findViewById<View>(button).performClick()
        val request = until { shadowOf(activity).nextStartedActivityForResult }.intent
        // The screen chooses the output URI; the test only reads it back from EXTRA_OUTPUT.
        val uri = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes the PNG into filesDir under the URI's last path segment, which is the file the
        // screen reads after the result.
        File(app.filesDir, uri.lastPathSegment!!).outputStream().use { photo(code).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The result carries no data Intent; the photo reaches the screen only through the written
        // file.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null)
    }

    /** Types the reading and ticks the assurance. */
    private fun type(activity: Activity, reading: String) {
        // Submit and save tests call this before each click, so every attempt is made with the
        // assurance box ticked.
        activity.findViewById<EditText>(R.id.et_m_reading).setText(reading)
        activity.findViewById<CheckBox>(R.id.cb_assure).isChecked = true
    }

    private fun dialog(text: Int) = dialog(app.getString(text))

    /**
     * Matches on contains, not equality, and skips dialogs that have no tv_message. The last
     * showing match is returned, so a newer dialog wins over an older one still open.
     */
    private fun dialog(text: String): Dialog = until {
        ShadowDialog.getShownDialogs().lastOrNull { d -> d.isShowing && d.findViewById<TextView>(R.id.tv_message)?.text?.contains(text) == true }
    }

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * The reading field stays disabled until a matching meter photo is taken (the mismatch case
     * asserts it is disabled), so this waits for it to become enabled.
     */
    private fun fieldsOpen(activity: Activity) = until { activity.findViewById<EditText>(R.id.et_m_reading).takeIf { it.isEnabled } }

    /** Stores a reading on the device as SMRActivity's save does, for the window of [fileNumber]. */
    private fun saveOnDevice(fileNumber: String, reading: String, hoursAgo: Int = 0, second: String? = null) {
        // The window supplies the alias, meter number, meter type and next reading date, so the
        // saved row looks like one the capture screen would store.
        val w = windows().first { it.fileNumber == fileNumber }
        // The image is a real file on disk because the saved-readings screen and the submit path
        // read it back.
        val image = File(app.filesDir, "JPEG_${w.meterNumber}_1_.jpg").apply { outputStream().use { photo(w.meterNumber).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // When a second reading is given, the same image file is reused as the second photo.
        doa.saveSMRR(SMRReading(null, w.aliasName, w.fileNumber, mobile, "device", w.meterNumber, w.meterType,
            w.nextMeterReadingDate, "2025-01-01 10:00", reading, second, image, second?.let { image }, null, null, null))
        // Backdates saved_date by hoursAgo hours; for example, 2 gives now − 7,200,000 ms. The
        // Long constant keeps the multiplication in Long.
        val saved = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(System.currentTimeMillis() - hoursAgo * 3_600_000L)
        // The update matches on file_number, so it rewrites every saved row of that file,
        // including earlier saves of the same file.
        DatabaseHandler.writableDatabase.execSQL("UPDATE ssmr_readings SET saved_date = ? WHERE file_number = ?", arrayOf(saved, fileNumber))
    }

    /** The row showing [text], scrolled to (the rows may not all fit). */
    private fun RecyclerView.rowWith(text: String): View = until {
        (0 until (adapter?.itemCount ?: 0)).firstNotNullOfOrNull { i ->
            scrollToPosition(i)
            shadowOf(Looper.getMainLooper()).idle()
            // until repeats the whole scan, so a list whose adapter is still empty or unbound is
            // retried rather than failing.
            findViewHolderForAdapterPosition(i)?.itemView?.takeIf { row -> texts(row).any { it.contains(text) } }
        }
    }

    /**
     * Collects the text of every TextView below the view, depth first; buttons count because they
     * are TextViews.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun pickerStartsReadingForOpenWindowsAndOffersSavedReadings() {
        // Four windows: one open, one to be marked as already read, one with a reading saved on
        // the device, and one not used.
        signIn(mobile, file, otherFile, netFile)
        // Status 2 is the value a window has after a reading is submitted (see the submit test),
        // so this row must not start a reading.
        server.state.readings[otherFile]!!.readStatus = 2
        saveOnDevice(netFile, "23400")
        val main = launch<MainActivity>(Intent(app, MainActivity::class.java))
        main.findViewById<View>(R.id.ll_smr).performClick()
        // The picker is recognised as the showing dialog that holds rv_subscriptions.
        val picker = until { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<RecyclerView>(R.id.rv_subscriptions) != null } }
        val list = picker.findViewById<RecyclerView>(R.id.rv_subscriptions)
        // Rows are found by the file number as the picker displays it.
        assertTrue(texts(list.rowWith("01/10203/040501")).contains("Open for reading"))
        assertTrue(texts(list.rowWith("02/30405/060703")).contains(app.getString(R.string.saved_readings_status)))
        list.rowWith("01/20304/050602").performClick()
        // Tapping the already-read window starts no activity.
        assertNull(shadowOf(main).nextStartedActivity)
        list.rowWith("02/30405/060703").performClick()
        // A window with a saved reading asks first, and Yes opens the saved-readings screen
        // instead of a new reading.
        dialog(R.string.saved_reading_msg).findViewById<View>(R.id.btn_yes).performClick()
        assertEquals(SMRSavedReadingsActivity::class.java.name, nextStarted(main).component!!.className)

        main.findViewById<View>(R.id.ll_smr).performClick()
        // Excludes the first picker object so that the newly shown dialog is the one used.
        val picker2 = until { ShadowDialog.getShownDialogs().lastOrNull { it !== picker && it.isShowing && it.findViewById<RecyclerView>(R.id.rv_subscriptions) != null } }
        picker2.findViewById<RecyclerView>(R.id.rv_subscriptions).rowWith("01/10203/040501").performClick()
        val started = nextStarted(main)
        assertEquals(SMRActivity::class.java.name, started.component!!.className)
        assertEquals(file, (started.getSerializableExtra("f_number") as SMRRN).fileNumber)
        // The picker closes once it has started the reading screen.
        assertFalse(picker2.isShowing)
    }

    @Test
    fun submitReadingAfterMatchingPhotoStoresItAndItsPhoto() {
        signIn(mobile, file)
        val smr = openReading(file)
        takePhoto(smr, R.id.btn_photo1, "55500011")
        // A barcode that differs from the window's meter number raises the not-matching dialog and
        // leaves the field closed.
        dialog(R.string.meter_n_not_matching)
        assertFalse(smr.findViewById<EditText>(R.id.et_m_reading).isEnabled)
        takePhoto(smr, R.id.btn_photo1, "84120031")
        val field = fieldsOpen(smr)
        // The length limit is filled in as 6, this meter's digit count.
        val tooLong = app.getString(R.string.err_length_not_more).replace("(v1)", "6")
        // An empty entry gives the required error; "0" and seven digits both give the length
        // error. Each is rejected before anything is sent.
        for ((typed, error) in listOf("" to app.getString(R.string.err_required), "0" to tooLong, "1234567" to tooLong)) {
            type(smr, typed)
            click(smr, R.id.btn_submit)
            assertEquals(error, field.error.toString())
        }
        assertTrue(server.state.archive.isEmpty())
        type(smr, "12500")
        click(smr, R.id.btn_submit)
        dialog(R.string.sr_succ)
        val rec = server.state.archive.single()
        // The server stores the reading as a number, so "12500" arrives as 12500L.
        assertEquals(listOf(file, "84120031", 12500L), listOf(rec.fileNumber, rec.meterNumber, rec.firstReadNumber))
        // The photo is stored under the record id with suffix _1; a width of 640 shows it arrived
        // at the size it was taken.
        val stored = server.state.images["${rec.id}_1.jpg"]!!
        assertEquals(640, BitmapFactory.decodeByteArray(stored, 0, stored.size).width)
        // Submitting marks the window as read (status 2).
        assertEquals(2, server.state.readings[file]!!.readStatus)
    }

    @Test
    fun netMeteringReadingTakesSecondPhotoAndReading() {
        signIn(mobile, netFile)
        val smr = openReading(netFile)
        takePhoto(smr, R.id.btn_photo1, "93110078")
        fieldsOpen(smr)
        type(smr, "23400")
        // The first reading is typed before the second photo; after that photo the same field
        // takes the second register's value.
        takePhoto(smr, R.id.btn_photo2, "93110078")
        // The second photo button turns disabled once its photo is accepted.
        until { smr.findViewById<View>(R.id.btn_photo2).takeIf { !it.isEnabled } }
        for ((typed, error) in listOf("" to R.string.err_required, "12345678" to R.string.err_length_not_more)) {
            type(smr, typed)
            click(smr, R.id.btn_submit)
            // The second register's limit is 7 digits, so eight digits give the length error.
            assertEquals(app.getString(error).replace("(v1)", "7"), smr.findViewById<EditText>(R.id.et_m_reading).error?.toString())
        }
        assertTrue(server.state.archive.isEmpty())
        type(smr, "5100")
        click(smr, R.id.btn_submit)
        dialog(R.string.sr_succ)
        val rec = server.state.archive.single()
        assertEquals(listOf(23400L, 5100L), listOf(rec.firstReadNumber, rec.secondReadNumber))
        // The second photo is stored under the _2 suffix of the same record.
        assertTrue(server.state.images.containsKey("${rec.id}_2.jpg"))
    }

    @Test
    fun savedReadingStaysOnDeviceSchedulesValidatorAndShowsOnMain() {
        signIn(mobile, file)
        val smr = openReading(file)
        takePhoto(smr, R.id.btn_photo1, "84120031")
        fieldsOpen(smr)
        type(smr, "12500")
        click(smr, R.id.btn_save)
        // Saving shows a dialog about reading times; the screen finishes only after OK.
        dialog(R.string.readings_time).findViewById<View>(R.id.btn_ok).performClick()
        until { smr.isFinishing.takeIf { it } }
        val saved = doa.allSMRRs.single()
        assertEquals(listOf(file, "12500"), listOf(saved.fileNumber, saved.firstReadNumber))
        assertTrue(saved.firstImageRead!!.exists())
        assertTrue(server.state.archive.isEmpty())
        // Saving schedules the validator worker, which is still pending here.
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag(validator).get().any { !it.state.isFinished })

        val main = launch<MainActivity>(Intent(app, MainActivity::class.java))
        val snack = BaseActivity.snackBar
        // Main shows its snackbar about saved readings right after launch.
        assertTrue(snack.context === main && snack.isShownOrQueued)
        assertEquals(app.getString(R.string.saved_smr_readings_msg),
            snack.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        val badge = (main.findViewById<View>(R.id.toolbar_btn_more).background as LayerDrawable).findDrawableByLayerId(R.id.ic_badge)
        // The badge's count is a private field, read by reflection; one saved reading gives "1".
        assertEquals("1", BadgeDrawable::class.java.getDeclaredField("count").apply { isAccessible = true }.get(badge))
    }

    @Test
    fun savedReadingsAreSentRemovedWhenExpiredOrDeleted() {
        signIn(mobile, file, otherFile, thirdFile)
        saveOnDevice(file, "12500")
        saveOnDevice(otherFile, "4900")
        saveOnDevice(thirdFile, "158000")
        // Moving this window's next reading date into the past makes its saved reading expired.
        server.state.readings[otherFile]!!.nextMeterReadingDate = "2020-01-01"
        val screen = launch<SMRSavedReadingsActivity>(Intent(app, SMRSavedReadingsActivity::class.java))
        val list = screen.findViewById<RecyclerView>(R.id.rv_readings)
        list.rowWith(file).findViewById<View>(R.id.btn_submit).performClick()
        val rec = until { server.state.archive.singleOrNull() }
        // A reading submitted from the saved list is flagged manualExport.
        assertEquals(listOf(file, 12500L, true), listOf(rec.fileNumber, rec.firstReadNumber, rec.manualExport))
        until { ShadowToast.getTextOfLatestToast()?.takeIf { it == app.getString(R.string.submitted_scc) } }

        list.rowWith(otherFile).findViewById<View>(R.id.btn_submit).performClick()
        // The expired reading is deleted with a toast instead of being sent, so the archive still
        // holds one record.
        until { ShadowToast.getTextOfLatestToast()?.takeIf { it == app.getString(R.string.delete_succ) } }
        assertEquals(listOf(thirdFile), doa.allSMRRs.map { it.fileNumber })
        assertEquals(1, server.state.archive.size)

        list.rowWith(thirdFile).findViewById<View>(R.id.btn_delete).performClick()
        // The remove message has its placeholder filled with the word for a reading, and Yes
        // deletes the row.
        dialog(app.getString(R.string.remove_msg).replace("(v1)", app.getString(R.string.reading))).findViewById<View>(R.id.btn_yes).performClick()
        assertEquals(0, doa.allSMRRsCount)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tv_no_data).visibility)
    }

    @Test
    fun savedNetMeteringRowLeavesNoSecondReadingOnTheRowsAfterIt() {
        signIn(mobile, file, netFile)
        // One two-register row followed by six single rows: seven rows, so scrolling makes the
        // list reuse view holders.
        saveOnDevice(netFile, "23400", second = "5100")
        for (i in 1..6) saveOnDevice(file, "1250$i")
        val list = launch<SMRSavedReadingsActivity>(Intent(app, SMRSavedReadingsActivity::class.java)).findViewById<RecyclerView>(R.id.rv_readings)
        for (i in 1..6) {
            val row = list.rowWith("1250$i")
            // Each single-register row must hide the export and second-image wrappers and use the
            // plain title, even when its view holder last showed the two-register row.
            assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.ll_export_wrapper, R.id.reading_img_2_wrapper).map { row.findViewById<View>(it).visibility })
            assertEquals(app.getString(R.string.meter_read), row.findViewById<TextView>(R.id.tv_first_reading_title).text.toString())
        }
    }

    @Test
    fun readingsTwoHoursOldAreRemovedByScreenWorkerServiceAndBootReceiver() {
        signIn(mobile, file)
        // Two hours old is already old enough to be removed when the saved-readings screen opens.
        saveOnDevice(file, "12500", hoursAgo = 2)
        val screen = launch<SMRSavedReadingsActivity>(Intent(app, SMRSavedReadingsActivity::class.java))
        assertEquals(0, doa.allSMRRsCount)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.tv_no_data).visibility)

        saveOnDevice(file, "12500", hoursAgo = 3)
        // Starts the worker directly; it removes the old reading and then cancels its own work.
        WorkerHelper.startReadingsValidatorWorker(app)
        // Once no reading is left the worker cancels its own schedule.
        until { WorkManager.getInstance(app).getWorkInfosByTag(validator).get().takeIf { it.isNotEmpty() && it.all { w -> w.state == WorkInfo.State.CANCELLED } } }
        assertEquals(0, doa.allSMRRsCount)

        saveOnDevice(file, "12500", hoursAgo = 3)
        val receiver = MyStartForegroundServiceReceiver()
        // The boot broadcast starts ReadingsService while an old reading is on the device.
        receiver.onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        val started = shadowOf(application).nextStartedService
        assertEquals(ReadingsService::class.java.name, started.component!!.className)
        // Started twice, as the splash also starts it.
        val service = Robolectric.buildService(ReadingsService::class.java, started).create().startCommand(0, 1).startCommand(0, 2)
        // The service stops itself once it has removed the old reading.
        until { shadowOf(service.get()).isStoppedBySelf.takeIf { it } }
        service.destroy()
        assertEquals(0, doa.allSMRRsCount)
        // With no readings left, the same broadcast stops the service instead of starting it.
        receiver.onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(ReadingsService::class.java.name, shadowOf(application).nextStoppedService.component!!.className)
    }

    @Test
    fun archiveListsSubmittedReadingsAndDetailsLoadPhotosFromServer() {
        signIn(mobile, netFile)
        // single also asserts that exactly one window is returned for the signed-in user.
        val w = windows().single()
        val images = (1..2).map { File(app.filesDir, "photo$it.jpg").apply { outputStream().use { o -> photo(w.meterNumber).compress(Bitmap.CompressFormat.PNG, 100, o) } } }
        var sent: Any? = null
        // Submits straight through APICalls with two photos, so the archive has a record with both
        // readings and both images.
        APICalls.submitSMR(app, SMRReading(null, w.aliasName, netFile, mobile, "device", w.meterNumber, w.meterType, w.nextMeterReadingDate,
            "2025-03-02 09:30", "23400", "5100", images[0], images[1], null, null, null), false, null,
            object : InterfacesHelper.ExpiredReadingInterface { override fun onExpired() {} }, result(onObj = { sent = it }))
        until { sent }

        val archive = launch<SMRRNArchiveActivity>(Intent(app, SMRRNArchiveActivity::class.java))
        // The archive row is found by meter number and shows the date part of the reading's date.
        val row = archive.findViewById<RecyclerView>(R.id.rv_archive).rowWith("93110078")
        assertTrue(texts(row).contains("2025-03-02"))
        row.performClick()
        val details = launch<SMRRNADetailsActivity>(nextStarted(archive))
        assertEquals("23400", details.findViewById<TextView>(R.id.tv_meter_read_1).text.toString())
        assertEquals("5100", details.findViewById<TextView>(R.id.tv_meter_read_2).text.toString())
        for (id in listOf(R.id.iv_img_1, R.id.iv_img_2)) {
            // The barcode photo: black bars on white, unlike the placeholder and error drawables.
            val bitmap = until { (details.findViewById<ImageView>(id).drawable as? BitmapDrawable)?.bitmap?.takeIf { b -> b.width > 100 } }
            // Reads the middle row of pixels, which crosses the bars: in the 320-high photo the
            // bars span rows 80 to 239 and the middle is row 160.
            val pixels = IntArray(bitmap.width).also { bitmap.getPixels(it, 0, bitmap.width, 0, bitmap.height / 2, bitmap.width, 1) }
            // A red channel below 40 means black and above 215 means white; both must be present.
            assertTrue(pixels.any { Color.red(it) < 40 } && pixels.any { Color.red(it) > 215 })
        }
    }
}
