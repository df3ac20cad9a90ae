/*
 * Reports that the call finished through APICalls.handleSuccess with no result, and either kind of
 * failure through APICalls.handleError.
 */
package com.bi.JEPCO.network

import android.content.Context
import com.bi.JEPCO.network.resources.APIResponse
import retrofit2.Response

internal class RemoveAllNotificationsCallback(
    private val mContext: Context,
    private val apiResultInterface: APICallbackInterface.APIResultInterface
) :
    APICallbackInterface.APIResponseInterface {
    /**
     * The response is never read, so APICalls.handleSuccess always receives null, whatever body
     * the server sent.
     */
    override fun <T> onSuccess(response: Response<APIResponse<T>>) {
        APICalls.handleSuccess(mContext, apiResultInterface, null)

    }

    override fun onFailed() {
        APICalls.handleError(apiResultInterface)
    }

    override fun onFailedError(error: String) {
        APICalls.handleError(apiResultInterface)
    }
}
