/*
 * Carries a single mobile number as a Serializable object.
 */
package com.bi.JEPCO.models

import java.io.Serializable

class VCode(
    var mobileNumber: String
) : Serializable
