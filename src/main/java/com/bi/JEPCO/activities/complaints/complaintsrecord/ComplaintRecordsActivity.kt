/*
 * Shows the signed-in user's complaints with per-status counts and one list for the status picked
 * in a radio group. onCreate binds the views and sends a single request for the record. Every
 * callback outcome then calls populateData, which reads the cached complaintsRecord and
 * currentType to pick the list and the no-data message. A radio change only updates currentType
 * and redraws from that cached record, with no new request. Tapping an item opens
 * ComplaintsRecordDetailsActivity with that complaint as a parcelable extra.
 */
package com.bi.JEPCO.activities.complaints.complaintsrecord

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.adapters.ComplaintsAdapter
import com.bi.JEPCO.customwidgets.AppTextView
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.network.resources.complaints.record.GetComplaintsRecordResponseResource
import com.bi.JEPCO.network.resources.complaints.submit.SubmitComplaintsResponseResource

class ComplaintRecordsActivity : BaseActivity(), View.OnClickListener, ComplaintsAdapter.OnItemListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Assigned in onCreate; the API request and the navigation to the details screen use it as
     * their Context.
     */
    lateinit var mContext: Context
    private lateinit var rvComplaints: RecyclerView
    /**
     * Stays null until onSuccessObj stores a response, and populateData treats null as having no
     * complaints at all.
     */
    private var complaintsRecord: GetComplaintsRecordResponseResource? = null
    private lateinit var mAdapter: ComplaintsAdapter
    /**
     * Selects the list to show: 0 means open, 1 in-process and 2 closed. populateData treats any
     * other value as open.
     */
    private var currentType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complaints_record)
        mContext = this
        hookWidgets()
    }

    private fun hookWidgets() {
        findViewById<TextView>(R.id.toolbar_txt_title).text = getString(R.string.complaints_record)
        val rgType = findViewById<RadioGroup>(R.id.rg_type)
        rgType.setOnCheckedChangeListener(this)
        rvComplaints = findViewById<RecyclerView>(R.id.rv_cr)
        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
        rvComplaints.layoutManager = mLayoutManager
        // The request goes out only after rvComplaints and its layout manager are set, because
        // every callback ends in populateData, which touches rvComplaints.
        getComplaintsRecord()
    }

    private fun setupRecyclerView(dataSet: ArrayList<SubmitComplaintsResponseResource>) {
        val count = dataSet.size
        // For an empty list the adapter is not replaced. Any earlier adapter stays attached but
        // hidden, and the no-data text set by populateData shows in its place.
        if (count > 0) {
            mAdapter = ComplaintsAdapter(dataSet, this)
            rvComplaints.setAdapter(mAdapter)
            rvComplaints.visibility = View.VISIBLE
            findViewById<AppTextView>(R.id.tv_no_data).visibility = View.GONE
        } else {
            findViewById<AppTextView>(R.id.tv_no_data).visibility = View.VISIBLE
            rvComplaints.visibility = View.GONE
        }
    }

    private fun populateData() {
        if (complaintsRecord != null) {
            // The "" + prefix turns the numeric count into a String for the TextView.
            findViewById<AppTextView>(R.id.tv_tq).text = "" + complaintsRecord!!.allCount
            findViewById<AppTextView>(R.id.tv_oq).text = "" + complaintsRecord!!.openCount
            findViewById<AppTextView>(R.id.tv_ipq).text = "" + complaintsRecord!!.inProcessCount
            findViewById<AppTextView>(R.id.tv_cq).text = "" + complaintsRecord!!.closedCount
            var dataSet: ArrayList<SubmitComplaintsResponseResource>
            // "(v1)" in the no-data text is replaced by the name of the selected category
            when (currentType) {
                0 -> {
                    dataSet = complaintsRecord!!.opencomplaints!!
                    findViewById<AppTextView>(R.id.tv_no_data).text = getString(R.string.no_data)
                            .replace("(v1)", getString(R.string.open_c))
                }
                1 -> {
                    dataSet = complaintsRecord!!.inProcesscomplaints!!
                    findViewById<AppTextView>(R.id.tv_no_data).text = getString(R.string.no_data)
                            .replace("(v1)", getString(R.string.ip_c))
                }
                2 -> {
                    dataSet = complaintsRecord!!.closedcomplaints!!
                    findViewById<AppTextView>(R.id.tv_no_data).text = getString(R.string.no_data)
                            .replace("(v1)", getString(R.string.closed_c))
                }
                else -> {
                    dataSet = complaintsRecord!!.opencomplaints!!
                    findViewById<AppTextView>(R.id.tv_no_data).text = getString(R.string.no_data)
                            .replace("(v1)", getString(R.string.open_c))
                }
            }
            // For example, with currentType 1 and an empty inProcesscomplaints, setupRecyclerView
            // hides the list and tv_no_data shows no_data with the ip_c name filled in.
            setupRecyclerView(dataSet)
        } else {
            // This branch runs when no record was ever stored, such as after onFailed or
            // onSuccessArray. The message then names complaints in general rather than one status.
            findViewById<AppTextView>(R.id.tv_no_data).text = getString(R.string.no_data)
                    .replace("(v1)", getString(R.string.complaints_t))
            findViewById<AppTextView>(R.id.tv_no_data).visibility = View.VISIBLE
            rvComplaints.visibility = View.GONE
        }
    }

    override fun onClick(view: View) {
    }

    override fun onComplaintClicked(complaint: SubmitComplaintsResponseResource) {
        val extras = Bundle()
        // The key "complaints_response" must match the one ComplaintsRecordDetailsActivity reads
        // back with getParcelableExtra.
        extras.putParcelable("complaints_response", complaint)
        BaseActivity.goToActivity(mContext, ComplaintsRecordDetailsActivity::class.java, extras, null)
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Checked IDs other than these three leave both currentType and the screen unchanged.
        when (checkedId) {
            R.id.rb_closed -> {
                currentType = 2
                populateData()
            }
            R.id.rb_in_progress -> {
                currentType = 1
                populateData()
            }
            R.id.rb_open -> {
                currentType = 0
                populateData()
            }
        }
    }

    private fun getComplaintsRecord() {
        val user = Globals.getCurrentUser(mContext)
        // With no current user no request is made, so populateData never runs and the views stay
        // as the layout defines them.
        if (user != null) {
            APICalls.getComplaintsRecord(mContext, user.mNumber, null, object : APICallbackInterface.APIResultInterface {
                override fun onSuccessObj(obj: Any?) {
                    complaintsRecord = obj as GetComplaintsRecordResponseResource
                    populateData()
                }

                override fun onSuccessArray(objects: ArrayList<Any>?) {
                    // An array result does not set complaintsRecord, so the screen redraws from
                    // whatever record was stored before, or from null.
                    populateData()
                }

                override fun onFailed() {
                    populateData()
                }
            })
        }
    }
}
