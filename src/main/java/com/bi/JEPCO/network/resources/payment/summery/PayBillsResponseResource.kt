/*
 * Holds a fixed set of read-only values as one immutable record, all of them strings except the
 * integer status.
 */
package com.bi.JEPCO.network.resources.payment.summery

/**
 * As a data class, two instances are equal when every field matches, and copy builds a changed
 * instance without altering this one.
 */
data class PayBillsResponseResource(
    val billerCode: String,
    val currency: String,
    val customerEmail: String,
    val expiryDate: String,
    val language: String,
    val mobileNumber: String,
    val otherDetails: String,
    val paymentGatewayId: String,
    val paymentOrderDate: String,
    val paymentOrderTypeId: String,
    val paymentSource: String,
    val paymentWebPageURL: String,
    val referenceNumber: String,
    val serviceCode: String,
    val statementNarative: String,
    val status: Int,
    val totalAmount: String,
    val transactionNumber: String
)
