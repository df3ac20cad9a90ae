/*
 * Immutable holder of MobileNumber, DeviceId and LanguageId strings, none nullable.
 */
package com.bi.JEPCO.network.resources.notifications.delete.all

data class DeleteAllNotificationsRequestResource(
    val MobileNumber: String,
    val DeviceId: String,
    val LanguageId: String
)
