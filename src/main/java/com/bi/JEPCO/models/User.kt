/*
 * Holds a user's profile as Gson reads it from the listed JSON keys, with only the mobile number
 * required. Reading fullName or allEntered runs getters that overwrite null fields with empty
 * strings, so reading them changes the object.
 */
package com.bi.JEPCO.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

class User(

    @SerializedName("mobileNumber")
    var mNumber: String,

    @SerializedName("nationalityID")
    var nNumberId: Int = -1,

    @SerializedName("nationalId")
    var nNumber: String? = null,

    @SerializedName("firstName")
    var fName: String? = null,

    @SerializedName("secondName")

    var sName: String? = null,
    @SerializedName("thridName")
    var tName: String? = null,
    @SerializedName("lastName")

    var lName: String? = null,

    var email: String? = null,
    @SerializedName("dateOfBirth")
    var dob: String? = null,
    var gender: String? = null,
    var latitude: String? = null,
    var longitude: String? = null,

    @SerializedName("customerInformationDetails")
    var subscriptions: ArrayList<Subscription>? = null,

) : Serializable {
    val fullName: String @JvmName("fullName") get() = getFullName()
    val allEntered: Boolean @JvmName("allEntered") get() = getAllEntered()
    fun getFullName(): String {
        // Null or the literal text "null" becomes empty: fName "Ali" with the rest null yields
        // "Ali" plus three trailing spaces.
        if (fName == null || fName == "null") fName = ""
        if (sName == null || sName == "null") sName = ""
        if (tName == null || tName == "null") tName = ""
        if (lName == null || lName == "null") lName = ""
        return "$fName $sName $tName $lName"
    }
    fun getAllEntered(): Boolean {
        fName = fName ?: ""
        sName = sName ?: ""
        tName = tName ?: ""
        lName = lName ?: ""
        nNumber = nNumber ?: ""
        dob = dob ?: ""
        // Unlike getFullName, the text "null" counts as entered here, and nNumberId must differ
        // from its -1 default.
        return fName!!.isNotEmpty() && sName!!.isNotEmpty() && tName!!.isNotEmpty() && lName!!.isNotEmpty() && nNumberId != -1 && nNumber!!.isNotEmpty() && dob!!.isNotEmpty()

    }

}
