/*
 * Immutable pair of a file number and a language id, with generated equality and copy.
 */
package com.bi.JEPCO.network.resources.bills.accountstatement

data class GetASRequestResource(
    val FileNumber: String,
    val LanguageId: String
)
