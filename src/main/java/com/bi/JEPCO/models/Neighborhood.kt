/*
 * Holds a neighborhood's behavior code, id and name, and can be passed as a Parcelable or as a
 * Serializable.
 */
package com.bi.JEPCO.models

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class Neighborhood(private var codeBehavior: String, var codeId: String, var codeName: String) : Serializable, Parcelable {
    /**
     * The fields are read back in the order writeToParcel writes them, and codeBehavior is
     * included even though it is private.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(codeBehavior)
        parcel.writeString(codeId)
        parcel.writeString(codeName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Neighborhood> {
        override fun createFromParcel(parcel: Parcel): Neighborhood {
            return Neighborhood(parcel)
        }

        override fun newArray(size: Int): Array<Neighborhood?> {
            return arrayOfNulls(size)
        }
    }
}
