/*
 * Response wrapping the list of order details for a status query.
 */
package com.bi.JEPCO.network.resources.requeststatus

import com.bi.JEPCO.models.RequestStatusOrder

data class RequestStatusResponseResource(
    val allOrderDetails : ArrayList<RequestStatusOrder>
)
