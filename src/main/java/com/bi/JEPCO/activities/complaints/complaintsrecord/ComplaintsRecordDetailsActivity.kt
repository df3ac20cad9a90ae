/*
 * Shows the details of one complaint, which ComplaintRecordsActivity passes in the intent under
 * "complaints_response". onCreate reads that parcelable before hookWidgets, and populateData then
 * copies its fields into the text views. Layout tweaks depend on the stored language preference
 * and on whether a meter number exists.
 */
package com.bi.JEPCO.activities.complaints.complaintsrecord

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.customwidgets.AppTextView
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.network.resources.complaints.submit.SubmitComplaintsResponseResource

class ComplaintsRecordDetailsActivity : BaseActivity(), View.OnClickListener {
    lateinit var mContext: Context
    /**
     * Filled only from the intent extra in onCreate; populateData reads it without checking
     * whether it was set.
     */
    private lateinit var currentComplaint: SubmitComplaintsResponseResource
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complaint_details)
        mContext = this
        if (intent.extras != null) {
            // The !! throws if the extras exist but carry no complaint under this key.
            currentComplaint = getIntent().getParcelableExtra<SubmitComplaintsResponseResource>("complaints_response")!!
        } else {
            finish()
        }
        hookWidgets()
    }

    private fun hookWidgets() {
        findViewById<AppTextView>(R.id.toolbar_txt_title).text = getString(R.string.complaint_details)
        populateData()
    }

    private fun populateData() {
        // the first two characters of the reference number are not shown
        findViewById<AppTextView>(R.id.tv_c_number).text = currentComplaint.complainRefrenceNumber.substring(2)
        // The language preference defaults to "ar" when unset, and in that case the reference
        // number is aligned to the end.
        if (PrefsHelper.getPrefsStringValue(mContext, "language", "ar") == "ar") {
            findViewById<AppTextView>(R.id.tv_c_number).gravity = Gravity.END
        }
        // only the date part of the timestamp is shown
        findViewById<AppTextView>(R.id.tv_c_date).text = currentComplaint.complainDate.split("T")[0]
        findViewById<AppTextView>(R.id.tv_c_type).text = currentComplaint.complainTypeName
        findViewById<AppTextView>(R.id.tv_c_address).text = currentComplaint.address
        findViewById<AppTextView>(R.id.tv_c_details).text = currentComplaint.complainDescribtion
        // The meter row is made visible only for a non-empty meter number; otherwise it keeps the
        // visibility the layout gives it.
        if (currentComplaint.meterNumber.length != 0) {
            findViewById<AppTextView>(R.id.tv_m_number).text = currentComplaint.meterNumber
            findViewById<LinearLayout>(R.id.tv_m_number_wrapper).visibility = View.VISIBLE
        }
        findViewById<AppTextView>(R.id.tv_status).text = currentComplaint.complainStatus
    }

    override fun onClick(view: View) {
    }
}
