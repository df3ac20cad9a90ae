/*
 * Shows one payment record in detail. onCreate takes the record from the "payment" extra, then
 * hookWidgets sets the title and bill list layout and calls populateData. populateData fills the
 * text fields and finally calls setupRecyclerView for the record's bills. payment must be assigned
 * before hookWidgets, since every later step reads it.
 */
package com.bi.JEPCO.activities.payment

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.adapters.PaymentBillsAdapter
import com.bi.JEPCO.customwidgets.AppTextView
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.models.PaymentBill
import com.bi.JEPCO.models.PaymentRecord

class PaymentsRecordDetailsActivity : BaseActivity(), View.OnClickListener {
    lateinit var mContext: Context
    private lateinit var payment: PaymentRecord
    private lateinit var rvBills : RecyclerView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_details)
        mContext = this

        if(intent.extras != null){
            // The !! throws if extras exist without a "payment" entry.
            payment = intent.getParcelableExtra("payment")!!
        }else{
            finish()
        }
        hookWidgets()
    }

    private fun hookWidgets() {
        (findViewById<View>(R.id.toolbar_txt_title) as AppTextView).text = getString(R.string.payment_details)

        rvBills = this.findViewById<View>(R.id.rv_bills) as RecyclerView
        rvBills.layoutManager = LinearLayoutManager(this)
        populateData()

    }

    private fun populateData(){
        findViewById<AppTextView>(R.id.tv_rn).text = payment.fileNumber
        findViewById<AppTextView>(R.id.tv_tn).text = payment.fawateercomTransactionNumber
        // With the language preference unset, "ar" is assumed, so the reference number is aligned
        // to the end.
        if(PrefsHelper.getPrefsStringValue(
                mContext,
                "language",
                "ar"
            ) == "ar"){
            findViewById<AppTextView>(R.id.tv_rn).gravity = Gravity.END
        }
        findViewById<AppTextView>(R.id.tv_value).text = payment.amount
        // Replacing "T" with a space and cutting at the first "." turns YYYY-MM-DDThh:mm:ss.fff
        // into YYYY-MM-DD hh:mm:ss; a value without "." is kept whole.
        var date = payment.responseDate.replace("T"," ").split(".")[0]
        // Dropping the last three characters removes the seconds, leaving YYYY-MM-DD hh:mm.
        findViewById<AppTextView>(R.id.tv_date).text = date.removeRange(date.length-3,date.length)
        findViewById<AppTextView>(R.id.tv_p_type).text = getString(R.string.bills)
        findViewById<AppTextView>(R.id.tv_p_p).text = getString(R.string.efawaterkooom)

        setupRecyclerView()
    }

    private fun setupRecyclerView(){
        // A record with no bills shows the no-data text in place of the list.
        if(payment.paymentOrderHeaderDetails.size > 0){
            rvBills.adapter = PaymentBillsAdapter(mContext,payment.paymentOrderHeaderDetails,object : PaymentBillsAdapter.OnItemListener{
                override fun onBillClicked(paymentBill: PaymentBill) {

                }
            })
            rvBills.visibility = View.VISIBLE
            findViewById<AppTextView>(R.id.tv_no_data).visibility = View.GONE
        }else{
            findViewById<AppTextView>(R.id.tv_no_data).visibility = View.VISIBLE
            rvBills.visibility = View.GONE
        }
    }

    override fun onClick(view: View) {

    }

}
