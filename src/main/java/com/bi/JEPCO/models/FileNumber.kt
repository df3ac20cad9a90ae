/*
 * Holds one account's text fields and derives display values from them: a slashed file number, a
 * full name, a net-metering flag, and balances that read as null when they are all zeros. Java
 * serialization covers the fields, but the three bill lists are left out because they are marked
 * transient.
 */
package com.bi.JEPCO.models

import com.bi.JEPCO.utils.Utils
import java.io.Serializable
import java.util.ArrayList

/**
 * Every field is an optional string, so each derived value below has to handle null itself.
 */
class FileNumber(
    var fileNumber: String? = null,
    private var firstName: String? = null,
    private var lastName: String? = null,
    var meterNumber: String? = null,
    var lastNetMeteringMeterRead: String? = "0",
    var receivableAmount: String? = null,
    private var numberOfRegisters: String? = null,
    private var recievableBalance: String? = null,
    private var settelmentBalance: String? = null,
    @Transient var allBills: ArrayList<Bill> = ArrayList(),
    @Transient var clearedBills: ArrayList<Bill> = ArrayList(),
    @Transient var unclearedBills: ArrayList<Bill> = ArrayList()
) : Serializable {

    var lastNormalMeterRead: String? = null

    /**
     * This splits the number after its 2nd and 7th characters, so "12345678901" becomes
     * "12/34567/8901". A null number gives "//".
     */
    val formattedFNumber: String
        get() = "${this.fileNumber?.substring(0, 2) ?: ""}" + "/" + "${this.fileNumber?.substring(2, 7) ?: ""}" + "/" + (this.fileNumber?.substring(7) ?: "")

    val isNetMetering: Boolean
        get() {
            // This is true only when the register count is above one: "2" gives true, while "1",
            // an empty string or null give false.
            return this.numberOfRegisters?.let { numberOfRegisters ->
                if (numberOfRegisters.isNotEmpty()) {
                    if (numberOfRegisters.toInt() > 1) {
                        return true
                    }
                }
                return false
            } ?: false
        }

    val fullName: String
        get() {
            // A missing name, or the text "null", is overwritten in the field with an empty
            // string, so with both missing the result is a single space.
            if (firstName == null || firstName == "null") {
                firstName = ""
            }
            if (lastName == null || lastName == "null") {
                lastName = ""
            }
            return "$firstName $lastName"
        }

    // A balance made up only of zeros counts as no amount.
    val recFinalAmount: String?
        get() = if (recievableBalance != null && !Utils.regexCheck("^0*\\.?0*$", recievableBalance!!)) {
            recievableBalance
        } else {
            null
        }

    /**
     * This uses the same zero rule as recFinalAmount: "0.00" gives null and "12.5" is returned
     * unchanged.
     */
    val setFinalAmount: String?
        get() = if (settelmentBalance != null && !Utils.regexCheck("^0*\\.?0*$", settelmentBalance!!)) {
            settelmentBalance
        } else {
            null
        }

    /**
     * The property's own getter already has the JVM name getLastNormalMeterRead, so this method is
     * renamed on the JVM to avoid the clash.
     */
    @JvmName("lastNormalMeterReadOrEmpty")
    fun getLastNormalMeterRead(): String {
        return lastNormalMeterRead ?: ""
    }
}
