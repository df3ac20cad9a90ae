/*
 * Holds a mobile number and a language id as non-null strings, compared by value.
 */
package com.bi.JEPCO.network.resources.complaints

data class RequestComplaintsRequestResource(
    val MobileNumber: String,
    val LanguageId: String
)
