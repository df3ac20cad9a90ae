/*
 * Collects registration fields: only mobile number, first name, last name and language id must be
 * given.
 */
package com.bi.JEPCO.network.resources.profile.registration

/**
 * Omitted optional names, national id and gender become empty strings, while nationality becomes
 * 1, email and birth date null, coordinates the text "0.0" and integration type 0.
 */
data class RegistrationRequestResource(
    val MobileNumber: String,
    val FirstName: String ,
    val SecondName: String? = "",
    val ThridName: String? = "",
    val LastName: String,
    val NationalityID: Int? =1,
    val NationalId: String? = "",

    val Email: String? = null,
    val DateOfBirth: String? = null,
    val Gender: String? = "",
    val Latitude: String = "0.0",
    val Longitude: String ="0.0",
    val IntegrationType:Int=0,
    val LanguageId: String
)
