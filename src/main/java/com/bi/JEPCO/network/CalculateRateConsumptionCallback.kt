/*
 * Relays an API call's outcome to an APIResultInterface, typing the payload as CTResponseResource
 * before handing it to APICalls.handleSuccess. Both failure paths go to APICalls.handleError.
 */
package com.bi.JEPCO.network

import android.content.Context
import com.bi.JEPCO.network.APICallbackInterface.APIResponseInterface
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.resources.APIResponse
import com.bi.JEPCO.network.resources.consumptioncalulation.type.CTResponseResource
import retrofit2.Response

class CalculateRateConsumptionCallback(
    private val mContext: Context,
    private val apiResultInterface: APIResultInterface
) : APIResponseInterface {

    override fun <T> onSuccess(response: Response<APIResponse<T>>) {
        // The cast throws ClassCastException if the body has another type, and !! throws on a null
        // body. Neither exception is caught here, so neither reaches the result interface.
        APICalls.handleSuccess(
            mContext,
            apiResultInterface,
            response.body()!!.body as CTResponseResource
        )
    }

    override fun onFailed() {
        APICalls.handleError(apiResultInterface)
    }

    override fun onFailedError(error: String) {
        APICalls.handleError(apiResultInterface)
    }
}
