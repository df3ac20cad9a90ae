/*
 * Formats chart values as whole numbers or raw floats, wrapped in a prefix and suffix.
 */
package com.bi.JEPCO.helpers

import com.github.mikephil.charting.formatter.ValueFormatter

class MyValueFormatter(
    private val prefix: String = "",
    private val suffix: String = "",
    private val type: Int = 0
): ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        val str = when (type) {
            0 -> {
                value.toLong().toString()
            }
            1 -> {
                value.toString()
            }
            else -> {
                "0"
            }
        }
        // Spaces always surround the number: type 0 with empty prefix and suffix turns 12.7 into "
        // 12 ".
        return "$prefix $str $suffix"
    }
}
