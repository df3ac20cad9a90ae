/*
 * Shows SMRRN entries in rows with an alias, a formatted number and a read-status text. The colour
 * of the status text depends on the numeric readStatus. There is one row type, so getItemViewType
 * returns 0 for every position. Taps are routed by readStatus: codes 1 and 6 hand the entry to
 * onSMRFNClicked, code 11 calls onSavedSMRFNClicked with no argument, and every other code does
 * nothing. Binding and click handling both read the shared mDataset by position.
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
import com.bi.JEPCO.models.SMRRN

import java.util.ArrayList

class SMRRNAdapter(private val mContext: Context, private var mDataset: ArrayList<SMRRN>,
                   private val onItemListener: OnItemListener) : RecyclerView.Adapter<SMRRNAdapter.ViewHolder>() {

    interface OnItemListener {
        fun onSMRFNClicked(smrrn: SMRRN)
        fun onSavedSMRFNClicked()
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SMRRNAdapter.ViewHolder {
        // create a new view

        val v = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.row_smr_rn, parent, false)

        return ViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: SMRRNAdapter.ViewHolder, position: Int) {
        val smrrn = mDataset[position]
        val alias = smrrn.aliasName
        val smrfn = smrrn.formattedFNumber
        var status = smrrn.readStatus
        var statusText = smrrn.readStatusText
        val statusColor: Int

        // Colours pair up by code: 1 and 6 green, 2 and 7 blue, 3 and 8 grey, and 11 black80. Any
        // other code, such as 0 or 4, falls through to red. The label itself is readStatusText as
        // given; only its colour is chosen here.
        when (status) {
            1 -> statusColor = ContextCompat.getColor(mContext, R.color.colorGreen)
            2 -> statusColor = ContextCompat.getColor(mContext, R.color.colorBlue)
            3 -> statusColor = ContextCompat.getColor(mContext, R.color.colorGreyEnabledFalse)
            6 -> statusColor = ContextCompat.getColor(mContext, R.color.colorGreen)
            7 -> statusColor = ContextCompat.getColor(mContext, R.color.colorBlue)
            8 -> statusColor = ContextCompat.getColor(mContext, R.color.colorGreyEnabledFalse)
            11 -> {
                statusColor = ContextCompat.getColor(mContext, R.color.colorBlack80)
            }
            else -> statusColor = ContextCompat.getColor(mContext, R.color.colorRed)
        }

        viewHolder.tvAlias.text = alias
        viewHolder.tvFNumber.text = smrfn
        viewHolder.tvStatus.text = statusText
        viewHolder.tvStatus.setTextColor(statusColor)
    }


    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        var tvAlias: TextView = v.findViewById(R.id.tv_alias)
        var tvFNumber: TextView = v.findViewById(R.id.tv_f_number)
        var tvStatus: TextView = v.findViewById(R.id.tv_status)


        init {
            // The listener is set on the row root v, which is also itemView, so the view check in
            // onClick passes for these taps.
            v.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            if (view == itemView) {
                val smrrn = mDataset[adapterPosition]

                // Only the green codes, 1 and 6, open an entry for its number. Code 11 goes to the
                // saved-entry callback instead, which receives no entry.
                if (smrrn.readStatus == 1 || smrrn.readStatus == 6) {
                    onItemListener.onSMRFNClicked(smrrn)
                } else if(smrrn.readStatus == 11) {
                    onItemListener.onSavedSMRFNClicked()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mDataset.size
    }


}
