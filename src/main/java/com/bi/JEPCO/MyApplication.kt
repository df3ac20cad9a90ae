/*
 * Sets up process-wide state when the app starts: it stores the application context in a companion
 * field, installs a crash handler that writes a JSON report to the files directory, creates a
 * silent notification channel on Android O and later, seeds app services when the local store is
 * empty, and initializes Firebase and Places. The display locale kept in BaseActivity.dLocale
 * comes from the saved "language" preference, with "ar" as the default. It is set at startup and
 * set again on every configuration change. The Firebase messaging token arrives asynchronously and
 * is saved to preferences only when the fetch succeeds.
 */
package com.bi.JEPCO

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatDelegate
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.database.doa.imp.AppServiceDoaImp
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.models.APIError
import com.bi.JEPCO.utils.Utils
import com.google.android.libraries.places.api.Places
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import java.io.File
import java.util.Locale

class MyApplication: Application() {
    companion object {
        /**
         * Set at the start of onCreate; reading it before then throws, because it is lateinit.
         */
        lateinit var mContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        mContext = applicationContext

        // An uncaught exception is kept as a report, which the next launch sends; the previous
        // handler then ends the app as before.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        // writeText replaces the file, so only the most recent crash is kept; when no user is
        // signed in the number field is written as an empty string.
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            File(filesDir, "json_err_rep.json").writeText(Gson().toJson(APIError(Globals.getCurrentUser(this)?.mNumber ?: "", "",
                    e.javaClass.name, e.message ?: "", e.stackTraceToString(), e.cause?.toString() ?: "", "")))
            previousHandler?.uncaughtException(thread, e)
        }

        // The channel API exists only from API 26, matching the @RequiresApi on the method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createNotificationChannel()

        val appService = AppServiceDoaImp()
        // Services are inserted only when none are stored yet, so later launches leave existing
        // entries alone.
        if (!appService.isAppServicesNotEmpty) {
            Utils.insertAppServices(appService)
        }

        BaseActivity.dLocale = Locale(PrefsHelper.getPrefsStringValue(this, "language", "ar")!!)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        FirebaseApp.initializeApp(this)
        // A failed token fetch is ignored and leaves any previously saved token in place.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            task.let {
                if (it.isSuccessful) {
                    PrefsHelper.setPrefsStringValue(applicationContext, "token", it.result)
                }
            }
        }

        // The key is read from a bundled asset as raw text, including any trailing newline; use
        // closes the reader even if initialization throws.
        mContext.assets.open("files/placesAPIKey.txt").bufferedReader().use {
            Places.initialize(applicationContext, it.readText())
            Places.createClient(applicationContext)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(): String {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "jepco_channel_id"
        val channelName = "jepco_b_service"
        // With IMPORTANCE_NONE, notifications posted to this channel are not shown to the user.
        val channelPriority = NotificationManager.IMPORTANCE_NONE
        val notificationChannel = NotificationChannel(channelId, channelName, channelPriority)
        notificationChannel.lightColor = Color.BLUE
        notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        notificationManager.createNotificationChannel(notificationChannel)
        return channelId
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Sets dLocale again from the saved preference, so the app keeps the user's chosen
        // language rather than the system's.
        BaseActivity.dLocale = Locale(PrefsHelper.getPrefsStringValue(this, "language", "ar")!!)
    }
}
