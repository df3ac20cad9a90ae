/*
 * Request payload looking up a request status by order number and language id.
 */
package com.bi.JEPCO.network.resources.requeststatus

data class RequestStatusRequestResource(
    val OrderNumber:String,
    val LanguageId:String
)
