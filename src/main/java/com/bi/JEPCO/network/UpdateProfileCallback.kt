/*
 * Forwards the user data from a profile-update response to an APIResultInterface via
 * APICalls.handleSuccess. Both kinds of failure give the same APICalls.handleError call.
 */
package com.bi.JEPCO.network

import android.content.Context

import com.bi.JEPCO.network.APICallbackInterface.APIResponseInterface
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.resources.APIResponse

import retrofit2.Response

class UpdateProfileCallback(private val mContext: Context, private val apiResultInterface: APIResultInterface) : APIResponseInterface {

    /**
     * User here names the method's own type parameter and hides any class called User. The body
     * passes through unchecked, and !! throws if it is absent.
     */
    override fun <User> onSuccess(response: Response<APIResponse<User>>) {
        APICalls.handleSuccess(mContext, apiResultInterface, response.body()!!.body)
    }

    override fun onFailed() {
        APICalls.handleError(apiResultInterface)
    }

    override fun onFailedError(error: String) {
        APICalls.handleError(apiResultInterface)
    }
}
