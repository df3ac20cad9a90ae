/*
 * Pairs a file number and message with its subscription details for bulk results.
 */
package com.bi.JEPCO.network.resources.subscriptions.add.bulk

import com.bi.JEPCO.models.Subscription

data class BulkSubscription(
    val message: String,
    val fileNumber: String,
    val custOmerDetailsInfo: Subscription
)
