/*
 * Wraps a Retrofit call returning APIResponse with connectivity checks, loading indicators, error
 * alerts and one token refresh. makeAPIResponseRequest shows progress and enqueues the call. The
 * reply goes either to the caller's onSuccess or, as a message read from the error body, to
 * returnError, which shows the alert, hides progress and calls onFailed or onFailedError. A first
 * 401 fetches and stores a new token, then replays a clone of the call through a fresh instance
 * marked as a retry. Server errors can be sent back through reportError, and toggleProgress
 * manages the popup spinner when no progress view id is given.
 */
package com.bi.JEPCO.network

import android.app.Dialog
import android.content.Context
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.helpers.ConnectivityHelper
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.models.APIError
import com.bi.JEPCO.network.resources.APIErrorResponse
import com.bi.JEPCO.network.resources.APIErrorStringResponse
import com.bi.JEPCO.network.resources.APIResponse
import com.bi.JEPCO.network.resources.token.GetTokenResponseResource
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException

/**
 * Each instance keeps its own popup dialog reference and retry flag, which is why the 401 retry
 * runs on a new instance instead of this one.
 */
class APICallback {
    val mContext: Context
    /**
     * Holds the dialog returned by the show branch of toggleProgress until the hide branch hands
     * it back; a second show on the same instance replaces the reference, so only the latest
     * dialog reaches the hide.
     */
    private var progressDialog: Dialog? = null
    var progressBar: ProgressBar? = null
    /** Set on the one retry that follows a refused call, so a second 401 is not retried again. */
    private var isRetry = false

    /**
     * The context is cast to AppCompatActivity for keyboard hiding and the popup spinner; with any
     * other context those steps throw inside their try blocks and are skipped.
     */
    constructor(mContext: Context) {
        this.mContext = mContext
    }

