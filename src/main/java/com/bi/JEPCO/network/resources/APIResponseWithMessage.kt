/*
 * Pairs an untyped, nullable object with a message that can be reassigned.
 */
package com.bi.JEPCO.network.resources

data class APIResponseWithMessage(
    val obj: Any?,
    var message: String,
)
