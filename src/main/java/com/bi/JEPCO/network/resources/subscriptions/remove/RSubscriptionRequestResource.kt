/*
 * Holds a removal request's mobile number, file number and language, all non-null.
 */
package com.bi.JEPCO.network.resources.subscriptions.remove

data class RSubscriptionRequestResource(
    val mobileNumber: String,
    val fileNumber: String,
    val LanguageId: String
)
