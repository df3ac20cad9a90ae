/*
 * Holds an API error body whose errors field stays raw Gson JSON of any shape.
 */
package com.bi.JEPCO.network.resources

import com.google.gson.JsonElement

data class APIErrorResponse(
    val errorType: String,
    val title: String,
    val status: Long,
    val traceId: String,
    val errors: JsonElement,
)
