/*
 * Models one subscription that links a mobile number to a file number, together with an alias,
 * meter owner details and an address record. Gson fills it through the JSON key mappings, or the
 * constructors do. The Parcel constructor and writeToParcel must list the same twenty fields in
 * the same order with matching read and write calls, because a Parcel carries no field names. The
 * file-number helpers cut fNumber at the fixed offsets 2 and 7 for display.
 */
package com.bi.JEPCO.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Subscription : Parcelable {
    var id: Long? = null

    /**
     * Gson maps the JSON key mobileNumber onto this field; fileNumber and aliasName below are
     * mapped the same way.
     */
    @SerializedName("mobileNumber")
    var mNumber: String? = null

    @SerializedName("fileNumber")
    var fNumber: String? = null

    @SerializedName("aliasName")
    var alias: String? = null
    var message: String? = null
    /**
     * The two dates are private and are set only by Gson or when reading from a Parcel; parceling
     * carries them through unchanged.
     */
    private var createDate: String? = null
    private var updateDate: String? = null

    var relationToMeter: Int = 1
    var ownerFirstName: String? = null
    var ownerSecondName: String? = null
    var ownerThirdName: String? = null
    var ownerLastName: String? = null
    var ownerMobileNumber: String? = null
    /**
     * These Int? fields default to -1 and are written with !!, so setting any of them to null
     * makes writeToParcel throw.
     */
    var meterOwnerRelativesIndex: Int? = -1
    var meterOwnerRelativesID: Int? = -1
    var nationalID: String? = null
    var nationalityID: Int? = -1
    var activeFileNumber : Boolean? = true

    var isCurrent: Boolean? = null

    var fileNumberAddressesDetail: RefNumberAddress? = null

    constructor() {}
    constructor(mNumber: String, alias: String, fileNumber: String) {
        this.mNumber = mNumber
        this.alias = alias
        fNumber = fileNumber
    }

    constructor(`in`: Parcel) {
        id = `in`.readValue(Long::class.java.classLoader) as? Long
        mNumber = `in`.readString()
        fNumber = `in`.readString()
        alias = `in`.readString()
        message = `in`.readString()
        createDate = `in`.readString()
        updateDate = `in`.readString()
        relationToMeter = `in`.readInt()
        ownerFirstName = `in`.readString()
        ownerSecondName = `in`.readString()
        ownerThirdName = `in`.readString()
        ownerLastName = `in`.readString()
        ownerMobileNumber = `in`.readString()
        meterOwnerRelativesIndex = `in`.readInt()
        meterOwnerRelativesID = `in`.readInt()
        nationalID = `in`.readString()
        nationalityID = `in`.readInt()
        // Read as one byte; any nonzero value becomes true, matching the 1 or 0 byte that
        // writeToParcel emits.
        activeFileNumber =  `in`.readByte().toInt() != 0
        // readValue, unlike readInt, keeps a null isCurrent as null.
        isCurrent = `in`.readValue(Boolean::class.java.classLoader) as? Boolean
        fileNumberAddressesDetail =
            `in`.readParcelable(RefNumberAddress::class.java.classLoader)
    }

    constructor(
        mNumber: String?,
        fNumber: String?,
        alias: String?,
        message: String?,
        relationToMeter: Int = 1,
        ownerFirstName: String?,
        ownerSecondName: String?,
        ownerThirdName: String?,
        ownerLastName: String?,
        ownerMobileNumber: String?,
        meterOwnerRelativesIndex: Int? = -1,
        meterOwnerRelativesID: Int? = -1,
        nationalID: String?,
        nationalityID: Int? = -1,
        fileNumberAddressesDetail: RefNumberAddress?,
    ) {
        this.mNumber = mNumber
        this.fNumber = fNumber
        this.alias = alias
        this.message = message
        this.relationToMeter = relationToMeter
        this.ownerFirstName = ownerFirstName
        this.ownerSecondName = ownerSecondName
        this.ownerThirdName = ownerThirdName
        this.ownerLastName = ownerLastName
        this.ownerMobileNumber = ownerMobileNumber
        this.meterOwnerRelativesIndex = meterOwnerRelativesIndex
        this.meterOwnerRelativesID = meterOwnerRelativesID
        this.nationalID = nationalID
        this.nationalityID = nationalityID
        this.fileNumberAddressesDetail = fileNumberAddressesDetail
    }

    /**
     * Requires a non-null fNumber of at least 7 characters; for example "12345678901" yields
     * ["12", "34567", "8901"].
     */
    fun getSectionedFNumber(): Array<String?> {
        val array = arrayOfNulls<String>(3)
        array[0] = fNumber!!.substring(0, 2)
        array[1] = fNumber!!.substring(2, 7)
        array[2] = fNumber!!.substring(7)
        return array
    }

    /**
     * Exposed to Java as formattedFNumber(); for "12345678901" it returns "12/34567/8901", with
     * the same length rule as getSectionedFNumber.
     */
    val formattedFNumber: String @JvmName("formattedFNumber") get() = getFormattedFNumber()
    fun getFormattedFNumber(): String {
        return fNumber!!.substring(0, 2)+"/"+fNumber!!.substring(2, 7)+"/"+fNumber!!.substring(7, fNumber!!.length)
    }

    /**
     * Null name parts become empty but their separating spaces stay, so a first name "A" and a
     * last name "B" alone give "A   B" with three spaces.
     */
    fun getFullName(): String {
        var str = ""
        str += (ownerFirstName ?: "") + " "
        str += (ownerSecondName ?: "") + " "
        str += (ownerThirdName ?: "") + " "
        str += ownerLastName ?: ""
        return str
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeString(mNumber)
        dest.writeString(fNumber)
        dest.writeString(alias)
        dest.writeString(message)
        dest.writeString(createDate)
        dest.writeString(updateDate)
        dest.writeInt(relationToMeter)
        dest.writeString(ownerFirstName)
        dest.writeString(ownerSecondName)
        dest.writeString(ownerThirdName)
        dest.writeString(ownerLastName)
        dest.writeString(ownerMobileNumber)
        dest.writeInt(meterOwnerRelativesIndex!!)
        dest.writeInt(meterOwnerRelativesID!!)
        dest.writeString(nationalID)
        dest.writeInt(nationalityID!!)
        // activeFileNumber must be non-null here; true is written as 1 and false as 0.
        dest.writeByte(if(activeFileNumber!!) 1 else 0)
        dest.writeValue(isCurrent)
        // The nested address is written through its own Parcelable code and may be null.
        dest.writeParcelable(fileNumberAddressesDetail, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Subscription> {
        override fun createFromParcel(parcel: Parcel): Subscription {
            return Subscription(parcel)
        }

        override fun newArray(size: Int): Array<Subscription?> {
            return arrayOfNulls(size)
        }
    }
}
