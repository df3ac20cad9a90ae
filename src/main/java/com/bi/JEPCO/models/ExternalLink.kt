/*
 * Holds an image resource id with a title and value string.
 */
package com.bi.JEPCO.models

data class ExternalLink(
    val image: Int,
    val title: String,
    val value: String
)
