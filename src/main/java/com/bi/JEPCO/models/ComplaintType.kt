/*
 * Complaint type code (behaviour, id, name) that can be passed between Android components as a
 * Parcelable.
 */
package com.bi.JEPCO.models

import android.os.Parcel
import android.os.Parcelable

data class ComplaintType(var codeBehavior: String, var codeId: String, var codeName: String): Parcelable {

    /**
     * Reads the three strings in the order writeToParcel writes them. toString turns a missing
     * string into the text "null".
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(codeBehavior)
        parcel.writeString(codeId)
        parcel.writeString(codeName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * CREATOR is the object the platform looks up to rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<ComplaintType> {
        override fun createFromParcel(parcel: Parcel): ComplaintType {
            return ComplaintType(parcel)
        }

        override fun newArray(size: Int): Array<ComplaintType?> {
            return arrayOfNulls(size)
        }
    }

}
