/*
 * Immutable request value pairing a mobile number with a language id, both strings.
 */
package com.bi.JEPCO.network.resources.complaints.record

data class GetComplaintsRecordRequestResource(
    val MobileNumber: String,
    val LanguageId: String
)
