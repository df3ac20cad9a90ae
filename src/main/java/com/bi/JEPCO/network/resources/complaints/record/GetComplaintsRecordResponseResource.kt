/*
 * Holds four complaint counts and three nullable complaint lists, and lets Android pass the whole
 * object through a Parcel. The secondary constructor reads fields in the same order writeToParcel
 * writes them, and the CREATOR companion calls it when unparceling.
 */
package com.bi.JEPCO.network.resources.complaints.record

import android.os.Parcel
import android.os.Parcelable
import com.bi.JEPCO.network.resources.complaints.submit.SubmitComplaintsResponseResource

data class GetComplaintsRecordResponseResource(
     val allCount: Long,
     val openCount: Long,
     val inProcessCount: Long,
     val closedCount: Long,
     val opencomplaints: ArrayList<SubmitComplaintsResponseResource>?,
     val closedcomplaints: ArrayList<SubmitComplaintsResponseResource>?,
     val inProcesscomplaints: ArrayList<SubmitComplaintsResponseResource>?
):Parcelable {
    /**
     * Reads four longs, then the open, closed and in-process lists; swapping two list reads would
     * silently exchange their contents.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.readLong(),
        parcel.createTypedArrayList(SubmitComplaintsResponseResource.CREATOR),
        parcel.createTypedArrayList(SubmitComplaintsResponseResource.CREATOR),
        parcel.createTypedArrayList(SubmitComplaintsResponseResource.CREATOR)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(allCount)
        parcel.writeLong(openCount)
        parcel.writeLong(inProcessCount)
        parcel.writeLong(closedCount)
        // A null list is written as a marker and comes back as null from createTypedArrayList.
        parcel.writeTypedList(opencomplaints)
        parcel.writeTypedList(closedcomplaints)
        parcel.writeTypedList(inProcesscomplaints)
    }

    /**
     * Zero means no file descriptors among the contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GetComplaintsRecordResponseResource> {
        override fun createFromParcel(parcel: Parcel): GetComplaintsRecordResponseResource {
            return GetComplaintsRecordResponseResource(parcel)
        }

        /**
         * Returns an all-null array of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<GetComplaintsRecordResponseResource?> {
            return arrayOfNulls(size)
        }
    }
}
