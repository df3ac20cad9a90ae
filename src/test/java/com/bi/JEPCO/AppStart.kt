package com.bi.JEPCO

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bi.JEPCO.activities.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (README): the backend stand-in on the configured port, the launcher
 * SplashActivity, then the screen it routes to, printed with its visible texts and saved as
 * target/app-start.png. Left out of the default test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val shown = launch<android.app.Activity>(nextStarted(splash))
        val end = System.currentTimeMillis() + 2_000
        until { if (System.currentTimeMillis() > end) Unit else null }
        val root = shown.window.decorView
        println("Shown: ${shown.javaClass.name}")
        texts(root).forEach { println("  $it") }
        screenshot(root, "app-start")
        println("Screenshot: target/app-start.png")
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotBlank() })
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
