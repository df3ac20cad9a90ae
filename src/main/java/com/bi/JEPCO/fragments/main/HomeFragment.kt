/*
 * Drives the home dashboard: a subscription spinner, a horizontal list of four total cards with
 * arrow buttons, an amount bar chart, a quantity bar chart that is either single-series or grouped
 * for net metering, and a pager of link cards that scrolls itself. onAttach casts the host context
 * to the two InterfacesHelper interfaces, and onCreateView then loads the active subscriptions,
 * inflates the layout and has hookupWidgets wire every widget with placeholder data. Choosing a
 * subscription sets currentFileNo and either redraws from MainActivity.total, when it carries the
 * same file number, or requests fresh totals through APICalls.getTotals. An accepted response is
 * stamped with the file number, stored in MainActivity.total and MainActivity.selectedRn, and
 * handed to setData, which rebuilds the cards and fills both charts from the first three bill
 * details. The host must implement ChangeToolbarInterface, because onCreateView calls
 * toolbarInterface before returning.
 */
package com.bi.JEPCO.fragments.main

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.charts.ConsumptionAmountBarChartActivity
import com.bi.JEPCO.activities.charts.ConsumptionQuantityBarChartActivity
import com.bi.JEPCO.activities.main.MainActivity
import com.bi.JEPCO.adapters.DashboardTotalsAdapter
import com.bi.JEPCO.adapters.ExternalLinksAdapter
import com.bi.JEPCO.adapters.SpinnerAdapter
import com.bi.JEPCO.customwidgets.AppTextViewBold
import com.bi.JEPCO.fragments.BaseFragment
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.HomeDayAxisValueFormatter
import com.bi.JEPCO.helpers.InterfacesHelper
import com.bi.JEPCO.helpers.MyBarDataSet
import com.bi.JEPCO.helpers.MyDoubleBarDataSet
import com.bi.JEPCO.helpers.MyValueFormatter
import com.bi.JEPCO.helpers.TypeFaceHelper
import com.bi.JEPCO.models.ChartData
import com.bi.JEPCO.models.DBTotal
import com.bi.JEPCO.models.ExternalLink
import com.bi.JEPCO.models.Subscription
import com.bi.JEPCO.models.Total
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.utils.Utils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.android.material.tabs.TabLayoutMediator

