/*
 * Groups a nested User with name, identity, contact and location fields; omitted optional fields
 * default to 1, empty strings or "0.0" coordinates.
 */
package com.bi.JEPCO.network.resources.profile.update

data class UpdateRequestResource(
    val CustomerInfo: User,
    val FirstName: String,
    val SecondName: String,
    val ThridName: String,
    val LastName: String,
    val NationalityID: Int? = 1,
    val NationalId: String? = "",
    val Email: String? = "",
    val DateOfBirth: String? = "",
    val Gender: String? = "",
    val Latitude: String = "0.0",
    val Longitude: String = "0.0",
    val IntegrationType: Int = 0,
    val LanguageId: String
)
