/*
 * Fetches all branches through APICalls and stores them in Globals.branches. Only after a
 * non-empty result does it build a two-tab host with list and map fragments. Until then, and after
 * a failure, a null list or an empty list, a refresh button stays visible, and pressing it repeats
 * the request. Tab backgrounds are repainted by setSelectedTab whenever the selection changes.
 * setIndicator inflates the custom view shown on each tab.
 */
package com.bi.JEPCO.activities.branches

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TabHost
import android.widget.TextView

import androidx.fragment.app.FragmentTabHost

import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.fragments.branches.BranchesListViewFragment
import com.bi.JEPCO.fragments.branches.BranchesMapViewFragment
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls

class BranchesActivity : BaseActivity(), View.OnClickListener {
    lateinit var mContext: Context

    /**
     * The tab host starts with no tabs; tabs are added only in setUpTabHostAndShowIt.
     */
    private lateinit var mTabHost: FragmentTabHost
    /**
     * These tags identify the tabs in the change listener, so they must match the specs created
     * with them.
     */
    private val LIST_TAB_ID = "listTab"
    private val MAP_TAB_ID = "mapTab"

    private lateinit var btnRefresh: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tabs)

        mContext = this

        hookWidgets()
    }

    private fun hookWidgets() {
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.branches)

        mTabHost = findViewById<View>(android.R.id.tabhost) as FragmentTabHost
        // setup must come before any addTab call; each tab's fragment is shown inside
        // fragment_container.
        mTabHost.setup(this, supportFragmentManager, R.id.fragment_container)

        btnRefresh = findViewById(R.id.btn_refresh)
        btnRefresh.setOnClickListener(this)

        // Any "(v1)" token in the no-data text is replaced with the branches label, and the
        // refresh prompt is appended after a space.
        btnRefresh.text =
            getString(R.string.no_data).replace("(v1)", getString(R.string.branches)) + " " + getString(R.string.press_to_refresh)

        // The request starts at once, so the screen shows only the refresh button until a response
        // arrives.
        getBranches()
    }

    private fun setUpTabHostAndShowIt() {
        val ctxt: Context = this@BranchesActivity

        //list tab
        var tabSpec = mTabHost.newTabSpec(LIST_TAB_ID)
        // Each addTab pairs a spec with the fragment class to create for it, with no arguments;
        // passing 0 as draw leaves the tab without an icon.
        mTabHost.addTab(
            setIndicator(
                ctxt,
                tabSpec,
                getString(R.string.list_view),
                0
            ), BranchesListViewFragment::class.java, null
        )

        //map tab
        tabSpec = mTabHost.newTabSpec(MAP_TAB_ID)
        mTabHost.addTab(
            setIndicator(
                ctxt,
                tabSpec,
                getString(R.string.map_view),
                0
            ), BranchesMapViewFragment::class.java, null
        )

        //setting listener on tabs selection change
        mTabHost.setOnTabChangedListener { tag ->
            when (tag) {
                // Tags map to indexes in the order the tabs were added: list is 0 and map is 1.
                LIST_TAB_ID -> setSelectedTab(0)
                MAP_TAB_ID -> setSelectedTab(1)
            }
        }

        // Default to first tab
        mTabHost.currentTab = 0
        // Called directly because the first tab is chosen in code rather than through a selection
        // change by the user.
        setSelectedTab(0)

        // The tabs are revealed and the refresh button is hidden only after data has been stored.
        mTabHost.visibility = View.VISIBLE
        btnRefresh.visibility = View.GONE
    }

    /**
     * Walks every tab child. For example, when chosen is 1 with two tabs, child 0 gets the
     * unselected ripple and child 1 gets the selected border.
     */
    private fun setSelectedTab(chosen: Int) {
        //eliminating tab bg from all other tabs
        for (i in 0 until mTabHost.tabWidget.childCount) {
            if (i == chosen) mTabHost.tabWidget.getChildAt(chosen)
                .setBackgroundResource(R.drawable.shape_rect_blue_bottom_border_yellow)
            else mTabHost.tabWidget.getChildAt(i)
                .setBackgroundResource(R.drawable.tab_ripple_unsel_bg)
        }
    }

    private fun setIndicator(ctx: Context, tabSpec: TabHost.TabSpec, tabText: String, draw: Int) : TabHost.TabSpec {
        //Inflate custom tab resource and set text
        val view = LayoutInflater.from(ctx).inflate(R.layout.custom_tab, null)
        // The view is inflated with no parent and becomes the whole tab indicator.
        view.findViewById<TextView>(R.id.tv_tab_title).text = tabText

        //Set icon if it exists
        if (draw != 0)
            view.findViewById<ImageView>(R.id.iv_icon).setImageResource(draw)

        //return
        return tabSpec.setIndicator(view)
    }

    override fun onClick(v: View) {
        // Pressing refresh re-runs the same request, including its empty and failure handling.
        if (v == btnRefresh) getBranches()
    }

    // Unchecked cast of the API result list to the element type expected by the caller
    @Suppress("UNCHECKED_CAST")
    private fun <T> castList(list: ArrayList<Any>): ArrayList<T> = list as ArrayList<T>

    private fun getBranches() {
        APICalls.getAllBranches(mContext, null,
            object : APICallbackInterface.APIResultInterface {
                // Results delivered as a single object are ignored; branches arrive only through
                // onSuccessArray.
                override fun onSuccessObj(obj: Any?) {
                    // nothing
                }

                override fun onSuccessArray(objects: ArrayList<Any>?) {
                    // A non-empty list is stored and the tabs are built. An empty list only shows
                    // the refresh button.
                    objects?.let {
                        if (it.size > 0) {
                            // The list is stored before the tabs and their fragments are created.
                            Globals.branches = castList(it)
                            setUpTabHostAndShowIt()
                        } else {
                            btnRefresh.visibility = View.VISIBLE
                        }
                    }

                    // here no data
                    if (objects == null) {
                        btnRefresh.visibility = View.VISIBLE
                    }
                }

                override fun onFailed() {
                    // A failure is handled the same way as an empty result, leaving retry to the
                    // user.
                    btnRefresh.visibility = View.VISIBLE
                }

            }
        )
    }
}
