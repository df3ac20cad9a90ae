/*
 * A totals request keyed by file number and mobile number, with a language.
 */
package com.bi.JEPCO.network.resources.dashboard

data class GetTotalsRequestResource(val FileNumber: String,val MobileNumber: String, val LanguageId: String)
