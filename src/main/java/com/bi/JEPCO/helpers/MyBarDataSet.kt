/*
 * Bar chart data set that colours each bar by banding its y value against a supplied average into
 * five colours, and reports a fixed y maximum from the constructor.
 */
package com.bi.JEPCO.helpers

import com.bi.JEPCO.utils.Utils
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry

class MyBarDataSet(list: MutableList<BarEntry>, label: String, private val avg: Long, private val yMax: Float) :
    BarDataSet(list, label) {

    // Picks the bar colour from the value's percentage of the average
    override fun getColor(index: Int): Int {
        val value = getEntryForIndex(index)!!.y
        val percentage = Utils.getPercentage(value, avg)
        return when {
            // Bands are tested in ascending order: 90 fails 60 and 85, so it gets mColors[2]; the
            // set needs at least five colours.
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

    override fun getYMax(): Float {
        // Ignores the entries' own maximum, so a yMax of 1000 reports 1200.
        return yMax+200
    }

}
