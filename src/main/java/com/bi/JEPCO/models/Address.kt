/*
 * Pairs a list of subscriptions with one reference-number address.
 */
package com.bi.JEPCO.models

import java.util.ArrayList

data class Address(
    var fileNumbers: ArrayList<Subscription>,
    var refNumberAddress: RefNumberAddress
)
