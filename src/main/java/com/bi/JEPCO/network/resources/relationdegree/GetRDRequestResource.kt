/*
 * Request payload that carries nothing but the language id.
 */
package com.bi.JEPCO.network.resources.relationdegree

data class GetRDRequestResource(
    val LanguageId:String
)
