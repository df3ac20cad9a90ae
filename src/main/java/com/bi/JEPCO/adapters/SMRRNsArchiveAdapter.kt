/*
 * Shows archived scan records as a list, with one row per SMRRNArchive giving its formatted scan
 * date and meter number, and reports a tapped row to the host through OnItemListener. The adapter
 * keeps the caller's list by reference and reads it both when binding and when a row is clicked,
 * so a click finds its record by the holder's current position and not by a value captured at bind
 * time.
 */
package com.bi.JEPCO.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bi.JEPCO.R
import com.bi.JEPCO.models.SMRRNArchive
import com.bi.JEPCO.utils.Utils

class SMRRNsArchiveAdapter(
    mContext: Context,
    myDataset: ArrayList<SMRRNArchive>,
    private val onItemListener: OnItemListener
) :
    RecyclerView.Adapter<SMRRNsArchiveAdapter.ViewHolder>() {

    private var mDataset: ArrayList<SMRRNArchive> = myDataset

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_smr_rn_archive, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val archive = mDataset[position]

        // A null result from Utils.getFormattedDateTime gives an empty string, so a recycled row
        // never shows the date of an earlier record.
        val scanDate = Utils.getFormattedDateTime(archive.scanDate) ?: ""
        val meterNumber = archive.meterNumber

        holder.tvScanDate.text = scanDate
        holder.tvMeterNumber.text = meterNumber
    }

    override fun getItemCount() = mDataset.size

    /**
     * All rows share one layout, so every position reports view type 0.
     */
    override fun getItemViewType(position: Int) = 0

    interface OnItemListener {
        fun onSMRFNClicked(smra: SMRRNArchive)
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        var tvScanDate: TextView = v.findViewById(R.id.tv_scan_date)
        var tvMeterNumber: TextView = v.findViewById(R.id.tv_meter_number)

        init {
            v.setOnClickListener(this)
        }

        /**
         * Only the row view is registered as a click target, so the itemView check passes for any
         * tap on the row, and adapterPosition is read at tap time.
         */
        override fun onClick(view: View) {
            if (view == itemView) {
            onItemListener.onSMRFNClicked(mDataset[adapterPosition])
        }
        }
    }
}
