/*
 * Area code record that can be passed both as Serializable and as an Android Parcelable.
 */
package com.bi.JEPCO.models

import android.os.Parcel
import android.os.Parcelable

import java.io.Serializable

class Area(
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

    /**
     * Android finds the Parcelable factory through the static CREATOR field, which this named
     * companion provides.
     */
    companion object CREATOR : Parcelable.Creator<Area> {
        override fun createFromParcel(parcel: Parcel): Area = Area(parcel)

        override fun newArray(size: Int): Array<Area?> = arrayOfNulls(size)
    }

    /**
     * Reads the three strings in the order writeToParcel wrote them; each string template turns a
     * null read into the text "null".
     */
    constructor(parcel: Parcel) : this(
        "${parcel.readString()}",
        "${parcel.readString()}",
        "${parcel.readString()}"
    )
}
