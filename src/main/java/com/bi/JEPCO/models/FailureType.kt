/*
 * Failure type id and name, passed between Android components as a Parcelable.
 */
package com.bi.JEPCO.models

import android.os.Parcel
import android.os.Parcelable

data class FailureType(
    var codeId: String,
    var codeName: String
) : Parcelable {

    /**
     * Read order must match writeToParcel. A null read becomes the string "null" through toString.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readString().toString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(codeId)
        parcel.writeString(codeName)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FailureType> {
        override fun createFromParcel(parcel: Parcel): FailureType {
            return FailureType(parcel)
        }

        /**
         * Makes typed arrays of nulls for the platform to fill.
         */
        override fun newArray(size: Int): Array<FailureType?> {
            return arrayOfNulls(size)
        }
    }

}
