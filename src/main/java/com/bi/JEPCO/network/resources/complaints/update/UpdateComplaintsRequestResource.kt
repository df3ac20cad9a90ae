package com.bi.JEPCO.network.resources.complaints.update

/**
 * Property names go out unchanged as JSON keys.
 */
data class UpdateComplaintsRequestResource(
    val MobileNumber: String,
    val LanguageId: String
)
