/*
 * Bundles one mobile number and language id with a list of single link-address requests.
 */
package com.bi.JEPCO.network.resources.address.bulk

import com.bi.JEPCO.network.resources.address.single.LinkAddressRequestResource

data class LinkAddressBulkRequestResource(
    val mobileNumber: String,
    val fileNumberAddressesDtails: ArrayList<LinkAddressRequestResource>,
    val languageId: String,
)
