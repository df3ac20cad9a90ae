package com.bi.JEPCO.customwidgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.SpinnerAdapter
import androidx.appcompat.widget.AppCompatSpinner

/**
 * A spinner that can show "nothing chosen". The given adapter gets one more row at its end, the
 * hint, which is selected when the adapter is set and by setSelection(-1); the listener then
 * receives position -1. selectedView is then the hint's TextView, where callers write their errors.
 * While an item is chosen, floatingLabelText is drawn small at the top.
 */
class SearchableAppSpinner(context: Context, attrs: AttributeSet? = null) : AppCompatSpinner(context, attrs) {

    var hint: CharSequence? = null

    var floatingLabelText: CharSequence? = null
        set(value) {
            field = value
            invalidate()
        }

    fun setFloatingLabelText(text: String) {
        floatingLabelText = text
    }

    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, resources.displayMetrics)
    }

    override fun setAdapter(adapter: SpinnerAdapter?) {
        super.setAdapter(adapter?.let { HintAdapter(it) })
        setSelection(-1)
    }

    override fun setSelection(position: Int) {
        super.setSelection(if (position < 0) (adapter?.count ?: 0) - 1 else position)
    }

    override fun setOnItemSelectedListener(listener: AdapterView.OnItemSelectedListener?) {
        super.setOnItemSelectedListener(listener?.let { l ->
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    l.onItemSelected(parent, view, if (position == count - 1) -1 else position, id)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    l.onNothingSelected(parent)
                }
            }
        })
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val label = floatingLabelText
        if (label != null && selectedItemPosition in 0 until count - 1)
            canvas.drawText(label, 0, label.length, paddingLeft.toFloat(), labelPaint.textSize, labelPaint)
    }

    /**
     * The caller's rows keep their positions; the hint row comes after them and has no height in
     * the drop-down list.
     */
    private inner class HintAdapter(private val items: SpinnerAdapter) : BaseAdapter() {
        override fun getCount(): Int = items.count + 1

        override fun getItem(position: Int): Any? = if (position < items.count) items.getItem(position) else null

        override fun getItemId(position: Int): Long = if (position < items.count) items.getItemId(position) else -1L

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            if (position < items.count) return items.getView(position, null, parent)
            val padding = (8 * resources.displayMetrics.density).toInt()
            return AppTextView(parent.context).apply {
                text = this@SearchableAppSpinner.hint ?: ""
                setTextColor(Color.GRAY)
                setPadding(padding, padding, padding, padding)
            }
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
            if (position < items.count) items.getDropDownView(position, null, parent) else View(parent.context)
    }
}
