/*
 * Immutable request value holding branch, area, neighborhood and language ids for a street lookup.
 */
package com.bi.JEPCO.network.resources.complaints.lookups.streets

data class GetStreetsRequestResource(
    val BranchId: Int,
    val AreaId: Int,
    val NeighborhoodId: Int,
    val LanguageId: String
)
