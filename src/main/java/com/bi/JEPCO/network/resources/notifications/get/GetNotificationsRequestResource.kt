/*
 * Holds non-null MobileNumber, DeviceId and LanguageId strings; data-class equality compares all
 * three.
 */
package com.bi.JEPCO.network.resources.notifications.get

data class GetNotificationsRequestResource(
    val MobileNumber: String,
    val DeviceId: String,
    val LanguageId: String
)
