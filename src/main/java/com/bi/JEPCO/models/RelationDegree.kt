package com.bi.JEPCO.models

/**
 * A relation of the meter owner to the user; meterOwnerRelativesID is numeric text.
 */
data class RelationDegree(
    val name: String,
    val meterOwnerRelativesID: String
)
