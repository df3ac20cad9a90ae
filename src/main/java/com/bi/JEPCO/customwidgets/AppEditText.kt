package com.bi.JEPCO.customwidgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.bi.JEPCO.helpers.TypeFaceHelper

/**
 * An EditText in the app font of the chosen language.
 */
open class AppEditText(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {
    init {
        typeface = TypeFaceHelper.getInstance().getTypeface(context)
    }
}
