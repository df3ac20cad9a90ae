package com.bi.JEPCO.customwidgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton
import com.bi.JEPCO.helpers.TypeFaceHelper

/**
 * A RadioButton in the app font of the chosen language.
 */
class AppRadioButton(context: Context, attrs: AttributeSet? = null) : AppCompatRadioButton(context, attrs) {
    init {
        typeface = TypeFaceHelper.getInstance().getTypeface(context)
    }
}
