/*
 * Relays the result of a verification-code send to an APIResultInterface. It differs from its
 * sibling callbacks in one way: exceptions raised while unwrapping or handling the success body
 * are turned into an error result.
 */
package com.bi.JEPCO.network

import android.content.Context

import com.bi.JEPCO.network.APICallbackInterface.APIResponseInterface
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.resources.APIResponse

import retrofit2.Response

class SendVCodeCallback(private val mContext: Context, private val apiResultInterface: APIResultInterface) : APIResponseInterface {

    override fun <VCode> onSuccess(response: Response<APIResponse<VCode>>) {
        // A missing body (!! on null), or anything thrown inside handleSuccess, lands in the
        // catch. The listener then gets handleError instead of the exception escaping the
        // callback.
        try {
            APICalls.handleSuccess(mContext, apiResultInterface, response.body()!!.body)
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
