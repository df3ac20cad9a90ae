package com.bi.JEPCO.network

import android.content.Context

import com.bi.JEPCO.network.APICallbackInterface.APIResponseInterface
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.resources.APIResponse

import retrofit2.Response

/**
 * Success always passes null data, so callers see only that the removal worked. Both failure paths
 * are treated alike.
 */
class RemoveSingleSubscriptionCallback(private val mContext: Context, private val apiResultInterface: APIResultInterface) : APIResponseInterface {

    override fun <Any> onSuccess(response: Response<APIResponse<Any>>) {
        APICalls.handleSuccess(mContext, apiResultInterface, null)
    }

    override fun onFailed() {
        APICalls.handleError(apiResultInterface)
    }

    override fun onFailedError(error: String) {
        APICalls.handleError(apiResultInterface)
    }
}
