package com.bi.JEPCO.network;

import com.bi.JEPCO.network.resources.APIResponse;
import java.util.ArrayList;
import retrofit2.Response;

// Declared in Java so that implementations may take the result as Any or Any?, and the list as
// ArrayList<Any>, ArrayList<Any>? or ArrayList<Any?>.
public interface APICallbackInterface {
    interface APIResultInterface {
        void onSuccessObj(Object obj);
        void onSuccessArray(ArrayList<Object> obj);
        void onFailed();
    }

    interface APIResponseInterface {
        <T> void onSuccess(Response<APIResponse<T>> response);
        void onFailed();
        /**
         * APICallback passes the string "422" here for a 422 response.
         */
        void onFailedError(String error);
    }

    interface CheckInternetResponse {
        void onResponse(int quality);
    }
}
