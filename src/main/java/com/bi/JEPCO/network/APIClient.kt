/*
 * Builds one shared Retrofit instance and hands out service implementations from it. Its OkHttp
 * client adds a bearer token, read from preferences, to every request. The base URL comes from a
 * bundled text asset, read once when this object is first used, so MyApplication.mContext must
 * already be usable by then. Response converters are tried in the order they are registered:
 * scalars, then null-on-empty, then Gson.
 */
package com.bi.JEPCO.network

import com.bi.JEPCO.MyApplication
import com.bi.JEPCO.helpers.PrefsHelper
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

import java.util.concurrent.TimeUnit

object APIClient {

    /**
     * Connect timeout is 5 seconds, read and write are 1 minute each. The token is read from
     * preferences on every request, so a newly saved token applies to the next call without
     * rebuilding the client.
     */
    private val client = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .addInterceptor { chain ->
                chain.proceed(
                        chain
                            .request()
                            .newBuilder()
                            .addHeader("Authorization", "Bearer " + PrefsHelper.getPrefsStringValue(MyApplication.mContext, "auth_token", ""))
                            .build()
                )
            }.build()

    /**
     * Retrofit uses the first factory that accepts a type, so String results go to the scalars
     * converter before Gson ever sees them.
     */
    private val retrofit =
        Retrofit.Builder()
            .baseUrl(getURL())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(GsonConverterFactory.create(getGsonViaBuilder()))
            .client(client)
            .build()

    // Base URL is read from a bundled asset file
    private fun getURL(): String {
        // The file text becomes the base URL as-is, with no trimming. Retrofit rejects a base URL
        // that does not end in '/'. use closes the reader and the underlying asset stream.
        val inputStream = MyApplication.mContext.assets.open("files/apiConfig.txt")
        return inputStream.bufferedReader().use {
            it.readText()
        }
    }

    private fun getGsonViaBuilder(): Gson {
        return GsonBuilder().create()
    }

    /**
     * Each call creates a new service proxy, but every proxy shares the single client and its
     * token interceptor.
     */
    fun <T> buildService(service: Class<T>): T {
        return retrofit.create(service)
    }
}
