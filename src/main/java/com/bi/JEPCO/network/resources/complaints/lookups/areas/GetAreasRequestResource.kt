/*
 * Immutable request value pairing a branch id with a language id.
 */
package com.bi.JEPCO.network.resources.complaints.lookups.areas

data class GetAreasRequestResource(
    val BranchId: Int,
    val LanguageId: String
)
