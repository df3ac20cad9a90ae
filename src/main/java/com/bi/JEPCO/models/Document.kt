/*
 * Pairs a bill number with its amount, both kept as strings.
 */
package com.bi.JEPCO.models

data class Document(val BillNumber: String, val BillAmount: String) {
}
