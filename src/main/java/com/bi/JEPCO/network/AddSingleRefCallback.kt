/*
 * Relays an API call's outcome to an APIResultInterface and keeps the server message with the
 * payload. A success wraps both in an APIResponseWithMessage for APICalls.handleSuccess, and
 * either failure path goes to APICalls.handleError.
 */
package com.bi.JEPCO.network

import android.content.Context
import com.bi.JEPCO.network.APICallbackInterface.APIResponseInterface
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.resources.APIResponse
import com.bi.JEPCO.network.resources.APIResponseWithMessage
import retrofit2.Response

class AddSingleRefCallback(
    private val mContext: Context,
    private val apiResultInterface: APIResultInterface
) : APIResponseInterface {

    override fun <T> onSuccess(response: Response<APIResponse<T>>) {
        // body() is read twice, and a null body throws at the first !! before handleSuccess runs.
        APICalls.handleSuccess(
            mContext,
            apiResultInterface,
            APIResponseWithMessage(
                response.body()!!.body,
                response.body()!!.message
            )
        )
    }

    override fun onFailed() {
        APICalls.handleError(apiResultInterface)
    }

    /**
     * A failure that carries error text is reported exactly like onFailed.
     */
    override fun onFailedError(error: String) {
        APICalls.handleError(apiResultInterface)
    }
}
