/*
 * Shows the user's notifications from a list cached in MainActivity's companion `notifications`,
 * fetching from the API only when that cache is null or empty. onAttach stores the context and
 * toolbar callback before onCreateView inflates the layout, wires the buttons and picks between
 * the cache and a fetch. A fetch ends in populateData, which rebinds the list and enables swiping,
 * or in populateNoData, which clears the cache and shows an empty message. Deleting one
 * notification (swipe or remove tap) or all of them first asks for confirmation, then calls the
 * API, and rebinds the adapter from the cache afterwards.
 */
package com.bi.JEPCO.fragments.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.main.MainActivity.Companion.notifications
import com.bi.JEPCO.adapters.NotificationsAdapter
import com.bi.JEPCO.fragments.BaseFragment
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.InterfacesHelper
import com.bi.JEPCO.helpers.SwipeToDeleteCallbackHelper
import com.bi.JEPCO.models.Notification
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls

/**
 * Each of these properties runs findViewById on every access, so they must be read only on the
 * inflated mainView.
 */
private val View.rv_notifications get() = findViewById<RecyclerView>(R.id.rv_notifications)
private val View.btn_refresh get() = findViewById<View>(R.id.btn_refresh)
private val View.btn_delete_all get() = findViewById<View>(R.id.btn_delete_all)
private val View.tv_no_data get() = findViewById<android.widget.TextView>(R.id.tv_no_data)
private val View.pb_loading get() = findViewById<View>(R.id.pb_loading)

/**
 * Row clicks and remove taps from the adapter come back here as adapter positions that index
 * straight into the shared notifications list.
 */
class NotificationsFragment : BaseFragment(), NotificationsAdapter.OnItemListener {

    lateinit var mContext: Context

    private lateinit var mainView: View
    // Set in onAttach by casting the host context, so the hosting activity must implement this
    // interface.
    private lateinit var toolbarInterface: InterfacesHelper.ChangeToolbarInterface
    private lateinit var mAdapter: NotificationsAdapter

    private lateinit var swipeToDeleteCallback: SwipeToDeleteCallbackHelper

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        mContext = requireContext()
        // attachToRoot is false because the fragment's container adds the returned view itself.
        mainView = inflater.inflate(R.layout.fragment_notifications, container, false)

        // Must run after mainView is assigned, since every widget lookup goes through it.
        hookupWidgets()

        toolbarInterface.onChange(false)

