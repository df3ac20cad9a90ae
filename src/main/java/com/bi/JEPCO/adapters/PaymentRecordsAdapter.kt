/*
 * Shows a RecyclerView list that mixes title rows and payment rows, built from a list of
 * PaymentRecordWrapper. getItemViewType reads each wrapper's isTitle flag and returns 0 or 1.
 * onCreateViewHolder inflates the layout for that type, and onBindViewHolder casts the holder back
 * to the matching class to fill it. Tapping a payment row hands its PaymentRecord to the
 * OnItemListener; title rows get no click handler. The adapter and its holders share mDataset by
 * position, so the list and the notified positions must stay in step.
 */
package com.bi.JEPCO.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bi.JEPCO.R
import com.bi.JEPCO.models.PaymentRecord
import com.bi.JEPCO.models.PaymentRecordWrapper
import com.bi.JEPCO.utils.Utils

import java.util.ArrayList

class PaymentRecordsAdapter(private val mContext: Context, internal var mDataset: ArrayList<PaymentRecordWrapper>,
                            private val onItemListener: OnItemListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemListener {
        fun onPaymentClicked(paymentRecord: PaymentRecord)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // create a new view

        when (viewType) {
            // Type 0 is a title row, the number getItemViewType returns for isTitle wrappers.
            0 -> {
                val v = LayoutInflater
                        .from(parent.context)
                        .inflate(R.layout.row_title, parent, false)

                return TitleViewHolder(v)
            }
            1 -> {
                val v = LayoutInflater
                        .from(parent.context)
                        .inflate(R.layout.row_payment, parent, false)

                return RecordViewHolder(v)
            }
            else -> {
                // Any other type falls back to a title row, although getItemViewType only ever
                // returns 0 or 1.
                val v = LayoutInflater
                        .from(parent.context)
                        .inflate(R.layout.row_title, parent, false)

                return TitleViewHolder(v)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val paymentRecordWrapper = mDataset[position]
        // onCreateViewHolder and onBindViewHolder both rely on these same numbers.
        return if (paymentRecordWrapper.isTitle) {
            0
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val paymentRecordWrapper = mDataset[position]

        when (holder.itemViewType) {
            0 -> {
                val titleViewHolder = holder as TitleViewHolder
                // A title wrapper must carry a non-null title, or the !! throws here.
                titleViewHolder.tvTitle.text = paymentRecordWrapper.title!!
            }
            else -> {
                val recordViewHolder = holder as RecordViewHolder
                val paymentRecord = paymentRecordWrapper.paymentRecord

                // Keeps the part of responseDate before the first dot and swaps T for a space, so
                // yyyy-MM-ddTHH:mm:ss.SSS becomes yyyy-MM-dd HH:mm:ss.
                val dateTime = paymentRecord!!.responseDate.replace("T"," ").split(".")[0]
                val name = paymentRecord.aliasName
                val transactionNumber = paymentRecord.fawateercomTransactionNumber
                val value = paymentRecord.amount

                // Drops the last three characters, the seconds, so yyyy-MM-dd HH:mm:ss shows as
                // yyyy-MM-dd HH:mm.
                recordViewHolder.tvDate.text = dateTime.substring(0,dateTime.length - 3)
                recordViewHolder.tvAlias.text = name
                recordViewHolder.tvTn.text = transactionNumber
                recordViewHolder.tvValue.text = Utils.getValueWithJD(mContext, value)

            }
        }
    }

    override fun getItemCount(): Int {
        return mDataset.size
    }

    inner class RecordViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        var tvDate: TextView = v.findViewById(R.id.tv_date)
        var tvAlias: TextView = v.findViewById(R.id.tv_alias)
        var tvTn: TextView = v.findViewById(R.id.tv_tn)
        var tvValue: TextView = v.findViewById(R.id.tv_value)


        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // adapterPosition is read at tap time, so the wrapper matches the current list. The
            // isTitle check keeps a title wrapper from reaching the non-null paymentRecord access.
            if (!mDataset[adapterPosition].isTitle) {
                onItemListener.onPaymentClicked(mDataset[adapterPosition].paymentRecord!!)
            }
        }

    }

    inner class TitleViewHolder(v: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(v) {
        var tvTitle: TextView = v.findViewById(R.id.tv_title)
    }
}
