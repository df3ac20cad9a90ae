/*
 * Lists payment records grouped by month. onCreate reads the records from the launching intent,
 * then hookWidgets sets the title and list layout and calls setupRecyclerView. setupRecyclerView
 * either fills the list from getCategorizedList or shows the no-data text. Tapping a record hands
 * it to PaymentsRecordDetailsActivity.
 */
package com.bi.JEPCO.activities.payment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.adapters.PaymentRecordsAdapter
import com.bi.JEPCO.customwidgets.AppTextView
import com.bi.JEPCO.models.PaymentRecord
import com.bi.JEPCO.models.PaymentRecordWrapper

import java.util.ArrayList
import java.util.HashMap

class PaymentsRecordActivity : BaseActivity(), View.OnClickListener , PaymentRecordsAdapter.OnItemListener{
    lateinit var mContext: Context
    private lateinit var payments : ArrayList<PaymentRecord>
    private lateinit var rvPayments : RecyclerView
    private lateinit var mAdapter : PaymentRecordsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payments_record)
        mContext = this

        if(intent.extras != null){
            // The !! throws if extras exist but hold no "payments" list.
            payments = intent.getParcelableArrayListExtra("payments")!!
        }else{
            finish()
        }
        hookWidgets()
    }

    private fun hookWidgets() {
        (findViewById<View>(R.id.toolbar_txt_title) as TextView).text = getString(R.string.payments_record)

        rvPayments = findViewById(R.id.rv_pr) as RecyclerView
        rvPayments.layoutManager = LinearLayoutManager(this)
        setupRecyclerView()
    }

    private fun setupRecyclerView(){
        // An empty list swaps the RecyclerView for the no-data text and creates no adapter.
        if(payments.size > 0){
            mAdapter = PaymentRecordsAdapter(mContext, getCategorizedList(), this)
            rvPayments.adapter = mAdapter
            rvPayments.visibility = View.VISIBLE
            findViewById<AppTextView>(R.id.tv_no_data).visibility = View.GONE
        }else{
            findViewById<AppTextView>(R.id.tv_no_data).visibility = View.VISIBLE
            rvPayments.visibility = View.GONE
        }
    }

    // Groups payments by the year-month part of their response date, newest month first,
    // with a header entry before each group
    private fun getCategorizedList():  ArrayList<PaymentRecordWrapper>{
        val map = HashMap<String, ArrayList<PaymentRecord>>()
        val list: ArrayList<PaymentRecordWrapper> = ArrayList()

        // Walks from the last record to the first, so each month's group holds its records in
        // reverse of the input order.
        for(i in payments.size - 1 downTo 0){
            val payment = payments.get(i)
            // The month key is the text before "T" minus its last three characters: a value shaped
            // YYYY-MM-DDThh:mm:ss gives YYYY-MM-DD, then YYYY-MM.
            if (!map.containsKey(payment.responseDate.split("T")[0].substring(0,payment.responseDate.split("T")[0].length - 3))) {
                map.put(payment.responseDate.split("T")[0].substring(0,payment.responseDate.split("T")[0].length - 3), ArrayList<PaymentRecord>())
            }
            map.get(payment.responseDate.split("T")[0].substring(0,payment.responseDate.split("T")[0].length - 3))!!.add(payment)
        }

        // Sorting the keys as strings in descending order puts later months first, which holds as
        // long as every key keeps the zero-padded YYYY-MM form.
        for (item in map.toSortedMap(compareByDescending<String>{ it }).entries){
            // Header wrapper carries the month key and no record; the item wrappers after it carry
            // a record and no key.
            list.add(PaymentRecordWrapper(true,item.key,null))
            for (paymentRecord in item.value){
                list.add(PaymentRecordWrapper(false,null,paymentRecord))
            }

        }

        return list

    }


    override fun onClick(view: View) {

    }

    /**
     * The "payment" key must match the one PaymentsRecordDetailsActivity reads in its onCreate.
     */
    override fun onPaymentClicked(paymentRecord: PaymentRecord) {
        val bundle = Bundle()
        bundle.putParcelable("payment", paymentRecord)
        BaseActivity.goToActivity(mContext, PaymentsRecordDetailsActivity::class.java, bundle, null)
    }


}
