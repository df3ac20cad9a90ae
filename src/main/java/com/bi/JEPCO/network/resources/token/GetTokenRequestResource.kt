package com.bi.JEPCO.network.resources.token

/**
 * The two parts of the login pair, as split from the bundled token config on '_'; the property
 * names are the JSON keys.
 */
data class GetTokenRequestResource(
    val a: String,
    val b: String
)
