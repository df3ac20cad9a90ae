/*
 * Shows a list of ExternalLink entries in a RecyclerView, one inflated row per entry with an
 * image, a title and a value. Each ViewHolder registers itself as the click listener of its whole
 * row. It forwards the tapped row's current adapter position to the OnItemClick callback given to
 * the constructor, so the caller maps that position back to its own list.
 */
package com.bi.JEPCO.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bi.JEPCO.R
import com.bi.JEPCO.models.ExternalLink

class ExternalLinksAdapter(private val mDataset: ArrayList<ExternalLink>, private val onItemClick: OnItemClick) : RecyclerView.Adapter<ExternalLinksAdapter.ViewHolder>() {
    /**
     * Every row uses the same layout, so a single view type of 0 is returned for all positions.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        var ivImg: ImageView = v.findViewById(R.id.iv_img)
        var tvTitle: TextView = v.findViewById(R.id.tv_title)
        var tvValue: TextView = v.findViewById(R.id.tv_value)

        override fun onClick(v: View) {
            // The position is read when the click happens rather than at bind time, so it follows
            // the row if items shift.
            onItemClick.onClick(adapterPosition)
        }

        init {
            itemView.setOnClickListener(this)
        }
    }

    interface OnItemClick {
        fun onClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.row_external_links, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val link = mDataset[position]
        // link.image is used as a drawable resource id.
        holder.ivImg.setImageResource(link.image)
        holder.tvTitle.setText(link.title)
        holder.tvValue.setText(link.value)
    }

    override fun getItemCount(): Int {
        return mDataset.size
    }
}
