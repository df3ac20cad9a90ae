/*
 * Lists the signed-in user's subscriptions and lets them mark one as current, remove one after
 * confirming, open one for editing, or add a new one. The list is filled in onResume from the
 * current user each time the screen comes back, so changes made on other screens appear;
 * hookWidgets builds the list only if subscriptions is already set, which it is not on a fresh
 * create. Removal calls the server first, and only on success drops the entry locally and rebuilds
 * the adapter. Editing and adding both first check that the user has entered all profile
 * information, and otherwise show a prompt to do so.
 */
package com.bi.JEPCO.activities.accountmanagment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.subscriptions.edit.SubscriptionInfoDetailsActivity
import com.bi.JEPCO.adapters.AddAllSubscriptionsAdapter
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.MobileNumberHelper
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.models.Subscription
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls

class SubscriptionsManagementActivity : BaseActivity(), View.OnClickListener {
    lateinit var mContext: Context
    private lateinit var rvSubscriptions: RecyclerView
    lateinit var mAdapter: AddAllSubscriptionsAdapter
    /**
     * Set in onResume to the same list the adapter gets, so the row positions reported by the
     * adapter index straight into it.
     */
    var subscriptions: ArrayList<Subscription>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_management)
        mContext = this
        hookWidgets()
    }

    private fun hookWidgets() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.subscriptions_management)
        val user = Globals.getCurrentUser(mContext)
        if (user != null) {
            findViewById<TextView>(R.id.tv_name).text = user.fullName
            // Arabic layout shows the mobile number reversed
            findViewById<TextView>(R.id.tv_phone).text = if (PrefsHelper.getPrefsStringValue(mContext, "language", "ar") == "ar") {
                MobileNumberHelper.reverseMobileNumber(user.mNumber)
            }else {
                user.mNumber
            }
        }
        findViewById<View>(R.id.ll_my_profile).setOnClickListener(this)
        findViewById<View>(R.id.btn_add_sub_account).setOnClickListener(this)

        rvSubscriptions = findViewById(R.id.rv_subs)
        val layoutManager = LinearLayoutManager(this)
        rvSubscriptions.layoutManager = layoutManager
        if (subscriptions != null) {
            setupRecyclerView(subscriptions!!)
        }
    }

    private fun setupRecyclerView(data: ArrayList<Subscription>) {
        // A lone subscription is marked current automatically; with two or more, the marking is
        // left to whatever isCurrent values the items already hold.
        if (data.size == 1) {
            data[0].isCurrent = true
        }
        mAdapter = AddAllSubscriptionsAdapter(data, object : AddAllSubscriptionsAdapter.OnItemListener{
            override fun onSubscriptionClicked(position: Int) {
                // Every row is redrawn, so the previously current one loses its mark.
                Globals.setCurrentSubscription(mContext, position)
                mAdapter.notifyDataSetChanged()
            }

            override fun onRemoveFromListClicked(position: Int, progressId: Int) {
                // Nested substitution: the "(v1)" in remove_msg is replaced with the subscription
                // label, and that text then fills the "(v1)" in are_u_sure.
                val msg = getString(R.string.are_u_sure).replace("(v1)", getString(R.string.remove_msg).replace("(v1)", getString(
                        R.string.subscription)))
                showConfirmationDialog(mContext,  msg, {
                    removeSingleSubscriptionThenRemoveFromList(position)
                    confirmDialog.dismiss()
                }, null)
            }

            override fun onEditClicked(position: Int) {
                val user = Globals.getCurrentUser(mContext)
                if (user != null) {
                    if (!user.allEntered) {
                        showEnterAllInfoConfirmationDialog(mContext, null)
                    } else {
                        // The index travels with the parcelled subscription as "ref_index", so the
                        // details screen knows which entry of the list it came from.
                        val subscription = subscriptions!![position]
                        val bundle = Bundle()
                        bundle.putInt("ref_index", position)
                        bundle.putParcelable("ref", subscription)
                        goToActivity(mContext, SubscriptionInfoDetailsActivity::class.java, bundle, null)
                    }
                }
            }
        }, false, false)
        rvSubscriptions.adapter = mAdapter
    }

    private fun removeSingleSubscriptionThenRemoveFromList(position: Int) {
        // The local list is untouched until the server confirms; on failure nothing changes here
        // and the row stays visible.
        APICalls.removeSingleSubscription(mContext, subscriptions!![position], null, object :
                APICallbackInterface.APIResultInterface {
            override fun onSuccessObj(obj: Any?) {
                Globals.removeSubscription(mContext, position)
                // The adapter is rebuilt rather than notified, which also reapplies the
                // single-item current mark if just one subscription remains.
                setupRecyclerView(subscriptions!!)
                showToast(mContext, getString(R.string.delete_succ), Toast.LENGTH_SHORT)
            }

            override fun onSuccessArray(objects: ArrayList<Any?>?) {}
            override fun onFailed() {}
        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Adding follows the same profile-completeness check as editing before the
            // subscription type dialog opens.
            R.id.btn_add_sub_account -> {
                val user = Globals.getCurrentUser(mContext)
                if (user != null) {
                    if (!user.allEntered) {
                        showEnterAllInfoConfirmationDialog(mContext, null)
                    } else {
                        showAddSubscriptionTypeDialog(mContext)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val user = Globals.getCurrentUser(mContext)
        if (user != null) {
            // When the user has no subscription list, the previous adapter (if any) stays as it
            // was.
            if (user.subscriptions != null) {
              subscriptions = user.subscriptions
              setupRecyclerView(user.subscriptions!!)
            }
        }
    }
}
