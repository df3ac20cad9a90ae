package com.bi.JEPCO

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.server.StubServer
import androidx.startup.InitializationProvider
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What the tests share: the app's providers started, a fresh backend stand-in on the app's
 * configured port for each test, no stored user, and waiting on the main looper, to which the app's network answers are posted.
 */
abstract class AppTest {
    lateinit var server: StubServer
    val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // Android creates the manifest's providers at process start; Robolectric leaves that to
        // the host. This one initialises WorkManager.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.bi.JEPCO.androidx-startup")
        server = StubServer.fromAppConfig().start()
        Globals.setCurrentUser(app, null)
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper until [value] gives non-null, for at most [timeoutMs]. */
    fun <T> until(timeoutMs: Long = 15_000, value: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }

    /** The next activity [from] starts, waited for. */
    fun nextStarted(from: Activity): Intent = until { shadowOf(from).nextStartedActivity }

    /** Launches the activity an intent names, as the system would. */
    fun <A : Activity> launch(intent: Intent): A {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<A>
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
