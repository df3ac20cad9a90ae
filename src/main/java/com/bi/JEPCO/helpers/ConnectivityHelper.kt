/*
 * Reports whether the active network uses Wi-Fi, cellular or VPN transport. On API 23 and later it
 * reads NetworkCapabilities, and below that the older NetworkInfo type. A missing
 * ConnectivityManager, no active network or any other transport gives false. Only the transport is
 * checked, not whether the network actually reaches the internet.
 */
package com.bi.JEPCO.helpers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object ConnectivityHelper {

    fun isInternetAvailable(context: Context): Boolean {

        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivityManager != null) {
                // activeNetwork can be null, and getNetworkCapabilities then returns null, which
                // the next check turns into false.
                val networkInfo = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                if (networkInfo != null) {
                    return (networkInfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || networkInfo.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || networkInfo.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                }
            }
        } else {
            if (connectivityManager != null) {
                val netInfo = connectivityManager.activeNetworkInfo
                if (netInfo != null) {
                    if (netInfo.type == ConnectivityManager.TYPE_WIFI)
                        return true
                    if (netInfo.type == ConnectivityManager.TYPE_MOBILE)
                        return true
                    return netInfo.type == ConnectivityManager.TYPE_VPN
                }
            }
        }
        return false
    }
}
