package com.bi.JEPCO.models

/**
 * A row of the payments record list: a month title (isTitle, title) or a payment (paymentRecord).
 */
data class PaymentRecordWrapper(
    val isTitle: Boolean,
    val title: String?,
    val paymentRecord: PaymentRecord?
)
