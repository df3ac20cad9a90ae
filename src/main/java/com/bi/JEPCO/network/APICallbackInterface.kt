package com.bi.JEPCO.network

import com.bi.JEPCO.network.resources.APIResponse
import retrofit2.Response

interface APICallbackInterface {
    interface APIResultInterface {
        fun onSuccessObj(obj: Any?)
        fun onSuccessArray(obj: ArrayList<Any?>?)
        fun onFailed()
    }

    interface APIResponseInterface {
        /**
         * Any here is this method's type parameter, not kotlin.Any.
         */
        fun <Any>onSuccess(response: Response<APIResponse<Any>>)
        fun onFailed()
        /**
         * APICallback passes the string "422" here for a 422 response.
         */
        fun onFailedError(error: String)
    }

    interface CheckInternetResponse {
        fun onResponse(quality: Int)
    }
}
