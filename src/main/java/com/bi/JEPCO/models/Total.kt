/*
 * Bundles a subscription's billing totals and its chart history.
 */
package com.bi.JEPCO.models

import java.util.ArrayList

data class Total(@Transient var subscriptionFileNumber: String,
                 val receiveAmount: String,
                 val counterUnClearedBillDetails: String,
                 val lastNetConsumption: String?="0",
                 val nextMeterRead: String,
                 val isNetMetering: Int= 1,
                 val allBillDetails: ArrayList<ChartData>)
