/*
 * Request body that links an address, given as id and name pairs, to a file number.
 */
package com.bi.JEPCO.network.resources.address.single

/**
 * Street, details and coordinates default to null, so callers may leave them out.
 */
data class LinkAddressRequestResource(
    val fileNumber: String,

	//address fields
	val provinceId: String,
	val provinceName: String,
	val areaId: String,
	val areaName: String,
	val neighborhoodId: String,
	val neighborhoodName: String,
	val streetId: String? = null,
	val streetName: String? = null,
	val addressDetails: String? = null,
	val long: String? = null,
	val latt: String? = null,

	val languageId: String,
)
