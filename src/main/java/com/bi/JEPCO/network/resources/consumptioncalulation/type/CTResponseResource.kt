/*
 * A response pairing a required header with a bill list that may be null.
 */
package com.bi.JEPCO.network.resources.consumptioncalulation.type

import com.bi.JEPCO.models.Bill
import com.bi.JEPCO.models.FileNumber

import java.util.ArrayList

data class CTResponseResource(val billsDetails: ArrayList<Bill>?, val billsHeader: FileNumber)
