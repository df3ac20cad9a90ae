/*
 * Holds one archived reading with its two read values, image references and SAP status and
 * message. isNetMetering depends only on whether secondImageRead is null, not on meterType.
 */
package com.bi.JEPCO.models

import java.io.Serializable

data class SMRRNArchive(
    val id: Long,
    val fileNumber: String,
    val mobileNumber: String,
    val deviceId: String,
    val meterNumber: String,
    val meterType: String,
    val orderReadDate: String,
    val scanDate: String,
    val firstReadNumber: Long,
    val firstImageRead: String,
    val secondReadNumber: Long,
    val secondImageRead: String?,
    val sapstatus: String,
    val sapmsg: String,
    val manualExport: Boolean
) : Serializable {

    // Only net-metering readings carry a second image.
    val isNetMetering: Boolean
        get() {
            var netMetering = false
            // Even an empty string counts as net metering here.
            if (secondImageRead != null) {
                netMetering = true
            }
            return netMetering
        }
}
