/*
 * Shows complaint responses in row_complaint rows as reference number, date and status, and passes
 * the tapped complaint to OnItemListener.onComplaintClicked. mDataset is an internal var that
 * other code in the module can replace.
 */
package com.bi.JEPCO.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bi.JEPCO.R
import com.bi.JEPCO.network.resources.complaints.submit.SubmitComplaintsResponseResource

class ComplaintsAdapter(internal var mDataset: ArrayList<SubmitComplaintsResponseResource>, private val onItemListener: OnItemListener) : RecyclerView.Adapter<ComplaintsAdapter.ViewHolder>() {

    interface OnItemListener {
        fun onComplaintClicked(complaint: SubmitComplaintsResponseResource)
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        var tvRn: TextView = v.findViewById(R.id.tv_rn)
        var tvDate: TextView = v.findViewById(R.id.tv_date)
        var tvStatus: TextView = v.findViewById(R.id.tv_status)

        init {
            // Set once in init, so every row is clickable and rebinding needs no listener work.
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            onItemListener.onComplaintClicked(mDataset[adapterPosition])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComplaintsAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_complaint, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val complaint = mDataset[position]
        val rn = complaint.complainRefrenceNumber
        // Keeps the part before "T", so "2021-03-15T10:20:00" becomes "2021-03-15"; a value with
        // no "T" is shown whole.
        val date = complaint.complainDate.split("T")[0]
        val status = complaint.complainStatus

        // Drops the first two characters, so "AB1234" shows as "1234"; a reference shorter than
        // two characters makes substring throw.
        holder.tvRn.text = rn.substring(2)
        holder.tvDate.text = date
        holder.tvStatus.text = status
    }

    override fun getItemCount(): Int {
        return mDataset.size
    }
}
