package com.bi.JEPCO.network

import android.content.Context

import com.bi.JEPCO.helpers.InterfacesHelper
import com.bi.JEPCO.network.APICallbackInterface.APIResponseInterface
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.resources.APIResponse

import retrofit2.Response

/**
 * Reports the result of a reading submission. Success passes the body on, and onFailed gives a
 * plain error. onFailedError also tells expiredReadingInterface that the reading expired.
 */
class SubmitSMRCallback(private val mContext: Context, private val apiResultInterface: APIResultInterface, private val expiredReadingInterface: InterfacesHelper.ExpiredReadingInterface) : APIResponseInterface {

    override fun <T> onSuccess(response: Response<APIResponse<T>>) {
        APICalls.handleSuccess(mContext, apiResultInterface, response.body()!!.body)
    }

    override fun onFailed() {
        APICalls.handleError(apiResultInterface)
    }

    /**
     * Order matters here: onExpired runs before handleError, so the expiry handler acts before the
     * listener receives the error. The message text itself is not inspected.
     */
    override fun onFailedError(error: String) {
        expiredReadingInterface.onExpired()
        APICalls.handleError(apiResultInterface)
    }
}
