/*
 * Chains single-character fields, for example for one code digit each. onTextChanged keeps one
 * character per field and pushes any extra characters into nextEt. It moves focus forward once the
 * field has a character and back to prevEt when it is cleared.
 */
package com.bi.JEPCO.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class VCodeTextWatcher(private val targetEt: EditText,
                       private val prevEt: EditText?,
                       private val nextEt: EditText?): TextWatcher {

    /**
     * Because this is fixed at 1, typing "7" moves focus on. Pasting "123" keeps "1" here and
     * hands "23" to nextEt, whose watcher splits it further.
     */
    private val maxL = 1

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        if (charSequence.isEmpty())
            prevEt?.requestFocus()
        else{
            targetEt.setSelection(charSequence.length)
            if (charSequence.length >= maxL){
                if (charSequence.length > maxL) targetEt.setText(charSequence.subSequence(0,maxL).toString())
                if (nextEt != null && charSequence.length >= maxL) {
                    if (charSequence.length > maxL) nextEt.setText(charSequence.subSequence(maxL, charSequence.length).toString())
                    nextEt.requestFocus()
                }
            }
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        // Do Nothing
    }

    override fun afterTextChanged(editable: Editable) {
        // Do Nothing
    }

}
