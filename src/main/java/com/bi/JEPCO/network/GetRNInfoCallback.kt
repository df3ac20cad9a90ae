/*
 * Narrows a successful answer to its billsHeader before handing it to APICalls.handleSuccess;
 * either kind of failure goes to APICalls.handleError.
 */
package com.bi.JEPCO.network

import android.content.Context
import com.bi.JEPCO.network.resources.APIResponse
import com.bi.JEPCO.network.resources.referencenumber.GetRNResponseResource
import retrofit2.Response

internal class GetRNInfoCallback(
    private val mContext: Context,
    private val apiResultInterface: APICallbackInterface.APIResultInterface
) :
    APICallbackInterface.APIResponseInterface {
    /**
     * The inner body must be a GetRNResponseResource; any other type throws ClassCastException
     * here, before the listener is called.
     */
    override fun <T> onSuccess(response: Response<APIResponse<T>>) {
        APICalls.handleSuccess(
            mContext, apiResultInterface,
            ((response.body()!!.body as GetRNResponseResource).billsHeader)
        )

    }

    override fun onFailed() {
        APICalls.handleError(apiResultInterface)
    }

    override fun onFailedError(error: String) {
        APICalls.handleError(apiResultInterface)
    }
}
