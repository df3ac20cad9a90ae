package com.bi.JEPCO.customwidgets

import android.content.Context
import android.util.AttributeSet

/**
 * The app's EditText used for numbers (such as mobile numbers); the layout gives its inputType.
 */
class AppEditTextNumber(context: Context, attrs: AttributeSet? = null) : AppEditText(context, attrs)
