/*
 * Carries a mobile number, language id, complaint type, province, area, neighborhood and meter
 * number for complaint validation.
 */
package com.bi.JEPCO.network.resources.complaints.validate

data class ValidateComplaintsRequestResource(
        val MobileNumber: String,
        val LanguageId: String,
        val ComplainType: String,
        val ProvinceId: String,
        val AreaId: String,
        val NeighborhoodId: String,
        val MeterNumber: String
)
