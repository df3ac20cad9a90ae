/*
 * Turns an account statement response into one header object for an APIResultInterface. The
 * statement details are attached to the header, and the header is then passed to
 * APICalls.handleSuccess. Failures go to APICalls.handleError.
 */
package com.bi.JEPCO.network

import android.content.Context
import com.bi.JEPCO.network.APICallbackInterface.APIResponseInterface
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.resources.APIResponse
import com.bi.JEPCO.network.resources.bills.accountstatement.GetASResponseResource
import retrofit2.Response

class GetAccountStatementCallback(
    private val mContext: Context,
    private val apiResultInterface: APIResultInterface
) : APIResponseInterface {

    override fun <T> onSuccess(response: Response<APIResponse<T>>) {
        (response.body()!!.body as GetASResponseResource).let {
            // Only the header is forwarded, so the details must be copied onto it first to reach
            // the caller.
            val header = it.header
            // If header is null, the assignment is skipped and handleSuccess receives null.
            header?.asBills = it.details

            APICalls.handleSuccess(
                mContext,
                apiResultInterface,
                header
            )
        }
    }

    override fun onFailed() {
        APICalls.handleError(apiResultInterface)
    }

    override fun onFailedError(error: String) {
        APICalls.handleError(apiResultInterface)
    }
}
