/*
 * Adapts the network-level APIResponseInterface to an APIResultInterface for a call whose response
 * body is ignored. Success always reports a null result through APICalls.handleSuccess, and both
 * failure callbacks go to APICalls.handleError.
 */
package com.bi.JEPCO.network

import android.content.Context

import com.bi.JEPCO.network.APICallbackInterface.APIResponseInterface
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.resources.APIResponse

import retrofit2.Response

class RemoveSingleNotificationCallback(private val mContext: Context, private val apiResultInterface: APIResultInterface) : APIResponseInterface {

    override fun <T> onSuccess(response: Response<APIResponse<T>>) {
        APICalls.handleSuccess(mContext, apiResultInterface, null)
    }

    override fun onFailed() {
        APICalls.handleError(apiResultInterface)
    }

    /**
     * The error text is dropped, so the listener sees the same error as for onFailed.
     */
    override fun onFailedError(error: String) {
        APICalls.handleError(apiResultInterface)
    }
}
