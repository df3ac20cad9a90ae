/*
 * Forwards the payload of a complaints request to an APIResultInterface. Success unwraps the
 * APIResponse and passes its body field to APICalls.handleSuccess, and any failure goes to
 * APICalls.handleError.
 */
package com.bi.JEPCO.network

import android.content.Context

import com.bi.JEPCO.network.APICallbackInterface.APIResponseInterface
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.resources.APIResponse

import retrofit2.Response

class RequestComplaintsCallback(private val mContext: Context, private val apiResultInterface: APIResultInterface) : APIResponseInterface {

    override fun <T> onSuccess(response: Response<APIResponse<T>>) {
        // Needs a non-null Retrofit body: the !! throws a NullPointerException otherwise, and
        // nothing here catches it.
        APICalls.handleSuccess(mContext, apiResultInterface, response.body()!!.body)
    }

    override fun onFailed() {
        APICalls.handleError(apiResultInterface)
    }

    override fun onFailedError(error: String) {
        APICalls.handleError(apiResultInterface)
    }
}
