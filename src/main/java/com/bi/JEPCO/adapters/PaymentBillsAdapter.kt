/*
 * Lists payment bills, each row showing a shortened label and an amount formatted by
 * Utils.getValueWithJD with the constructor's Context. A tap anywhere on a row hands the
 * PaymentBill at the holder's current position to OnItemListener.onBillClicked, so the caller
 * receives the model itself rather than an index.
 */
package com.bi.JEPCO.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bi.JEPCO.R
import com.bi.JEPCO.models.PaymentBill
import com.bi.JEPCO.utils.Utils

class PaymentBillsAdapter(private val mContext: Context, private var mDataset: ArrayList<PaymentBill>, private val onItemListener: OnItemListener) : RecyclerView.Adapter<PaymentBillsAdapter.ViewHolder>() {
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        var tvDate: TextView = v.findViewById(R.id.tv_date)
        var tvTotalValue: TextView = v.findViewById(R.id.tv_t_value)
        override fun onClick(v: View) {
            onItemListener.onBillClicked(mDataset[adapterPosition])
        }

        init {
            // The listener is attached once when the holder is created. Rebinding it to another
            // bill needs no new listener, because the bill is looked up from the position at click
            // time.
            itemView.setOnClickListener(this)
        }
    }

    interface OnItemListener {
        fun onBillClicked(paymentBill: PaymentBill)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.row_payment_bill, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bill: PaymentBill = mDataset[position]
        // The text shown in the date field comes from billNumber.
        var date = bill.billNumber
        val amount : String = Utils.getValueWithJD(mContext, bill.billAmount)
        // Keep only the first two dash-separated parts; otherwise show the bill number unchanged
        try {
            // For example, A-B-C becomes A-B. A value with no dash makes index 1 throw, which is
            // caught below, leaving the bill number as it was.
            date = date.split("-").toTypedArray()[0] + "-" + date.split("-").toTypedArray()[1]
        } catch (ignored: Exception) {
        }
        holder.tvDate.text = date
        holder.tvTotalValue.text = amount
    }

    override fun getItemCount(): Int {
        return mDataset.size
    }
}
