/*
 * Holds the single boolean status returned for a complaint validation request.
 */
package com.bi.JEPCO.network.resources.complaints.validate

data class ValidateComplaintsResponseResource(
        val status : Boolean
)
