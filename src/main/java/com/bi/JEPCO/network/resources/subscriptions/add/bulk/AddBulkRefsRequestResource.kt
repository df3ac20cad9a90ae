/*
 * Groups several single-reference requests under one mobile number and language id, so the whole
 * batch travels as one bulk request.
 */
package com.bi.JEPCO.network.resources.subscriptions.add.bulk

import com.bi.JEPCO.network.resources.subscriptions.add.single.AddRefRequestResource

import java.util.ArrayList

data class AddBulkRefsRequestResource(
    val MobileNumber: String,
    val CustomerInfoDetails: ArrayList<AddRefRequestResource>,
    val LanguageId: String
)
