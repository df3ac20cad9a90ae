/*
 * Holds a bill's number, amount, optional barcode and a selected flag, which is off by default.
 */
package com.bi.JEPCO.models

import java.io.Serializable

class ASBill(
    var billNumber: String, var billAmount: String, var billBarCode: String?,
    var selected: Boolean = false
) : Serializable
