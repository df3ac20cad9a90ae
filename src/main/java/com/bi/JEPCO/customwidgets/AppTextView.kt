package com.bi.JEPCO.customwidgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.bi.JEPCO.helpers.TypeFaceHelper

/**
 * A TextView in the app font of the chosen language.
 */
class AppTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        typeface = TypeFaceHelper.getInstance().getTypeface(context)
    }
}
