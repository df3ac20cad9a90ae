/*
 * Shows a reports menu with two rows, each of which opens a bar-chart screen, but only when at
 * least one active subscription is present. onCreate stores the context before hookWidgets wires
 * both rows to this activity's onClick, which picks the target class and passes it to the
 * subscription check.
 */
package com.bi.JEPCO.activities.charts

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.customwidgets.AppTextView
import com.bi.JEPCO.helpers.Globals

class ChartsActivity : BaseActivity(), View.OnClickListener
{
    lateinit var mContext: Context
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_charts)
        mContext = this
        hookWidgets()
    }

    private fun hookWidgets()
    {
        findViewById<AppTextView>(R.id.toolbar_txt_title).text =
            getString(R.string.reports)
        findViewById<LinearLayout>(R.id.ll_db_consq).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_db_catmeter).setOnClickListener(this)
    }

    override fun onClick(view: View)
    {
        // Identity comparison works because findViewById returns the same view instance each time;
        // a click on any other view does nothing.
        if (view === findViewById<LinearLayout>(R.id.ll_db_consq))
        {
            performSubscriptionsCheckThenGoToActivity(ConsumptionQuantityBarChartActivity::class.java)
        }
        else if (view === findViewById<LinearLayout>(R.id.ll_db_catmeter))
        {
            performSubscriptionsCheckThenGoToActivity(ConsumptionAmountBarChartActivity::class.java)
        }
    }

    private fun performSubscriptionsCheckThenGoToActivity(activity: Class<*>)
    {
        // With an empty subscription list the user gets the no-subscriptions dialog instead of the
        // chart screen.
        if (Globals.activeSubscriptions.size > 0)
        {
            goToActivity(mContext, activity, null, null)
        }
        else
        {
            showNoSubscriptionsConfirmationDialog(mContext, null)
        }
    }
}
