/*
 * Refreshes the current user's device registration and complaints from a foreground service.
 * onCreate posts an ongoing low-priority notification and promotes the service to the foreground.
 * Each start command then runs a chain: registerDeviceInfo, then updateComplaints, then stopSelf.
 * The second call runs whatever the first call's result is. Without a current user the chain stops
 * at once.
 */
package com.bi.JEPCO.services

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.bi.JEPCO.R
import com.bi.JEPCO.helpers.Constants
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.models.User
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls

class UpdateInfoService : Service() {
    private val binder = LocalBinder()

    override fun onCreate() {
        super.onCreate()
        // Doing this in onCreate shows the notification before any network call is made.
        startForeground()
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {

        // Each start command begins its own chain. The plain stopSelf() at the end of any chain
        // stops the service even if a later chain is still running.
        startUpdateInfo()

        return START_REDELIVER_INTENT
    }

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    inner class LocalBinder : Binder()

    /**
     * Without a current user nothing is sent and the service stops.
     */
    private fun startUpdateInfo(){

        val u = Globals.getCurrentUser(applicationContext)
        if(u != null){
            updateDeviceInfo(u)
        } else stopSelf()
    }

    private fun updateDeviceInfo(u : User){
        APICalls.registerDeviceInfo(applicationContext, u.mNumber, null, object : APICallbackInterface.APIResultInterface{
            override fun onSuccessObj(obj: Any?) {
                // All three outcomes continue to the complaints update, so a failed device
                // registration never blocks it.
                updateComplaints(u)
            }

            override fun onSuccessArray(array: ArrayList<Any>?) {
                updateComplaints(u)
            }

            override fun onFailed() {
                updateComplaints(u)
            }
        })
    }

    fun updateComplaints(u : User){
        APICalls.updateComplaints(applicationContext, u.mNumber, null,
            object : APICallbackInterface.APIResultInterface{
            override fun onSuccessObj(obj: Any?) {
                // Every outcome ends the service, so no retry happens here.
                stopSelf()
            }

            override fun onSuccessArray(array: ArrayList<Any>?) {
                stopSelf()
            }

            override fun onFailed() {
                stopSelf()
            }
        })
    }

    private fun startForeground(){
        // On Android 8 and later this notification shows only if a channel with this id already
        // exists.
        val notification = NotificationCompat.Builder(this, "jepco_channel_id").
        setOngoing(true)
            .setSmallIcon(R.drawable.ic_notifi)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setContentText(getString(R.string.updating_info))
            .setCategory(Notification.CATEGORY_SERVICE)
            .build()
        startForeground(Constants.START_UPDATE_INFO_C_ID, notification)
    }

}
