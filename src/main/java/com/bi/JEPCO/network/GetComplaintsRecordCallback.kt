/*
 * Relays an API call's outcome to an APIResultInterface: a success hands the unwrapped response
 * body to APICalls.handleSuccess, and both failure paths report through APICalls.handleError, so
 * the caller sees one of two outcomes.
 */
package com.bi.JEPCO.network

import android.content.Context
import com.bi.JEPCO.network.APICallbackInterface.APIResponseInterface
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.resources.APIResponse
import retrofit2.Response

class GetComplaintsRecordCallback(
    private val mContext: Context,
    private val apiResultInterface: APIResultInterface
) : APIResponseInterface {

    override fun <T> onSuccess(response: Response<APIResponse<T>>) {
        // The !! throws a NullPointerException when Retrofit gives a null body, so that case never
        // reaches handleError.
        APICalls.handleSuccess(
            mContext,
            apiResultInterface,
            response.body()!!.body
        )
    }

    override fun onFailed() {
        APICalls.handleError(apiResultInterface)
    }

    override fun onFailedError(error: String) {
        APICalls.handleError(apiResultInterface)
    }
}
