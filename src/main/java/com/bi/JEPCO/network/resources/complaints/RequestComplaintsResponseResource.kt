/*
 * Carries contact, name, nationality and identity fields plus four optional lists of meter
 * numbers, provinces, complaint types and failure types, and can travel as either Serializable or
 * Parcelable. writeToParcel writes the fields in declaration order and the secondary constructor
 * reads them back in that same order, so the two must change together. CREATOR rebuilds instances
 * from a parcel through that constructor.
 */
package com.bi.JEPCO.network.resources.complaints

import android.os.Parcel
import android.os.Parcelable

import com.bi.JEPCO.models.ComplaintType
import com.bi.JEPCO.models.FailureType
import com.bi.JEPCO.models.MeterNumber
import com.bi.JEPCO.models.Province

import java.io.Serializable
import java.util.ArrayList

data class RequestComplaintsResponseResource(
    val complanerEmail: String,
    val mobileNumber: String,
    val firstName: String,
    val secondName: String,
    val thridName: String,
    val lastName: String,
    val nationalityID: Int,
    val nationalId: String,
    val meterNumberList: ArrayList<MeterNumber>?,
    val branchList: ArrayList<Province>?,
    val complanetTypeList: ArrayList<ComplaintType>?,
    val failureTypesList: ArrayList<FailureType>?
) : Serializable, Parcelable {
    /**
     * Strings pass through toString(), so a null read from the parcel becomes the text "null"
     * rather than null; the four lists stay nullable because createTypedArrayList returns null
     * when a null list was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readInt(),
        parcel.readString().toString(),
        parcel.createTypedArrayList(MeterNumber.CREATOR),
        parcel.createTypedArrayList(Province.CREATOR),
        parcel.createTypedArrayList(ComplaintType.CREATOR),
        parcel.createTypedArrayList(FailureType.CREATOR)
    ) {
    }

    /**
     * The order must match the constructor's reads exactly; swapping firstName and secondName here
     * would swap them on the reading side. writeTypedList records a null list so it reads back as
     * null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(complanerEmail)
        parcel.writeString(mobileNumber)
        parcel.writeString(firstName)
        parcel.writeString(secondName)
        parcel.writeString(thridName)
        parcel.writeString(lastName)
        parcel.writeInt(nationalityID)
        parcel.writeString(nationalId)
        parcel.writeTypedList(meterNumberList)
        parcel.writeTypedList(branchList)
        parcel.writeTypedList(complanetTypeList)
        parcel.writeTypedList(failureTypesList)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RequestComplaintsResponseResource> {
        override fun createFromParcel(parcel: Parcel): RequestComplaintsResponseResource {
            return RequestComplaintsResponseResource(parcel)
        }

        /**
         * Gives an array of the requested size filled with nulls, for callers that build arrays of
         * this type from a parcel.
         */
        override fun newArray(size: Int): Array<RequestComplaintsResponseResource?> {
            return arrayOfNulls(size)
        }
    }
}
