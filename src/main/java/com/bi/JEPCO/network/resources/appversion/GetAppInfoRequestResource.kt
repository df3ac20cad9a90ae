/*
 * Request body asking for app info by mobile type and language.
 */
package com.bi.JEPCO.network.resources.appversion

data class GetAppInfoRequestResource(
    val MobileType: String,
    val LanguageId: String
)
