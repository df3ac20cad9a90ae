package com.bi.JEPCO

import android.widget.Button
import com.bi.JEPCO.activities.main.MainActivity
import com.bi.JEPCO.activities.phonenumber.PhoneNumberActivity
import com.bi.JEPCO.activities.splash.SplashActivity
import com.bi.JEPCO.activities.welcome.WelcomeActivity
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.models.User
import com.bi.JEPCO.server.UserRec
import com.bi.JEPCO.services.SendCrashErrorService
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashTest : AppTest() {
    private fun launchSplash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun storeUser(mobile: String) = Globals.setCurrentUser(app, User(mNumber = mobile))

    @Test
    fun newInstallOpensWelcome() {
        val splash = launchSplash()
        assertEquals(WelcomeActivity::class.java.name, nextStarted(splash).component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun storedUserIsRefreshedAndOpensMainOrPhoneNumber() {
        server.state.users["962790000001"] = UserRec("962790000001").apply { firstName = "Sami" }
        storeUser("962790000001")
        assertEquals(MainActivity::class.java.name, nextStarted(launchSplash()).component!!.className)
        assertEquals("Sami", Globals.getCurrentUser(app)!!.fName)

        Globals.setCurrentUser(app, null)
        storeUser("962790000009")
        assertEquals(PhoneNumberActivity::class.java.name, nextStarted(launchSplash()).component!!.className)
    }

    @Test
    fun crashIsRecordedAndTheNextLaunchReportsIt() {
        signIn("962790000001")
        Thread { throw IllegalStateException("boom", ArithmeticException("zero")) }.apply { start(); join() }
        val splash = launchSplash()
        val started = shadowOf(splash).nextStartedService
        assertEquals(SendCrashErrorService::class.java.name, started.component!!.className)
        Robolectric.buildService(SendCrashErrorService::class.java, started).create()
        val report = until { server.state.errorLogs.singleOrNull() }
        assertEquals(listOf("962790000001", "java.lang.IllegalStateException", "boom", "java.lang.ArithmeticException: zero"),
            listOf("mobileNumber", "errorClass", "errorMessage", "errorInnerException").map { report.get(it).asString })
        assertTrue(report.get("errorStackTrace").asString.contains("SplashTest"))
        until { File(app.filesDir, "json_err_rep.json").takeIf { !it.exists() } }
    }

    @Test
    fun otherReleaseShowsUpdateDialogAndClosingItFinishes() {
        server.state.release.releaseNumber = "91"
        val splash = launchSplash()
        val dialog = until { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<Button>(R.id.btn_no) != null } }
        dialog.findViewById<Button>(R.id.btn_no).performClick()
        until { splash.isFinishing.takeIf { it } }
    }

    @Test
    fun unauthorizedCallLogsInStoresTokenAndRetries() {
        PrefsHelper.setPrefsStringValue(app, "auth_token", "stale")
        server.state.users["962790000002"] = UserRec("962790000002")
        val shown = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        assertEquals("962790000002", profile(shown, "962790000002").customerInfoResult!!.mNumber)
        assertTrue(PrefsHelper.getPrefsStringValue(app, "auth_token", "") in server.state.tokens)
        // the refused first try leaves no progress dialog behind
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }
}
