/*
 * Holds one meter scan, with two read values kept as strings and two image files. The primary
 * constructor takes every value as a nullable parameter, and init copies each one into the
 * property of the same name. The companion object names the storage table and gives one
 * column-name constant per property.
 */
package com.bi.JEPCO.models

import java.io.File

class SMRReading(
    id: Long?,
    alias: String?,
    fileNumber: String?,
    mobileNumber: String?,
    deviceId: String?,
    meterNumber: String?,
    meterType: String?,
    orderReadDate: String?,
    scanDate: String?,
    firstReadNumber: String?,
    secondReadNumber: String?,
    firstImageRead: File?,
    secondImageRead: File?,
    firstMeteReadVerified: Boolean?,
    secondMeteReadVerified: Boolean?,
    savedDate: String?
) {
    /**
     * None of these declarations has an initializer, so init must assign every one. Only the two
     * verified flags and savedDate are var, so they can be changed after construction.
     */
    val id: Long?
    val alias: String?
    val fileNumber: String?
    val mobileNumber: String?
    val deviceId: String?
    val meterNumber: String?
    val meterType: String?
    val orderReadDate: String?
    val scanDate: String?
    val firstReadNumber: String?
    val secondReadNumber: String?
    val firstImageRead: File?
    val secondImageRead: File?
    var firstMeteReadVerified: Boolean?
    var secondMeteReadVerified: Boolean?
    var savedDate: String?

    init {
        // Each assignment copies the constructor parameter into the property of the same name, so
        // renaming one side silently breaks the pairing.
        this.id = id
        this.alias = alias
        this.fileNumber = fileNumber
        this.mobileNumber = mobileNumber
        this.deviceId = deviceId
        this.meterNumber = meterNumber
        this.meterType = meterType
        this.orderReadDate = orderReadDate
        this.scanDate = scanDate
        this.firstReadNumber = firstReadNumber
        this.secondReadNumber = secondReadNumber
        this.firstImageRead = firstImageRead
        this.secondImageRead = secondImageRead
        // The flags are Boolean?, so null stays distinct from false.
        this.firstMeteReadVerified = firstMeteReadVerified
        this.secondMeteReadVerified = secondMeteReadVerified
        this.savedDate = savedDate
    }

    /**
     * Each KEY_ constant is the column name for one property, and TABLE_NAME is the table holding
     * these rows.
     */
    companion object {
        const val TABLE_NAME = "ssmr_readings"
        const val KEY_ID = "id"
        const val KEY_ALIAS = "alias"
        const val KEY_FN = "file_number"
        const val KEY_MN = "mobile_number"
        const val KEY_D_ID = "device_id"
        const val KEY_MEN = "meter_number"
        const val KEY_MET = "meter_type"
        const val KEY_ORD = "order_read_date"
        const val KEY_SD = "scan_date"
        const val KEY_FRN = "first_read_number"
        const val KEY_SRN = "second_read_number"
        const val KEY_FIR = "first_image_read"
        const val KEY_SIR = "second_image_read"
        /**
         * Unlike most keys, the two verified columns drop the property's "MeteRead" wording, so
         * use these constants instead of property names.
         */
        const val KEY_FV = "first_verified"
        const val KEY_SV = "second_verified"
        const val KEY_SDA = "saved_date"
    }
}
