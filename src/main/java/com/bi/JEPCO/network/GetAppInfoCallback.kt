/*
 * Relays an API call's outcome to an APIResultInterface. Any exception raised while delivering a
 * success is turned into an error report through APICalls.handleError.
 */
package com.bi.JEPCO.network

import android.content.Context
import com.bi.JEPCO.network.APICallbackInterface.APIResponseInterface
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.resources.APIResponse
import retrofit2.Response

class GetAppInfoCallback(
    private val mContext: Context,
    private val apiResultInterface: APIResultInterface
) : APIResponseInterface {

    override fun <T> onSuccess(response: Response<APIResponse<T>>) {
        // A null body that throws at !!, or an exception from handleSuccess, is caught below, so
        // onSuccess does not throw an Exception subclass.
        try {
            APICalls.handleSuccess(
                mContext,
                apiResultInterface,
                response.body()!!.body
            )
        } catch (e: Exception) {
            APICalls.handleError(apiResultInterface)
        }
    }

    override fun onFailed() {
        APICalls.handleError(apiResultInterface)
    }

    override fun onFailedError(error: String) {
        APICalls.handleError(apiResultInterface)
    }
}
