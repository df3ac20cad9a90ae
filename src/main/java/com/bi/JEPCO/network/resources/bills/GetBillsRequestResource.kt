/*
 * Request body asking for the bills of one file number in a language.
 */
package com.bi.JEPCO.network.resources.bills

data class GetBillsRequestResource(
    val FileNumber: String,
    val LanguageId: String,
)
