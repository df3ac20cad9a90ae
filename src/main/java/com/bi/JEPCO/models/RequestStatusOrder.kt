package com.bi.JEPCO.models

/**
 * One order of a request-status answer. mappingCode is numeric text, the 1-based step of the order.
 */
data class RequestStatusOrder(
    val customername: String,
    val notifiNo: String,
    val mappingCode: String
)
