/*
 * Mutable holder for an app id, release number and feature setting values.
 */
package com.bi.JEPCO.models

class AppInfo(
    var id: String,
    var releaseNumber: String,
    var requestStatusServiceON: String,
    var userRating: Boolean,
    var showUnspecifiedGender: String
)
