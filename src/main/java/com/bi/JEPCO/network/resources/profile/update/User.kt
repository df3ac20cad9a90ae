/*
 * Pairs the mobile number and language id nested as CustomerInfo in UpdateRequestResource.
 */
package com.bi.JEPCO.network.resources.profile.update

data class User(
    val mobileNumber: String,
    val LanguageId : String
)
