/*
 * Displays notifications as rows of title, date and message, each with a remove button. During
 * binding the ViewHolder becomes the click listener of both the whole row and the remove button.
 * onClick compares the clicked view by identity to tell them apart. It then reports the current
 * adapter position to either onRemoveClicked or onNotificationClicked. Deleting the entry and
 * refreshing the list is left to the OnItemListener implementation.
 */
package com.bi.JEPCO.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bi.JEPCO.R
import com.bi.JEPCO.models.Notification

class NotificationsAdapter(private val mDataset: ArrayList<Notification>, private val onItemListener: OnItemListener) : RecyclerView.Adapter<NotificationsAdapter.ViewHolder>() {
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        var tvTitle: TextView
        var tvDate: TextView
        var tvMsg: TextView
        var btnRemove: ImageButton

        override fun onClick(v: View) {
            // Reference equality is used because one listener instance serves two views; any other
            // view is ignored.
            if (v === btnRemove) {
                onItemListener.onRemoveClicked(adapterPosition)
            } else if (v === itemView) {
                onItemListener.onNotificationClicked(adapterPosition)
            }
        }

        init {
            tvTitle = v.findViewById(R.id.tv_title)
            tvDate = v.findViewById(R.id.tv_date)
            tvMsg = v.findViewById(R.id.tv_msg)
            btnRemove = v.findViewById(R.id.btn_remove)
        }
    }

    interface OnItemListener {
        fun onRemoveClicked(position: Int)
        fun onNotificationClicked(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.row_notification, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val notification = mDataset[position]
        val title = notification.msgTitle
        // Only the date part of the ISO timestamp is shown
        val date = notification.createDate.split("T")[0]
        val msg = notification.msgBody
        notification.msgImage
        holder.tvTitle.text = title
        holder.tvDate.text = date
        holder.tvMsg.text = msg
        // Listeners are set again on each bind, and each call replaces the previous listener on
        // that view, so they do not pile up.
        holder.itemView.setOnClickListener(holder)
        holder.btnRemove.setOnClickListener(holder)

    }

    override fun getItemCount(): Int {
        return mDataset.size
    }
}
