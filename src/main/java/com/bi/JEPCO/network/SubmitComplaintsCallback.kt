package com.bi.JEPCO.network

import android.content.Context

import com.bi.JEPCO.models.Complaint
import com.bi.JEPCO.network.APICallbackInterface.APIResponseInterface
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.resources.APIResponse

import retrofit2.Response

/**
 * Completes a complaint submission. On success it first removes the complaint's attached image
 * file, then passes the response body to APICalls.handleSuccess. On either failure path the file
 * is left untouched and only APICalls.handleError runs.
 */
class SubmitComplaintsCallback(private val complaint: Complaint, private val mContext: Context, private val apiResultInterface: APIResultInterface) : APIResponseInterface {

    override fun <T> onSuccess(response: Response<APIResponse<T>>) {
        // Any exception from the delete is swallowed, so a file problem never stops the success
        // from being reported. imgFile may be null, in which case nothing is deleted.
        try {
            complaint.imgFile?.delete()
        } catch (ignored: java.lang.Exception) {
        }
        APICalls.handleSuccess(mContext, apiResultInterface, response.body()!!.body)
    }

    override fun onFailed() {
        APICalls.handleError(apiResultInterface)
    }

    override fun onFailedError(error: String) {
        APICalls.handleError(apiResultInterface)
    }
}
