/*
 * Verification response, with a customer status and an optional user record.
 */
package com.bi.JEPCO.network.resources.vcode.verify

import com.bi.JEPCO.models.User

data class VerifyVCodeResponseResource(
    val customerStatus: String? = null,
    val customerInfoResult: User? = null
)
