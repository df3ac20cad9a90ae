/*
 * Holds a customer status and a User, each nullable and null by default.
 */
package com.bi.JEPCO.network.resources.profile.get

import com.bi.JEPCO.models.User

data class GetProfileResponseResource(
    val customerStatus: String? = null,
    val customerInfoResult: User? = null
)
