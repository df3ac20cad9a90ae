/*
 * Loads the bills of the subscription picked in a spinner and draws one bar per bill for a chosen
 * number of months, with averages shown beside the chart. The flow starts when a spinner selection
 * reaches onItemSelected, which calls getBills. If the load returns at least one bill, it stores
 * currentFileNumber and calls setupMonthsSeekBar. That method draws with setData or, for
 * net-metering files, setDataNetMetering. The drawing, average and maximum helpers all read the
 * first min(currentMonth, allBills.size) bills. lastSelectedRN remembers the spinner position of
 * the last load that returned bills, so a failed or empty load can restore it.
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
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.customwidgets.AppTextView
import com.bi.JEPCO.helpers.DayAxisValueFormatter
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.MyBarDataSet
import com.bi.JEPCO.helpers.MyValueFormatter
import com.bi.JEPCO.helpers.TypeFaceHelper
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

/**
 * Shows billed consumption for the selected subscription. `chart` holds the single-series view and
 * `netMeteringChart` the grouped net-metering view, and each draw hides the other chart.
 */
class ConsumptionQuantityBarChartActivity : BaseActivity(),
    SeekBar.OnSeekBarChangeListener,
    OnChartValueSelectedListener, View.OnClickListener,
    AdapterView.OnItemSelectedListener{


    private lateinit var chart: BarChart
    private lateinit var netMeteringChart: BarChart
    /**
     * Month count used by the last setData or setDataNetMetering call. onStopTrackingTouch moves
     * the seek bar back to it when the bar is released outside the allowed range.
     */
    private var lastSelectedM = 3
    /**
     * Number of bills to draw. It starts at 3, which is also the lowest value onSeeking accepts,
     * and it keeps its value when another subscription is loaded.
     */
    private var currentMonth = 3
    /**
     * Spinner position of the last load that returned bills. While it is null, onItemSelected
     * loads on any selection.
     */
    private var lastSelectedRN: Int? = null
    /**
     * File number that getBills requests; onItemSelected sets it before each load.
     */
    private lateinit var currentFileNo: String
    /**
     * Stays null until a load returns at least one bill. Most methods dereference it with !!, so
     * they must only run after such a load.
     */
    private var currentFileNumber: FileNumber? = null
    lateinit var mContext: Context
    private lateinit var seekBar : IndicatorSeekBar
    private lateinit var subscriptions: ArrayList<Subscription>
    private lateinit var typeFace: Typeface
    /**
     * Reused by onValueSelected as the output rectangle passed to getBarBounds.
     */
    private val onValueSelectedRectF = RectF()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setContentView(R.layout.activity_chart)
        mContext = this
        // !! throws if the helper returns no typeface. The typeface is applied to axis labels and
        // bar values on both charts.
        typeFace = TypeFaceHelper.getInstance().getTypeface(mContext)!!
        // Spinner entries are built in this list's order, so a spinner position indexes straight
        // into it.
        subscriptions = Globals.getActiveSubscriptions()
        hookWidgets()
    }

    private fun hookWidgets(){
        (findViewById(R.id.toolbar_txt_title) as AppTextView?)!!.text = getString(R.string.consumption_quantity_kw)
        findViewById<ImageButton>(R.id.toolbar_action1).setOnClickListener(this)

        //subscriptions and spinner
        populateSubscriptionsSpinner()

        // Both charts get the same styling: no shadows, values drawn above bars, and no y-axis
        // labels or legend. The numbers printed on the bars are therefore the only value readout.
        chart = findViewById(R.id.chart1)
        chart.setDrawBarShadow(false)
        chart.setDrawValueAboveBar(true)
        chart.description.isEnabled = false
        chart.setPinchZoom(true)
        chart.setDrawGridBackground(false)
        chart.axisLeft.setDrawLabels(false)
        chart.axisRight.setDrawLabels(false)
        chart.legend.isEnabled = false;

        netMeteringChart = findViewById(R.id.chart2)
        netMeteringChart.setDrawBarShadow(false)
        netMeteringChart.setDrawValueAboveBar(true)
        netMeteringChart.description.isEnabled = false
        netMeteringChart.setPinchZoom(true)
        netMeteringChart.setDrawGridBackground(false)
        netMeteringChart.axisLeft.setDrawLabels(false)
        netMeteringChart.axisRight.setDrawLabels(false)
        netMeteringChart.legend.isEnabled = false;


    }

    /**
     * Runs after each successful load: it registers the month listener again, moves the bar to
     * currentMonth and draws once. Example with 5 bills and lastSelectedM 4: dragging through 5
     * redraws with 5 months. Dragging to 7 is ignored while seeking, and on release the bar goes
     * back to 4.
     */
    fun setupMonthsSeekBar(){
        seekBar = findViewById(R.id.sb_months)
        seekBar.setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams?) {
                val seekP = seekParams?.progress
                // Redraws only for a progress from 3 up to the number of bills, so with fewer than
                // 3 bills no drag position redraws.
                if(seekP!! >= 3 && currentFileNumber != null && seekP <= currentFileNumber!!.allBills.size){
                    currentMonth = seekP

                    if(currentFileNumber!!.isNetMetering){
                        setDataNetMetering()
                    }else{
                        setData()
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar?) {
                // A release outside 3..allBills.size puts the bar back to the last drawn count. If
                // that count is the released value, the bar is instead clamped to allBills.size
                // when currentMonth exceeds it. For example, with 2 bills and the bar left at 3,
                // it moves to 2.
                if(seekBar!!.progress < 3 || seekBar.progress > currentFileNumber!!.allBills.size){
                    if(seekBar.progress != lastSelectedM){
                        seekBar!!.setProgress(lastSelectedM.toFloat())
                    }else{
                        if(currentMonth > currentFileNumber!!.allBills.size){
                            seekBar!!.setProgress(currentFileNumber!!.allBills.size.toFloat())
                        }
                    }
                }
            }

        })

        seekBar.setProgress(currentMonth.toFloat())

        // The chart is chosen by the loaded file's net-metering flag; each draw hides the other
        // chart.
        if(currentFileNumber!!.isNetMetering){
            setDataNetMetering()
        }else{
            setData()
        }

    }

    /**
     * Fills the average labels from the drawn readings through Utils.getAvr. The branch follows
     * currentFileNumber.isNetMetering rather than the arguments. For net-metering files
     * listOfVals280 must therefore be non-null, or the !! throws.
     */
    private fun setAverage(listOfVals: ArrayList<Long>, listOfVals280: ArrayList<Long>?){
        if(currentFileNumber!!.isNetMetering){
            findViewById<AppTextView>(R.id.tv_180).text = getString(R.string.con_180_avg)
            findViewById<AppTextView>(R.id.tv_avg).text = Utils.getValueWithKilowatt(mContext, Utils.getAvr(listOfVals).toString())
            findViewById<AppTextView>(R.id.tv_avg280).text = Utils.getValueWithKilowatt(mContext, Utils.getAvr(listOfVals280!!).toString())
            findViewById<LinearLayout>(R.id.lay_280).visibility = View.VISIBLE
        }else{
            findViewById<AppTextView>(R.id.tv_180).text = getString(R.string.con_avg)
            findViewById<AppTextView>(R.id.tv_avg).text = Utils.getValueWithKilowatt(mContext, Utils.getAvr(listOfVals).toString())
            findViewById<LinearLayout>(R.id.lay_280).visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.months_wrapper).invalidate()
    }

    /**
     * Draws one bar per bill at x = 0, 1, 2 and so on from ibillingQuantity, then hides
     * netMeteringChart. Example: currentMonth 6 with 4 bills gives 4 bars at x 0..3, while
     * labelCount is still set to 6.
     */
    private fun setData() {
        netMeteringChart.visibility = View.GONE
        // Recorded so the seek bar can snap back to this count.
        lastSelectedM = currentMonth
        val xAxisFormatter: ValueFormatter = DayAxisValueFormatter(currentFileNumber!!.allBills)

        val xAxis: XAxis = chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        // Granularity 1 keeps labels on whole x indexes, matching the one-bar-per-index layout.
        xAxis.granularity = 1f
        xAxis.valueFormatter = xAxisFormatter
        xAxis.typeface = typeFace

        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE

        var values: ArrayList<BarEntry> =
            ArrayList<BarEntry>()

        val listOfVals = ArrayList<Long>()

        for (i in 0 until minOf(currentMonth, currentFileNumber!!.allBills.size)) {
            val bill = currentFileNumber!!.allBills[i]

            // Must be non-null and numeric: !! throws on null, and toFloat throws
            // NumberFormatException on non-numeric text.
            val reading = bill.ibillingQuantity

            values.add(
                BarEntry(
                    i.toFloat(),
                    reading!!.toFloat()
                )
            )

            // Truncated toward zero for the average only; "123.7" becomes 123 here while the bar
            // keeps 123.7.
            listOfVals.add(reading.toDouble().toLong())
        }

        setAverage(listOfVals, null)


        val set1: MyBarDataSet
        // Receives the average and the maximum of the same drawn bills.
        set1 = MyBarDataSet(values,
            getString(R.string.consumption_quantity_kw),
            Utils.getAvr(listOfVals), getMaxNumber()
        )


        set1.setDrawIcons(false)
        // Five colors are assigned to the single data set.
        val colors = java.util.ArrayList<Int>()
        colors.add(ContextCompat.getColor(this, R.color.colorGreen))
        colors.add(ContextCompat.getColor(this, R.color.colorBlue))
        colors.add(ContextCompat.getColor(this, R.color.colorYellow))
        colors.add(ContextCompat.getColor(this, R.color.colorOrange))
        colors.add(ContextCompat.getColor(this, R.color.colorRed))

        set1.colors = colors

        val dataSets = java.util.ArrayList<IBarDataSet>()
        dataSets.add(set1)
        val data = BarData(dataSets)
        data.setValueTextSize(15f)
        data.setValueTypeface(typeFace)
        data.setValueFormatter(MyValueFormatter())
        // Each bar takes 0.3 of one x unit.
        data.barWidth = 0.3f
        // Taps do not highlight bars in this view.
        data.isHighlightEnabled = false
        chart.setData(data)
        xAxis.labelCount = currentMonth
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
        chart.visibility = View.VISIBLE
        chart.invalidate()

        // Animate chart for 500 milliseconds
        chart.animateX(500)
        chart.animateY(500)
    }

    /**
     * Returns the largest whole-number ibillingQuantity among the drawn bills. The text is cut at
     * the first '.' and then parsed as Long, so "123.7" gives 123. The maximum starts at 0, so an
     * empty range or all-negative readings return 0.
     */
    private fun getMaxNumber(): Float{
        var maxVal: Long = 0

        for (i in 0 until minOf(currentMonth, currentFileNumber!!.allBills.size)) {
            val bill = currentFileNumber!!.allBills[i]

            var reading = bill.ibillingQuantity

            // The cut is needed because toLong rejects text with a decimal point.
            if(reading!!.contains(".")){
                reading = reading.substring(0, reading.indexOf("."))
            }

            if (reading.toLong() > maxVal){
                maxVal = reading.toLong()
            }


        }
        return maxVal.toFloat()

    }

    /**
     * Draws two series per bill, from `ibillingQuantity` and `ebillingQuantity`, as side-by-side
     * groups on `netMeteringChart`.
     */
    private fun setDataNetMetering() {
        chart.visibility = View.GONE
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
        lastSelectedM = currentMonth
        // Temporary axis maximum; setBarWidth replaces it with the width of the grouped bars.
        var grpsAmount: Float = currentMonth.toFloat()
        val xAxisFormatter: ValueFormatter = DayAxisValueFormatter(currentFileNumber!!.allBills)

        val xAxis: XAxis = netMeteringChart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.granularity = 1f
        xAxis.valueFormatter = xAxisFormatter
        xAxis.typeface = typeFace
        // Centers each label under its group instead of at a bar's x.
        xAxis.setCenterAxisLabels(true);
        xAxis.axisMaximum = grpsAmount

        var values180: java.util.ArrayList<BarEntry> =
            java.util.ArrayList<BarEntry>()

        var values280: java.util.ArrayList<BarEntry> =
            java.util.ArrayList<BarEntry>()

        val listOfVals180 = ArrayList<Long>()
        val listOfVals280 = ArrayList<Long>()

        for (i in 0 until minOf(currentMonth, currentFileNumber!!.allBills.size)) {
            val bill = currentFileNumber!!.allBills[i]

            var reading180 = bill.ibillingQuantity

            var reading280 = bill.ebillingQuantity

            // Both series share x = i here; groupBars later shifts them side by side.
            val x = i.toFloat()
            values180.add(
                BarEntry(
                    x,
                    reading180!!.toFloat()
                )
            )

            values280.add(
                BarEntry(
                    x,
                    reading280!!.toFloat()
                )
            )

            // Bars above already hold the full decimal value; only the averages use the truncated
            // value.
            if(reading180.contains(".")){
                reading180 = reading180.substring(0, reading180.indexOf("."))
            }

            if(reading280.contains(".")){
                reading280 = reading280.substring(0, reading280.indexOf("."))
            }


            listOfVals180.add(reading180.toDouble().toLong())
            listOfVals280.add(reading280.toDouble().toLong())

        }

        setAverage(listOfVals180, listOfVals280)

        val colors = java.util.ArrayList<Int>()
        colors.add(ContextCompat.getColor(this, R.color.colorGreen))
        colors.add(ContextCompat.getColor(this, R.color.colorBlue))
        colors.add(ContextCompat.getColor(this, R.color.colorYellow))
        colors.add(ContextCompat.getColor(this, R.color.colorOrange))
        colors.add(ContextCompat.getColor(this, R.color.colorRed))

        // Index 0 holds the 180 maximum and index 1 the 280 maximum; they go to set1 and set2
        // respectively.
        val maxVals = getMaxNumberNetMetering()


        val set1: MyBarDataSet
        set1 = MyBarDataSet(values180,
            getString(R.string.consumption_quantity_180),
            Utils.getAvr(listOfVals180), maxVals[0]
        )
        // Both sets use the same five-color list.
        set1.colors = colors
        set1.valueFormatter = MyValueFormatter()

        val set2: MyBarDataSet
        set2 = MyBarDataSet(values280,
            getString(R.string.consumption_quantity_280),
            Utils.getAvr(listOfVals280), maxVals[1]
        )
        set2.colors = colors
        set2.valueFormatter = MyValueFormatter()

        val dataSets = java.util.ArrayList<IBarDataSet>()
        dataSets.add(set1)
        dataSets.add(set2)

        val data = BarData(dataSets)
        data.setValueTypeface(typeFace)
        // Smaller value text than the single chart's 15, since two bars share each slot.
        data.setValueTextSize(10f)
        data.isHighlightEnabled = false
        netMeteringChart.setData(data)

        // Must run after `setData`, because `groupBars` repositions entries in the data already
        // attached to `netMeteringChart`.
        setBarWidth(data)
    }

    /**
     * Per-series maxima computed with the same cut-at-'.' parsing as getMaxNumber. Here
     * ebillingQuantity must also be non-null and numeric. Both maxima start at 0.
     */
    private fun getMaxNumberNetMetering(): Array<Float> {
        var maxVal180: Long = 0
        var maxVal280: Long = 0
        for (i in 0 until minOf(currentMonth, currentFileNumber!!.allBills.size)) {
            val bill = currentFileNumber!!.allBills[i]

            var reading180 = bill.ibillingQuantity

            var reading280 = bill.ebillingQuantity

            if(reading180!!.contains(".")){
                reading180 = reading180.substring(0, reading180.indexOf("."))
            }

            if(reading280!!.contains(".")){
                reading280 = reading280.substring(0, reading280.indexOf("."))
            }

            if (reading180.toLong() > maxVal180){
                maxVal180 = reading180.toLong()
            }

            if(reading280.toLong() > maxVal280){
                maxVal280 = reading280.toLong()
            }

        }
        return arrayOf(maxVal180.toFloat(), maxVal280.toFloat())
    }

    /**
     * Sizes and places the grouped bars. With two data sets, groupSpace 0.3 and barSpace 0,
     * barWidth = (1 − 0.3) / 2 − 0 = 0.35. getGroupWidth is then 2 × (0.35 + 0) + 0.3 = 1.0, so
     * each group fills one x unit and the axis runs from 0 to groupCount.
     */
    private fun setBarWidth(data: BarData) {
        if (data.dataSetCount > 0) {
            val groupSpace = 0.3f
            val barSpace = 0f
            val barWidth = (1 - groupSpace) / data.dataSetCount - barSpace

            // A negative width is not applied; the data keeps its current width and a toast shows
            // the computed value.
            if(barWidth >= 0f){
                data.barWidth = barWidth
            }else{
                Toast.makeText(
                    applicationContext,
                    "Default Barwdith $barWidth",
                    Toast.LENGTH_SHORT
                ).show()
            }

            // Uses the same bound as the drawing loop, so the axis fits exactly the groups built.
            val groupCount = minOf(currentMonth, currentFileNumber!!.allBills.size)
            val fromX = 0

            if (groupCount != -1) {
                netMeteringChart.xAxis.axisMinimum = fromX.toFloat()
                // Example: 6 groups give an x range of 0 to 6.
                netMeteringChart.xAxis.axisMaximum = fromX.toFloat() + data.getGroupWidth(groupSpace, barSpace) * groupCount
                netMeteringChart.getXAxis().setCenterAxisLabels(true);
                netMeteringChart.getXAxis().setLabelCount(currentMonth);
            } else {
                Toast.makeText(
                    applicationContext,
                    "no of bar groups is $groupCount",
                    Toast.LENGTH_SHORT
                ).show()
            }
            // groupBars places group i between x = i and x = i + 1, starting at fromX. Because of
            // this, the centered labels fall under the middle of each pair.
            netMeteringChart.groupBars(fromX.toFloat(), groupSpace, barSpace)
            findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
            netMeteringChart.visibility = View.VISIBLE
            netMeteringChart.invalidate()
            netMeteringChart.animateX(500)
            netMeteringChart.animateY(500)


        }
    }

    /**
     * Only invalidates chart; it neither changes currentMonth nor rebuilds data.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        chart.invalidate()
    }

    /**
     * Fills onValueSelectedRectF with the selected bar's bounds and gets its pixel position, which
     * is then returned to the MPPointF pool.
     */
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        if (e == null) return
        chart.getBarBounds(e as BarEntry, onValueSelectedRectF)
        val pos = chart.getPosition(e, YAxis.AxisDependency.LEFT)
        MPPointF.recycleInstance(pos)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}

    override fun onNothingSelected() {}

    /**
     * Spinner entries are the subscription aliases in list order, and every alias must be
     * non-null. The closing setSelection picks the current subscription's position, which leads to
     * the first onItemSelected call and so the first load.
     */
    private fun populateSubscriptionsSpinner() {
        findViewById<AppCompatSpinner>(R.id.sp_subs).onItemSelectedListener = this
        val spinnerValues = ArrayList<String>()
        for (i in subscriptions) {
            spinnerValues.add(i.alias!!)
        }

        findViewById<AppCompatSpinner>(R.id.sp_subs).adapter = com.bi.JEPCO.adapters.SpinnerAdapter(
            this@ConsumptionQuantityBarChartActivity,
            R.layout.spinner_item,
            spinnerValues,
            R.color.colorWhite,
            R.color.colorBlue
        )
        findViewById<AppCompatSpinner>(R.id.sp_subs).setSelection(Globals.currentPositionIn(subscriptions))
    }

    /**
     * Requests all bills for currentFileNo. The callback accepts only a non-null FileNumber with
     * at least one bill, which becomes currentFileNumber. Any other outcome restores the earlier
     * spinner position.
     */
    private fun getBills(){
        val apiCallback: APICallbackInterface.APIResultInterface =
            object : APICallbackInterface.APIResultInterface {
                override fun onSuccessObj(obj: Any?) {
                    if(obj != null){
                        val result = obj as FileNumber

                        // An empty bill list is handled like a null result, so currentFileNumber
                        // and the charts keep showing the previous file.
                        if(result.allBills.size > 0){
                            currentFileNumber = result
                            // Only a load that returned bills updates lastSelectedRN, making it
                            // the position to fall back to.
                            lastSelectedRN = findViewById<AppCompatSpinner>(R.id.sp_subs).getSelectedItemPosition()
                            setupMonthsSeekBar()
                        }else{
                            // Restoring the previous position calls onItemSelected with position
                            // equal to lastSelectedRN. That resets the global subscription and
                            // currentFileNo but does not load again.
                            if(subscriptions.size > 1 && lastSelectedRN != null){
                                findViewById<AppCompatSpinner>(R.id.sp_subs).setSelection(lastSelectedRN!!)
                            }
                            // Fills the "(v1)" placeholder of no_data with the bills string.
                            val alertMessageText: String = getString(R.string.no_data).replace("(v1)", getString(R.string.bills))
                            showAlertDialog(mContext, alertMessageText)
                        }
                    }else{
                        if(subscriptions.size > 1 && lastSelectedRN != null){
                            findViewById<AppCompatSpinner>(R.id.sp_subs).setSelection(lastSelectedRN!!)
                        }
                        val alertMessageText: String = getString(R.string.no_data).replace("(v1)", getString(R.string.bills))
                        showAlertDialog(mContext, alertMessageText)

                    }
                }

                override fun onSuccessArray(objects: ArrayList<Any>) {
                }

                // A failed request restores the previous position without showing an alert.
                override fun onFailed() {
                    if(subscriptions.size > 1 && lastSelectedRN != null){
                        findViewById<AppCompatSpinner>(R.id.sp_subs).setSelection(lastSelectedRN!!)
                    }
                }
            }

        APICalls.getAllBills(this@ConsumptionQuantityBarChartActivity, currentFileNo, null, apiCallback, false, false, false)
    }

    /**
     * The toolbar action button opens the legend image in a full-image dialog.
     */
    override fun onClick(view: View?) {
        when (view) {
            findViewById<ImageButton>(R.id.toolbar_action1) -> {
                showFullImageDialog(mContext, R.drawable.legend_c)
            }
        }
    }

    /**
     * Before any load has returned bills, every selection loads. After that, a load runs only when
     * the position differs from lastSelectedRN.
     */
    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
        if(lastSelectedRN != null){
            // The global current subscription changes before the load result is known, and
            // changes back when a failed load sets the spinner back.
            Globals.setCurrentSubscription(mContext, subscriptions[position].fNumber!!)
            currentFileNo = subscriptions[position].fNumber!!
            // Selecting the already-loaded position, as a restored selection does, skips the
            // request.
            if (lastSelectedRN != null && position != lastSelectedRN) {
                getBills()
            }
        }else{
            // First-load path: no earlier position exists to compare against, so the selection
            // always loads.
            Globals.setCurrentSubscription(mContext, subscriptions[position].fNumber!!)
            currentFileNo = subscriptions[position].fNumber!!

            getBills()
        }

    }

    override fun onNothingSelected(p0: AdapterView<*>?) {

    }

}
