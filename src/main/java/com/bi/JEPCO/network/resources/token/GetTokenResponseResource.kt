package com.bi.JEPCO.network.resources.token

/**
 * The token is stored as "auth_token" and sent as the Bearer header of later calls.
 */
data class GetTokenResponseResource(
    val token: String
)
