/*
 * Splits a bulk add outcome into three lists: added and pending entries carry a message, while
 * rejected entries are plain subscriptions.
 */
package com.bi.JEPCO.network.resources.subscriptions.add.bulk

import com.bi.JEPCO.models.Subscription

import java.util.ArrayList

data class AddBulkRefsResponseResource(
    val addedFileNumber: ArrayList<BulkSubscription>,
    val rejectedFileNumber: ArrayList<Subscription>,
    val pendingFileNumber: ArrayList<BulkSubscription>
)
