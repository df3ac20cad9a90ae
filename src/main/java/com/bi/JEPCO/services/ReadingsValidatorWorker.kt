/*
 * WorkManager task that does one pass of the same two-hour reading expiry as ReadingsService,
 * without a service or timer. Each run creates its DAO, deletes readings whose hour difference
 * from now is 2 or more, and returns success. When no readings remain, it cancels all work tagged
 * WORKER_TAG, which ends its own periodic scheduling.
 */
package com.bi.JEPCO.services

import android.content.Context

import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.bi.JEPCO.database.doa.SMRReadingDoa
import com.bi.JEPCO.database.doa.imp.SMRReadingDoaImp
import com.bi.JEPCO.utils.Utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ReadingsValidatorWorker(
    val context: Context,
    userParameters: WorkerParameters
) : Worker(context, userParameters) {
    private lateinit var smrReadingDoa: SMRReadingDoa

    companion object {
        /**
         * Tag that the cancel call below looks up, so it must match the tag used when the work is
         * enqueued.
         */
        const val WORKER_TAG: String = "tag.reading.validator"
    }

    override fun doWork(): Result {

        smrReadingDoa = SMRReadingDoaImp()
        deleteMoreThan2HoursReadings()
        return Result.success()
    }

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
                    iterator.remove()
                }
            }
        }
        // Cancellation is by tag, so any other work enqueued under WORKER_TAG is cancelled too.
        if (readings.isEmpty() || !smrReadingDoa.isSMRRsNotEmpty()) {
            WorkManager.getInstance(context).cancelAllWorkByTag(WORKER_TAG)
        }

    }
}
