/*
 * Holds just one required language id, which has no default value.
 */
package com.bi.JEPCO.network.resources.ratecategories

data class RCRequestResource(
    val LanguageId: String
)
