/*
 * Describes one bill for an account as a Serializable record: identifiers, billing period, charge
 * and payment amounts, barcode and meter readings, mostly as plain strings. isBill defaults to
 * true. The body properties convert their decimal text to whole-number text on every read, not
 * once when the bill is built.
 */
package com.bi.JEPCO.models

import java.io.Serializable

class Bill(
    var fileNumber: String? = null,
    var meterNumber: String?= null,
    var billPeriod: String,
    var netMeteringMeterRead: String?= null,
    var prevNetMeteringMeterRead: String? = null,
    var consumptionAmount: String,
    var totalBillAmount: String,
    var clearingStatus: String,
    var clearingDate: String,
    var startBillingPeriod: String,
    var endBillingPeriod: String,
    private val actualMeterReadDateTime: String? = null,
    var fuelAmount: String,
    var meterRentAmount: String,
    var yaDtaxAmount: String,
    var fillsAmount: String,
    var televisionAmount: String,
    var totalRubbishAmount: String,
    var clearingAmount: String,
    var unClearingAmount: String,
    var billBarCode: String?,

    var subscriptionDescription: String?= null,
    var subscriptionNo: String?= null,
    var registerFactor: String?= null,
    var installation: String?= null,
    var isBill: Boolean? = true
) : Serializable {

    // Readings and quantities are stored as decimal strings and exposed as whole numbers; a
    // missing one stays null.
    val prevNormalMeterRead: String? = null
        get() = field?.trim()?.toDouble()?.toLong()?.toString()
    /**
     * Example: " 1234.9 " trims to "1234.9", parses to 1234.9 and truncates toward zero to "1234".
     * "-0.5" gives "0", and text that is not a number throws NumberFormatException when read.
     */
    val normalMeterRead: String? = null
        get() = field?.trim()?.toDouble()?.toLong()?.toString()
    var settlementQuantity: String? = null
        get() {
            return field?.let {
                it.trim().toDouble().toLong().toString()
            }
        }
        /**
         * Only Bill itself can assign this, and readers always get the converted form.
         */
        private set

    val prevCarryForwardCumQty: String? = null
        get() = field?.trim()?.toDouble()?.toLong()?.toString()
    val nextCarryForwardCumQty: String? = null
        get() = field?.trim()?.toDouble()?.toLong()?.toString()
    /**
     * This is the same conversion as settlementQuantity, written with let instead of chained safe
     * calls.
     */
    var ibillingQuantity: String? = null
        get() {
            return field?.let {
                it.trim().toDouble().toLong().toString()
            }
        }
        private set
    var ebillingQuantity: String? = null
        get() {
            return field?.let {
                it.trim().toDouble().toLong().toString()
            }
        }
        private set


}
