/*
 * Binds Branch records to row_branch rows showing name and address, and routes taps on the row's
 * two buttons to OnItemListener. The ViewHolder is the click listener for both buttons, tells them
 * apart by comparing the clicked view, and then looks up the branch by its current
 * adapterPosition. The number field and call button are hidden when each holder is created, and
 * binding leaves their visibility unchanged.
 */
package com.bi.JEPCO.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bi.JEPCO.R
import com.bi.JEPCO.models.Branch

class BranchesAdapter(private var mDataset: ArrayList<Branch>, private val onItemListener: OnItemListener) : RecyclerView.Adapter<BranchesAdapter.ViewHolder>() {

    interface OnItemListener {
        fun onBranchClicked(position: Int)
        fun onCallClicked(mobileNumber: String)
        fun onViewOnMapClicked(branch: Branch)
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        var tvTitle: TextView = v.findViewById(R.id.tv_title)
        var tvAddress: TextView = v.findViewById(R.id.tv_address)
        var tvMNumber: TextView = v.findViewById(R.id.tv_contact_number)
        var btnCall: ImageButton = v.findViewById(R.id.btn_call)
        var btnViewOnMap: ImageButton = v.findViewById(R.id.btn_view_on_map)

        init {
            // Hidden once per holder in init, so a reused holder keeps them gone with no work in
            // onBindViewHolder.
            tvMNumber.visibility = View.GONE
            btnCall.visibility = View.GONE
        }

        override fun onClick(view: View) {
            // A view that matches neither button falls through the when, and nothing is called.
            when {
                view == btnCall -> onItemListener.onCallClicked(mDataset[adapterPosition].branchPhone)
                view == btnViewOnMap -> onItemListener.onViewOnMapClicked(mDataset[adapterPosition])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BranchesAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_branch, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: BranchesAdapter.ViewHolder, position: Int) {
        val branchTitle = mDataset[position].branchName
        val branchAddress = mDataset[position].branchAddress
        val branchPhone = mDataset[position].branchPhone

        holder.tvTitle.text = branchTitle
        holder.tvAddress.text = branchAddress
        holder.tvMNumber.text = branchPhone

        // The holder itself is the listener, so rebinding makes no new listener object per row.
        holder.btnCall.setOnClickListener(holder)
        holder.btnViewOnMap.setOnClickListener(holder)
    }

    override fun getItemCount(): Int {
        return mDataset.size
    }
}
