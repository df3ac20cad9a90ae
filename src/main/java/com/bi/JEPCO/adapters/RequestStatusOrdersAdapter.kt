/*
 * Lists RequestStatusOrder items in a RecyclerView with a single row type, showing the customer
 * name, notification number and a status label. The label is taken from the request_statuses
 * string array, using the order's mappingCode as a one-based index. Tapping a row passes the order
 * at its current adapter position to the OnItemListener, with no filtering.
 */
package com.bi.JEPCO.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bi.JEPCO.R
import com.bi.JEPCO.models.RequestStatusOrder

import java.util.ArrayList

class RequestStatusOrdersAdapter(private val mContext: Context, internal var mDataset: ArrayList<RequestStatusOrder>,
                           private val onItemListener: OnItemListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    interface OnItemListener {
        fun onOrderClicked(requestStatusOrder: RequestStatusOrder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // create a new view

        val v = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.row_request_status_order, parent, false)

        return RecordViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val requestStatusOrder = mDataset[position]
        val recordViewHolder = holder as RecordViewHolder
        val name = requestStatusOrder.customername
        val tn = requestStatusOrder.notifiNo
        // mappingCode is used one-based: code 1 selects the first entry of request_statuses and
        // code 3 the third. So the code must lie between 1 and the array's length.
        val index = requestStatusOrder.mappingCode.toInt()
        // The array is fetched from resources again on every bind.
        val statuses = mContext.resources.getStringArray(R.array.request_statuses)

        recordViewHolder.tvName.text = name
        recordViewHolder.tvTn.text = tn
        recordViewHolder.tvStatus.text = statuses[index-1]
    }

    override fun getItemCount(): Int {
        return mDataset.size
    }

    inner class RecordViewHolder(v: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(v), View.OnClickListener {

        var tvName: TextView = v.findViewById(R.id.tv_c_name)
        var tvTn: TextView = v.findViewById(R.id.tv_tn)
        var tvStatus: TextView = v.findViewById(R.id.tv_status)


        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
                // adapterPosition is read when the tap happens, so the order passed on reflects
                // the list as it is now.
                onItemListener.onOrderClicked(mDataset[adapterPosition])
        }

    }
}
