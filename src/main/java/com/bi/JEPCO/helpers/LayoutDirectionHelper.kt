/*
 * Picks a text direction from the saved language: "en" gives left-to-right, and "ar" (the default
 * passed in) or any other value gives right-to-left. The private constructor leaves instance as
 * the only object.
 */
package com.bi.JEPCO.helpers

import android.content.Context
import android.view.View

class LayoutDirectionHelper private constructor() {

    fun getDirection(context: Context):Int {
        val language = PrefsHelper.getPrefsStringValue(context, Constants.KEY_LANGUAGE, "ar")
        return if (language == "ar")
            View.TEXT_DIRECTION_RTL
        else
            if (language == "en")
                View.TEXT_DIRECTION_LTR
            else
                View.TEXT_DIRECTION_RTL
    }

    companion object {
        val instance = LayoutDirectionHelper()
    }
}
