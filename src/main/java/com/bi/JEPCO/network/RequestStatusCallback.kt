/*
 * Passes the unwrapped body of a request-status response to APIResultInterface through
 * APICalls.handleSuccess. Both failure callbacks report a generic error through
 * APICalls.handleError.
 */
package com.bi.JEPCO.network

import android.content.Context

import com.bi.JEPCO.network.APICallbackInterface.APIResponseInterface
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.resources.APIResponse

import retrofit2.Response

class RequestStatusCallback(private val mContext: Context, private val apiResultInterface: APIResultInterface) : APIResponseInterface {

    /**
     * RequestStatusResponseResource is only the name of this method's type parameter, like T, so
     * no check against a concrete resource class happens here.
     */
    override fun <RequestStatusResponseResource> onSuccess(response: Response<APIResponse<RequestStatusResponseResource>>) {
        APICalls.handleSuccess(mContext, apiResultInterface, response.body()!!.body)
    }

    override fun onFailed() {
        APICalls.handleError(apiResultInterface)
    }

    override fun onFailedError(error: String) {
        APICalls.handleError(apiResultInterface)
    }
}
