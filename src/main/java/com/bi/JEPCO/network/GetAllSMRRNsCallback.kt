/*
 * Receives a list of SMRRN items and marks each one that already has a locally saved reading for
 * the same read date. It then passes the list to APICalls.handleSuccessArr, and failures go to
 * APICalls.handleError. Each item is looked up locally through SMRReadingDoaImp by its file
 * number.
 */
package com.bi.JEPCO.network

import android.content.Context
import com.bi.JEPCO.R
import com.bi.JEPCO.database.doa.imp.SMRReadingDoaImp
import com.bi.JEPCO.models.SMRRN
import com.bi.JEPCO.network.APICallbackInterface.APIResponseInterface
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.resources.APIResponse
import retrofit2.Response

class GetAllSMRRNsCallback(
    private val mContext: Context,
    private val apiResultInterface: APIResultInterface
) : APIResponseInterface {

    override fun <T> onSuccess(response: Response<APIResponse<T>>) {
        // One DAO instance serves every lookup in the loop below.
        val smrReadingDoa = SMRReadingDoaImp()
        // Only the ArrayList type is checked at runtime, so the elements are not verified as SMRRN
        // until they are used. The !! throws on a null body.
        val list = response.body()!!.body as ArrayList<SMRRN>

        // Mark readings already saved locally for the same read date
        list.forEach {
            smrReadingDoa.getSMRRByFileNo(it.fileNumber)?.let { savedReading ->
                if (savedReading.orderReadDate == it.nextMeterReadingDate) {
                    // An item whose nextMeterReadingDate equals the saved reading's orderReadDate
                    // gets readStatus 11 and the localized saved-readings text. Items with no
                    // saved reading, or with a different date, keep the server's values.
                    it.readStatus = 11
                    it.readStatusText = mContext.getString(R.string.saved_readings_status)
                }
            }
        }

        // The items are changed in place, so the caller receives the marked list.
        APICalls.handleSuccessArr(
            mContext,
            apiResultInterface,
            list
        )
    }

    override fun onFailed() {
        APICalls.handleError(apiResultInterface)
    }

    override fun onFailedError(error: String) {
        APICalls.handleError(apiResultInterface)
    }
}
