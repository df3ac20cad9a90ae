/*
 * Request payload combining mobile number, file number and language id as plain strings.
 */
package com.bi.JEPCO.network.resources.smr.archive

data class GetSMRAsRequestResource(
    val MobileNumber:String,
    val FileNumber:String,
    val LanguageId:String
)
