package com.bi.JEPCO

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.bi.JEPCO.activities.splash.SplashActivity
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.models.User
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.network.resources.profile.get.GetProfileResponseResource
import com.bi.JEPCO.server.SubRec
import com.bi.JEPCO.server.UserRec
import com.bi.JEPCO.server.StubServer
import androidx.core.content.FileProvider
import androidx.startup.InitializationProvider
import java.io.File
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
        // FileProvider keeps each authority's roots (under the first test's data folder) in a static cache.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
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

    /**
     * Signs [mobile] in as the splash does for a stored user: the user (with subscriptions to
     * [files]) is put on the server, then fetched with the app's own profile call and stored.
     */
    fun signIn(mobile: String = "962790000001", vararg files: String): User {
        server.state.users[mobile] = UserRec(mobile).apply { firstName = "Sami"; secondName = "Omar"; thridName = "Ali"; lastName = "Haddad"; nationalId = "9871234567"; email = "sami@example.com"; dateOfBirth = "1990-01-01"; gender = "Male" }
        files.forEachIndexed { i, file ->
            server.state.subscriptions.add(SubRec(server.state.nextId(), mobile, file, "2024-01-01T00:00:00", true).apply { aliasName = "Home ${i + 1}" })
        }
        val user = profile(Robolectric.buildActivity(SplashActivity::class.java).get(), mobile).customerInfoResult!!
        Globals.setCurrentUser(app, user)
        return user
    }

    /** The server's profile of [mobile], fetched with the app's own call from [activity]. */
    fun profile(activity: Activity, mobile: String): GetProfileResponseResource {
        var answer: GetProfileResponseResource? = null
        APICalls.getProfile(activity, mobile, null, object : APICallbackInterface.APIResultInterface {
            override fun onSuccessObj(obj: Any?) { answer = obj as GetProfileResponseResource }
            override fun onSuccessArray(obj: ArrayList<Any>?) {}
            override fun onFailed() {}
        })
        return until { answer }
    }

    /** Draws [view] as laid out into target/[name].png (real pixels need @GraphicsMode(NATIVE)). */
    fun screenshot(view: View, name: String) {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Launches the activity an intent names, as the system would. */
    fun <A : Activity> launch(intent: Intent): A {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<A>
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
