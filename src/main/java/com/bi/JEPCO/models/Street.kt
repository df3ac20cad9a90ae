/*
 * Holds a street's behavior code, id and name, and can travel between Android components either as
 * a Java Serializable or as a Parcelable rebuilt through CREATOR.
 */
package com.bi.JEPCO.models

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class Street (private var codeBehavior : String, var codeId : String, var codeName : String) : Serializable,
    Parcelable {
    /**
     * Reads the three strings in the same order writeToParcel writes them; changing either order
     * swaps fields on the receiving side.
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

    companion object CREATOR : Parcelable.Creator<Street> {
        override fun createFromParcel(parcel: Parcel): Street {
            return Street(parcel)
        }

        override fun newArray(size: Int): Array<Street?> {
            return arrayOfNulls(size)
        }
    }
}
