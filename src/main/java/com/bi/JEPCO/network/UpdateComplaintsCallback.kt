package com.bi.JEPCO.network

import android.content.Context

import com.bi.JEPCO.network.APICallbackInterface.APIResponseInterface
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.resources.APIResponse

import retrofit2.Response

/**
 * Delivers the body of a complaint-update response to APIResultInterface through
 * APICalls.handleSuccess. Both onFailed and onFailedError collapse to APICalls.handleError without
 * passing any detail.
 */
class UpdateComplaintsCallback(private val mContext: Context, private val apiResultInterface: APIResultInterface) : APIResponseInterface {

    /**
     * The type parameter is merely named UpdateComplaintsResponseResource; it is generic, so no
     * conversion to that class happens. A null body makes the !! throw.
     */
    override fun <UpdateComplaintsResponseResource> onSuccess(response: Response<APIResponse<UpdateComplaintsResponseResource>>) {
        APICalls.handleSuccess(mContext, apiResultInterface, response.body()!!.body)
    }

    override fun onFailed() {
        APICalls.handleError(apiResultInterface)
    }

    override fun onFailedError(error: String) {
        APICalls.handleError(apiResultInterface)
    }
}
