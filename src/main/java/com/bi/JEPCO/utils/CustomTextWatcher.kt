/*
 * Switches the watched EditText between two background drawables after each edit, depending on
 * whether it holds any text; the other two TextWatcher callbacks do nothing.
 */
package com.bi.JEPCO.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.bi.JEPCO.R

class CustomTextWatcher(private var targetEt: EditText): TextWatcher {
    override fun afterTextChanged(editable: Editable) {
        // This runs after every change, so clearing the field restores the second drawable.
        if (editable.isNotEmpty()) {
            targetEt.setBackgroundResource(R.drawable.shape_rtlr_ub)
        }
        else {
            targetEt.setBackgroundResource(R.drawable.edittext_dw_bu_bg)
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        // Do Nothing
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        // Do Nothing
    }
}
