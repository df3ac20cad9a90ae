/*
 * Carries a reference update request: mobile and file numbers, alias, language, meter relation,
 * owner name parts, owner mobile, national identity, nationality, relatives id and address detail.
 */
package com.bi.JEPCO.network.resources.subscriptions.update

/**
 * Only the relatives id and address detail may be null, and data class equality compares all
 * fourteen fields.
 */
data class UpdateRefRequestResource(
    val MobileNumber: String,
    val FileNumber: String,
    val aliasName: String,
    val LanguageId: String,
    val RelationToMeter: Int,
    val OwnerFirstName: String,
    val OwnerSecondName: String,
    val OwnerThirdName: String,
    val OwnerLastName: String,
    val OwnerMobileNumber: String,
    val NationalId: String,
    val NationalityID: Int,
    val MeterOwnerRelativesID: Int?,
    val FileNumberAddressesDetail: RefNumberAddress?
)
