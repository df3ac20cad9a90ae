/*
 * Runs as a foreground service that expires saved SMR readings while any remain. onCreate posts
 * the ongoing notification. onStartCommand creates the DAO and starts a Timer that runs the expiry
 * check at once and then every minute. Each run deletes readings whose hour difference from now is
 * 2 or more, and calls stopSelf when none are left, which leads to onDestroy cancelling the timer.
 * The timer task is a single object and can only be scheduled once, so the guard in
 * startRepeatingTask and the cancel in onDestroy rely on that.
 */
package com.bi.JEPCO.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.os.Binder
import android.os.Build
import android.os.IBinder

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

import com.bi.JEPCO.R
import com.bi.JEPCO.database.doa.SMRReadingDoa
import com.bi.JEPCO.database.doa.imp.SMRReadingDoaImp
import com.bi.JEPCO.helpers.Constants
import com.bi.JEPCO.utils.Utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class ReadingsService : Service() {
    inner class MyBinder : Binder()

    /**
     * Returned from onBind; it exposes no methods of its own.
     */
    private val mBinder: IBinder = MyBinder()
    private lateinit var smrReadingDoa: SMRReadingDoa

    var mTimer: Timer? = null
    private var mTimerTask: TimerTask = object : TimerTask() {
        override fun run() {
            deleteMoreThan2HoursReadings()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Calling startForeground in onCreate meets the deadline that startForegroundService sets
        // for services started from the boot receiver.
        startForeground()
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // smrReadingDoa is a lateinit property assigned here, so the timer task depends on this
        // line having run before its first tick.
        smrReadingDoa = SMRReadingDoaImp()
        startRepeatingTask()
        // If the process is killed, the service is restarted with the last intent redelivered.
        return START_REDELIVER_INTENT
    }

    override fun onBind(intent: Intent): IBinder? {
        startRepeatingTask()
        return mBinder
    }

    public override fun onDestroy() {
        stopRepeatingTask()
        super.onDestroy()
    }

    private fun startRepeatingTask() {
        // A second start or a bind keeps the running timer; its task can be scheduled only once.
        if (mTimer != null) return
        mTimer = Timer()
        mTimer!!.scheduleAtFixedRate(
            mTimerTask,
            TimeUnit.MINUTES.toMillis(0),
            TimeUnit.MINUTES.toMillis(1)
        )
    }

    private fun stopRepeatingTask() {
        mTimerTask.cancel()
        mTimer?.cancel()
    }

    /**
     * Walks all stored readings, parsing each savedDate as "yyyy-MM-dd HH:mm". A missing date is
     * replaced by a year-9999 time. A reading whose Utils.getHoursDifference result is 2 or more
     * is deleted from storage and removed from the local list.
     */
    private fun deleteMoreThan2HoursReadings() {
        val formatter =
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
        val currDate = Date()
        val readings = smrReadingDoa.getAllSMRRs()
        readings.let {
            val iterator = it.iterator()
            while (iterator.hasNext()) {
                val mySMR = iterator.next()

                val date =
                    formatter.parse(mySMR.savedDate ?: "9999-01-01 23:59")
                val hourDiff = Utils.getHoursDifference(date!!, currDate)

                if (hourDiff >= 2) {
                    smrReadingDoa.deleteSMRRById(mySMR.id!!)
                    // Removing the entry from the local list as well keeps readings in step with
                    // storage, so the isEmpty test below sees only the readings that are left.
                    iterator.remove()
                }
            }
        }
        // Either the local list or a fresh DAO query reporting no readings stops the service.
        if (readings.isEmpty() || !smrReadingDoa.isSMRRsNotEmpty()) {
            this.stopSelf()
        }
    }

    private fun startForeground() {
        // Notification channels exist only from API 26; on older versions the channel id passed to
        // the builder is not used.
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel("my_service", "My Background Service")
        } else {
            ""
        }
        val notification: Notification = NotificationCompat.Builder(this, channelId)
            .setOngoing(true)
            .setSmallIcon(R.drawable.ic_notifi)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setContentText(
                getString(R.string.saved_smr_status)
            )
            .setCategory(Notification.CATEGORY_SERVICE)
            .build()
        // Gives the ongoing status notification a fixed id from Constants.
        startForeground(Constants.START_READINGS_C_ID, notification)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): String {
        val channel = NotificationChannel(
            channelId,
            channelName, NotificationManager.IMPORTANCE_NONE
        )
        channel.lightColor = Color.BLUE
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
        return channelId
    }

}
