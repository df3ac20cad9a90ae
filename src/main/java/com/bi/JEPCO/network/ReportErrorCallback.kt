/*
 * Turns the response of an error report into a result callback. Only the outcome matters: success
 * hands null to APICalls.handleSuccess, and both failure paths end in APICalls.handleError.
 */
package com.bi.JEPCO.network

import android.content.Context

import com.bi.JEPCO.network.APICallbackInterface.APIResponseInterface
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.resources.APIResponse

import retrofit2.Response

class ReportErrorCallback(private val mContext: Context, private val apiResultInterface: APIResultInterface) : APIResponseInterface {

    override fun <T> onSuccess(response: Response<APIResponse<T>>) {
        APICalls.handleSuccess(mContext, apiResultInterface, null)
    }

    override fun onFailed() {
        APICalls.handleError(apiResultInterface)
    }

    /**
     * The server's error string is discarded here.
     */
    override fun onFailedError(error: String) {
        APICalls.handleError(apiResultInterface)
    }
}
