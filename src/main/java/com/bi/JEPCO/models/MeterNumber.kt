/*
 * Carries a file number, meter number, name and optional address between Android components as a
 * Parcelable.
 */
package com.bi.JEPCO.models

import android.os.Parcel
import android.os.Parcelable

class MeterNumber(
    val fileNumber: String,
    val meterNumber: String,
    val name: String,
    var fileNumberAddressesData: RefNumberAddress?
) : Parcelable {

    /**
     * This reads the fields back in the same order writeToParcel writes them. A null string read
     * from the parcel becomes the text "null" through toString().
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readParcelable(RefNumberAddress::class.java.classLoader)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fileNumber)
        parcel.writeString(meterNumber)
        parcel.writeString(name)
        // The address is written as a nested Parcelable, and the constructor rebuilds it with the
        // class loader of RefNumberAddress.
        parcel.writeParcelable(fileNumberAddressesData, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MeterNumber> {
        override fun createFromParcel(parcel: Parcel): MeterNumber {
            return MeterNumber(parcel)
        }

        override fun newArray(size: Int): Array<MeterNumber?> {
            return arrayOfNulls(size)
        }
    }
}
