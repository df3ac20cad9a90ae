/*
 * Serializable holder for one complaint's entries. It keeps raw ids and text side by side with
 * resolved objects, plus an optional image as a file or Base64 and a map point.
 */
package com.bi.JEPCO.models

import com.google.android.gms.maps.model.LatLng

import java.io.File
import java.io.Serializable

class Complaint(
    var type: String?,
    var typeId: String?,
    var typeName: String?,
    var behaviour: String?,
    var fTypId: String?,
    var fType: String?,
    var meterNumberId: String?,
    var meterNumberOther: String?,
    var meterNumber: MeterNumber?,
    var transactionNumber: String?,
    var fName: String?,
    var lName: String?,
    var mobileNumber: String?,
    var email: String?,
    var nationalityId: String?,
    var nationality: String?,
    var documentTypeIndex: Int = -1,
    var documentTypeId: String?,
    var documentType: String?,
    var identificationNumber: String?,
    var provinceId: Int = -1,
    var province: Province?,
    var areaId: Int = -1,
    var area: Area?,
    var neighborhoodId: Int = -1,
    var neighborhood: Neighborhood?,
    var streetId: Int = -1,
    var street: Street?,
    var detailedAddress: String?,
    var details: String?,
    var imgFile: File?,
    var imgBase64: String?,
    var latLng: LatLng?,
    var showAddressMsg: Boolean?
): Serializable{
    /**
     * JvmName renames this getter, which would otherwise clash with getFullName on the JVM.
     */
    val fullName: String @JvmName("fullName") get() = getFullName()
    /**
     * Joins the first and last name with no separator, and a null first name becomes empty: "Ali"
     * and "Saleh" give "AliSaleh".
     */
    fun getFullName(): String {
        return (if(fName == null) "" else fName!!) + lName
    }
}
