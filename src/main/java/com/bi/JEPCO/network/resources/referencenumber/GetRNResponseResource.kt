/*
 * Response holding a list of bills plus one header object; Gson fills the header from the key
 * billsHeader or, failing that, billHeader.
 */
package com.bi.JEPCO.network.resources.referencenumber

import com.bi.JEPCO.models.Bill
import com.bi.JEPCO.models.FileNumber
import com.google.gson.annotations.SerializedName

data class GetRNResponseResource(
    val billsDetails:ArrayList<Bill>,
    @SerializedName(value = "billsHeader", alternate = ["billHeader"])
    val billsHeader: FileNumber
)
