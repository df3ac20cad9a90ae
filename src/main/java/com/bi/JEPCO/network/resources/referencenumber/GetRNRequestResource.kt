/*
 * Request payload pairing a file number with a language id.
 */
package com.bi.JEPCO.network.resources.referencenumber

data class GetRNRequestResource(
    val FileNumber:String,
    val LanguageId:String
)
