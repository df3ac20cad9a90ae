/*
 * Shows DBTotal entries as tiles, each with an icon, title, value and background drawable. Tile
 * and icon sizes come from the parent's measured height in onCreateViewHolder, so the parent must
 * already be measured when holders are made, and a height of zero gives zero-sized tiles. The
 * value's unit depends on list position, so the order of mDataset matters.
 */
package com.bi.JEPCO.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bi.JEPCO.R
import com.bi.JEPCO.models.DBTotal
import com.bi.JEPCO.utils.Utils

class DashboardTotalsAdapter(private val mContext: Context, myDataset: ArrayList<DBTotal>) : RecyclerView.Adapter<DashboardTotalsAdapter.ViewHolder>() {
    private val mDataset: ArrayList<DBTotal> = myDataset

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        var mainWrapper: LinearLayout = v.findViewById(R.id.main_wrapper)
        var ivImg: ImageView = v.findViewById(R.id.iv_img)
        var tvTitle: TextView = v.findViewById(R.id.tv_title)
        var tvValue: TextView = v.findViewById(R.id.tv_value)

        override fun onClick(view: View) {
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DashboardTotalsAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_db_total, parent, false)

        //width
        val lp = v.layoutParams as RecyclerView.LayoutParams
        val h = parent.measuredHeight
        // The width is a fixed fraction of the parent's height; with h = 100 the tile is 55 px
        // wide after toInt truncates 55.88.
        lp.width = (h * 0.5588235f).toInt()
        v.layoutParams = lp

        //logo
        val ccp = v.findViewById<ImageView>(R.id.iv_img).layoutParams as LinearLayout.LayoutParams
        // The icon is square and smaller than the tile by a factor of 1.38; with h = 100 its side
        // is 40 px (55.88 / 1.38 ≈ 40.49, truncated).
        ccp.width = (h * 0.5588235f / 1.38).toInt()
        ccp.height = ccp.width
        v.findViewById<ImageView>(R.id.iv_img).layoutParams = ccp


        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dbTotal = mDataset[position]

        holder.ivImg.setImageResource(dbTotal.icon)
        holder.tvTitle.text = dbTotal.title
        // Only position 0 gets the JD format and position 2 the kilowatt format; every other
        // position shows the raw value.
        val value: String = when (position) {
            0 -> Utils.getValueWithJD(mContext, dbTotal.value)
            2 -> Utils.getValueWithKilowatt(mContext, dbTotal.value)
            else -> dbTotal.value
        }

        holder.tvValue.text = value

        holder.mainWrapper.background = ContextCompat.getDrawable(mContext, dbTotal.bgResId)
    }

    override fun getItemCount(): Int {
        return mDataset.size
    }

    override fun getItemViewType(position: Int): Int {
        // A single view type, so all tiles share one layout and one pool of holders.
        return 0
    }
}
