/*
 * Wraps a typed body with its text status code and message.
 */
package com.bi.JEPCO.network.resources

data class APIResponse<T>(
    val statusCode: String,
    val message: String,
    val body: T,
)
