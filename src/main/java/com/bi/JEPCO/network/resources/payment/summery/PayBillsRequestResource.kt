/*
 * Groups a reference number, Document list, AllDocument flag, payment source, type, gateway ID,
 * language and mobile number.
 */
package com.bi.JEPCO.network.resources.payment.summery

import com.bi.JEPCO.models.Document
import java.util.ArrayList

data class PayBillsRequestResource(
    val ReferenceNumber: String,
    val ListOfDocument: ArrayList<Document>,
    val PaymentSource: String,
    val Language: String,
    val PaymentType: String,
    val AllDocument: Boolean,
    val PaymentGatewayId: String,
    val MobileNumber: String
)
