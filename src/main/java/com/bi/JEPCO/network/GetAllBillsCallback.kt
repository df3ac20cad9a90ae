/*
 * Relays an API call's outcome to an APIResultInterface after passing the response body through
 * APICalls.getFileNumber. Both failure paths go to APICalls.handleError.
 */
package com.bi.JEPCO.network

import android.content.Context
import com.bi.JEPCO.network.APICallbackInterface.APIResponseInterface
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.resources.APIResponse
import retrofit2.Response

class GetAllBillsCallback(
    private val mContext: Context,
    private val apiResultInterface: APIResultInterface
) : APIResponseInterface {

    override fun <T> onSuccess(response: Response<APIResponse<T>>) {
        // Uses ?. rather than !!, so a null response body reaches getFileNumber as null instead of
        // throwing here.
        APICalls.handleSuccess(
            mContext,
            apiResultInterface,
            APICalls.getFileNumber(response.body()?.body)
        )
    }

    override fun onFailed() {
        APICalls.handleError(apiResultInterface)
    }

    override fun onFailedError(error: String) {
        APICalls.handleError(apiResultInterface)
    }
}
