/*
 * Response holding a file's header and its bills, split into separate lists such as cleared,
 * uncleared, advance payment and receivable.
 */
package com.bi.JEPCO.network.resources.bills

import com.bi.JEPCO.models.Bill
import com.bi.JEPCO.models.FileNumber
import com.google.gson.annotations.SerializedName

/**
 * Gson reads the header from either the billHeader or the billsHeader JSON key.
 */
data class GetBillsResponseResource(
    @SerializedName(value = "billHeader", alternate = ["billsHeader"])
    val billHeader: FileNumber,
    val allBillsDetails: ArrayList<Bill>,
    val clearedBillsDetails: ArrayList<Bill>,
    val unClearedBillsDetails: ArrayList<Bill>,
    val advancePaymentBillsDetails: ArrayList<Bill>,
    val receivableBillsDetails: ArrayList<Bill>
)
