/*
 * Singleton that loads the Arabic or English font from assets, regular or bold, according to the
 * "language" preference, which defaults to "ar".
 */
package com.bi.JEPCO.helpers

import android.content.Context
import android.graphics.Typeface

class TypeFaceHelper private constructor() {

    private var mTypeFace: Typeface? = null

    companion object {
        private val instance = TypeFaceHelper()
        fun getInstance() = instance
    }

    fun getTypeface(context: Context, isBold: Boolean = false): Typeface? {
        val prefsStringValue = PrefsHelper.getPrefsStringValue(context, "language", "ar")
        // Any other language leaves mTypeFace as last loaded, so a first call returns null, and
        // every matching call creates a new Typeface from the asset.
        when {
            prefsStringValue == "ar" -> mTypeFace = if (isBold) {
                Typeface.createFromAsset(context.resources.assets, "fonts/font_ar_bold.otf")
            } else {
                Typeface.createFromAsset(context.resources.assets, "fonts/font_ar.otf")
            }
            prefsStringValue == "en" -> mTypeFace = if (isBold) {
                Typeface.createFromAsset(context.resources.assets, "fonts/font_en_bold.OTF")
            } else {
                Typeface.createFromAsset(context.resources.assets, "fonts/font_en.otf")
            }
        }
        return mTypeFace
    }
}
