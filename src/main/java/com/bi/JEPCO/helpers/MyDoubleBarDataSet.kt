/*
 * Applies the same five-band colouring as MyBarDataSet but with a Double average, and leaves the y
 * maximum to BarDataSet's own computation from the entries.
 */
package com.bi.JEPCO.helpers

import com.bi.JEPCO.utils.Utils
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry

class MyDoubleBarDataSet(list: MutableList<BarEntry>, label: String, private val avg: Double) :
    BarDataSet(list, label) {
    // Picks the bar colour from the value's percentage of the average
    override fun getColor(index: Int): Int {
        val value = getEntryForIndex(index)!!.y
        val percentage = Utils.getPercentage(value, avg)
        return when {
            // A percentage exactly on a limit stays in the lower band: 60 gives mColors[0], and
            // anything above 115 gives mColors[4].
            percentage <= 60 -> {
                mColors[0]
            }
            percentage <= 85 -> {
                mColors[1]
            }
            percentage <= 100 -> {
                mColors[2]
            }
            percentage <= 115 -> {
                mColors[3]
            }
            else -> {
                mColors[4]
            }
        }
    }
}
