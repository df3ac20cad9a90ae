/*
 * Spreads typed or pasted text across a chain of fixed-length EditText fields. onTextChanged keeps
 * at most maxL characters in its own field and moves any overflow to nextEt. It moves focus
 * forward once the field is full and back to prevEt when the field is emptied. A null prevEt or
 * nextEt marks the ends of the chain.
 */
package com.bi.JEPCO.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class FileNumberTextWatcher(private val targetEt: EditText,
                            private val prevEt: EditText?,
                            private val nextEt: EditText?,
                            private val maxL: Int): TextWatcher {
    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        if (charSequence.isEmpty())
            prevEt?.requestFocus()
        else{
            targetEt.setSelection(charSequence.length)
            if (charSequence.length >= maxL){
                // setText re-enters onTextChanged with exactly maxL characters. For example, with
                // maxL 4, pasting "123456" leaves "1234" here and sends "56" to nextEt, whose own
                // watcher can split it again.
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