    // Tokens
    fun <T> makeAPIResponseRequest(progressId: Int?,
                                   call: Call<APIResponse<T>>,
                                   apiResponseInterface: APICallbackInterface.APIResponseInterface,
                                   showLoading: Boolean = true,
                                   showAlert: Boolean = true,
                                   isFromError: Boolean = false,
                                   disableTouches: Boolean = true,
                                   returnMsg: Boolean = false,
                                   customErrMsg: String = mContext.getString(R.string.error_occurred),
                                   additionalProgressIds: Array<Int>? = null) {

        // Hiding the keyboard is best-effort: a failed cast or other exception is swallowed so the
        // request still goes out.
        try {
            BaseActivity.hideInput(mContext as AppCompatActivity)
        } catch (ignored: Exception) {}

        // A progressId selects a view-based indicator shown through BaseActivity, and null falls
        // back to the popup dialog. Extra ids are shown alongside either one, and every path that
        // ends the request hides the same set.
        if (showLoading) {
            if (progressId != null)
                BaseActivity.showProgress(mContext, progressId)
            else
                toggleProgress(true)

            additionalProgressIds?.forEach { xProgressId ->
                BaseActivity.showProgress(mContext, xProgressId) }
        }

        // Offline requests stop before enqueueing: the no-internet message goes through
        // returnError, so the progress shown above is hidden and the caller gets onFailed.
        if (!ConnectivityHelper.isInternetAvailable(mContext)) {
            val message = mContext.getString(R.string.no_internet)
            returnError(mContext, progressId, message, apiResponseInterface, showLoading, showAlert, false, additionalProgressIds)
            return
        }

        call.enqueue(object : Callback<APIResponse<T>> {
            override fun onResponse(getTokenCall: Call<APIResponse<T>>,
                                    response: Response<APIResponse<T>>) {

                // A first 401 goes to the token refresh below; every other status, and a 401 on the
                // retry, is handled here.
                if (response.code() != 401 || isRetry) {
                    // Success hands the response to the caller before hiding progress, so the
                    // indicators are still up while onSuccess runs.
                    if (response.isSuccessful) {
                        apiResponseInterface.onSuccess(response)

                        if (showLoading) {
                            if (progressId != null)
                                BaseActivity.hideProgress(mContext, progressId)
                            else
                                toggleProgress(false)

                            additionalProgressIds?.forEach { xProgressId ->
                                BaseActivity.hideProgress(mContext, xProgressId) }
                        }
                    } else {
                        // Stays empty unless a parse yields text; an empty or unparsable result
                        // ends as customErrMsg.
                        var message = ""
                        try {
                            val gson = Gson()
                            // The body can be read only once, so both parses below read this text.
                            val errorBody = response.errorBody()!!.string()

                            try {
                                // First tries a body whose errors field is a plain string; if Gson
                                // throws or returns null, the catch below retries the same text as
                                // APIErrorResponse.
                                val type = object : TypeToken<APIErrorStringResponse?>() {}.type
                                val errorResponse = gson.fromJson<APIErrorStringResponse>(errorBody, type)
                                message = errorResponse!!.errors

                                // Report Error
                                if (isFromError && errorResponse.status != -1L) {
                                    reportError(errorResponse)
                                }
                                else if (errorResponse.status == 422L) {
                                    returnError(mContext, progressId, message, apiResponseInterface, showLoading, showAlert, true, additionalProgressIds)
                                    return
                                }
                            }
                            catch (e: Exception) {
                                e.printStackTrace()

                                try {
                                    val type = object : TypeToken<APIErrorResponse?>() {}.type
                                    val errorResponse = gson.fromJson<APIErrorResponse>(errorBody, type)
                                    // Here errors is a JSON element and asString takes its text;
                                    // an object or array makes asString throw, which lands in the
                                    // catch below and uses customErrMsg.
                                    message = errorResponse!!.errors.asString

                                    // Report Error
                                    if (isFromError && errorResponse.status != -1L) {
                                        reportError(errorResponse)
                                    }
                                    else if (errorResponse.status == 422L) {
                                        returnError(mContext, progressId, message, apiResponseInterface, showLoading, showAlert, true, additionalProgressIds)
                                        return
                                    }
                                }
                                catch (e: Exception) {
                                    e.printStackTrace()
                                    message = customErrMsg
                                }
                            }

                            if (message.isEmpty())
                                message = customErrMsg
                        }
                        catch(e: Exception) {
                            e.printStackTrace()
                            message = customErrMsg
                        }

                        // Example: a 500 with body {"errors":"Bad input","status":500} parses in
                        // the first try, matches neither branch, and ends here with the alert "Bad
                        // input" and onFailed.
                        returnError(mContext, progressId, message, apiResponseInterface, showLoading, showAlert, false, additionalProgressIds)
                    }
                }
                else {
                    // Unauthorized: fetch a new token, then retry a clone of the original call
                    APICalls.getToken(mContext, null, object : APICallbackInterface.APIResultInterface {
                        override fun onSuccessObj(obj: Any?) {
                            val getTokenResponse = obj as GetTokenResponseResource
                            // The token is saved under the auth_token key before the retry starts.
                            PrefsHelper.setPrefsStringValue(mContext, "auth_token", getTokenResponse.token)
                            // The retry below shows its own progress dialog, so this call's is closed first.
                            if (showLoading && progressId == null) toggleProgress(false)

                            // A Retrofit Call can be executed only once, so the retry needs a
                            // clone. The retry keeps progressId and additionalProgressIds (it shows
                            // and hides them again); every other option takes its default.
                            APICallback(mContext).apply { isRetry = true }.makeAPIResponseRequest(progressId, call.clone(), object : APICallbackInterface.APIResponseInterface {
                                override fun <T> onSuccess(response: Response<APIResponse<T>>) {
                                    apiResponseInterface.onSuccess(response)
                                }

                                override fun onFailed() {
                                    apiResponseInterface.onFailed()
                                }

                                // A 422 on the retry reaches this caller as a plain onFailed, not
                                // onFailedError.
                                override fun onFailedError(error: String) {
                                    apiResponseInterface.onFailed()
                                }
                            }, additionalProgressIds = additionalProgressIds)
                        }
                        override fun onSuccessArray(obj: ArrayList<Any?>?) {}
                        // Without a new token the call fails: its progress is hidden and the
                        // caller told (the token call has shown its own alert).
                        override fun onFailed() {
                            returnError(mContext, progressId, customErrMsg, apiResponseInterface, showLoading, false, false, additionalProgressIds)
                        }
                    })
                }
            }

            // Runs when no usable reply arrives, including when Retrofit cannot convert the body.
            // Socket and generic timeouts get the timeout text; anything else gets customErrMsg.
            override fun onFailure(call: Call<APIResponse<T>>, t: Throwable) {
                var message = customErrMsg
                if (t is SocketTimeoutException || t is TimeoutException) {
                    message = mContext.getString(R.string.timeout_msg)
                }

                returnError(mContext, progressId, message, apiResponseInterface, showLoading, showAlert, false, additionalProgressIds)
            }
        })
    }

