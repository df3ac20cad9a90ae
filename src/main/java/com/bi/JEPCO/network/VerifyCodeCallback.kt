/*
 * Hands the unwrapped body of a code-verification response to an APIResultInterface through
 * APICalls.handleSuccess. Both failure callbacks report only a generic error through
 * APICalls.handleError.
 */
package com.bi.JEPCO.network

import android.content.Context

import com.bi.JEPCO.network.APICallbackInterface.APIResponseInterface
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.resources.APIResponse

import retrofit2.Response

class VerifyCodeCallback(private val mContext: Context, private val apiResultInterface: APIResultInterface) : APIResponseInterface {

    /**
     * VerifyVCodeResponseResource is a type parameter name, so the body passes through without any
     * cast. An absent body makes !! throw, and nothing here catches it.
     */
    override fun <VerifyVCodeResponseResource> onSuccess(response: Response<APIResponse<VerifyVCodeResponseResource>>) {
        APICalls.handleSuccess(mContext, apiResultInterface, response.body()!!.body)
    }

    override fun onFailed() {
        APICalls.handleError(apiResultInterface)
    }

    override fun onFailedError(error: String) {
        APICalls.handleError(apiResultInterface)
    }
}
