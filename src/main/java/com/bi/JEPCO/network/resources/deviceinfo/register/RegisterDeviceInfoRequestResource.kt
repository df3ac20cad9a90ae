/*
 * Collects device identity, token, platform and language fields for registration.
 */
package com.bi.JEPCO.network.resources.deviceinfo.register

data class RegisterDeviceInfoRequestResource(
    val DeviceId: String,
    val DeviceToken: String,
    val MobileNumber: String,
    val DevicePlatform: String,
    val DeviceOsVersion: String,
    val DeviceBrand: String,
    val DeviceModel: String,
    val DeviceStore: Int = 1,
    val LanguageId: String
)
