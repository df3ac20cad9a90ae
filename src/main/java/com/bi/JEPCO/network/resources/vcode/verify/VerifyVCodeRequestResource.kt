/*
 * Request body that sends a mobile number, an SMS code and a language id.
 */
package com.bi.JEPCO.network.resources.vcode.verify

data class VerifyVCodeRequestResource(
    val MobileNumber: String,
    val Smscode: String,
    val LanguageId: String
)
