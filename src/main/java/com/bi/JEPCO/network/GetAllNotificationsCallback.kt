/*
 * Connects a response listener to the caller's result listener: a success hands the inner body to
 * APICalls.handleSuccessArr, and both kinds of failure go to APICalls.handleError.
 */
package com.bi.JEPCO.network

import android.content.Context
import com.bi.JEPCO.network.APICallbackInterface.APIResponseInterface
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.resources.APIResponse
import retrofit2.Response

class GetAllNotificationsCallback(
    private val mContext: Context,
    private val apiResultInterface: APIResultInterface
) : APIResponseInterface {

    override fun <T> onSuccess(response: Response<APIResponse<T>>) {
        APICalls.handleSuccessArr(
            mContext,
            apiResultInterface,
            response.body()!!.body
        )
    }

    override fun onFailed() {
        APICalls.handleError(apiResultInterface)
    }

    /**
     * The error text is dropped, so the listener sees the same failure as for onFailed.
     */
    override fun onFailedError(error: String) {
        APICalls.handleError(apiResultInterface)
    }
}
