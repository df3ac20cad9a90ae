/*
 * Holds the mobile number and language id for an SMR request.
 */
package com.bi.JEPCO.network.resources.smr.get

data class GetSMRRNRsRequestResource(
    val MobileNumber: String,
    val LanguageId: String
)
