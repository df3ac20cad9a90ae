/*
 * Checks the consumption screens under Robolectric in English: the estimate and tariff calculator
 * tabs of ConsumptionCalculationActivity, the quantity and amount bar charts, the charts menu, and
 * how the subscription pickers share the current subscription. Each test signs in with files whose
 * seeded bills fix the expected numbers, opens a screen, and waits through small helpers for tab
 * fragments, charts or dialogs before reading them. Money is checked as tiered tariffs in fils,
 * e.g. the first 160 kWh at 33 fils and the next band at 72.
 */
package com.bi.JEPCO

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TabHost
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.charts.ChartsActivity
import com.bi.JEPCO.activities.charts.ConsumptionAmountBarChartActivity
import com.bi.JEPCO.activities.charts.ConsumptionQuantityBarChartActivity
import com.bi.JEPCO.activities.consumptioncalculation.ConsumptionCalculationActivity
import com.bi.JEPCO.activities.smr.SMRRNArchiveActivity
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.server.SubRec
import com.github.mikephil.charting.charts.BarChart
import com.warkiz.widget.IndicatorSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.time.YearMonth

@RunWith(RobolectricTestRunner::class)
class ConsumptionTest : AppTest() {
    @Before
    fun english() = BaseActivity.setLanguage(app, "en")

    private val mobile = "962790000001"
    private val lina = "0120304050602"      // 4 bills, last read 4795
    private val ahmad = "0110203040501"     // 6 bills
    private val rami = "0340506070804"      // commercial, 3 bills
    private val omar = "0230405060703"      // net metering, last reads 23300 / 4950

    private inline fun <reified A : Activity> open(): A = launch(Intent(app, A::class.java))

    /** The view [id] of the fragment behind tab [tag]. */
    private fun FragmentActivity.tab(tag: String, id: Int): View =
        until { supportFragmentManager.findFragmentByTag(tag)?.view }.findViewById(id)

