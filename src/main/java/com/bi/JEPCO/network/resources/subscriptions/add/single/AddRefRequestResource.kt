/*
 * Holds a request linking a file number to a mobile number, with alias, language, meter relation,
 * owner names, identity fields and an address.
 */
package com.bi.JEPCO.network.resources.subscriptions.add.single

import com.bi.JEPCO.network.resources.subscriptions.update.RefNumberAddress

/**
 * Every property is nullable, so any may be left unset.
 */
data class AddRefRequestResource(
    val mobileNumber: String?,
    val fileNumber: String?,
    val aliasName: String?,
    val LanguageId: String?,
    val RelationToMeter:Int?,
    val OwnerFirstName:String?,
    val OwnerSecondName:String?,
    val OwnerThirdName:String?,
    val OwnerLastName:String?,
    val OwnerMobileNumber:String?,
    val NationalId: String?,
    val NationalityID: Int?,
    val MeterOwnerRelativesID: Int?,
    val FileNumberAddressesDetail: RefNumberAddress?

)
