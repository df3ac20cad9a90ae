/*
 * Shows a landscape bar chart of either bill totals or consumption amounts for the most recent
 * months of one subscription, with their average beside it. The subscription spinner stores the
 * choice in Globals and fetches bills through APICalls.getAllBills. A non-empty result is stored
 * in currentFileNumber and sets up the month seek bar, whose changes and the two value-type
 * buttons call setData to rebuild the chart. setData dereferences currentFileNumber with !!, so it
 * must not run before bills have loaded. An empty or failed fetch moves the spinner back to
 * lastSelectedRN.
 */
package com.bi.JEPCO.activities.charts

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat

import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.adapters.SpinnerAdapter
import com.bi.JEPCO.customwidgets.AppButton
import com.bi.JEPCO.customwidgets.AppTextView
import com.bi.JEPCO.helpers.DayAxisValueFormatter
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.MyDoubleBarDataSet
import com.bi.JEPCO.helpers.MyValueFormatter
import com.bi.JEPCO.helpers.TypeFaceHelper
import com.bi.JEPCO.models.Bill
import com.bi.JEPCO.models.FileNumber
import com.bi.JEPCO.models.Subscription
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.utils.Utils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.MPPointF
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams

class ConsumptionAmountBarChartActivity : BaseActivity(), SeekBar.OnSeekBarChangeListener,
    OnChartValueSelectedListener, View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Required by onCreate, so a null typeface from TypeFaceHelper throws there; it is used for
     * the x-axis labels and the bar value text.
     */
    private lateinit var typeFace: Typeface
    lateinit var mContext: Context
    /**
     * Spinner positions index this list directly, so its order must match the spinner adapter
     * built in populateSubscriptionsSpinner.
     */
    private lateinit var subscriptions: ArrayList<Subscription>
    /**
     * Null until the first fetch returns at least one bill; each later non-empty fetch replaces
     * it.
     */
    private var currentFileNumber: FileNumber? = null
    private lateinit var currentFileNo: String
    private lateinit var chart: BarChart
    private val onValueSelectedRectF = RectF()
    /**
     * 0 charts totalBillAmount and 1 charts consumptionAmount; the two toolbar buttons switch it.
     */
    private var currentValueType = 0
    /**
     * Number of months to chart. The seek bar only accepts values from 3 up to the number of
     * loaded bills, but the value can still be larger than the bill count of a newly loaded
     * subscription.
     */
    private var currentMonth = 3
    /**
     * Spinner position of the last subscription whose bills loaded. It stays null until the first
     * fetch succeeds, and the failure paths use it to move the spinner back.
     */
    private var lastSelectedRN: Int? = null
    /**
     * Copied from currentMonth by every setData call; onStopTrackingTouch uses it to move the seek
     * bar back after an out-of-range release.
     */
    private var lastSelectedM = 3;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_chart_multivalues)
        mContext = this
        typeFace = TypeFaceHelper.getInstance().getTypeface(mContext)!!
        subscriptions = Globals.getActiveSubscriptions()
        hookWidgets()
    }

    private fun hookWidgets() {
        (findViewById<View>(R.id.toolbar_txt_title) as AppTextView).text =
            getString(R.string.bs_ave)
        (findViewById<View>(R.id.toolbar_action1) as ImageButton).setOnClickListener(this)
        populateSubscriptionsSpinner()
        // Chart setup
        chart = findViewById(R.id.chart1)
        chart.setDrawBarShadow(false)
        chart.setDrawValueAboveBar(true)
        chart.description.isEnabled = false

        chart.setPinchZoom(true)
        chart.setDrawGridBackground(false)
        // A single formatter instance serves both y-axes; each axis starts at 0 and hides its
        // labels, so only the grid and the bar values show amounts.
        val leftAxisFormatter = MyValueFormatter(suffix = getString(R.string.kw), type = 1)
        val leftAxis: YAxis = chart.axisLeft
        leftAxis.valueFormatter = leftAxisFormatter
        leftAxis.setLabelCount(8, false)
        leftAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        leftAxis.spaceTop = 5f
        leftAxis.granularity = 10f
        leftAxis.axisMinimum = 0f
        leftAxis.setDrawLabels(false)
        val rightAxis: YAxis = chart.axisRight
        rightAxis.setDrawGridLines(false)
        rightAxis.setLabelCount(8, false)
        rightAxis.valueFormatter = leftAxisFormatter
        rightAxis.spaceTop = 5f
        rightAxis.axisMinimum = 0f
        rightAxis.setDrawLabels(false)
        chart.legend.isEnabled = false
    }

    fun setupMonthsSeekBar() {
        // Called only from getBills after a non-empty fetch, so every listener attached here can
        // rely on currentFileNumber having a value.
        val bar: IndicatorSeekBar = findViewById(R.id.sb_months)
        findViewById<LinearLayout>(R.id.tb_values).visibility = View.VISIBLE
        (findViewById<View>(R.id.btn_bv) as AppButton).setOnClickListener(this)
        (findViewById<View>(R.id.btn_cv) as AppButton).setOnClickListener(this)
        bar.setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams?) {
                val p = seekParams!!.progress
                // Example: with 10 bills, progress 2 or 12 is ignored, and currentMonth and the
                // chart keep their last valid value.
                if (p >= 3 && currentFileNumber != null && p <= currentFileNumber!!.allBills.size) {
                    currentMonth = p
                    setData(currentValueType)
                }
            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar?) {}
            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar?) {
                // Example: with 10 bills and lastSelectedM 5, a release at 2 moves the bar back to
                // 5. If the bar already sits on lastSelectedM (say 12 after switching to a
                // subscription with 8 bills), it is moved to 8 instead.
                if (seekBar!!.progress < 3 || seekBar.progress > currentFileNumber!!.allBills.size) {
                    if (seekBar.progress != lastSelectedM) {
                        seekBar!!.setProgress(lastSelectedM.toFloat())
                    } else if (currentMonth > currentFileNumber!!.allBills.size) {
                        seekBar!!.setProgress(currentFileNumber!!.allBills.size.toFloat())
                    }
                }
            }
        })
        // setData is called directly afterwards, so the chart is drawn even if setting the
        // progress does not trigger onSeeking.
        bar.setProgress(currentMonth.toFloat())
        setData(currentValueType)
    }

    /**
     * which follows currentValueType and picks the label; the average comes from the same strings
     * that setData charts, so it covers only the months shown.
     */
    private fun setAverage(which: Int, listOfVals: ArrayList<String>) {
        if (which == 0) {
            (findViewById<View>(R.id.tv_180) as AppTextView).text =
                getString(R.string.b_value_avg)
        } else {
            (findViewById<View>(R.id.tv_180) as AppTextView).text =
                getString(R.string.consumption_value_avg)
        }
        (findViewById<View>(R.id.tv_avg) as AppTextView).text =
            Utils.getValueWithJD(
                mContext,
                Utils.getFormattedDoubleValue(Utils.getDoubleAvr(listOfVals))
            )
        (findViewById<View>(R.id.months_wrapper) as LinearLayout).invalidate()
    }

    /**
     * which selects the field shown on every bar: 0 for the bill total, anything else for
     * consumption.
     */
    private fun setData(which: Int) {
        // Recorded before drawing so the seek bar's release handler has a valid month count to
        // move back to.
        lastSelectedM = currentMonth
        val allBills = currentFileNumber!!.allBills
        // Rebuilt on every call so the x-axis labels come from the current subscription's bills.
        val xAxisHelper: ValueFormatter = DayAxisValueFormatter(allBills)
        val xAxis: XAxis = chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.granularity = 1f // only intervals of 1
        xAxis.valueFormatter = xAxisHelper
        xAxis.typeface = typeFace
        //Loading
        (findViewById<View>(R.id.pb_loading) as ProgressBar).visibility =
            View.VISIBLE
        // values holds the bars and listOfVals holds the same amounts as strings for the average;
        // both stay in step by index.
        val values = ArrayList<BarEntry>()
        val listOfVals = ArrayList<String>()
        // The selected month count may exceed the bills of a newly chosen subscription
        for (i in 0 until minOf(currentMonth, allBills.size)) {
            val bill: Bill = currentFileNumber!!.allBills[i]
            val v: String = if (which == 0) {
                //b value
                bill.totalBillAmount
            } else {
                bill.consumptionAmount
            }
            // Bill i is placed at x = i. The amount string is parsed with toFloat, which throws
            // NumberFormatException on text that is not numeric.
            values.add(BarEntry(i.toFloat(), v.toFloat()))
            listOfVals.add(v)
        }
        setAverage(which, listOfVals)
        val set1: MyDoubleBarDataSet
        // The third argument is the same average shown by setAverage, computed from the same list.
        set1 = MyDoubleBarDataSet(
            values,
            getString(R.string.b_value) + " " + getString(R.string.currency_jd),
            Utils.getDoubleAvr(listOfVals)
        )
        set1.setDrawIcons(false)
        // Five colors in a fixed order are handed to the dataset, whatever the number of bars.
        val colors = ArrayList<Int>()
        colors.add(ContextCompat.getColor(mContext, R.color.colorGreen))
        colors.add(ContextCompat.getColor(mContext, R.color.colorBlue))
        colors.add(ContextCompat.getColor(mContext, R.color.colorYellow))
        colors.add(ContextCompat.getColor(mContext, R.color.colorOrange))
        colors.add(ContextCompat.getColor(mContext, R.color.colorRed))
        set1.setColors(colors)
        val dataSets = ArrayList<IBarDataSet>()
        dataSets.add(set1)
        val data: BarData
        data = BarData(dataSets)
        data.setValueTypeface(typeFace)
        data.setValueTextSize(15f)
        data.setValueFormatter(MyValueFormatter(type = 1))
        data.setBarWidth(0.3f)
        // Highlighting is turned off, so tapping a bar does not mark it.
        data.isHighlightEnabled = false
        chart.setData(data)
        // The label count follows currentMonth, not the number of bars actually built.
        chart.xAxis.labelCount = currentMonth
        (findViewById<View>(R.id.pb_loading) as ProgressBar).visibility =
            View.GONE
        (findViewById<View>(R.id.chart1) as BarChart).visibility =
            View.VISIBLE
        // invalidate redraws with the new data; the two animations then grow the bars along both
        // axes over 500 ms.
        chart.invalidate()
        chart.animateX(500)
        chart.animateY(500)
    }

    /**
     * Handles plain SeekBar changes only; the months bar is an IndicatorSeekBar with its own
     * listener set in setupMonthsSeekBar.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        chart.invalidate()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        if (e == null) return
        // Fills the reusable onValueSelectedRectF with the bar's bounds, so no new RectF is
        // created on each selection.
        chart.getBarBounds(e as BarEntry, onValueSelectedRectF)
        val position = chart.getPosition(e, YAxis.AxisDependency.LEFT)
        // getPosition hands out a pooled MPPointF, so it is returned to the pool here once it has
        // been read.
        MPPointF.recycleInstance(position)
    }

    private fun populateSubscriptionsSpinner() {
        (findViewById<View>(R.id.sp_subs) as AppCompatSpinner).onItemSelectedListener = this
        val subsArray = ArrayList<String>()
        for (s in subscriptions) {
            // A subscription with a null alias throws here, before the spinner gets its adapter.
            subsArray.add(s.alias!!)
        }
        (findViewById<View>(R.id.sp_subs) as AppCompatSpinner).adapter = SpinnerAdapter(
            mContext, R.layout.spinner_item,
            subsArray, R.color.colorWhite, R.color.colorBlue
        )
        (findViewById<View>(R.id.sp_subs) as AppCompatSpinner).setSelection(
            Globals.currentPositionIn(subscriptions)
        )
    }

    // Methods ----------------------------
    private fun getBills() {
        // Fetches every bill for currentFileNo, which onItemSelected sets just before calling
        // this.
        APICalls.getAllBills(
            mContext,
            currentFileNo,
            null,
            object : APICallbackInterface.APIResultInterface {
                override fun onSuccessObj(obj: Any?) {
                    if (obj != null) {
                        val number = obj as FileNumber
                        // Only a result with at least one cleared or uncleared bill is accepted;
                        // anything else keeps the previous currentFileNumber and chart.
                        if (number.unclearedBills.size > 0 ||
                            number.clearedBills.size > 0
                        ) {
                            currentFileNumber = number
                            // Recorded only on success, so a later rollback returns to a
                            // subscription known to have bills.
                            lastSelectedRN =
                                (findViewById<View>(R.id.sp_subs) as AppCompatSpinner).selectedItemPosition
                            setupMonthsSeekBar()
                        } else {
                            // No rollback happens when there is a single subscription or nothing
                            // has loaded yet; the spinner then stays on the empty choice.
                            if (subscriptions.size > 1 && lastSelectedRN != null) {
                                (findViewById<View>(R.id.sp_subs) as AppCompatSpinner).setSelection(
                                    lastSelectedRN!!
                                )
                            }
                            // The "(v1)" placeholder in the no-data text is replaced with the word
                            // for bills.
                            showAlertDialog(
                                mContext,
                                getString(R.string.no_data).replace("(v1)", getString(R.string.bills))
                            )
                        }
                    } else {
                        if (subscriptions.size > 1 && lastSelectedRN != null) {
                            (findViewById<View>(R.id.sp_subs) as AppCompatSpinner).setSelection(
                                lastSelectedRN!!
                            )
                        }
                        showAlertDialog(
                            mContext,
                            getString(R.string.no_data).replace("(v1)", getString(R.string.bills))
                        )
                    }
                }

                override fun onSuccessArray(objects: ArrayList<Any?>?) {}
                // A failed call moves the spinner back like the no-data paths but shows no alert
                // here.
                override fun onFailed() {
                    if (subscriptions.size > 1 && lastSelectedRN != null) {
                        (findViewById<View>(R.id.sp_subs) as AppCompatSpinner).setSelection(
                            lastSelectedRN!!
                        )
                    }
                }
            }
        )
    }

    override fun onNothingSelected() {}

    override fun onClick(v: View?) {
        // Views are compared by identity with findViewById results rather than by id.
        if (v == findViewById<View>(R.id.toolbar_action1)) {
            showFullImageDialog(mContext, R.drawable.legend_b)
        } else if (v == findViewById<View>(R.id.btn_bv) || v == findViewById<View>(R.id.btn_cv)) {
            if (v == findViewById<View>(R.id.btn_bv)) { //0
                // Tapping the button that is already active does nothing, which avoids redrawing
                // the same data.
                if (currentValueType != 0) {
                    (findViewById<View>(R.id.toolbar_txt_title) as AppTextView).text =
                        getString(R.string.b_value)
                    currentValueType = 0
                    (findViewById<View>(R.id.btn_bv) as AppButton).setBackgroundResource(
                        R.drawable.btn_ripple_rect_bottom_white_border_transparent_white_bg
                    )
                    (findViewById<View>(R.id.btn_cv) as AppButton).setBackgroundResource(
                        R.drawable.btn_ripple_transparent_white_bg
                    )
                    // The buttons get their listeners only in setupMonthsSeekBar, so
                    // currentFileNumber is set by the time setData runs here.
                    setData(currentValueType)
                }
            } else if (v == findViewById<View>(R.id.btn_cv)) { //1
                if (currentValueType != 1) {
                    currentValueType = 1
                    (findViewById<View>(R.id.toolbar_txt_title) as AppTextView).text =
                        getString(R.string.consumption_value)
                    (findViewById<View>(R.id.btn_bv) as AppButton).setBackgroundResource(
                        R.drawable.btn_ripple_transparent_white_bg
                    )
                    (findViewById<View>(R.id.btn_cv) as AppButton).setBackgroundResource(
                        R.drawable.btn_ripple_rect_bottom_white_border_transparent_white_bg
                    )
                    setData(currentValueType)
                }
            }
        }
    }

    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, l: Long) {
        // Skips the reload when the spinner is set back to the last subscription that loaded
        // bills, as the rollback in getBills does; that one becomes current again. On the first
        // selection lastSelectedRN is null, so bills are always fetched.
        Globals.setCurrentSubscription(mContext, subscriptions[position].fNumber!!)
        // Spinner positions follow the order of subscriptions, so the position maps directly to
        // subscriptions[position].
        currentFileNo = subscriptions[position].fNumber!!
        // A new position with no bills leads getBills to move the spinner back to lastSelectedRN;
        // that second callback then matches and makes no further request.
        if (lastSelectedRN == null || position != lastSelectedRN) {
            getBills()
        }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {}
}
