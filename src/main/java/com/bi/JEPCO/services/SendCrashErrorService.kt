/*
 * Sends a saved crash report to the server once, when the service is created. The report is read
 * from a JSON file in the app's files directory, parsed into an APIError with Gson and passed to
 * APICalls.reportError. The file is deleted only when the result arrives through onSuccessObj, so
 * an array result or a failure keeps it for a later creation of the service. Each callback, and
 * the branch where no file exists, calls stopSelf.
 */
package com.bi.JEPCO.services

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.bi.JEPCO.models.APIError
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

class SendCrashErrorService : Service() {
    private val binder = LocalBinder()

    override fun onCreate() {
        super.onCreate()
        startSendError()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    inner class LocalBinder : Binder()


    private fun startSendError(){
        sendCrashError()
    }

    private fun sendCrashError(){

        // The file name must match wherever the report is written; if no file is found, nothing is
        // sent.
        val file = File(applicationContext.filesDir, "json_err_rep.json")
        if(file.exists()){
            val fileReader = FileReader(file)
            val bufferedReader = BufferedReader(fileReader)
            val stringBuilder = StringBuilder()
            var line = bufferedReader.readLine()
            while (line != null) {
                // Line breaks are put back after each line so the JSON text passed to Gson matches
                // the file, apart from a trailing newline.
                stringBuilder.append(line).append("\n")
                line = bufferedReader.readLine()
            }
            bufferedReader.close()
            // This responce will have Json Format String
            val response = stringBuilder.toString()

            val err = Gson().fromJson(response, APIError::class.java)

            APICalls.reportError(applicationContext, err, object : APICallbackInterface.APIResultInterface {
                override fun onSuccessObj(obj: Any?) {
                    // Deleting only here means a report is removed just after the server returns
                    // an object result.
                    file.delete()
                    stopSelf()
                }

                override fun onSuccessArray(array: ArrayList<Any>?) {
                    stopSelf()
                }

                override fun onFailed() {
                    stopSelf()
                }
            })

        }else{
            stopSelf()
        }

    }

    /**
     * The send runs from onCreate, so a further start of an already running instance does not send
     * again.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        return START_REDELIVER_INTENT
    }
}
