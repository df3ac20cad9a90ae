/*
 * Bundles the device token, mobile number, platform, hardware details and language for a
 * device-info update, with the language given both nested and top-level.
 */
package com.bi.JEPCO.network.resources.deviceinfo.update

data class UpdateDeviceInfoRequestResource(
    val CustomerDeviceInfo: DeviceInfo,
    val DeviceToken: String,
    val MobileNumber: String,
    val DevicePlatform: String,
    val DeviceOsVersion: String,
    val DeviceBrand: String,
    val DeviceModel: String,
    val LanguageId: String
)
