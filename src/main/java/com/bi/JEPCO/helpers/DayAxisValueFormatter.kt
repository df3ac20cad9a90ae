/*
 * Turns a chart x value into a bill-period label. The value is truncated to an index and clamped:
 * -1 gives bills[0], 2.7 gives bills[2], and 9 with three bills gives the last. An empty list
 * throws.
 */
package com.bi.JEPCO.helpers

import com.bi.JEPCO.models.Bill
import com.github.mikephil.charting.formatter.ValueFormatter

class DayAxisValueFormatter(private val bills: ArrayList<Bill>
) : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        val x = value.toInt()
        return when{
            x > 0 -> {
                when{
                    x >= bills.size -> bills.last().billPeriod
                    else -> bills[x].billPeriod
                }
            }
            else -> bills[0].billPeriod
        }
    }
}
