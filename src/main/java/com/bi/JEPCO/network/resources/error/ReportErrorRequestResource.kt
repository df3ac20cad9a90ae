/*
 * Describes one error report: device, mobile number, the controller and method where it occurred,
 * plus message, stack trace, inner exception and code.
 */
package com.bi.JEPCO.network.resources.error

data class ReportErrorRequestResource(
    val MobileNumber: String,
    val DeviceId: String,
    val ControllerName: String,
    val MethodName: String,
    val ErrorMsg: String,
    val ErrorStackTrace: String,
    val ErrorInnerException: String,
    val ErrorCode: String
)
