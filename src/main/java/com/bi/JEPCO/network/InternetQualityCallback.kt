/*
 * Times a download started at startTime and reports a connection-quality code to
 * checkInternetResponse. A failed call or a non-2xx response reports 1. On success the whole body
 * is read, and its byte count and the finish time are written into the shared Ref holders so the
 * caller can read them.
 */
package com.bi.JEPCO.network

import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class InternetQualityCallback(
    private val fileSize: Ref.LongRef,
    private val endTime: Ref.LongRef,
    private val startTime: Long,
    private val checkInternetResponse: APICallbackInterface.CheckInternetResponse,
    private val poorBandwidth: Int,
    private val averageBandwidth: Int
) : Callback {

    // A check that fails or times out reports a poor connection.
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        checkInternetResponse.onResponse(1)
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {

        // A non-2xx response is closed and taken as a failed check.
        if (!response.isSuccessful) {
            response.close()
            onFailure(call, IOException("Unexpected code $response"))
            return
        }
        for (header in response.headers) {

        }
        // Reads the body to its end and closes the stream, so the measured time covers the full
        // transfer.
        fileSize.element = response.body!!.byteStream().use { it.readBytes().size.toLong() }
        endTime.element = System.currentTimeMillis()
        // The speed is 1024 divided by the elapsed seconds, not by fileSize; for example, 2000 ms
        // gives 512.
        val speedMBS = 1024 / (Math.floor((endTime.element - startTime).toDouble()) / 1000)

        // 1 = poor, 2 = average, 0 = anything faster
        checkInternetResponse.onResponse(
            when {
                // Thresholds are checked in order, so with poor 100 and average 500, a speed of
                // 512 gives 0.
                speedMBS.roundToInt() <= poorBandwidth -> 1
                speedMBS.roundToInt() <= averageBandwidth -> 2
                else -> 0

            }
        )

    }
}
