/*
 * Immutable value pairing a Long Id with a LanguageId string.
 */
package com.bi.JEPCO.network.resources.notifications.delete.single

data class DeleteNotificationRequestResource(
    val Id: Long,
    val LanguageId: String
)
