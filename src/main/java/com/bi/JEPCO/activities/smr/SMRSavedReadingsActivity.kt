/*
 * Lists the meter readings saved in the local SMR table and lets the user submit or delete each
 * one. On creation it loads the list from the DAO. Any reading saved two or more hours ago is
 * deleted, and the screen shows either the RecyclerView or the no-data text. The adapter reports a
 * row position. Sending (on success or on the expired callback) and confirmed deleting remove the
 * reading from the DAO and from the in-memory list at that position, then call setupRecyclerView,
 * which reloads everything from the DAO.
 */
package com.bi.JEPCO.activities.smr

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.adapters.SMRRsAdapter
import com.bi.JEPCO.customwidgets.AppTextView
import com.bi.JEPCO.database.doa.imp.SMRReadingDoaImp
import com.bi.JEPCO.helpers.InterfacesHelper
import com.bi.JEPCO.models.SMRReading
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.utils.Utils

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class SMRSavedReadingsActivity : BaseActivity(), View.OnClickListener, SMRRsAdapter.OnItemListener {

    lateinit var mContext: Context
    private lateinit var mAdapter: SMRRsAdapter
    private lateinit var smrReadingDoa: SMRReadingDoaImp
    private lateinit var rvReadings: RecyclerView
    /**
     * The adapter receives this same list, so handler positions index straight into it;
     * setupRecyclerView reassigns it on every reload.
     */
    private lateinit var readings: ArrayList<SMRReading>
    /**
     * The pattern must match the savedDate strings; Locale.ENGLISH keeps parsing independent of
     * the device locale.
     */
    val format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smr_readings)
        mContext = this
        smrReadingDoa = SMRReadingDoaImp()
        hookWidgets()
    }

    private fun hookWidgets() {
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.saved_readings)

        rvReadings = findViewById(R.id.rv_readings)
        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(mContext)
        rvReadings.layoutManager = mLayoutManager

        // Fills the (v1) placeholder of the generic no-data string with the readings label.
        val noData = getString(R.string.no_data).replace("(v1)", getString(R.string.readings))
        findViewById<AppTextView>(R.id.tv_no_data).text = noData

        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        readings = smrReadingDoa.allSMRRs
        if (readings.size > 0) {
            val currentTime = Date()
            // An explicit iterator lets expired rows be removed mid-loop without a
            // ConcurrentModificationException.
            val iterator = readings.iterator()
            while (iterator.hasNext()) {
                val smrReading = iterator.next()
                // A missing saved date falls back to a far-future timestamp instead of passing
                // null to parse.
                val strDate = smrReading.savedDate ?: "9999-01-01 23:59"
                val date = format.parse(strDate)

                // saved readings older than two hours are dropped
                val diff: Long = Utils.getHoursDifference(date!!, currentTime)
                // A difference of 2 or more hours expires the reading, so it is deleted from both
                // the DAO and the in-memory list; a difference of 1 keeps it.
                if (diff >= 2) {
                    smrReadingDoa.deleteSMRRById(smrReading.id!!)
                    iterator.remove()
                }
            }
            // With every reading expired, the DAO is now empty and the no-data text shows.
            if (readings.isEmpty()) return setupRecyclerView()
            mAdapter = SMRRsAdapter(mContext, readings, this)
            rvReadings.adapter = mAdapter
            rvReadings.visibility = View.VISIBLE
            findViewById<AppTextView>(R.id.tv_no_data).visibility = View.GONE
        } else {
            findViewById<AppTextView>(R.id.tv_no_data).visibility = View.VISIBLE
            rvReadings.visibility = View.GONE
        }
    }

    override fun onClick(view: View) {}

    override fun onSendClicked(position: Int) {
        val smrReading = readings[position]
        val strDate = smrReading.savedDate ?: "9999-01-01 23:59"
        val date = format.parse(strDate)
        val currentTime = Date()
        val diff: Long = Utils.getHoursDifference(date!!, currentTime)
        // Expiry is checked again at send time, since a row built earlier may have crossed two
        // hours while on screen.
        if (diff >= 2) {
            showAlertDialog(mContext, getString(R.string.reading_expired))
            smrReadingDoa.deleteSMRRById(smrReading.id!!)
            readings.removeAt(position)
            setupRecyclerView()
            return
        }

        // The expired callback and the object-success callback both delete the reading and rebuild
        // the list; the array and failure callbacks leave it saved.
        APICalls.submitSMR(
            mContext,
            readings[position],
            true,
            null,
            object : InterfacesHelper.ExpiredReadingInterface {
                override fun onExpired() {
                    smrReadingDoa.deleteSMRRById(smrReading.id!!)
                    readings.removeAt(position)
                    showToast(
                        mContext, getString(
                            R.string.delete_succ
                        ), Toast.LENGTH_SHORT
                    )
                    setupRecyclerView()
                }
            },
            object : APICallbackInterface.APIResultInterface {
                override fun onSuccessArray(arr: ArrayList<Any?>?) {}
                override fun onSuccessObj(obj: Any?) {
                    smrReadingDoa.deleteSMRRById(smrReading.id!!)
                    readings.removeAt(position)
                    showToast(
                        mContext, getString(
                            R.string.submitted_scc
                        ), Toast.LENGTH_SHORT
                    )
                    setupRecyclerView()
                }

                override fun onFailed() {}
            })
    }

    override fun onDeleteClicked(position: Int) {
        //remove reading
        showConfirmationDialog(
            mContext,
            getString(R.string.are_u_sure).replace(
                "(v1)",
                getString(R.string.remove_msg).replace("(v1)", getString(R.string.reading))
            ),
            View.OnClickListener {
                // The reading is fetched before removeAt so its id is still at hand for the DAO
                // delete.
                val smrReading = readings[position]
                readings.removeAt(position)
                smrReadingDoa.deleteSMRRById(smrReading.id!!)
                showToast(
                    mContext, getString(
                        R.string.delete_succ
                    ), Toast.LENGTH_SHORT
                )
                setupRecyclerView()
                confirmDialog.dismiss()
            }, null)
    }
}
