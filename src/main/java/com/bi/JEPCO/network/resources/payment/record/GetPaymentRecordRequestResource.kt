/*
 * Immutable pair of non-null MobileNumber and Language strings.
 */
package com.bi.JEPCO.network.resources.payment.record

data class GetPaymentRecordRequestResource(
    val MobileNumber: String,
    val Language: String
)