        return mainView
    }

    private fun hookupWidgets() {

        mainView.rv_notifications.layoutManager = LinearLayoutManager(mContext)
        // Starts with an empty adapter so the list has one before any data arrives.
        setupRecyclerView(arrayListOf())

        mainView.btn_refresh.setOnClickListener {
            getNotifications()
        }

        mainView.btn_delete_all.setOnClickListener { removeAll() }

        // Reuse cached notifications when available, otherwise fetch them
        if (notifications == null) {
            getNotifications()
        } else {
            notifications?.let {
                // An empty cached list is treated like a missing one and triggers a fresh fetch.
                if (it.isEmpty()) {
                    getNotifications()
                } else {
                    populateData()
                }
            }
        }

    }

    // Builds a new adapter on each call instead of notifying the old one, so every change to the
    // list is shown by a full rebind.
    internal fun setupRecyclerView(dataSet: ArrayList<Notification>) {
        mAdapter = NotificationsAdapter(dataSet, this)
        mainView.rv_notifications.adapter = mAdapter
    }

    fun populateNoData() {

        // Clearing the cache makes the next hookupWidgets fetch again rather than reuse a stale
        // list.
        notifications = null

        // getString throws once the fragment is detached, which can happen when an API reply
        // arrives late; such failures are ignored here.
        try {
            // The "(v1)" placeholder in the generic message is swapped for the localized word for
            // notifications.
            mainView.tv_no_data.text = getString(R.string.no_data).replace("(v1)", getString(R.string.notifications))
            mainView.rv_notifications.visibility = View.GONE
            mainView.tv_no_data.visibility = View.VISIBLE
            mainView.btn_delete_all.visibility = View.GONE
            mainView.btn_refresh.visibility = View.VISIBLE
        } catch (ignored: Exception) {
        }

    }

    fun populateData() {

        // Requires notifications to be non-null; every caller sets it or checks it as non-empty
        // first.
        setupRecyclerView(notifications!!)
        enableSwipeToDeleteAndUndo()

        mainView.pb_loading.visibility = View.GONE
        mainView.rv_notifications.visibility = View.VISIBLE
        mainView.tv_no_data.visibility = View.GONE
        mainView.btn_delete_all.visibility = View.VISIBLE
        mainView.btn_refresh.visibility = View.VISIBLE

    }

    private fun getNotifications() {
        // Hidden while a request runs to avoid repeat fetches; populateData, populateNoData and a
        // failure show it again.
        mainView.btn_refresh.visibility = View.GONE
        // Passes the progress bar's view id, not the view, to the API call.
        APICalls.getAllNotifications(
            mContext, mainView.pb_loading.id,
            object : APICallbackInterface.APIResultInterface {
                override fun onSuccessObj(obj: Any?) {}

                // A failed fetch shows the refresh button again, so the user can retry.
                override fun onFailed() {
                    mainView.btn_refresh.visibility = View.VISIBLE
                }

                // A non-empty reply, e.g. three objects, is cast and cached as a list of three and
                // shown; an empty or null reply goes to the no-data state.
                override fun onSuccessArray(objects: ArrayList<Any>?) {
                    objects?.let {
                        if (it.size > 0) {
                            notifications = it as ArrayList<Notification>
                            populateData()
                        } else {
                            populateNoData()
                        }
                    } ?: populateNoData()
                }
            })
    }

    private fun removeSingleNotificationThenRemoveFromList(position: Int) {
        // The message is built by nesting: remove_msg gets the "notification" word, and that
        // result fills the "(v1)" slot of are_u_sure.
        BaseActivity.Companion.showConfirmationDialog(mContext,
            getString(R.string.are_u_sure).replace("(v1)", getString(R.string.remove_msg).replace("(v1)", getString(R.string.notification))),{
                BaseActivity.Companion.confirmDialog.dismiss()
                // The position is the one captured when the swipe or tap happened.
                remove(position)
            }, {
                // Rebind the list so a swiped row is restored when the removal is cancelled
                setupRecyclerView(notifications!!)
                BaseActivity.Companion.confirmDialog.dismiss()
            })
    }

    private fun removeAll() {
        BaseActivity.Companion.showConfirmationDialog(mContext,
            getString(R.string.are_u_sure).replace("(v1)", getString(R.string.remove_msg_all).replace("(v1)", getString(R.string.notifications))),{
                BaseActivity.Companion.confirmDialog.dismiss()
                // With no current user or no user number, the dialog simply closes and nothing is
                // removed.
                Globals.getCurrentUser(mContext)?.let { user ->
                    user.mNumber?.let { userNumber ->
                        APICalls.removeAllNotifications(
                            mContext, userNumber, null,
                            object : APICallbackInterface.APIResultInterface {
                                override fun onSuccessArray(objects: ArrayList<Any>?) {}

                                override fun onFailed() {}

                                override fun onSuccessObj(obj: Any?) {
                                    // Clears the cache and shows the empty state directly, without
                                    // another fetch.
                                    populateNoData()
                                    BaseActivity.showToast(mContext, getString(R.string.delete_succ), Toast.LENGTH_SHORT)
                                }
                            })
                    }
                }
            })
    }

    // The item's id is read from the cache by position; the local list only changes after the
    // server reports success, e.g. removing position 2 of 5 leaves 4 items and a fresh adapter.
    private fun remove(position: Int) {
        APICalls.removeSingleNotification(mContext,
            notifications!![position].id, null, object : APICallbackInterface.APIResultInterface {
                override fun onSuccessObj(obj: Any?) {
                    notifications!!.removeAt(position)
                    setupRecyclerView(notifications!!)
                    BaseActivity.showToast(mContext, getString(R.string.delete_succ), Toast.LENGTH_SHORT)
                }

                // Rebind the list so a swiped row comes back when the removal fails
                override fun onFailed() {
                    setupRecyclerView(notifications!!)
                }

                override fun onSuccessArray(objects: ArrayList<Any>?) {}
            })
    }

    private fun enableSwipeToDeleteAndUndo() {

        try {
            swipeToDeleteCallback = object : SwipeToDeleteCallbackHelper(mContext) {
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, targetView: Int) {
                    // A swipe goes through the same confirmation as the remove button instead of
                    // deleting at once.
                    removeSingleNotificationThenRemoveFromList(viewHolder.adapterPosition)
                }
            }
            val itemTouchHelper = ItemTouchHelper(swipeToDeleteCallback)
            itemTouchHelper.attachToRecyclerView(mainView.rv_notifications)
        } catch (ignored: Exception) {
        }
    }

    override fun onNotificationClicked(position: Int) {
        // The position indexes the same cached list the adapter was built from.
        BaseActivity.showNotificationDetailsDialog(mContext, notifications!![position])
    }

    override fun onRemoveClicked(position: Int) {
        removeSingleNotificationThenRemoveFromList(position)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stored here so it is available before onCreateView, which sets it again from
        // requireContext.
        this.mContext = context
        try {
            toolbarInterface = context as InterfacesHelper.ChangeToolbarInterface
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }
}
