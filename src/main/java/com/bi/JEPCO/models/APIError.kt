/*
 * Serializable record of one error report: caller, controller, class, message, stack trace, inner
 * exception and code.
 */
package com.bi.JEPCO.models

import java.io.Serializable

data class APIError(
    val mobileNumber: String,
    val controllerName: String,
    val errorClass: String,
    val errorMessage: String,
    val errorStackTrace: String,
    val errorInnerException: String,
    val errorCode: String
) : Serializable
