/*
 * Holds one complaint submission as a single immutable value, with every field, including the
 * identifiers, coordinates and image, kept as a non-null String.
 */
package com.bi.JEPCO.network.resources.complaints.submit

/**
 * No parameter has a default, so callers must supply all fields, using empty strings where they
 * have nothing. As a data class, requests with equal fields compare equal, and copy can change
 * single fields.
 */
data class SubmitComplaintsRequestResource(
    val MobileNumber: String,
    val ComplainantName: String,
    val RequesterName: String,
    val ComplainType: String,
    val ComplainTypeName: String,
    val ComplainEmail: String,
    val ComplainPhoneNumber: String,
    val Nationality: String,
    val DocumentType: String,
    val DocumentNumber: String,
    val ProvinceId: String,
    val AreaId: String,
    val NeighborhoodId: String,
    val StreetId: String,
    val MeterNumber: String,
    val Address: String,
    val ComplainDescribtion: String,
    val Image: String,
    val ImageName: String,
    val Long: String,
    val Latt: String,
    val ProvinceName: String,
    val AreaName: String,
    val NeighborhoodName: String,
    val ComplainFailureType: String,
    val StreetName: String,
    val LanguageId: String,
)
