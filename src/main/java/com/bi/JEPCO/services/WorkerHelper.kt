/*
 * Schedules the app's background jobs with WorkManager as unique work, so repeated calls do not
 * create duplicates.
 */
package com.bi.JEPCO.services

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object WorkerHelper {

    fun startUpdateInfoWorker(context: Context){
        // With a CONNECTED network constraint, the work waits until a network is available instead
        // of failing offline.
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val workRequest = OneTimeWorkRequest.Builder(UpdateInfoWorker::class.java)
            .setConstraints(constraints)
            .addTag(UpdateInfoWorker.WORKER_TAG)
            .build()
        // KEEP ignores this request while work with the same unique name is still pending or
        // running.
        WorkManager.getInstance(context).beginUniqueWork(UpdateInfoWorker.WORKER_TAG, ExistingWorkPolicy.KEEP, workRequest)
            .enqueue()
    }

    fun startReadingsValidatorWorker(context: Context){
        // Fifteen minutes is the shortest repeat interval WorkManager accepts for periodic work.
        val workRequest = PeriodicWorkRequest.Builder(ReadingsValidatorWorker::class.java, 15, TimeUnit.MINUTES)
            .addTag("tag.reading.validator")
            .build()
        // KEEP leaves an existing schedule untouched, so calling this again does not reset its
        // timer.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("tag.reading.validator", ExistingPeriodicWorkPolicy.KEEP, workRequest)
    }

}
