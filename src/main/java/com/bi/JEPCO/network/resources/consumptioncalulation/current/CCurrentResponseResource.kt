/*
 * Holds nullable bill details plus a header that Gson reads from either a billHeader or
 * billsHeader key.
 */
package com.bi.JEPCO.network.resources.consumptioncalulation.current

import com.bi.JEPCO.models.Bill
import com.bi.JEPCO.models.FileNumber
import com.google.gson.annotations.SerializedName

data class CCurrentResponseResource(
        val billsDetails: ArrayList<Bill>?,
        @SerializedName(value = "billHeader", alternate = ["billsHeader"])
        val billsHeader: FileNumber
)
