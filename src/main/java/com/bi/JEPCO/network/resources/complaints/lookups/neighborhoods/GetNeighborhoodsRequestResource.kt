/*
 * Immutable request value holding branch, area and language ids for a neighborhood lookup.
 */
package com.bi.JEPCO.network.resources.complaints.lookups.neighborhoods

data class GetNeighborhoodsRequestResource(
    val BranchId: Int,
    val AreaId: Int,
    val LanguageId: String
)