class HomeFragment : BaseFragment(), View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Runs pagerRunnable on the thread that created the fragment. Each page selection re-posts it
     * two seconds later, and the runnable itself changes the page, so the two keep each other
     * going until onDestroyView removes the pending run.
     */
    private val pagerHandler = Handler()
    /**
     * Pager position seen by the previous run of pagerRunnable; comparing it with the current item
     * tells the runnable which way the pager last moved. It starts at 0, so a first run on page 0
     * takes the equal branch and moves forward.
     */
    private var oldPos: Int = 0
    /**
     * Active subscriptions from Globals, reloaded in onCreateView and onResume. Spinner positions
     * index straight into this list, so it must be the same list the spinner adapter was built
     * from.
     */
    private lateinit var subscriptions: ArrayList<Subscription>
    /**
     * Set from the host context in onAttach; stays null if the host does not implement the
     * interface.
     */
    private var referenceNumberSelectedInterface: InterfacesHelper.ReferenceNumberSelectedInterface? =
        null
    /**
     * Assigned only in onAttach and read in onCreateView, so a host that fails either cast in
     * onAttach makes onCreateView throw UninitializedPropertyAccessException.
     */
    private lateinit var toolbarInterface: InterfacesHelper.ChangeToolbarInterface
    lateinit var mContext: Context
    /**
     * The four cards built by setData in the fixed order received, uncleared, consumption, next
     * read; the arrow index range 0..3 and the scroll listener's positions 1 and 3 assume exactly
     * this count.
     */
    private lateinit var totals: ArrayList<DBTotal>
    /**
     * Index the arrow buttons last scrolled the totals list to, kept within 0..3 by the checks in
     * onClick. Only onClick changes it, so a manual swipe of the list does not update it.
     */
    private var currentDBTotalIndex: Int = 0
    /**
     * Spinner position recorded when a totals response is accepted, and mirrored into
     * MainActivity.selectedRn.
     */
    private var lastSelectedRN = 0
    /**
     * File number of the subscription picked in the spinner. getTotals compares each response
     * against it, and accepted totals are stamped with it so a later selection of the same
     * subscription can reuse them.
     */
    var currentFileNo: String? = null
    /**
     * Font applied to chart axis labels and bar values; the !! in onCreateView throws if
     * TypeFaceHelper returns null.
     */
    private lateinit var typeFace: Typeface

    private lateinit var mainView: View

    /**
     * Builds a fresh view each time it runs; mContext is taken from requireContext here as well as
     * in onAttach.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mContext = requireContext()
        typeFace = TypeFaceHelper.getInstance().getTypeface(mContext)!!

        // Loaded before hookupWidgets because populateSubscriptionsSpinner, called from there,
        // builds the spinner from this list.
        subscriptions = Globals.getActiveSubscriptions()
        mainView = inflater.inflate(R.layout.fragment_home, container, false)

        hookupWidgets()
        // Depends on toolbarInterface having been set in onAttach; passes true to the host's
        // toolbar callback every time the view is created.
        toolbarInterface.onChange(true)
        return mainView
    }

    /**
     * Wires every widget once per view: chart titles with their units, the spinner, the totals
     * list with its arrows, the chart styling and the links pager. Totals start as the zero
     * placeholders from getDefaultTotalDataset; real figures appear only after a spinner selection
     * leads to setData.
     */
    private fun hookupWidgets() {
        // Each chart title carries its unit in parentheses after the label, the currency unit for
        // the amount chart and the kw string for the quantity chart.
        val chartName =  getString(R.string.bs_ave) + " (" + mContext.getString(R.string.currency_jd) + ")"
        mainView.findViewById<AppTextViewBold>(R.id.tv_bsv_charts).text = chartName
        val quantityWithUnit = getString(R.string.c_quantity) + " (" + mContext.getString(R.string.kw) + ")"
        mainView.findViewById<AppTextViewBold>(R.id.tv_cv_charts).text = quantityWithUnit

        // Setting the adapter and selection here makes the spinner report its selection to
        // onItemSelected, which is what starts the first totals load.
        populateSubscriptionsSpinner()
        // With clipping turned off, pages may draw outside the pager's padding instead of being
        // cut at its edges.
        mainView.findViewById<ViewPager2>(R.id.pager).clipChildren = false
        mainView.findViewById<ViewPager2>(R.id.pager).clipToPadding = false
        // Horizontal LinearLayoutManager; lastFullyVisiblePosition casts the manager back to
        // LinearLayoutManager, so it must stay one.
        mainView.findViewById<RecyclerView>(R.id.rv_totals).layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)

        mainView.findViewById<ViewPager2>(R.id.pager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Removing before posting keeps a single pending run, so quick successive page
                // changes, from a swipe or from pagerRunnable itself, only push the next
                // auto-scroll to two seconds after the latest change.
                pagerHandler.removeCallbacks(pagerRunnable)
                pagerHandler.postDelayed(pagerRunnable, 2000)
            }
        })

        mainView.findViewById<RecyclerView>(R.id.rv_totals).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // lastFullyVisiblePosition returns the last fully visible position. 1 means
                // the start is in view and 3 means the last of the four totals is in view. Each of
                // those branches hides only one arrow and leaves the other as it was. -1 (nothing
                // fully visible) and 2 show both arrows.
                when (lastFullyVisiblePosition()) {
                    1 -> mainView.findViewById<ImageButton>(R.id.iv_arrow_right).visibility = View.GONE
                    3 -> mainView.findViewById<ImageButton>(R.id.iv_arrow_left).visibility = View.GONE
                    else -> {
                        mainView.findViewById<ImageButton>(R.id.iv_arrow_right).visibility = View.VISIBLE
                        mainView.findViewById<ImageButton>(R.id.iv_arrow_left).visibility = View.VISIBLE
                    }
                }
            }
        })
        // Placeholder cards keep the list filled with zeros until totals arrive.
        setupRecyclerView(getDefaultTotalDataset())

        mainView.findViewById<ImageButton>(R.id.iv_arrow_right).setOnClickListener(this)
        mainView.findViewById<ImageButton>(R.id.iv_arrow_left).setOnClickListener(this)

        // Only styling is set here; chart data is attached later by setAmountData and the two
        // quantity methods.
        setupCharts()
        mainView.findViewById<Button>(R.id.btn_c_a).setOnClickListener(this)
        mainView.findViewById<Button>(R.id.btn_c_q).setOnClickListener(this)

        // Six fixed links whose order must match the positions handled in the link click handler
        // and the last page index 5 used by pagerRunnable.
        setupExternalLinksRecyclerView(getDefaultExternalLinks())
    }

    /**
     * Gives all three charts the same no-data text and turns off their description, legend, axis
     * lines and grid lines. The amount chart also gets formatters and a zero minimum on both y
     * axes, so its bars always start from zero. Y-axis labels are hidden on every chart, leaving
     * only the values drawn above the bars.
     */
    private fun setupCharts() {

        // The no_data string holds a (v1) placeholder that is replaced by the localized chart
        // word.
        mainView.findViewById<BarChart>(R.id.amount_chart).setNoDataText(getString(R.string.no_data).replace("(v1)", getString(R.string.chart)))
        mainView.findViewById<BarChart>(R.id.amount_chart).setDrawBarShadow(false)
        mainView.findViewById<BarChart>(R.id.amount_chart).setDrawValueAboveBar(true)
        mainView.findViewById<BarChart>(R.id.amount_chart).description.isEnabled = false

        mainView.findViewById<BarChart>(R.id.amount_chart).setPinchZoom(true)

        mainView.findViewById<BarChart>(R.id.amount_chart).setDrawGridBackground(false)

        val formatter: ValueFormatter = MyValueFormatter(suffix = getString(R.string.kw), type = 1)

        val leftAxis = mainView.findViewById<BarChart>(R.id.amount_chart).axisLeft
        leftAxis.valueFormatter = formatter
        leftAxis.setLabelCount(8, false)
        leftAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        leftAxis.spaceTop = 5f
        leftAxis.granularity = 10f
        leftAxis.axisMinimum = 0f

        leftAxis.setDrawLabels(false)

        val rightAxis = mainView.findViewById<BarChart>(R.id.amount_chart).axisRight
        rightAxis.setDrawGridLines(false)
        rightAxis.setLabelCount(8, false)
        rightAxis.valueFormatter = formatter
        rightAxis.spaceTop = 5f
        rightAxis.axisMinimum = 0f
        rightAxis.setDrawLabels(false)

        mainView.findViewById<BarChart>(R.id.amount_chart).legend.isEnabled = false

        mainView.findViewById<BarChart>(R.id.amount_chart).axisRight.setDrawAxisLine(false)
        mainView.findViewById<BarChart>(R.id.amount_chart).axisLeft.setDrawAxisLine(false)
        mainView.findViewById<BarChart>(R.id.amount_chart).xAxis.setDrawAxisLine(false)
        mainView.findViewById<BarChart>(R.id.amount_chart).axisRight.setDrawGridLines(false)
        mainView.findViewById<BarChart>(R.id.amount_chart).axisLeft.setDrawGridLines(false)
        mainView.findViewById<BarChart>(R.id.amount_chart).xAxis.setDrawGridLines(false)

        // The two quantity charts share one slot: quantity_chart1 shows the single series and
        // quantity_chart2 the grouped net-metering series, and each setter hides the other.
        mainView.findViewById<BarChart>(R.id.quantity_chart1).setNoDataText(getString(R.string.no_data).replace("(v1)", getString(R.string.chart)))
        mainView.findViewById<BarChart>(R.id.quantity_chart1).setDrawBarShadow(false)
        mainView.findViewById<BarChart>(R.id.quantity_chart1).setDrawValueAboveBar(true)
        mainView.findViewById<BarChart>(R.id.quantity_chart1).description.isEnabled = false

        mainView.findViewById<BarChart>(R.id.quantity_chart1).setPinchZoom(true)

        mainView.findViewById<BarChart>(R.id.quantity_chart1).setDrawGridBackground(false)

        mainView.findViewById<BarChart>(R.id.quantity_chart1).axisLeft.setDrawLabels(false)
        mainView.findViewById<BarChart>(R.id.quantity_chart1).axisRight.setDrawLabels(false)

        mainView.findViewById<BarChart>(R.id.quantity_chart1).legend.isEnabled = false

        mainView.findViewById<BarChart>(R.id.quantity_chart1).axisRight.setDrawAxisLine(false)
        mainView.findViewById<BarChart>(R.id.quantity_chart1).axisLeft.setDrawAxisLine(false)
        mainView.findViewById<BarChart>(R.id.quantity_chart1).xAxis.setDrawAxisLine(false)
        mainView.findViewById<BarChart>(R.id.quantity_chart1).axisRight.setDrawGridLines(false)
        mainView.findViewById<BarChart>(R.id.quantity_chart1).axisLeft.setDrawGridLines(false)
        mainView.findViewById<BarChart>(R.id.quantity_chart1).xAxis.setDrawGridLines(false)

        mainView.findViewById<BarChart>(R.id.quantity_chart2).setNoDataText(getString(R.string.no_data).replace("(v1)", getString(R.string.chart)))
        mainView.findViewById<BarChart>(R.id.quantity_chart2).setDrawBarShadow(false)
        mainView.findViewById<BarChart>(R.id.quantity_chart2).setDrawValueAboveBar(true)
        mainView.findViewById<BarChart>(R.id.quantity_chart2).description.isEnabled = false

        mainView.findViewById<BarChart>(R.id.quantity_chart2).setPinchZoom(true)

        mainView.findViewById<BarChart>(R.id.quantity_chart2).setDrawGridBackground(false)

        mainView.findViewById<BarChart>(R.id.quantity_chart2).axisLeft.setDrawLabels(false)
        mainView.findViewById<BarChart>(R.id.quantity_chart2).axisRight.setDrawLabels(false)

        mainView.findViewById<BarChart>(R.id.quantity_chart2).legend.isEnabled = false

        mainView.findViewById<BarChart>(R.id.quantity_chart2).axisRight.setDrawAxisLine(false)
        mainView.findViewById<BarChart>(R.id.quantity_chart2).axisLeft.setDrawAxisLine(false)
        mainView.findViewById<BarChart>(R.id.quantity_chart2).xAxis.setDrawAxisLine(false)
        mainView.findViewById<BarChart>(R.id.quantity_chart2).axisRight.setDrawGridLines(false)
        mainView.findViewById<BarChart>(R.id.quantity_chart2).axisLeft.setDrawGridLines(false)
        mainView.findViewById<BarChart>(R.id.quantity_chart2).xAxis.setDrawGridLines(false)

    }

    /**
     * Plots the first three bill details of MainActivity.total as three bars at x = 0, 1 and 2.
     * which picks the value: 0 uses totalBillAmount, any other value uses consumptionAmount, and
     * setData passes 0. With no totals or fewer than three bills nothing happens, so the chart
     * keeps what it showed before.
     */
    private fun setAmountData(which: Int) {
        if (MainActivity.total != null) {
            val bills = MainActivity.total!!.allBillDetails
            // The loop below reads indices 0 to 2 without further checks, so at least three bills
            // are required.
            if (bills.size > 2) {
                // X labels come from the same bills list, so label i describes bar i.
                val formatter1: ValueFormatter = HomeDayAxisValueFormatter(bills)
                val xAxis1 = mainView.findViewById<BarChart>(R.id.amount_chart).xAxis
                xAxis1.position = XAxis.XAxisPosition.BOTTOM
                xAxis1.setDrawGridLines(false)
                // Granularity 1 together with a label count of 3 yields one label per integer x,
                // one under each bar.
                xAxis1.granularity = 1f
                xAxis1.valueFormatter = formatter1
                xAxis1.typeface = typeFace

                mainView.findViewById<ProgressBar>(R.id.pb_amount_chart).visibility = View.VISIBLE
                val values = ArrayList<BarEntry>()
                val vals = ArrayList<String>()

                for (i in 0..2) {
                    val unitValue = if (which == 0) {
                        bills[i].totalBillAmount
                    } else {
                        bills[i].consumptionAmount
                    }

                    // The amounts are strings; toFloat throws NumberFormatException for text that
                    // is not a number.
                    values.add(BarEntry(i.toFloat(), unitValue.toFloat()))
                    vals.add(unitValue)
                }

                // Besides the entries, the data set receives the average of the three amount
                // strings as computed by Utils.getDoubleAvr.
                val set1 = MyDoubleBarDataSet(values, "${getString(R.string.b_value)} ${getString(R.string.currency_jd)}", Utils.getDoubleAvr(vals))
                set1.setDrawIcons(false)

                val colors = ArrayList<Int>()

                // Five colours are handed to the set although only three bars are drawn.
                colors.add(ContextCompat.getColor(mContext, R.color.colorGreen))
                colors.add(ContextCompat.getColor(mContext, R.color.colorBlue))
                colors.add(ContextCompat.getColor(mContext, R.color.colorYellow))
                colors.add(ContextCompat.getColor(mContext, R.color.colorOrange))
                colors.add(ContextCompat.getColor(mContext, R.color.colorRed))

                set1.colors = colors

                val dataSets = ArrayList<IBarDataSet>()
                dataSets.add(set1)

                val data = BarData(dataSets)
                data.setValueTypeface(typeFace)
                data.setValueTextSize(15f)
                data.setValueFormatter(MyValueFormatter(type = 1))
                // Bars are 0.3 x units wide, leaving 0.7 of empty space between neighbours one
                // unit apart.
                data.barWidth = 0.3f

                data.isHighlightEnabled = false

                // The data is assigned first, then invalidate and the two 500 ms animations redraw
                // the chart with the new bars, and the progress bar is hidden in the same pass.
                mainView.findViewById<BarChart>(R.id.amount_chart).data = data

                mainView.findViewById<BarChart>(R.id.amount_chart).xAxis.setLabelCount(3)

                mainView.findViewById<BarChart>(R.id.amount_chart).visibility = View.VISIBLE
                mainView.findViewById<ProgressBar>(R.id.pb_amount_chart).visibility = View.GONE

                mainView.findViewById<BarChart>(R.id.amount_chart).invalidate()

                mainView.findViewById<BarChart>(R.id.amount_chart).animateX(500)
                mainView.findViewById<BarChart>(R.id.amount_chart).animateY(500)
            }
        }
    }

    /**
     * Single-series quantity chart for subscriptions that are not net metering: draws
     * ibillingQuantity of the first three bills on quantity_chart1 and hides quantity_chart2. The
     * same guards as in setAmountData apply, so missing totals or fewer than three bills leave
     * both charts untouched.
     */
    private fun setQuantityData() {
        if (MainActivity.total != null) {
            val bills = MainActivity.total!!.allBillDetails
            if (bills.size > 2) {
                mainView.findViewById<ProgressBar>(R.id.pb_quantity_chart).visibility = View.VISIBLE
                mainView.findViewById<BarChart>(R.id.quantity_chart2).visibility = View.GONE
                val formatter: ValueFormatter = HomeDayAxisValueFormatter(bills)
                val xAxis = mainView.findViewById<BarChart>(R.id.quantity_chart1).xAxis
                xAxis.position = XAxis.XAxisPosition.BOTTOM
                xAxis.setDrawGridLines(false)
                xAxis.granularity = 1f
                xAxis.valueFormatter = formatter
                xAxis.typeface = typeFace

                val values = ArrayList<BarEntry>()
                val vals = ArrayList<Long>()

                for (i in 0..2) {
                    val unitValue = bills[i].ibillingQuantity
                    values.add(BarEntry(i.toFloat(), unitValue.toFloat()))
                    vals.add(unitValue.toDouble().toLong())
                }

                // The data set gets the truncated average and the largest whole quantity of the
                // three bills from getMaxNumber.
                val set2 = MyBarDataSet(values, getString(R.string.consumption_quantity_kw), Utils.getAvr(vals), getMaxNumber(bills))
                set2.setDrawIcons(false)

                val colors = ArrayList<Int>()

                colors.add(ContextCompat.getColor(mContext, R.color.colorGreen))
                colors.add(ContextCompat.getColor(mContext, R.color.colorBlue))
                colors.add(ContextCompat.getColor(mContext, R.color.colorYellow))
                colors.add(ContextCompat.getColor(mContext, R.color.colorOrange))
                colors.add(ContextCompat.getColor(mContext, R.color.colorRed))

                set2.colors = colors

                val dataSets = ArrayList<IBarDataSet>()
                dataSets.add(set2)

                val data = BarData(dataSets)
                data.setValueTextSize(15f)
                data.setValueTypeface(typeFace)
                data.setValueFormatter(MyValueFormatter())
                data.barWidth = 0.3f

                data.isHighlightEnabled = false

                mainView.findViewById<BarChart>(R.id.quantity_chart1).data = data

                xAxis.setLabelCount(3)

                mainView.findViewById<ProgressBar>(R.id.pb_quantity_chart).visibility = View.GONE
                mainView.findViewById<BarChart>(R.id.quantity_chart1).visibility = View.VISIBLE
                mainView.findViewById<BarChart>(R.id.quantity_chart1).invalidate() //refresh
                mainView.findViewById<BarChart>(R.id.quantity_chart1).animateX(500)
                mainView.findViewById<BarChart>(R.id.quantity_chart1).animateY(500)
            }
        }
    }

    /**
     * Largest whole part among the first three ibillingQuantity strings. Each is cut at its first
     * dot before toLong, so fractions are dropped rather than rounded; for "250.9", "310" and
     * "99.5" the result is 310f. cMax starts at 0, so all-negative quantities give 0, and an empty
     * string or text that is not an integer before the dot makes toLong throw
     * NumberFormatException. Callers check that at least three bills exist.
     */
    private fun getMaxNumber(bills: ArrayList<ChartData>): Float {
        var cMax = 0L
        for (i in 0..2) {
            var quantity = bills[i].ibillingQuantity
            if (quantity.contains("."))
                quantity = quantity.substring(0, quantity.indexOf("."))
            if (quantity.toLong() > cMax) {
                cMax = quantity.toLong()
            }
        }
        return cMax.toFloat()
    }

    /**
     * Will be used in case of net metering subscriptions
     */
    private fun setQuantityDataNetMetering() {

        // Draws two bars per bill on quantity_chart2, one from ibillingQuantity and one from
        // ebillingQuantity, and hides quantity_chart1. setBarWidth redoes part of the axis setup,
        // then shows the chart and hides the progress bar.
        if (MainActivity.total != null) {
            val bills = MainActivity.total!!.allBillDetails

            if (bills.size > 2) {

                mainView.findViewById<BarChart>(R.id.quantity_chart1).visibility = View.GONE
                mainView.findViewById<ProgressBar>(R.id.pb_quantity_chart).visibility = View.VISIBLE

                val formatter: ValueFormatter = HomeDayAxisValueFormatter(bills)
                val xAxis1 = mainView.findViewById<BarChart>(R.id.quantity_chart2).xAxis

                xAxis1.position = XAxis.XAxisPosition.BOTTOM
                xAxis1.setDrawGridLines(false)
                xAxis1.granularity = 1f
                xAxis1.valueFormatter = formatter
                xAxis1.typeface = typeFace

                // Both settings are applied again in setBarWidth, where the axis maximum is
                // recalculated from the group width.
                xAxis1.setCenterAxisLabels(true)
                xAxis1.axisMaximum = 3f

                val values1 = ArrayList<BarEntry>()
                val values2 = ArrayList<BarEntry>()
                val vals1 = ArrayList<Long>()
                val vals2 = ArrayList<Long>()

                for (i in 0..2) {
                    val bill: ChartData = bills[i]

                    var unitValue1 = bill.ibillingQuantity
                    var unitValue2 = bill.ebillingQuantity

                    // Bars use the full values; only the averages below work with whole parts.
                    values1.add(BarEntry(i.toFloat(), unitValue1.toFloat()))
                    values2.add(BarEntry(i.toFloat(), unitValue2.toFloat()))

                    if (unitValue1.contains("."))
                        unitValue1 = unitValue1.substring(0, unitValue1.indexOf("."))
                    if (unitValue2.contains("."))
                        unitValue2 = unitValue2.substring(0, unitValue2.indexOf("."))

                    vals1.add(unitValue1.toDouble().toLong())
                    vals2.add(unitValue2.toDouble().toLong())
                }

                val colors = java.util.ArrayList<Int>()

                colors.add(ContextCompat.getColor(mContext, R.color.colorGreen))
                colors.add(ContextCompat.getColor(mContext, R.color.colorBlue))
                colors.add(ContextCompat.getColor(mContext, R.color.colorYellow))
                colors.add(ContextCompat.getColor(mContext, R.color.colorOrange))
                colors.add(ContextCompat.getColor(mContext, R.color.colorRed))

                // Index 0 holds the maximum of the ibillingQuantity series and index 1 that of
                // ebillingQuantity, matching set1 and set2 below.
                val maxValues = getMaxNumberNetMetering(bills)

                val set1 = MyBarDataSet(values1, getString(R.string.consumption_quantity_180), Utils.getAvr(vals1), maxValues[0])
                set1.colors = colors
                // Both sets get the same five colours, and each gets its own formatter instance.
                set1.valueFormatter = MyValueFormatter()

                val set2 = MyBarDataSet(values2, getString(R.string.consumption_quantity_280), Utils.getAvr(vals2), maxValues[1])
                set2.colors = colors
                set2.valueFormatter = MyValueFormatter()

                // Set order fixes the order inside each group: set1 is drawn first, set2 second.
                val data = BarData(set1, set2)
                data.setValueTypeface(typeFace)
                // Value text is 8 here rather than 15 as in the single-series charts, since each
                // group carries two labels side by side.
                data.setValueTextSize(8f)
                data.isHighlightEnabled = false

                mainView.findViewById<BarChart>(R.id.quantity_chart2).data = data
                // setBarWidth must run after the data is attached, because it reads barData back
                // from quantity_chart2 to measure the group width.
                setBarWidth(data)
            }
        }
    }

    /**
     * Same cut-and-compare as getMaxNumber, done separately for both series over the first three
     * bills. For ibilling "10", "30.5", "20" and ebilling "5.9", "2", "8" it returns [30f, 8f].
     * Both maxima start at 0, and text that is not an integer before the dot throws
     * NumberFormatException.
     */
    private fun getMaxNumberNetMetering(bills: ArrayList<ChartData>): Array<Float> {
        var cMax1 = 0L
        var cMax2 = 0L
        for (i in 0..2) {
            val bill = bills[i]

            var quantity1 = bill.ibillingQuantity
            var quantity2 = bill.ebillingQuantity
            if (quantity1.contains("."))
                quantity1 = quantity1.substring(0, quantity1.indexOf("."))
            if (quantity2.contains("."))
                quantity2 = quantity2.substring(0, quantity2.indexOf("."))

            if (quantity1.toLong() > cMax1) {
                cMax1 = quantity1.toLong()
            }
            if (quantity2.toLong() > cMax2) {
                cMax2 = quantity2.toLong()
            }

        }
        return arrayOf(cMax1.toFloat(), cMax2.toFloat())
    }

    /**
     * Sizes and groups the net-metering bars so each bill fills exactly one x unit. With two sets,
     * barWidth = 0.7 / 2 = 0.35. getGroupWidth is called with 0.3 as its group-space argument and
     * 0 bar space, giving 2 × 0.35 + 0.3 = 1.0, so the axis runs from 0 to 3.0 and groupBars
     * places the groups at 0–1, 1–2 and 2–3 with labels centred on each.
     */
    private fun setBarWidth(data: BarData) {
        if (data.dataSets.size > 0) {
            val barSpace = 0.3f
            val groupSpace = 1 - barSpace
            val xInit = 0f
            val barWidth = (groupSpace / data.dataSets.size) - 0
            // With barSpace fixed at 0.3 and at least one set, the width is positive, so the toast
            // branch is not reached by the shown callers.
            if (barWidth >= 0)
                data.barWidth = barWidth

            else {
                Toast.makeText(mContext, "Default Barwdith $barWidth", Toast.LENGTH_SHORT).show()
            }
            mainView.findViewById<BarChart>(R.id.quantity_chart2).xAxis.axisMinimum = 0f
            // xInit plus three group widths, one per plotted bill.
            mainView.findViewById<BarChart>(R.id.quantity_chart2).xAxis.axisMaximum = xInit + mainView.findViewById<BarChart>(R.id.quantity_chart2).barData.getGroupWidth(
                barSpace,
                0f
            ) * 3
            mainView.findViewById<BarChart>(R.id.quantity_chart2).xAxis.setCenterAxisLabels(true)

            mainView.findViewById<BarChart>(R.id.quantity_chart2).xAxis.setLabelCount(3)
            // make this BarData object grouped
            mainView.findViewById<BarChart>(R.id.quantity_chart2).groupBars(xInit, barSpace, 0f)

            mainView.findViewById<ProgressBar>(R.id.pb_quantity_chart).visibility = View.GONE
            mainView.findViewById<BarChart>(R.id.quantity_chart2).visibility = View.VISIBLE
            mainView.findViewById<BarChart>(R.id.quantity_chart2).invalidate()

            mainView.findViewById<BarChart>(R.id.quantity_chart2).animateX(500)
            mainView.findViewById<BarChart>(R.id.quantity_chart2).animateY(500)
        }
    }

    /**
     * Buttons are matched by comparing the clicked view with the views looked up again from
     * mainView. The arrows move currentDBTotalIndex and scroll the totals list to it: the right
     * arrow goes 3→1, 2→1 and 1→0 and does nothing at 0; the left arrow goes 0→2, 1→2 and 2→3 and
     * does nothing at 3. Steps away from either end are two positions wide.
     */
    override fun onClick(view: View?) {
        when (view) {
            mainView.findViewById<Button>(R.id.btn_c_q) -> {
                // Both chart buttons pass through the same subscription check before their screen
                // opens.
                performSubscriptionsCheckThenGoToActivity(ConsumptionQuantityBarChartActivity::class.java)
            }
            mainView.findViewById<Button>(R.id.btn_c_a) -> {
                performSubscriptionsCheckThenGoToActivity(ConsumptionAmountBarChartActivity::class.java)
            }
            mainView.findViewById<ImageButton>(R.id.iv_arrow_right) -> {
                if (currentDBTotalIndex != 0) {
                    if (currentDBTotalIndex == 3) {
                        currentDBTotalIndex--
                        currentDBTotalIndex--
                        mainView.findViewById<RecyclerView>(R.id.rv_totals).smoothScrollToPosition(currentDBTotalIndex)
                    } else {
                        currentDBTotalIndex--
                        mainView.findViewById<RecyclerView>(R.id.rv_totals).smoothScrollToPosition(currentDBTotalIndex)
                    }
                }
            }
            mainView.findViewById<ImageButton>(R.id.iv_arrow_left) -> {
                if (currentDBTotalIndex != 3) {
                    if (currentDBTotalIndex == 0) {
                        currentDBTotalIndex++
                        currentDBTotalIndex++
                        mainView.findViewById<RecyclerView>(R.id.rv_totals).smoothScrollToPosition(currentDBTotalIndex)
                    } else {
                        currentDBTotalIndex++
                        mainView.findViewById<RecyclerView>(R.id.rv_totals).smoothScrollToPosition(currentDBTotalIndex)
                    }
                }
            }
        }
    }

    /**
     * Opens the given activity class through goToActivity, with both trailing arguments null, when
     * at least one active subscription exists; with none it shows the no-subscriptions dialog
     * instead.
     */
    private fun performSubscriptionsCheckThenGoToActivity(
        activity: Class<*>
    ) {
        if (subscriptions.size > 0) {
            goToActivity(mContext, activity, null, null)
        } else {
            BaseActivity.showNoSubscriptionsConfirmationDialog(mContext, null)
        }
    }

    /**
     * Keeps the context and casts it to both callback interfaces. One catch covers both casts, so
     * if the first fails the second is not attempted and toolbarInterface stays unset; the
     * exception is only printed.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        try {
            referenceNumberSelectedInterface = (context as InterfacesHelper.ReferenceNumberSelectedInterface)
            toolbarInterface = (context as InterfacesHelper.ChangeToolbarInterface)
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds the spinner from subscriptions with each alias as its label, then selects the
     * position Globals reports for the current subscription. The listener is set first, and the
     * selection made at the end then reaches onItemSelected. alias!! throws NullPointerException
     * for a subscription without an alias.
     */
    private fun populateSubscriptionsSpinner() {
        mainView.findViewById<AppCompatSpinner>(R.id.sp_subs).onItemSelectedListener = this

        val items = java.util.ArrayList<String>()
        for (subscription in subscriptions) {
            items.add(subscription.alias!!)
        }

        mainView.findViewById<AppCompatSpinner>(R.id.sp_subs).adapter = SpinnerAdapter(
            mContext, R.layout.spinner_item,
            items, R.color.colorWhite, R.color.colorBlue
        )
        mainView.findViewById<AppCompatSpinner>(R.id.sp_subs).setSelection(Globals.currentPositionIn(subscriptions))
    }

    /**
     * Requests totals for params, where index 0 is the subscription file number and index 1 the
     * current user's mNumber, or an empty string without a user. The totals and charts progress
     * bars are passed as progress ids, with no alert and touches left enabled. A failure or a null
     * result falls back to the zero placeholder cards; an accepted result goes to setData.
     */
    private fun getTotals(params: Array<String>) {
        APICalls.getTotals(mContext,
            params,
            progressId = mainView.findViewById<ProgressBar>(R.id.pb_totals).id,
            apiResultInterface = object : APICallbackInterface.APIResultInterface {
                override fun onSuccessObj(obj: Any?) {
                    // Totals that arrive after another subscription was chosen are not its totals.
                    if (params[0] != currentFileNo) return
                    try {
                        if (obj != null) {
                            // Read when the response is accepted, so it reflects the spinner's
                            // position at that moment.
                            lastSelectedRN =
                                mainView.findViewById<AppCompatSpinner>(R.id.sp_subs).selectedItemPosition
                            val total = obj as Total
                            // Stamping the file number lets onItemSelected skip the network when
                            // the same subscription is chosen again.
                            total.subscriptionFileNumber = currentFileNo!!
                            // Stored before setData, because the chart methods read
                            // MainActivity.total rather than their argument.
                            MainActivity.total = total
                            MainActivity.selectedRn = lastSelectedRN
                            setData(total)
                        } else setupRecyclerView(getDefaultTotalDataset())
                    } catch (e: Exception) {
                    }
                }

                override fun onFailed() {
                    setupRecyclerView(getDefaultTotalDataset())
                }

                // Totals arrive as a single object, so array results are ignored.
                override fun onSuccessArray(array: java.util.ArrayList<Any?>?) {
                }
            },
            showAlert = false,
            disableTouches = false,
            additionalProgressIds = arrayOf(mainView.findViewById<ProgressBar>(R.id.pb_charts).id)
        )

    }

    /**
     * Turns a Total into the four dashboard cards, shows the charts wrapper, draws the amount
     * chart from totalBillAmount, then the quantity chart in single or grouped form depending on
     * isNetMetering. The chart methods read MainActivity.total, which both callers set to this
     * same object before the call.
     */
    private fun setData(total: Total) {

        val receivedTotal: DBTotal
        val unclearedBills: DBTotal

        var totalAmount = total.receiveAmount
        // Any minus sign makes the received amount display as "0.000", so "-12.500" shows as zero.
        if (totalAmount.contains("-"))
            totalAmount = "0.000"

        receivedTotal = DBTotal(
            R.drawable.ic_total_rec_colored, mContext.getString(R.string.total_rec),
            totalAmount, R.drawable.ic_totals_bg_blue_blue
        )

        unclearedBills = DBTotal(
            R.drawable.ic_uncleared_b_colored, mContext.getString(R.string.uncleared_bills),
            total.counterUnClearedBillDetails, R.drawable.ic_totals_bg_blue_yellow
        )

        // A null last net consumption is shown as "0".
        val consumption =
            DBTotal(
                R.drawable.ic_con_q_colored,
                mContext.getString(R.string.last_consumption_quantity),
                total.lastNetConsumption ?: "0",
                R.drawable.ic_totals_bg_blue_red
            )
        val nextRead = DBTotal(
            R.drawable.ic_nmr_colored, mContext.getString(R.string.next_reading_date), total.nextMeterRead,
            R.drawable.ic_totals_bg_blue_brown
        )

        totals = ArrayList(listOf(receivedTotal, unclearedBills, consumption, nextRead))
        setupRecyclerView(totals)

        mainView.findViewById<LinearLayout>(R.id.charts_wrapper).visibility = View.VISIBLE
        setAmountData(0)

        if (MainActivity.total != null) {
            // isNetMetering equal to 1 selects the grouped two-series chart; any other value,
            // including 0, selects the single series.
            if (MainActivity.total!!.isNetMetering != 1) setQuantityData() else setQuantityDataNetMetering()
        }
    }

    /**
     * Zero-valued cards shown before totals load or after a failed or empty response: "0.000"
     * received, "0" for uncleared bills and consumption, and an empty next-read date. The
     * consumption card uses the plain consumption_quantity label rather than the last-consumption
     * label that setData uses. Any exception yields an empty list, which setupRecyclerView
     * ignores.
     */
    private fun getDefaultTotalDataset(): ArrayList<DBTotal> {
        try {
            val receivedTotal = DBTotal(R.drawable.ic_total_rec_colored, mContext.getString(R.string.total_rec),
                "0.000", R.drawable.ic_totals_bg_blue_blue)

            val unclearedBills = DBTotal(R.drawable.ic_uncleared_b_colored, mContext.getString(R.string.uncleared_bills),
                "0", R.drawable.ic_totals_bg_blue_yellow)

            val consumption = DBTotal(R.drawable.ic_con_q_colored, mContext.getString(R.string.consumption_quantity),
                "0", R.drawable.ic_totals_bg_blue_red)
            val nextRead = DBTotal(R.drawable.ic_nmr_colored, mContext.getString(R.string.next_reading_date),
                "", R.drawable.ic_totals_bg_blue_brown)

            return ArrayList(listOf(receivedTotal, unclearedBills, consumption, nextRead))
        } catch (e: Exception) {
            return ArrayList()
        }
    }

    /**
     * Six link cards, each with its own image, the same important_links title and its own topic
     * string. An exception yields an empty list, which leaves the pager without pages.
     */
    private fun getDefaultExternalLinks(): ArrayList<ExternalLink>{
        try {
            val e1 = ExternalLink(R.drawable.p1, mContext.getString(R.string.important_links),
                mContext.getString(R.string.consumption_rationilization))

            val e2 = ExternalLink(R.drawable.p2, mContext.getString(R.string.important_links),
                mContext.getString(R.string.renewable_energy))

            val e3 = ExternalLink(R.drawable.p3, mContext.getString(R.string.important_links),
                mContext.getString(R.string.services_index))

            val e4 = ExternalLink(R.drawable.p4, mContext.getString(R.string.important_links),
                mContext.getString(R.string.news))

            val e5 = ExternalLink(R.drawable.p5, mContext.getString(R.string.important_links),
                mContext.getString(R.string.faq))

            val e6 = ExternalLink(R.drawable.p6, mContext.getString(R.string.important_links),
                mContext.getString(R.string.req_new_subscription))

            return  ArrayList(listOf(e1, e2, e3, e4, e5, e6))
        } catch (e: Exception) {
            return ArrayList()
        }

    }

    /**
     * Replaces the totals list adapter with a new one over dataSet; an empty dataSet is ignored,
     * so the cards already on screen stay.
     */
    fun setupRecyclerView(dataSet: ArrayList<DBTotal>) {

        if (dataSet.size > 0) {

            val adapter = DashboardTotalsAdapter(mContext, dataSet)
            mainView.findViewById<RecyclerView>(R.id.rv_totals).adapter = adapter
        }
    }

    /**
     * Attaches the link cards to the pager and binds the tab layout to it. Clicking card position
     * p opens the matching address with ACTION_VIEW: positions 0 to 5 each have their own address,
     * and any other position keeps the initial value, which is the address used for 0.
     */
    private fun setupExternalLinksRecyclerView(dataSet: ArrayList<ExternalLink>) {
        try {
            val onItemClick = object: ExternalLinksAdapter.OnItemClick {
                override fun onClick(position: Int) {
                    var url = "https://www.utility.example/" + "ar" + "/Home/%d8%b7%d8%b1%d9%82-%d8%aa%d8%b1%d8%b4%d9%8a%d8%af-%d8%a7%d8%b3%d8%aa%d9%87%d9%84%d8%a7%d9%83-%d8%a3%d8%ac%d9%87%d8%b2%d8%a9-%d8%a7%d9%84%d8%aa%d9%83%d9%8a%d9%8a%d9%81"
                    when(position){
                        0 -> url = "https://www.utility.example/" + "ar" + "/Home/%d8%b7%d8%b1%d9%82-%d8%aa%d8%b1%d8%b4%d9%8a%d8%af-%d8%a7%d8%b3%d8%aa%d9%87%d9%84%d8%a7%d9%83-%d8%a3%d8%ac%d9%87%d8%b2%d8%a9-%d8%a7%d9%84%d8%aa%d9%83%d9%8a%d9%8a%d9%81"
                        1 -> url = "https://utility.example/" + "ar" + "/Home/%d8%a7%d9%84%d8%b7%d8%a7%d9%82%d8%a9-%d8%a7%d9%84%d9%85%d8%aa%d8%ac%d8%af%d8%af%d8%a9"
                        2 -> url = "https://www.utility.example/" + "ar" + "/Home/ServiceStepPage"
                        3 -> url = "https://utility.example/" + "ar" + "/Home/%d8%a3%d8%ae%d8%a8%d8%a7%d8%b1-%d8%a7%d9%84%d8%b4%d8%b1%d9%83%d8%a9"
                        4 -> url = "https://www.utility.example/" + "ar" + "/Home/%d8%a7%d9%84%d8%a7%d8%b3%d8%a6%d9%84%d8%a9-%d8%a7%d9%84%d8%b4%d8%a7%d8%a6%d8%b9%d8%a9"
                        5 -> url = "https://utility.example/" + "ar" + "/Home/%d8%b7%d9%84%d8%a8-%d8%a7%d8%b4%d8%aa%d8%b1%d8%a7%d9%83-%d8%b9%d8%af%d8%a7%d8%af-%d8%ac%d8%af%d9%8a%d8%af"
                    }
                    // startActivity throws ActivityNotFoundException when no app can open the
                    // address; catching it means the click simply does nothing.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                    } catch (e: java.lang.Exception) {
                    }
                }
            }

            val adapter = ExternalLinksAdapter(dataSet, onItemClick)
            mainView.findViewById<ViewPager2>(R.id.pager).adapter = adapter

            // The empty configuration lambda leaves the tabs without text, so they serve as page
            // indicators, one per pager page.
            TabLayoutMediator(mainView.findViewById(R.id.tab_layout), mainView.findViewById(R.id.pager)) { tab, position -> }.attach()
            mainView.findViewById<ViewPager2>(R.id.pager).setCurrentItem(0)
        } catch (e: Exception) {

        }

    }

    // Auto-scrolls the external links pager, continuing in the last direction and turning back at the ends
    private val pagerRunnable = Runnable {
        // Trace from the start: oldPos 0 and page 0 are equal, so the pager moves to 1; later runs
        // see the item above oldPos and climb to 5, where 5 > 4 turns it back to 4; it then
        // descends until 0 < 1 turns it forward again. When the item equals oldPos only pages 0, 1
        // and 2 are moved, so an equal position of 3 to 5 changes nothing, fires no page
        // selection, and the cycle waits for the next manual swipe.
        val currentItem = mainView.findViewById<ViewPager2>(R.id.pager).currentItem
        if (currentItem > oldPos) {
            if (currentItem == 5)
                mainView.findViewById<ViewPager2>(R.id.pager).currentItem = mainView.findViewById<ViewPager2>(R.id.pager).currentItem - 1
            else mainView.findViewById<ViewPager2>(R.id.pager).currentItem = mainView.findViewById<ViewPager2>(
                R.id.pager
            ).currentItem + 1
        } else if (currentItem < oldPos) {
            if (currentItem == 0)
                mainView.findViewById<ViewPager2>(R.id.pager).currentItem = mainView.findViewById<ViewPager2>(R.id.pager).currentItem + 1
            else mainView.findViewById<ViewPager2>(R.id.pager).currentItem = mainView.findViewById<ViewPager2>(
                R.id.pager
            ).currentItem - 1
        } else if (currentItem == oldPos) {
            when (currentItem) {
                0 -> {
                    mainView.findViewById<ViewPager2>(R.id.pager).currentItem = mainView.findViewById<ViewPager2>(
                        R.id.pager
                    ).currentItem + 1
                }

                1 -> {
                    mainView.findViewById<ViewPager2>(R.id.pager).currentItem = mainView.findViewById<ViewPager2>(
                        R.id.pager
                    ).currentItem + 1
                }

                2 -> {
                    mainView.findViewById<ViewPager2>(R.id.pager).currentItem = mainView.findViewById<ViewPager2>(
                        R.id.pager
                    ).currentItem - 1
                }
            }
        }
        // Saved after the move decision, so the next run compares against the page this run
        // started from.
        oldPos = currentItem
    }

    /**
     * Returns -1 when no item is completely visible.
     */
    private fun lastFullyVisiblePosition(): Int {

        val layoutManager = mainView.findViewById<RecyclerView>(R.id.rv_totals).layoutManager as LinearLayoutManager
        return layoutManager.findLastCompletelyVisibleItemPosition()

    }

    /**
     * Switches the dashboard to the chosen subscription. The file number becomes currentFileNo and
     * is saved through Globals; if MainActivity.total already belongs to that file number, cards
     * and charts are redrawn from it, otherwise totals are fetched. Coming back with the same
     * subscription selected therefore reuses the cached totals, while picking another one issues a
     * request and ignores late answers for the previous one.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position != AdapterView.INVALID_POSITION) {
            currentFileNo = subscriptions[position].fNumber
            Globals.setCurrentSubscription(mContext, currentFileNo!!)
            if (MainActivity.total != null) {
                if (MainActivity.total!!.subscriptionFileNumber != currentFileNo!!) {
                    getTotals(arrayOf(
                        currentFileNo!!,
                        Globals.getCurrentUser(mContext)?.mNumber?:""))
                } else setData(MainActivity.total!!)
            } else {
                getTotals(arrayOf(
                    currentFileNo!!,
                    Globals.getCurrentUser(mContext)?.mNumber?:""))
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    // The pager's auto-scroll ends with the view it scrolls.
    override fun onDestroyView() {
        super.onDestroyView()
        // A run still pending after this point would look up the pager through the destroyed
        // mainView.
        pagerHandler.removeCallbacks(pagerRunnable)
    }

    /**
     * Reloads the active subscriptions and rebuilds the spinner each time the fragment resumes; on
     * first display this repeats the population already done in onCreateView.
     */
    override fun onResume() {
        super.onResume()
        subscriptions = Globals.getActiveSubscriptions()
        populateSubscriptionsSpinner()
    }

}
