/*
 * Bundles the request fields for a consumption calculation, including a reading and a language.
 */
package com.bi.JEPCO.network.resources.consumptioncalulation.type

data class CTRequestResource (val FactGroup: String, val RateCategory: String, val FirstReadingValue: Long, val LanguageId: String)
