/*
 * Combines one ASFileNumber header with an ArrayList of ASBill details; the list stays mutable
 * even though the reference is fixed.
 */
package com.bi.JEPCO.network.resources.bills.accountstatement

import com.bi.JEPCO.models.ASBill
import com.bi.JEPCO.models.ASFileNumber

import java.util.ArrayList

data class GetASResponseResource(
    val details: ArrayList<ASBill>,
    val header: ASFileNumber

)
