/*
 * Posts notifications on the "jepco_channel_id" channel, which on Android 8.0 and later must
 * already exist for them to show. Both methods take their id from a counter kept in PrefsHelper
 * under "noti_id". They read it, add one, post, then save it, so each new notification gets a
 * fresh id instead of replacing the last one. Only showNotification attaches a tap action, which
 * opens SplashActivity.
 */
package com.bi.JEPCO.helpers

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.bi.JEPCO.R
import com.bi.JEPCO.activities.splash.SplashActivity

object NotificationHelper {

    fun showOngoingNotification(
        mContext: Context,
        contentText: String
    ) {
        val notification: Notification = NotificationCompat.Builder(
            mContext,
            "jepco_channel_id"
        )
            .setOngoing(true)
            .setSmallIcon(R.drawable.ic_notifi)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setContentText(contentText)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()

        val notificationMngr = NotificationManagerCompat.from(mContext)
        // With no stored counter, the first id is 1.
        val noti = PrefsHelper.getPrefsIntValue(mContext, "noti_id", 0) + 1
        notificationMngr.notify(noti, notification)
        PrefsHelper.setPrefsIntValue(mContext, "noti_id", noti)
    }

    fun showNotification(
        mContext: Context,
        body: String,
        pic: Bitmap?
    ) {
        val intent = Intent(mContext, SplashActivity::class.java)
        // NEW_TASK is required to start an activity from a non-activity context, and CLEAR_TASK
        // makes the splash screen the only activity in that task.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

        // FLAG_IMMUTABLE exists only from API 23, and Android 12 requires a mutability flag on
        // every PendingIntent.
        val pendingIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }

        // Request code 0 with UPDATE_CURRENT makes every notification share one PendingIntent for
        // the same intent.
        val pendingIntent = PendingIntent.getActivity(mContext, 0, intent, pendingIntentFlags)
        val notificationBuilder = NotificationCompat.Builder(mContext, "jepco_channel_id")
            .setSmallIcon(R.drawable.ic_notifi)
            .setContentText(body)
            .setGroup("com.bi.JEPCO.NEW_NOT")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        // With a bitmap, the expanded view shows the picture with the body as its summary;
        // otherwise it shows the full body text.
        if (pic != null) {
            notificationBuilder.setStyle(
                NotificationCompat.BigPictureStyle()
                    .setSummaryText(body)
                    .bigPicture(pic)
            )
        } else {
            notificationBuilder.setStyle(
                NotificationCompat.BigTextStyle().bigText(body)
            )
        }

        notificationBuilder.setContentIntent(pendingIntent)
        val notificationMngr = NotificationManagerCompat.from(mContext)
        val noti = PrefsHelper.getPrefsIntValue(mContext, "noti_id", 0) + 1
        notificationMngr.notify(noti, notificationBuilder.build())
        PrefsHelper.setPrefsIntValue(mContext, "noti_id", noti)
    }

}