    /**
     * The newest dialog, taken only once it is showing and contains id, which tells a confirmation
     * with btn_yes apart from an alert with btn_ok.
     */
    private fun shown(id: Int): Dialog = until { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(id) != null } }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun type(et: View, text: String) = (et as EditText).setText(text)

    /** The consumption dialog after a calculation that follows [click]. */
    private fun priced(click: () -> Unit): Dialog {
        // Remembers the newest dialog before the click and then requires a different instance, so
        // an earlier result dialog is not taken for the new one.
        val before = ShadowDialog.getLatestDialog()
        click()
        return until { ShadowDialog.getLatestDialog()?.takeIf { it !== before && it.findViewById<View>(R.id.et_c_value) != null } }
    }

    /**
     * Waits until the chart is shown and has data.
     */
    private fun chart(a: Activity, id: Int = R.id.chart1) = until { a.findViewById<BarChart>(id).takeIf { it.isShown }?.data }

    private fun color(id: Int) = ContextCompat.getColor(app, id)

    @Test
    fun estimateCurrentBillAndRecalculateFromDialog() {
        signIn(mobile, lina)
        val a = open<ConsumptionCalculationActivity>()
        until { a.tab("ccuTab", R.id.ll_info_wrapper).takeIf { it.isShown } }
        assertEquals("Lina Haddad", a.text(R.id.tv_subscriber_name))
        // The 13-digit file is shown in groups of 2, 5 and 6 digits.
        assertEquals("01/20304/050602", a.text(R.id.tv_f_number))
        assertEquals("4795", a.text(R.id.et_p_reading))

        val reading = a.findViewById<EditText>(R.id.et_m_reading)
        type(reading, "4795")
        a.findViewById<View>(R.id.btn_calculate).performClick()
        // A reading must exceed the previous one: 4795 gives at least 4796 on the field plus a
        // fill_all dialog.
        assertEquals("Must be at least 4796", reading.error.toString())
        assertEquals(app.getString(R.string.fill_all), shown(R.id.btn_ok).text(R.id.tv_message))

        // 205 kWh: 160 x 33 + 45 x 72 fils
        var dialog = priced { type(reading, "5000"); a.findViewById<View>(R.id.btn_calculate).performClick() }
        assertEquals("205", dialog.text(R.id.et_c_quantity))
        assertEquals("8.52 JD", dialog.text(R.id.et_c_value))

        // From the dialog: a new reading of 5100 gives 305 kWh: 160 x 33 + 140 x 72 + 5 x 86 fils
        val first = dialog
        // The dialog's quantity field takes a new meter reading: the first dialog closes, a new
        // one prices 305 kWh, and the main reading field follows to 5100.
        dialog = priced { type(first.findViewById(R.id.et_c_quantity), "5100"); first.findViewById<View>(R.id.btn_calculate).performClick() }
        assertFalse(first.isShowing)
        assertEquals("305", dialog.text(R.id.et_c_quantity))
        assertEquals("15.79 JD", dialog.text(R.id.et_c_value))
        assertEquals("5100", reading.text.toString())
    }

    @Test
    fun withoutSubscriptionsOffersToAddOneOrSwitchesToCalculator() {
        // Signing in with no file leaves the user without a subscription.
        signIn()
        open<ConsumptionCalculationActivity>()
        var confirm = shown(R.id.btn_yes)
        assertEquals(app.getString(R.string.no_subscription_added_add), confirm.text(R.id.tv_message))
        confirm.findViewById<View>(R.id.btn_yes).performClick()
        assertFalse(confirm.isShowing)
        // Yes closes the confirmation and opens another dialog that has btn_single.
        assertTrue(shown(R.id.btn_single).isShowing)

        val a = open<ConsumptionCalculationActivity>()
        confirm = shown(R.id.btn_no)
        confirm.findViewById<View>(R.id.btn_no).performClick()
        assertFalse(confirm.isShowing)
        // No switches the TabHost to tab 1, the calculator.
        assertEquals(1, a.findViewById<TabHost>(android.R.id.tabhost).currentTab)
        until { a.tab("ccaTab", R.id.ll_wrapper).takeIf { it.isShown } }
    }

    @Test
    fun tariffCalculatorPricesByTheChosenCategory() {
        signIn(mobile, lina)
        val a = open<ConsumptionCalculationActivity>()
        a.findViewById<TabHost>(android.R.id.tabhost).currentTab = 1
        until { a.tab("ccaTab", R.id.ll_wrapper).takeIf { it.isShown } }
        val categories = a.tab("ccaTab", R.id.sp_categories) as Spinner
        // The spinner lists every seeded rate category.
        assertEquals(server.state.seed.rateCategories.size, categories.adapter.count)
        categories.setSelection(1)   // Commercial
        until { categories.selectedItemPosition.takeIf { it == 1 } }

        // 2500 kWh: 2000 x 120 + 500 x 135 fils
        val dialog = priced { type(a.tab("ccaTab", R.id.et_kwh), "2500"); a.tab("ccaTab", R.id.btn_calculate).performClick() }
        assertEquals("2500", dialog.text(R.id.et_c_quantity))
        // 307500 fils shows as 307.5 JD.
        assertEquals("307.5 JD", dialog.text(R.id.et_c_value))
    }

    @Test
    fun quantityChartShowsBillsColoursAverageAndMonths() {
        signIn(mobile, ahmad, rami, omar)
        val a = open<ConsumptionQuantityBarChartActivity>()
        var data = chart(a)
        // newest first: 420, 520, 450 kWh
        assertEquals(listOf(420f, 520f, 450f), (0 until 3).map { data.dataSets[0].getEntryForIndex(it).y })
        // The mean of 420, 520 and 450 is 463.33, shown as 463 kWh.
        assertEquals("463 kWh", a.text(R.id.tv_avg))
        // X label 0 is last month, so the newest bill belongs to the previous month.
        assertEquals(YearMonth.now().minusMonths(1).toString(), a.findViewById<BarChart>(R.id.chart1).xAxis.valueFormatter.getFormattedValue(0f))

        a.findViewById<IndicatorSeekBar>(R.id.sb_months).setProgress(6f)
        data = chart(a)
        assertEquals(6, data.dataSets[0].entryCount)
        assertEquals("381 kWh", a.text(R.id.tv_avg))
        // shares of the average: 110%, 136%, 118%, 84%, 71%, 81%
        val (blue, orange, red) = listOf(R.color.colorBlue, R.color.colorOrange, R.color.colorRed).map(::color)
        // Each bar's colour follows its share of the average: the 110% bar is orange, the 118% and
        // 136% bars red, and the 71% to 84% bars blue.
        assertEquals(listOf(orange, red, red, blue, blue, blue), (0 until 6).map { data.dataSets[0].getColor(it) })

        // 6 months chosen, the next subscription has 3 bills
        a.findViewById<Spinner>(R.id.sp_subs).setSelection(1)
        until { a.text(R.id.tv_avg).takeIf { it == "2083 kWh" } }
        // The 6-month setting is kept, but a subscription with 3 bills gives only 3 bars.
        assertEquals(3, chart(a).dataSets[0].entryCount)

        // net metering: imported and exported series on the second chart
        a.findViewById<Spinner>(R.id.sp_subs).setSelection(2)
        data = chart(a, R.id.chart2)
        assertFalse(a.findViewById<View>(R.id.chart1).isShown)
        assertEquals(listOf(5, 5), data.dataSets.map { it.entryCount })
        // Net metering draws imported and exported series on chart2, one group per bill, and fills
        // the second average row in lay_280.
        assertEquals(5f, a.findViewById<BarChart>(R.id.chart2).xAxis.axisMaximum, 0.01f)   // 5 groups of 1
        assertEquals(app.getString(R.string.con_180_avg), a.text(R.id.tv_180))
        assertEquals("660 kWh", a.text(R.id.tv_avg))
        assertEquals("390 kWh", a.text(R.id.tv_avg280))
        assertTrue(a.findViewById<View>(R.id.lay_280).isShown)
    }

    @Test
    fun subscriptionPickersStartOnTheCurrentActiveOneAndStoreThePickedOne() {
        // in the server's order: an inactive subscription, then two active ones
        server.state.subscriptions.add(SubRec(server.state.nextId(), mobile, ahmad, "2024-01-01T00:00:00", false))
        signIn(mobile, lina, rami)
        val active = listOf(lina, rami)
        // The file of the one subscription marked current in the stored user.
        fun current() = Globals.getCurrentUser(app)!!.subscriptions!!.single { it.isCurrent == true }.fNumber
        // Index 2 counts the inactive subscription that the server lists first, so it selects the
        // second active file, position 1 in spinners that list only active ones.
        Globals.setCurrentSubscription(app, 2)
        var expected = 1
        for (screen in listOf<() -> Spinner>(
            { open<ConsumptionCalculationActivity>().run { until { tab("ccuTab", R.id.ll_info_wrapper).takeIf { it.isShown } }; tab("ccuTab", R.id.sp_subs) as Spinner } },
            { open<ConsumptionQuantityBarChartActivity>().also { chart(it) }.findViewById(R.id.sp_subs) },
            { open<ConsumptionAmountBarChartActivity>().also { chart(it) }.findViewById(R.id.sp_subs) },
            { open<SMRRNArchiveActivity>().findViewById(R.id.sp_subs) })) {
            // each screen opens (and loads) on the current subscription; the one picked there becomes current
            val spinner = screen()
            assertEquals(active[expected], current())
            assertEquals(expected, spinner.selectedItemPosition)
            // Alternates between positions 1 and 0, so each screen must open on the subscription
            // the previous screen picked.
            expected = 1 - expected
            spinner.setSelection(expected)
            until { current().takeIf { it == active[expected] } }
        }
    }

    @Test
    fun amountChartShowsBillOrConsumptionValuesWithAverage() {
        signIn(mobile, ahmad)
        val a = open<ConsumptionAmountBarChartActivity>()
        val data = chart(a)
        assertEquals(listOf(31.28f, 40.94f, 34.01f), (0 until 3).map { data.dataSets[0].getEntryForIndex(it).y })
        assertEquals(app.getString(R.string.b_value_avg), a.text(R.id.tv_180))
        // Bill values 31.28, 40.94 and 34.01 total 106.23, so the average is 35.41 JD.
        assertEquals("35.41 JD", a.text(R.id.tv_avg))

        a.findViewById<View>(R.id.btn_cv).performClick()
        assertEquals(app.getString(R.string.consumption_value), a.text(R.id.toolbar_txt_title))
        assertEquals(app.getString(R.string.consumption_value_avg), a.text(R.id.tv_180))
        assertEquals(listOf(25.68f, 34.84f, 28.26f), (0 until 3).map { chart(a).dataSets[0].getEntryForIndex(it).y })
        // Consumption values total 88.78; over 3 that gives 29.593 JD, shown to three decimals.
        assertEquals("29.593 JD", a.text(R.id.tv_avg))

        a.findViewById<IndicatorSeekBar>(R.id.sb_months).setProgress(4f)
        assertEquals(4, chart(a).dataSets[0].entryCount)
        // Four months averaging 26.465 JD means the four values total 105.86.
        assertEquals("26.465 JD", a.text(R.id.tv_avg))
    }

    @Test
    fun chartsMenuOpensBothCharts() {
        signIn(mobile, ahmad)
        val a = open<ChartsActivity>()
        // Each tile of the charts menu starts its own chart activity.
        a.findViewById<View>(R.id.ll_db_consq).performClick()
        assertEquals(ConsumptionQuantityBarChartActivity::class.java.name, nextStarted(a).component!!.className)
        a.findViewById<View>(R.id.ll_db_catmeter).performClick()
        assertEquals(ConsumptionAmountBarChartActivity::class.java.name, nextStarted(a).component!!.className)
    }

    @Test
    fun netMeteringEstimateChecksBothReadings() {
        signIn(mobile, omar)
        val a = open<ConsumptionCalculationActivity>()
        until { a.tab("ccuTab", R.id.ll_net_metering).takeIf { it.isShown } }
        // The previous exported reading, 4950, is shown in et_pn_reading.
        assertEquals("4950", a.text(R.id.et_pn_reading))
        type(a.findViewById(R.id.et_m_reading), "23500")
        val net = a.findViewById<EditText>(R.id.et_mn_reading)
        type(net, "4900")
        a.findViewById<View>(R.id.btn_calculate).performClick()
        // The exported reading must exceed its previous value too: 4900 gives at least 4951.
        assertEquals("Must be at least 4951", net.error.toString())

        // 200 imported - 10 exported = 190 kWh: 160 x 33 + 30 x 72 fils
        val dialog = priced { type(net, "4960"); a.findViewById<View>(R.id.btn_calculate).performClick() }
        // 23500 - 23300 gives 200 imported, and 4960 - 4950 gives 10 exported.
        assertEquals("200", dialog.text(R.id.et_c_quantity))
        assertEquals("10", dialog.text(R.id.et_cn_quantity))
        assertEquals("7.44 JD", dialog.text(R.id.et_c_value))
    }

    @Test
    fun failedLoadsOfferRetryOrSayNoData() {
        // a file the server does not know: the info stays hidden, refresh is offered
        signIn(mobile, "0999999999999")
        val a = open<ConsumptionCalculationActivity>()
        // For a file the server does not know, the refresh button shows instead of the subscriber
        // info.
        until { a.tab("ccuTab", R.id.btn_refresh).takeIf { it.isShown } }
        assertFalse(a.findViewById<View>(R.id.ll_info_wrapper).isShown)

        // the calculator asks for a quantity
        a.findViewById<TabHost>(android.R.id.tabhost).currentTab = 1
        until { a.tab("ccaTab", R.id.ll_wrapper).takeIf { it.isShown } }
        a.tab("ccaTab", R.id.btn_calculate).performClick()
        // An empty kWh field is marked err_required on the field itself.
        assertEquals(app.getString(R.string.err_required), (a.tab("ccaTab", R.id.et_kwh) as EditText).error.toString())

        // a subscription without bills: no chart, a no-data alert
        server.state.bills[lina]!!.clear()
        // The second mobile signs in after the file's bills were emptied on the server.
        signIn("962790000002", lina)
        val chart = open<ConsumptionQuantityBarChartActivity>()
        assertEquals("There are no Bills.", shown(R.id.btn_ok).text(R.id.tv_message))
        // No data is set on the chart.
        assertTrue(chart.findViewById<BarChart>(R.id.chart1).data == null)
    }
}
