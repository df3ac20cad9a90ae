/*
 * Holds one meter's record as strings and derives display values from it. formattedFNumber splits
 * the file number into slash-separated groups. isNetMetering reads the register count, and
 * meterType turns that flag into a code. formattedMeterDigits drops the first character of the
 * digit string. readStatusText and readStatus are the only mutable fields.
 */
package com.bi.JEPCO.models

import java.io.Serializable

data class SMRRN(
    val fileNumber: String,
    val aliasName: String,
    val meterNumber: String,
    val meterDigits: String,
    val numberOfRegisters: String,
    val officeCode: String,
    val lastMeterReadingDate: String,
    val preLastMeterReadingDate: String,
    val nextMeterReadingDate: String,
    var readStatusText: String,
    var readStatus: Int
) : Serializable {

    val formattedFNumber: String
        get() {
            // fileNumber must have at least 7 characters or substring throws; for example
            // "1234567890" gives "12/34567/890".
            val first: String = fileNumber.substring(0, 2)
            val second: String = fileNumber.substring(2, 7)
            val third: String = fileNumber.substring(7)
            return "$first/$second/$third"
        }

    // A meter with more than one register is a net-metering meter.
    val isNetMetering: Boolean
        get() {
            var netMetering = false
            // An empty count means a single register, and any other non-numeric text makes
            // parseInt throw.
            if (numberOfRegisters != "") {
                if (Integer.parseInt(numberOfRegisters) > 1) {
                    netMetering = true
                }
            }
            return netMetering
        }

    val meterType: String
        get() {
            // "1" is a single-register meter and "2" a net-metering one; numberOfRegisters "3"
            // gives "2".
            var meterType = "1"
            if (isNetMetering) {
                meterType = "2"
            }
            return meterType
        }

    val formattedMeterDigits: String
        get() {
            var formattedMeterDigits = meterDigits
            // For example "05" becomes "5"; an empty or one-character value is returned unchanged.
            if (meterDigits.length > 1) {
                formattedMeterDigits = meterDigits.substring(1, meterDigits.length)
            }
            return formattedMeterDigits
        }
}
