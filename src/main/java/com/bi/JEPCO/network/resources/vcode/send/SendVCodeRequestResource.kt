/*
 * Groups three non-null strings: country code, mobile number and language id.
 */
package com.bi.JEPCO.network.resources.vcode.send

data class SendVCodeRequestResource(
    val CountryCode: String,
    val MobileNumber: String,
    val LanguageId: String
)
