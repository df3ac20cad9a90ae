/*
 * Does the same device-info and complaints refresh as a WorkManager Worker, using blocking
 * execute() calls on the worker's background thread instead of callbacks. The request bodies are
 * built here from DeviceInfoHelper data, stored preferences and the current user's mNumber.
 * Responses are not inspected.
 */
package com.bi.JEPCO.services

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.bi.JEPCO.helpers.DeviceInfoHelper
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.network.APIInterface
import com.bi.JEPCO.network.resources.complaints.update.UpdateComplaintsRequestResource
import com.bi.JEPCO.network.resources.deviceinfo.register.RegisterDeviceInfoRequestResource

class UpdateInfoWorker (
        val context: Context,
        userParameters: WorkerParameters
    ) : Worker(context, userParameters) {

    companion object{
        const val WORKER_TAG = "tag.update.info"
    }

    /**
     * Obtained once per worker instance when WorkManager constructs the worker.
     */
    private val apiInterface : APIInterface = Globals.getApiRequest()

    override fun doWork(): Result {
        startUpdateInfo()
        // Success is reported whether or not a user exists or the requests succeeded. WorkManager
        // therefore never retries this work unless an exception escapes.
        return Result.success()
    }

    private fun startUpdateInfo(){

        val u = Globals.getCurrentUser(applicationContext)
        if(u != null){
            // The array is read by position, so it must hold at least five entries.
            val deviceInfo = DeviceInfoHelper.getDeviceInfo(applicationContext)
            val token = PrefsHelper.getPrefsStringValue(applicationContext, "token", "")
            apiInterface.registerDeviceInfo(
                RegisterDeviceInfoRequestResource(
                    deviceInfo[0],
                    token,
                    u.mNumber,
                    deviceInfo[1],
                    deviceInfo[2],
                    deviceInfo[3],
                    deviceInfo[4],
                    1,
                    PrefsHelper.getPrefsStringValue(applicationContext, "language", "ar"))
            ).execute()
            apiInterface.updateComplaints(
                UpdateComplaintsRequestResource(
                    u.mNumber,
                    PrefsHelper.getPrefsStringValue(applicationContext, "language", "ar"))
            ).execute()
        }
    }
}
