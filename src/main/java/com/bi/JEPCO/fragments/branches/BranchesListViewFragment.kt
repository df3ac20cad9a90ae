/*
 * Shows the branch list held in Globals.branches as a vertical RecyclerView and routes each row's
 * call and map actions to BaseActivity helpers. onCreateView saves the host activity as context,
 * inflates the layout, then hookWidgets attaches a LinearLayoutManager and hands the list to
 * setupRecyclerView to build the adapter.
 */
package com.bi.JEPCO.fragments.branches

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.adapters.BranchesAdapter
import com.bi.JEPCO.fragments.BaseFragment
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.models.Branch

class BranchesListViewFragment : BaseFragment() {

    lateinit var mContext: Context
    private lateinit var rvBranches: RecyclerView
    var mAdapter: BranchesAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must be assigned before any adapter callback fires, because the call and map handlers
        // pass mContext on.
        mContext = requireActivity()

        var fragmentRootView = inflater.inflate(R.layout.fragment_branches_list_view, container, false) as ViewGroup
        hookWidgets(fragmentRootView)
        return fragmentRootView
    }

    private fun hookWidgets(rootView: ViewGroup){
        rvBranches = rootView.findViewById(R.id.rv_payment_centers)
        var layoutManager = LinearLayoutManager(activity)
        rvBranches.layoutManager = layoutManager

        // When the global list is null no adapter is attached, so the RecyclerView stays empty.
        if (Globals.branches != null)
            setupRecyclerView(Globals.branches!!)
    }

    private fun setupRecyclerView(dataSet: ArrayList<Branch>) {
        mAdapter = BranchesAdapter(dataSet, object : BranchesAdapter.OnItemListener {
            override fun onCallClicked(mobileNumber: String) {
                BaseActivity.callNumber(mContext, mobileNumber)
            }

            // Taps on a row itself are ignored; only the call and map buttons do anything.
            override fun onBranchClicked(position: Int) {
                // do nothing
            }

            override fun onViewOnMapClicked(branch: Branch) {
                BaseActivity.showMapDialog(mContext, branch)
            }

        })
        rvBranches.adapter = mAdapter
    }
}
