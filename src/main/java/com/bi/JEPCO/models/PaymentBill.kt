/*
 * Holds a completed payment's transaction number, bill number, amount, creation date and language,
 * and passes them between Android components as a Parcelable.
 */
package com.bi.JEPCO.models

import android.os.Parcel
import android.os.Parcelable

data class PaymentBill(val transactionNumber: String, val billNumber: String, val billAmount: String, val createdDate: String, val language: String) : Parcelable {
    /**
     * The five strings are read in the same order writeToParcel writes them, and a null one
     * becomes the text "null".
     */
    constructor(parcel: Parcel) : this(
            parcel.readString().toString(),
            parcel.readString().toString(),
            parcel.readString().toString(),
            parcel.readString().toString(),
            parcel.readString().toString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(transactionNumber)
        parcel.writeString(billNumber)
        parcel.writeString(billAmount)
        parcel.writeString(createdDate)
        parcel.writeString(language)
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up CREATOR by name to rebuild single instances and arrays from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<PaymentBill> {
        override fun createFromParcel(parcel: Parcel): PaymentBill {
            return PaymentBill(parcel)
        }

        override fun newArray(size: Int): Array<PaymentBill?> {
            return arrayOfNulls(size)
        }
    }
}
