/*
 * Shows the details of one bill for a customer file and lets the user open its presentment screen.
 * onCreate takes a FileNumber and a Bill from the launch extras. hookWidgets then sets the toolbar
 * title from the bill period and calls populateData, which fills the text views and colours the
 * balance and payment date. The same two objects are forwarded to BillPresentmentActivity when the
 * presentment button is tapped.
 */
package com.bi.JEPCO.activities.bills

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.customwidgets.AppButton
import com.bi.JEPCO.customwidgets.AppTextView
import com.bi.JEPCO.models.Bill
import com.bi.JEPCO.models.FileNumber
import com.bi.JEPCO.utils.Utils

class BillDetailsActivity : BaseActivity(), View.OnClickListener {

    lateinit var mContext: Context
    private lateinit var currentFileNumber: FileNumber
    /**
     * Taken from the bill rather than the FileNumber and force-unwrapped, so a bill without a file
     * number throws in onCreate.
     */
    private lateinit var currentFileNo: String
    private lateinit var currentBill: Bill

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_details)
        mContext = this
        if (intent.extras != null) {
            currentFileNumber = intent.getSerializableExtra("f_number") as FileNumber
            currentBill = intent.getSerializableExtra("bill") as Bill

        } else {
            finish()
            // Returning keeps onCreate from reading currentBill, which is never set on this path.
            return
        }
        currentFileNo = currentBill.fileNumber!!
        hookWidgets()
    }

    private fun hookWidgets() {
        findViewById<AppTextView>(R.id.toolbar_txt_title).text = "${getString(R.string.bill_month)} ${currentBill.billPeriod}"
        findViewById<AppButton>(R.id.btn_b_presentment).setOnClickListener(this)
        populateData()
    }

    private fun populateData() {
        //persoanl Info
        findViewById<AppTextView>(R.id.tv_c_name).text = currentFileNumber.fullName
        findViewById<TextView>(R.id.tv_m_number).text = currentBill.meterNumber
        findViewById<TextView>(R.id.tv_f_number).text = currentFileNo
        findViewById<TextView>(R.id.tv_balance).text =
            Utils.getValueWithJD(mContext, currentFileNumber.receivableAmount)

        if (currentFileNumber.receivableAmount!!.contains("-") || currentFileNumber.receivableAmount!!.toDouble() == 0.0) {
            findViewById<AppTextView>(
                R.id.tv_balance
            ).setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.colorGreen
                )
            )
        } else {
            findViewById<AppTextView>(
                R.id.tv_balance
            ).setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.colorRed
                )
            )
        }
        // Every "//" pair in the bill period is removed here, while the toolbar title shows the
        // period unchanged.
        findViewById<AppTextView>(R.id.tv_b_no).text =
            currentBill.billPeriod.replace("//", "")
        findViewById<TextView>(R.id.tv_p_reading).text = currentBill.prevNormalMeterRead
        findViewById<TextView>(R.id.tv_c_reading).text = currentBill.normalMeterRead
        findViewById<TextView>(R.id.tv_reading_date).text = currentBill.endBillingPeriod
        // A missing settlement quantity is shown as "0".
        findViewById<TextView>(R.id.tv_c_quantity).text =
            currentBill.settlementQuantity ?: "0"
        findViewById<TextView>(R.id.tv_c_value).text = currentBill.consumptionAmount
        findViewById<TextView>(R.id.tv_b_value).text =
            Utils.getValueWithJD(
                mContext,
                currentBill.totalBillAmount
            )

        // Only a clearing status of exactly "X" counts as paid and shows the clearing date in
        // green; any other value, including null, shows the unpaid label in red.
        if (currentBill.clearingStatus == "X") {
            findViewById<AppTextView>(R.id.tv_pay_date).text = currentBill.clearingDate
            findViewById<AppTextView>(
                R.id.tv_pay_date
            ).setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.colorGreen
                )
            )
        } else {
            findViewById<AppTextView>(R.id.tv_pay_date).text = getString(R.string.unpaid)
            findViewById<AppTextView>(
                R.id.tv_pay_date
            ).setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.colorRed
                )
            )
        }
    }

    override fun onClick(view: View) {
        when (view) {
            findViewById<AppButton>(R.id.btn_b_presentment) -> {
                // Both objects are passed on under the same keys this activity reads in onCreate.
                val b = Bundle()
                b.putSerializable("f_number",currentFileNumber)
                b.putSerializable("bill",currentBill)
                goToActivity(mContext, BillPresentmentActivity::class.java, b, null)
            }
        }
    }
}
