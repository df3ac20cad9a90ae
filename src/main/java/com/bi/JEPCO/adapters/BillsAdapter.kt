/*
 * Binds Bill records to row_bill rows, showing a shortened period, an amount formatted by
 * Utils.getValueWithJD and a paid or unpaid label coloured red for unpaid and green otherwise.
 * mDataset is read by position both on bind and on tap, and whether a row takes taps is set afresh
 * on every bind.
 */
package com.bi.JEPCO.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bi.JEPCO.R
import com.bi.JEPCO.models.Bill
import com.bi.JEPCO.utils.Utils

class BillsAdapter(private val mContext: Context, private var mDataset: ArrayList<Bill>, private val onItemListener: OnItemListener) : RecyclerView.Adapter<BillsAdapter.ViewHolder>() {

    interface OnItemListener {
        fun onBillClicked(bill: Bill)
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        var tvDate: TextView = v.findViewById(R.id.tv_date)
        var tvTotalValue: TextView = v.findViewById(R.id.tv_t_value)
        var tvStatus: TextView = v.findViewById(R.id.tv_status)

        override fun onClick(view: View) {
            // Looks up the bill through adapterPosition at tap time instead of a position captured
            // at bind, so a reused holder reports the row it currently shows.
            onItemListener.onBillClicked(mDataset[adapterPosition])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BillsAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_bill, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: BillsAdapter.ViewHolder, position: Int) {
        val bill = mDataset[position]
        var billPeriod = bill.billPeriod
        // Keep only the first two "-" separated parts of the period; fall back to the raw value
        try {
            val split = bill.billPeriod.split("-")
            // For example "2021-03-15" shows as "2021-03"; a period with no "-" gives one part, so
            // split[1] throws and the raw value stays.
            billPeriod = split[0] + "-" + split[1]
        } catch (ignored: Exception) {
        }
        val totalBillAmount = Utils.getValueWithJD(mContext, bill.totalBillAmount)
        // Only a clearingStatus equal to "X" counts as paid; any other value, null included, shows
        // as unpaid.
        val paymentStatus: String? = if(bill.clearingStatus == "X"){
            mContext.getString(R.string.paid)
        } else {
            mContext.getString(R.string.unpaid)
        }

        holder.tvDate.text = billPeriod
        holder.tvTotalValue.text = totalBillAmount
        holder.tvStatus.text = paymentStatus

        // Compares against the same string resource chosen above, so the colour always follows the
        // label.
        if(paymentStatus == mContext.getString(R.string.unpaid))
            holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, android.R.color.holo_red_dark))
        else
            holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, android.R.color.holo_green_dark))

        // A row whose isBill is false has no listener, also on a reused holder. A null isBill is
        // treated as clickable.
        if (bill.isBill != null) {
            if (bill.isBill!!) {
                holder.itemView.setOnClickListener(holder)
            } else {
                holder.itemView.setOnClickListener(null)
            }
        } else {
            holder.itemView.setOnClickListener(holder)
        }
    }

    override fun getItemCount(): Int {
        return mDataset.size
    }
}
