/*
 * Pairs a required mobile number with a required language id.
 */
package com.bi.JEPCO.network.resources.profile.get

data class GetProfileRequestResource(
    val MobileNumber: String,
    val LanguageId: String
)
