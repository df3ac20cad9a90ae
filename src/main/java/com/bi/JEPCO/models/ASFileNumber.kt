/*
 * Holds one file number's customer, subscription, meter and payment data along with its list of
 * bills. Getters derive the display values from the private name and total fields. fullName cleans
 * up and joins the two name parts. Each final-amount getter passes its total through only when it
 * has a non-zero digit.
 */
package com.bi.JEPCO.models

import com.bi.JEPCO.utils.Utils

import java.io.Serializable
import java.util.ArrayList

class ASFileNumber(
    var fileNumber: String, private var customerFirstName: String?, private var customerLastName: String?,
    private var subscriptionNo: String, var subscriptionType: String, var accountStatementBarCode: String?,
    var meterNumber: String, var advancePaymentAmount: String, var receivablePaymentAmount: String,
    var contractNo: String, private var totalAdvancePaymentAmount: String?,
    private var totalReceivablePaymentAmount: String?, private var totalReconnctionFeesAmount: String?,
    var asBills: ArrayList<ASBill>
) : Serializable {
    val fullName: String
        get() {
            // Writes back into the fields, so a null or literal "null" name part becomes empty for
            // all later reads; a missing first name leaves a leading space.
            if (customerFirstName == null || customerFirstName == "null") customerFirstName = ""
            if (customerLastName == null || customerLastName == "null") customerLastName = ""
            return "$customerFirstName $customerLastName"
        }

    // Amounts that are empty or all zeros are reported as null
    val recFinalAmount: String?
        get() {
            val rp = totalReceivablePaymentAmount
            // The pattern allows only zeros around at most one dot, so "0.00", "." or "" give null
            // while "15.250" is returned unchanged.
            return if (rp != null && !Utils.regexCheck("^0*\\.?0*$", rp)) totalReceivablePaymentAmount else null
        }

    val setFinalAmount: String?
        get() {
            val ap = totalAdvancePaymentAmount
            return if (ap != null && !Utils.regexCheck("^0*\\.?0*$", ap)) totalAdvancePaymentAmount else null
        }

    val reconFinalAmount: String?
        get() {
            val rcp = totalReconnctionFeesAmount
            return if (rcp != null && !Utils.regexCheck("^0*\\.?0*$", rcp)) totalReconnctionFeesAmount else null
        }

}
