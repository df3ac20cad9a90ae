/*
 * Carries a province's three codes between components, either by Java serialization or as a
 * Parcel; writeToParcel and the Parcel constructor handle the same three strings in the same
 * order.
 */
package com.bi.JEPCO.models

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

class Province(
    private var codeBehavior: String,
    var codeId: String,
    var codeName: String
) : Serializable, Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(codeBehavior)
        parcel.writeString(codeId)
        parcel.writeString(codeName)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Province> {
        override fun createFromParcel(parcel: Parcel): Province = Province(parcel)

        override fun newArray(size: Int): Array<Province?> = arrayOfNulls(size)
    }

    /**
     * A null string read back becomes the text "null" through toString().
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString()
    )
}
