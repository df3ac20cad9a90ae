/*
 * Holds an API error body whose errors field is plain text.
 */
package com.bi.JEPCO.network.resources

data class APIErrorStringResponse(
    val errorType: String,
    val title: String,
    val status: Long,
    val traceId: String,
    val errors: String,
)
