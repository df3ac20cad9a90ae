/*
 * Holds one SMR submission result: meter and file identifiers, read and scan dates, two numeric
 * readings with the first image, and status and message fields.
 */
package com.bi.JEPCO.network.resources.smr.submit

data class SubmitSMRResponseResource(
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
    val sapstatus: String,
    val sapmsg: String,
    val manualExport: Boolean
)
