package com.bi.JEPCO.models

import android.os.Parcel
import android.os.Parcelable

/**
 * One recorded payment: its subscription, transaction, amount, the time of the payment response
 * ("YYYY-MM-DDThh:mm:ss") and the bills it paid.
 */
data class PaymentRecord(
    val fileNumber: String,
    val aliasName: String,
    val fawateercomTransactionNumber: String,
    val amount: String,
    val responseDate: String,
    val paymentOrderHeaderDetails: ArrayList<PaymentBill>
) : Parcelable {
    /**
     * Reads follow the write order in writeToParcel; a null string becomes the text "null".
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.createTypedArrayList(PaymentBill.CREATOR) ?: ArrayList()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fileNumber)
        parcel.writeString(aliasName)
        parcel.writeString(fawateercomTransactionNumber)
        parcel.writeString(amount)
        parcel.writeString(responseDate)
        parcel.writeTypedList(paymentOrderHeaderDetails)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PaymentRecord> {
        override fun createFromParcel(parcel: Parcel): PaymentRecord = PaymentRecord(parcel)

        override fun newArray(size: Int): Array<PaymentRecord?> = arrayOfNulls(size)
    }
}
