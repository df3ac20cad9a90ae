/*
 * Carries six strings for one chart point (quantities, amounts and bill period) and implements
 * Parcelable, so Android can pass it through a Parcel.
 */
package com.bi.JEPCO.models

import android.os.Parcel
import android.os.Parcelable

data class ChartData(
    val ibillingQuantity: String,
    val ebillingQuantity: String,
    val totalBillAmount: String,
    val settlementQuantity: String,
    val consumptionAmount: String,
    val billPeriod: String
) : Parcelable {

    /**
     * Reads the strings in the same order writeToParcel writes them. A null read becomes the text
     * "null" through toString.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ibillingQuantity)
        parcel.writeString(ebillingQuantity)
        parcel.writeString(totalBillAmount)
        parcel.writeString(settlementQuantity)
        parcel.writeString(consumptionAmount)
        parcel.writeString(billPeriod)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the companion named CREATOR to rebuild instances and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ChartData> {
        override fun createFromParcel(parcel: Parcel): ChartData {
            return ChartData(parcel)
        }

        override fun newArray(size: Int): Array<ChartData?> {
            return arrayOfNulls(size)
        }
    }
}
