/*
 * Lets a successful answer's inner body reach APICalls.handleSuccess, while any failure reaches
 * APICalls.handleError.
 */
package com.bi.JEPCO.network

import android.content.Context
import com.bi.JEPCO.network.resources.APIResponse
import retrofit2.Response

internal class LinkAddressCallback(
    private val mContext: Context,
    private val apiResultInterface: APICallbackInterface.APIResultInterface
) :
    APICallbackInterface.APIResponseInterface {
    override fun <T> onSuccess(response: Response<APIResponse<T>>) {
        APICalls.handleSuccess(
            mContext, apiResultInterface,
            response.body()!!.body
        )

    }

    override fun onFailed() {
        APICalls.handleError(apiResultInterface)
    }

    /**
     * The error message is not used, and the listener gets the same call as for onFailed.
     */
    override fun onFailedError(error: String) {
        APICalls.handleError(apiResultInterface)
    }
}
