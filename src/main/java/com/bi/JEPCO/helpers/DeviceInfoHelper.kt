package com.bi.JEPCO.helpers

import android.content.Context
import android.os.Build
import android.provider.Settings

object DeviceInfoHelper {

    /**
     * Fixed order: id, OS, OS version, brand, model. Callers read entries by position.
     */
    fun getDeviceInfo(mContext: Context):Array<String>{
        //Get a unique device ID
        val deviceId = Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)
        //Get device OS
        val deviceOS = "Android"
        //Get OS Version
        val deviceOSVersion = Build.VERSION.RELEASE
        //Get device brand
        val deviceBrand = Build.BRAND
        //Get device model
        val deviceModel = Build.MODEL
        return arrayOf(deviceId, deviceOS, deviceOSVersion, deviceBrand, deviceModel)
    }
}
