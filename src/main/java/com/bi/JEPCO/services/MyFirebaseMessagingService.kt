/*
 * Handles Firebase Cloud Messaging callbacks by storing refreshed tokens and showing incoming
 * pushes as notifications. A new token is saved in preferences and, when a current user exists,
 * sent to the server with registerDeviceInfo. Each received message is turned into a notification
 * that opens SplashActivity. Notification ids come from a counter kept in preferences, so every
 * notification gets a new id.
 */
package com.bi.JEPCO.services

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.bi.JEPCO.R
import com.bi.JEPCO.activities.splash.SplashActivity
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import org.json.JSONException

class MyFirebaseMessagingService :FirebaseMessagingService() {
    /**
     * Hold the last data-payload values; they are overwritten by each message.
     */
    private var body: String? = null
    /**
     * Set at the start of onMessageReceived, and sendNotification relies on it being set first.
     */
    private lateinit var mContext: Context
    var title: String? = null
    /**
     * The token is stored even when no user is signed in, so it is available to later code that
     * reads the "token" preference.
     */
    override fun onNewToken(token: String) {
        PrefsHelper.setPrefsStringValue(applicationContext,"token",token)
        Globals.getCurrentUser(applicationContext)?.let {
            registerToken(it.mNumber)
        }
    }
    /**
     * mNumber must be non-null, because the !! throws otherwise; all three callbacks ignore the
     * result.
     */
    private fun registerToken(mNumber: String?) {
        APICalls.registerDeviceInfo(applicationContext,mNumber!!, null,object : APICallbackInterface.APIResultInterface{
            override fun onSuccessArray(objects: ArrayList<Any>) {

            }

            override fun onSuccessObj(obj: Any?) {

            }

            override fun onFailed() {

            }

        })
    }

    /**
     * A message that carries both a data payload and a notification payload produces two
     * notifications, one for each part.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        mContext = applicationContext

        // Check if message contains a data payload.
        if (!remoteMessage.data.isEmpty()) {
            try {
                val remoteData: Map<String, String> = remoteMessage.data
                if (!remoteData.isEmpty()) {
                    title = remoteData["title"]
                    body = remoteData["body"]
                    sendNotification(title, body, null)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        if (remoteMessage.notification != null) {
            sendNotification(remoteMessage.notification!!.title, remoteMessage.notification!!.body, null)
        }

    }

    private fun sendNotification(
        title: String?,
        body: String?,
        pic: Bitmap?

    ) {
        val intent = Intent(mContext, SplashActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        // FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_UPDATE_CURRENT alone.
        val flags = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            }
            else -> {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means all notifications share one PendingIntent,
        // and each new one updates its extras.
        val pendingIntent = PendingIntent.getActivity(mContext, 0,intent,flags )

        val notificationBuilder = NotificationCompat.Builder(mContext, "jepco_channel_id")
            .setSmallIcon(R.drawable.ic_notifi)
            .setContentTitle(title)
            .setContentText(body)
            .setGroup("com.bi.JEPCO.NEW_NOT")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .apply {
                // Every call passes null for pic, so the expandable big-text style is the one
                // used.
                if(pic==null){
                    this.setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(body)
                    )
                }else{
                    this.setStyle(NotificationCompat.BigPictureStyle()
                        .setSummaryText(body)
                        .bigPicture(pic))
                }
            }
            .setContentIntent(pendingIntent)
        val notificationManager = NotificationManagerCompat.from(mContext)

        // The counter starts at 0, so the first notification gets id 1 and each later one gets the
        // next number, which keeps earlier notifications from being replaced.
        var notificationId = PrefsHelper.getPrefsIntValue(mContext, "noti_id", 0)
        ++notificationId
        notificationManager.notify(notificationId, notificationBuilder.build())
        PrefsHelper.setPrefsIntValue(mContext, "noti_id", notificationId)
    }
}
