/*
 * Moves a subscription's address between Android components as a Parcel. writeToParcel writes all
 * fourteen fields as strings in declaration order, and the CREATOR companion rebuilds an instance
 * through the Parcel constructor, which reads them back in that same order. The first seven fields
 * are non-null in Kotlin and are read through toString(), so a null that reached the parcel for
 * one of them comes back as the text "null". The last seven, street through updatedDate, are
 * nullable and keep their null.
 */
package com.bi.JEPCO.models

import android.os.Parcel
import android.os.Parcelable

/**
 * The address kept on a subscription. Street, details, coordinates (as text) and dates may be
 * null; the request form (network.resources.subscriptions.update.RefNumberAddress) adds the
 * language to it.
 */
data class RefNumberAddress(
    var fileNumber: String,
    val provinceId: String,
    val provinceName: String,
    val areaId: String,
    val areaName: String,
    val neighborhoodId: String,
    val neighborhoodName: String,
    val streetId: String?,
    val streetName: String?,
    val addressDetails: String?,
    val long: String?,
    val latt: String?,
    val createdDate: String?,
    val updatedDate: String?
) : Parcelable {
    /**
     * Reads follow the write order in writeToParcel; nullable fields come back null.
     */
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
        parcel.readString()
    )

    /**
     * This order is the wire format. Adding, removing or reordering a field must be mirrored
     * exactly in the Parcel constructor, or every later field shifts into the wrong property.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fileNumber)
        parcel.writeString(provinceId)
        parcel.writeString(provinceName)
        parcel.writeString(areaId)
        parcel.writeString(areaName)
        parcel.writeString(neighborhoodId)
        parcel.writeString(neighborhoodName)
        // writeString accepts null, so the nullable fields from here on are written as they are,
        // without any substitution.
        parcel.writeString(streetId)
        parcel.writeString(streetName)
        parcel.writeString(addressDetails)
        parcel.writeString(long)
        parcel.writeString(latt)
        parcel.writeString(createdDate)
        parcel.writeString(updatedDate)
    }

    /**
     * 0 says the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * The Parcelable framework looks up a static field named CREATOR to rebuild instances, so the
     * companion must keep this name.
     */
    companion object CREATOR : Parcelable.Creator<RefNumberAddress> {
        override fun createFromParcel(parcel: Parcel): RefNumberAddress = RefNumberAddress(parcel)

        /**
         * The framework uses this when unparcelling arrays; it gets back an array of the requested
         * size with every slot null.
         */
        override fun newArray(size: Int): Array<RefNumberAddress?> = arrayOfNulls(size)
    }
}
