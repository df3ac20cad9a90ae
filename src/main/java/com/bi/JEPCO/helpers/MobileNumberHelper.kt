/*
 * Strips every '+' and appends one at the end, so "+12" becomes "12+".
 */
package com.bi.JEPCO.helpers

object MobileNumberHelper {

    fun reverseMobileNumber(mNumber: String):String{
        return mNumber.replace("+", "")+"+"
    }
}
