package com.bi.JEPCO.customwidgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.bi.JEPCO.helpers.TypeFaceHelper

/**
 * A Button in the app font of the chosen language.
 */
class AppButton(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {
    init {
        typeface = TypeFaceHelper.getInstance().getTypeface(context)
    }
}
