/*
 * Labels a chart's x axis from ChartData periods. The value is truncated to an index, and anything
 * at or below 0 uses the first entry and anything past the end the last; with four entries, 7.0
 * gives the fourth. An empty list throws.
 */
package com.bi.JEPCO.helpers

import com.bi.JEPCO.models.ChartData
import com.github.mikephil.charting.formatter.ValueFormatter

class HomeDayAxisValueFormatter(private val bills: ArrayList<ChartData>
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
