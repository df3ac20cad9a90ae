package com.bi.JEPCO.models

/**
 * A tariff the consumption calculator can price by: factGroup and rateCategory are sent back as
 * FactGroup and RateCategory, name is what the spinner shows.
 */
data class RateCategory(
    val factGroup: String,
    val rateCategory: String,
    val name: String
)
