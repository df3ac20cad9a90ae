/*
 * Relays an API call's outcome to an APIResultInterface, handing the unwrapped body to
 * APICalls.handleSuccessArr rather than handleSuccess. Both failure paths go to
 * APICalls.handleError.
 */
package com.bi.JEPCO.network

import android.content.Context
import com.bi.JEPCO.network.APICallbackInterface.APIResponseInterface
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.resources.APIResponse
import retrofit2.Response

class GetAllBranchesCallback(
    private val mContext: Context,
    private val apiResultInterface: APIResultInterface
) : APIResponseInterface {

    override fun <T> onSuccess(response: Response<APIResponse<T>>) {
        // The !! throws on a null body before handleSuccessArr is reached.
        APICalls.handleSuccessArr(
            mContext,
            apiResultInterface,
            response.body()!!.body
        )
    }

    override fun onFailed() {
        APICalls.handleError(apiResultInterface)
    }

    override fun onFailedError(error: String) {
        APICalls.handleError(apiResultInterface)
    }
}