    /**
     * Single exit for every failure path. The alert is shown first, then the same progress set
     * that was shown is hidden, then exactly one of onFailedError("422") or onFailed is called.
     * The mContext parameter shadows the field, but toggleProgress still uses the field.
     */
    fun returnError(mContext: Context, progressId: Int?, msg: String, apiResponseInterface: APICallbackInterface.APIResponseInterface,
                    showLoading: Boolean, showAlert: Boolean, returnCustomStatus: Boolean = false, additionalProgressIds: Array<Int>?) {

        if (showAlert)
            BaseActivity.showAlertDialog(mContext, msg)

        if (showLoading) {
            if (progressId != null)
                BaseActivity.hideProgress(mContext, progressId)
            else
                toggleProgress(false)

            additionalProgressIds?.forEach { xProgressId ->
                BaseActivity.hideProgress(mContext, xProgressId) }
        }

        if (returnCustomStatus)
            apiResponseInterface.onFailedError("422")
        else
            apiResponseInterface.onFailed()
    }

    // Report
    private fun reportError(errorResponse: APIErrorStringResponse) {
        // Sends the current user's mNumber when a user exists, or an empty string otherwise;
        // traceId and errors each fill two APIError arguments. The report's outcome is ignored, so
        // a failed report does not change what the caller receives.
        val currentUser = Globals.getCurrentUser(mContext)
        val mNumber = currentUser?.mNumber ?: ""
        val error = APIError(mNumber,
                errorResponse.traceId, errorResponse.traceId,
                errorResponse.title, errorResponse.errors, errorResponse.errors, errorResponse.errorType)
        APICalls.reportError(mContext, error, object : APICallbackInterface.APIResultInterface {
            override fun onSuccessObj(obj: Any?) {
            }

            override fun onSuccessArray(obj: ArrayList<Any?>?) {}
            override fun onFailed() {
            }
        })
    }

    /**
     * Same as the overload above, with errors read through asString, which had already succeeded
     * when the message was built.
     */
    private fun reportError(errorResponse: APIErrorResponse) {
        val currentUser = Globals.getCurrentUser(mContext)
        val mNumber = currentUser?.mNumber ?: ""
        val error = APIError(mNumber,
                errorResponse.traceId, errorResponse.traceId,
                errorResponse.title, errorResponse.errors.asString, errorResponse.errors.asString, errorResponse.errorType)
        APICalls.reportError(mContext, error, object : APICallbackInterface.APIResultInterface {
            override fun onSuccessObj(obj: Any?) {
            }

            override fun onSuccessArray(obj: ArrayList<Any?>?) {}
            override fun onFailed() {}
        })
    }

    /**
     * The cast runs before either branch, so with a non-activity context both show and hide are
     * skipped silently. Showing passes null to the Globals helper and keeps the dialog it returns.
     * Hiding clears FLAG_NOT_TOUCHABLE so the window accepts touches again, then passes the stored
     * dialog back to the same helper.
     */
    fun toggleProgress(show: Boolean) {
        try {
            val activity = mContext as AppCompatActivity
            if (show) {
                progressDialog = Globals.getmInstance().showHidePopupProgressSpinner(null, mContext)
            } else if (!show) {
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                Globals.getmInstance().showHidePopupProgressSpinner(progressDialog, mContext)
            }
        }
        catch (ignored: Exception) {}
    }

}
