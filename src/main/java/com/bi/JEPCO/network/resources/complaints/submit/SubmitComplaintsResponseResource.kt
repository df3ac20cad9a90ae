package com.bi.JEPCO.network.resources.complaints.submit

import android.os.Parcel
import android.os.Parcelable

/**
 * One complaint as the server answers it, both after submitting and in the complaints record.
 * complainDate is "YYYY-MM-DDThh:mm:ss"; screens show the part before "T".
 */
data class SubmitComplaintsResponseResource(
    val complainRefrenceNumber: String,
    val complainDate: String,
    val complainStatus: String,
    val complainTypeName: String,
    val address: String,
    val complainDescribtion: String,
    val meterNumber: String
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
        parcel.readString().toString(),
        parcel.readString().toString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(complainRefrenceNumber)
        parcel.writeString(complainDate)
        parcel.writeString(complainStatus)
        parcel.writeString(complainTypeName)
        parcel.writeString(address)
        parcel.writeString(complainDescribtion)
        parcel.writeString(meterNumber)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SubmitComplaintsResponseResource> {
        override fun createFromParcel(parcel: Parcel): SubmitComplaintsResponseResource = SubmitComplaintsResponseResource(parcel)

        override fun newArray(size: Int): Array<SubmitComplaintsResponseResource?> = arrayOfNulls(size)
    }
}
