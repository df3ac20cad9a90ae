/*
 * Carries the address behind one file number (province, area, neighborhood and street ids with
 * names, free-text details, coordinates, timestamps and a language id) as a Parcelable that
 * Android components can pass to each other. An instance is built either by copying a models
 * RefNumberAddress field by field with a separately supplied language id, or by reading a Parcel
 * through CREATOR. writeToParcel and the Parcel constructor must keep the same fifteen-field
 * order, because fields are written and read by position with no keys.
 */
package com.bi.JEPCO.network.resources.subscriptions.update

import android.os.Parcel
import android.os.Parcelable

/**
 * The "0.0" defaults for long and latt apply only when a caller of this primary constructor leaves
 * them out; both secondary constructors always pass a value, which may be null.
 */
data class RefNumberAddress(
        var fileNumber : String,
        var provinceId : String,
        var provinceName : String,
        var areaId : String,
        var areaName : String,
        var neighborhoodId : String,
        var neighborhoodName : String,
        var streetId : String?,
        var streetName : String?,
        var addressDetails : String?,
        var long : String? = "0.0",
        var latt : String? = "0.0",
        var createdDate : String?,
        var updatedDate : String?,
        var languageId : String
) : Parcelable {

    /**
     * languageId does not come from the model; the caller supplies it, and it fills the last
     * field.
     */
    constructor(refNumberAddress : com.bi.JEPCO.models.RefNumberAddress, languageId: String) : this(
            fileNumber = refNumberAddress.fileNumber,
            provinceId = refNumberAddress.provinceId,
            provinceName = refNumberAddress.provinceName,
            areaId = refNumberAddress.areaId,
            areaName = refNumberAddress.areaName,
            neighborhoodId = refNumberAddress.neighborhoodId,
            neighborhoodName = refNumberAddress.neighborhoodName,
            streetId = refNumberAddress.streetId,
            streetName = refNumberAddress.streetName,
            addressDetails = refNumberAddress.addressDetails,
            long = refNumberAddress.long,
            latt = refNumberAddress.latt,
            createdDate = refNumberAddress.createdDate,
            updatedDate = refNumberAddress.updatedDate,
            languageId = languageId
    )

    // Reads the fields in the order writeToParcel writes them
    constructor(parcel: Parcel) : this(
            parcel.readString().toString(),
            parcel.readString().toString(),
            parcel.readString().toString(),
            parcel.readString().toString(),
            parcel.readString().toString(),
            parcel.readString().toString(),
            parcel.readString().toString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString().toString()
    )

    /**
     * Android finds this static field by the name CREATOR when rebuilding instances from a Parcel,
     * so the companion must keep that name.
     */
    companion object CREATOR : Parcelable.Creator<RefNumberAddress> {
        override fun createFromParcel(parcel: Parcel): RefNumberAddress {
            return RefNumberAddress(parcel)
        }

        // The platform uses this to build typed arrays; every slot starts null and is filled
        // later.
        override fun newArray(size: Int): Array<RefNumberAddress?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * A field added here must go at the same position in the Parcel constructor, or every later
     * field is read into the wrong property; flags is not used.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString((fileNumber))
        parcel.writeString((provinceId))
        parcel.writeString((provinceName))
        parcel.writeString((areaId))
        parcel.writeString((areaName))
        parcel.writeString((neighborhoodId))
        parcel.writeString((neighborhoodName))
        parcel.writeString((streetId))
        parcel.writeString((streetName))
        parcel.writeString((addressDetails))
        parcel.writeString((long))
        parcel.writeString((latt))
        parcel.writeString(createdDate)
        parcel.writeString((updatedDate))
        parcel.writeString((languageId))
    }

    /**
     * Returning 0 declares that no file descriptors are among the written contents.
     */
    override fun describeContents(): Int {
        return 0
    }
}
