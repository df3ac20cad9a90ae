/*
 * Bundles a file number, two previous and two current meter reads and a language id.
 */
package com.bi.JEPCO.network.resources.consumptioncalulation.current

data class CCurrentRequestResource(
        val FileNumber: String,
        val FirstPrevMeterRead: Long,
        val SecondPrevMeterRead: Long,
        val FirstCurrentMeterRead: Long,
        val SecondCurrentMeterRead: Long,
        val LanguageId: String
)
