/*
 * Robolectric tests cover where the splash screen sends the user, how the networking layer handles
 * errors, and how a crash gets reported, all against the local HTTP server from AppTest's server.
 * Each test seeds server.state, starts an activity, then waits with until for a later effect such
 * as a started intent, a dialog or a toast. serve swaps that server for a one-off HttpServer on
 * the same port that records the request paths, and stopServed shuts it after each test. callFails
 * makes the relation degrees request and reports whether onFailed ran.
 */
package com.bi.JEPCO

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import android.widget.Button
import android.widget.TextView
import com.bi.JEPCO.activities.main.MainActivity
import com.bi.JEPCO.activities.phonenumber.PhoneNumberActivity
import com.bi.JEPCO.activities.splash.SplashActivity
import com.bi.JEPCO.activities.welcome.WelcomeActivity
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.models.User
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APIConstants
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.server.UserRec
import com.bi.JEPCO.services.SendCrashErrorService
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SplashTest : AppTest() {
    /**
     * setup() takes the activity through create, start and resume, so the splash's launch work has
     * already begun when this returns.
     */
    private fun launchSplash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun storeUser(mobile: String) = Globals.setCurrentUser(app, User(mNumber = mobile))

    /** In place of the stand-in, a server that gives [answer]'s status and JSON to each request; the paths it was asked for. */
    private fun serve(answer: (path: String) -> Pair<Int, String>): List<String> {
        // The base server is stopped first to free its port, because the replacement binds that
        // same loopback port and so receives the requests the app already sends there.
        server.stop()
        // Synchronized because HttpServer runs the handler on its own threads while the test reads
        // the list.
        val asked = java.util.Collections.synchronizedList(mutableListOf<String>())
        served = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), server.port), 0).apply {
            createContext("/") { ex ->
                val (status, body) = answer(ex.requestURI.path.removePrefix("/").also { asked += it })
                // Tells the client the connection closes after this response.
                ex.responseHeaders.add("Connection", "close")
                // The length is the UTF-8 byte count, not the character count, so a non-ASCII
                // message is sent whole.
                ex.sendResponseHeaders(status, body.toByteArray().size.toLong())
                ex.responseBody.use { it.write(body.toByteArray()) }
            }
            start()
        }
        return asked
    }
    /**
     * Kept so stopServed can shut the replacement; it stays null in tests that never call serve.
     */
    private var served: HttpServer? = null

    /**
     * stop(0) closes the server at once, without a grace period for open exchanges.
     */
    @After
    fun stopServed() { served?.stop(0) }

    /**
     * errors is spliced in as raw JSON, so callers pass either an array such as ["The number is
     * not valid"] or a quoted string such as "Unauthorized"; status is used both as the HTTP code
     * and in the body.
     */
    private fun error(status: Int, errors: String) = status to """{"errorType":"E","title":"E","status":$status,"traceId":"t","errors":$errors}"""

    /** The app's relation degrees call from [from]: true once it failed. */
    private fun callFails(from: Activity): Boolean {
        var failed = false
        APICalls.getRelationDegrees(from, null, object : APICallbackInterface.APIResultInterface {
            override fun onSuccessObj(obj: Any?) {}
            override fun onSuccessArray(obj: ArrayList<Any>?) {}
            override fun onFailed() { failed = true }
        })
        // takeIf turns false into null, so until returns only after onFailed has run; the success
        // callbacks leave the flag false.
        return until { failed.takeIf { it } }
    }

    @Test
    fun newInstallOpensWelcome() {
        val splash = launchSplash()
        // With no stored user the splash acts as on a fresh install.
        assertEquals(WelcomeActivity::class.java.name, nextStarted(splash).component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun storedUserIsRefreshedAndOpensMainOrPhoneNumber() {
        // The server holds a first name the stored user lacks, so reading "Sami" back shows the
        // splash refreshed the profile before routing.
        server.state.users["962790000001"] = UserRec("962790000001").apply { firstName = "Sami" }
        storeUser("962790000001")
        assertEquals(MainActivity::class.java.name, nextStarted(launchSplash()).component!!.className)
        assertEquals("Sami", Globals.getCurrentUser(app)!!.fName)

        // Cleared first so the second launch sees only the number stored next.
        Globals.setCurrentUser(app, null)
        // This number has no record in server.state.users, so the launch is expected to route to
        // phone number entry.
        storeUser("962790000009")
        assertEquals(PhoneNumberActivity::class.java.name, nextStarted(launchSplash()).component!!.className)
    }

    @Test
    fun profileOfAnotherNumberIsAFailedRefreshThatKeepsTheStoredUser() {
        // The record sits under the stored number but carries another mobile number. The splash
        // must still open MainActivity, keep the stored user and toast failed_refresh.
        server.state.users["962790000001"] = UserRec("962790000003")
        storeUser("962790000001")
        val splash = launchSplash()
        assertEquals(MainActivity::class.java.name, nextStarted(splash).component!!.className)
        assertEquals("962790000001", Globals.getCurrentUser(app)!!.mNumber)
        assertEquals(splash.getString(R.string.failed_refresh), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFailedConnectionCheckReportsAPoorConnection() {
        // The check's fixed outside address cannot be reached from here.
        val splash = launchSplash()
        // Walks the view tree level by level: each generated element is the children of the
        // previous level's ViewGroups, generation stops at an empty level, and flatten yields
        // every view so the TextView texts can be searched.
        val texts = { v: View -> generateSequence(listOf(v)) { it.flatMap { (it as? ViewGroup)?.children ?: emptySequence() }.ifEmpty { null } }.flatten().mapNotNull { (it as? TextView)?.text?.toString() } }
        // find gives non-null only on a match, so this returns once some TextView shows
        // poor_connection.
        until { texts(splash.window.decorView).find { it == splash.getString(R.string.poor_connection) } }
    }

    @Test
    fun errorsGivenAsAListShowTheServersMessage() {
        serve { error(400, """["The number is not valid"]""") }
        val shown = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        assertTrue(callFails(shown))
        // The error alert is taken to be the last showing dialog that has a tv_message view.
        val alert = until { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<TextView>(R.id.tv_message) != null } }
        assertEquals("The number is not valid", alert.findViewById<TextView>(R.id.tv_message).text.toString())
    }

    @Test
    fun aCallStillRefusedAfterLoggingInIsRetriedOnceAndFails() {
        // A var that the handler lambda reads on each request, so reassigning it below changes
        // what later login requests get.
        var login = 200 to """{"statusCode":"200","message":"","body":{"token":"t1"}}"""
        val asked = serve { if (it == APIConstants.GET_TOKEN_ENDPOINT) login else error(401, "\"Unauthorized\"") }
        val shown = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        assertTrue(callFails(shown))
        // The refused call triggers one login and one retry. When the retry is refused again the
        // call fails, without a second login.
        assertEquals(listOf(APIConstants.GET_RELATION_DEGREES_ENDPOINT, APIConstants.GET_TOKEN_ENDPOINT, APIConstants.GET_RELATION_DEGREES_ENDPOINT), asked.toList())
        // when logging in fails too, the caller is told and no progress is left showing
        login = error(400, "\"The login data is not valid\"")
        assertTrue(callFails(shown))
        // Dialogs without tv_message are counted as progress dialogs here.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<TextView>(R.id.tv_message) == null })
    }

    @Test
    fun crashIsRecordedAndTheNextLaunchReportsIt() {
        // The crash report is expected to carry this signed-in mobile number.
        signIn("962790000001")
        // The exception escapes an ordinary thread, so it reaches the process's default uncaught
        // exception handler; join makes that handler finish before the splash starts.
        Thread { throw IllegalStateException("boom", ArithmeticException("zero")) }.apply { start(); join() }
        val splash = launchSplash()
        val started = shadowOf(splash).nextStartedService
        assertEquals(SendCrashErrorService::class.java.name, started.component!!.className)
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and created here.
        Robolectric.buildService(SendCrashErrorService::class.java, started).create()
        // singleOrNull keeps waiting until exactly one report has reached the server.
        val report = until { server.state.errorLogs.singleOrNull() }
        // The inner exception is expected as its toString form, class name then ": zero".
        assertEquals(listOf("962790000001", "java.lang.IllegalStateException", "boom", "java.lang.ArithmeticException: zero"),
            listOf("mobileNumber", "errorClass", "errorMessage", "errorInnerException").map { report.get(it).asString })
        // The exception was created inside this test class, so its stack trace names SplashTest.
        assertTrue(report.get("errorStackTrace").asString.contains("SplashTest"))
        // Returns once the crash report file in filesDir has been removed.
        until { File(app.filesDir, "json_err_rep.json").takeIf { !it.exists() } }
    }

    @Test
    fun otherReleaseShowsUpdateDialogAndClosingItFinishes() {
        // A release number the app does not match makes the splash show the update dialog.
        server.state.release.releaseNumber = "91"
        val splash = launchSplash()
        val dialog = until { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<Button>(R.id.btn_no) != null } }
        // btn_no declines the update, after which the splash is expected to finish.
        dialog.findViewById<Button>(R.id.btn_no).performClick()
        until { splash.isFinishing.takeIf { it } }
    }

    @Test
    fun unauthorizedCallLogsInStoresTokenAndRetries() {
        // The stale token makes the first profile request unauthorized.
        PrefsHelper.setPrefsStringValue(app, "auth_token", "stale")
        server.state.users["962790000002"] = UserRec("962790000002")
        val shown = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        assertEquals("962790000002", profile(shown, "962790000002").customerInfoResult!!.mNumber)
        // The token now stored must be one the server issued, which shows the login answer was
        // saved before the retry.
        assertTrue(PrefsHelper.getPrefsStringValue(app, "auth_token", "") in server.state.tokens)
        // the refused first try leaves no progress dialog behind
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }
}
