/*
 * Shows a two-tab screen in a FragmentTabHost: one tab holds CalculateCurrentFragment and the
 * other holds ConsumptionCalculatorFragment. onCreate inflates the layout and calls hookWidgets,
 * which sets the title and then builds the tab host. The host is lateinit, so setSelectedTab and
 * onChange must run only after setUpTabHostAndShowIt. setSelectedTab repaints the tab backgrounds
 * so that only the chosen tab carries the highlight drawable.
 */
package com.bi.JEPCO.activities.consumptioncalculation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TabHost
import android.widget.TextView

import androidx.fragment.app.FragmentTabHost

import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.fragments.consumptioncalculation.CalculateCurrentFragment
import com.bi.JEPCO.fragments.consumptioncalculation.ConsumptionCalculatorFragment
import com.bi.JEPCO.helpers.InterfacesHelper

class ConsumptionCalculationActivity : BaseActivity(), View.OnClickListener, InterfacesHelper.TabsChangeInterface {


    var mContext: Context? = null
    private lateinit var mTabHost: FragmentTabHost
    /**
     * The tab-change listener maps these ids back to positions 0 and 1, so they must stay distinct
     * and match the order of the addTab calls.
     */
    private val CALCULATE_CURRENT_ID: String = "ccuTab"
    private val CONSUMPTION_CALCULATOR_ID: String = "ccaTab"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tabs)
        mContext = this
        hookWidgets()
    }

    private fun hookWidgets() {
        val tvTitle = findViewById<View>(R.id.tv_title) as TextView
        tvTitle.text = getString(R.string.consumption)
        setUpTabHostAndShowIt()
    }

    private fun setUpTabHostAndShowIt() {
        mTabHost = findViewById(android.R.id.tabhost)
        val ctx: Context = this
        // setup must come before any addTab, and each tab's fragment is shown inside
        // fragment_container.
        mTabHost.setup(ctx, supportFragmentManager, R.id.fragment_container)
        mTabHost.addTab(
            setIndicator(ctx, mTabHost.newTabSpec(CALCULATE_CURRENT_ID), getString(R.string.calculate_current), 0),
            CalculateCurrentFragment::class.java,
            null
        )
        mTabHost.addTab(
            setIndicator(ctx, mTabHost.newTabSpec(CONSUMPTION_CALCULATOR_ID), getString(R.string.tariff_calculator), 0),
            ConsumptionCalculatorFragment::class.java,
            null
        )

        // A tab id other than the two known ones leaves the backgrounds as they were.
        mTabHost.setOnTabChangedListener { tabId ->
            if (tabId == CALCULATE_CURRENT_ID)
                setSelectedTab(0)
            else if (tabId == CONSUMPTION_CALCULATOR_ID)
                setSelectedTab(1)
        }
        // The explicit setSelectedTab call paints the first highlight directly instead of relying
        // on the listener.
        mTabHost.currentTab = 0
        setSelectedTab(0)
        mTabHost.visibility = View.VISIBLE
    }

    // Highlights the selected tab and resets the background of all others
    private fun setSelectedTab(which: Int) {
        // With two tabs and which = 1, child 0 gets the unselected drawable and child 1 gets the
        // blue highlight. A which outside the range leaves every tab unselected.
        for (i in 0 until mTabHost.tabWidget.childCount) {
            if (i == which)
                mTabHost.tabWidget.getChildAt(which).setBackgroundResource(R.drawable.shape_rect_blue_bottom_border_yellow)
            else
                mTabHost.tabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_ripple_unsel_bg)
        }
    }

    private fun setIndicator(
        ctx: Context,
        spec: TabHost.TabSpec,
        name: String,
        iconResID: Int,
    ): TabHost.TabSpec {
        val view = LayoutInflater.from(ctx).inflate(R.layout.custom_tab, null)
        (view.findViewById<View>(R.id.tv_tab_title) as TextView).text = name
        // Both tabs pass 0 here, so no icon resource is set on iv_icon.
        if (iconResID != 0) {
            (view.findViewById<View>(R.id.iv_icon) as ImageView).setImageResource(iconResID)
        }
        return spec.setIndicator(view)
    }


    override fun onClick(v: View?) {


    }

    /**
     * The index follows addTab order: 0 is the current calculation tab and 1 is the tariff
     * calculator.
     */
    override fun onChange(index: Int) {
        mTabHost.currentTab = index
    }

}
