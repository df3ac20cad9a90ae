/*
 * Binds meter readings to rows that show alias, file number, order read date, the first reading
 * and up to two reading photos, and passes Send and Delete presses to the host as row positions.
 * onBindViewHolder decodes each photo file from disk on every bind. Tapping a thumbnail opens it
 * full size through BaseActivity.showFullImageDialog. Rows are recycled, so each optional section
 * is set to shown or hidden on every bind, which keeps one reading's layout from carrying over to
 * another. The listener receives only positions, so the host has to index the same list it passed
 * in.
 */
package com.bi.JEPCO.adapters

import android.content.Context
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.models.SMRReading

class SMRRsAdapter(
    private var mContext: Context,
    myDataset: ArrayList<SMRReading>,
    private val onItemListener: OnItemListener
) :
    RecyclerView.Adapter<SMRRsAdapter.ViewHolder>() {

    /**
     * Holds the caller's list by reference, so the host's edits to that list appear only after it
     * notifies the adapter.
     */
    private var mDataset: ArrayList<SMRReading> = myDataset

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_smr_reading, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val reading = mDataset[position]

        holder.tvAlias.text = reading.alias
        holder.tvFileNo.text = reading.fileNumber
        holder.tvORD.text = reading.orderReadDate
        holder.tvFirstReading.text = reading.firstReadNumber

        // The first photo's wrapper is shown whenever a file is set, but the bitmap and tap
        // handler are attached only when decodeFile returns a bitmap, and decodeFile returns null
        // for a file it cannot decode.
        if (reading.firstImageRead != null) {
            holder.itemView.findViewById<LinearLayout>(R.id.reading_img_1_wrapper).visibility = View.VISIBLE
            val firstImgBitmap = BitmapFactory.decodeFile(reading.firstImageRead!!.absolutePath)
            if (firstImgBitmap != null) {
                holder.ivFirstImage.setImageBitmap(firstImgBitmap)
                holder.ivFirstImage.setOnClickListener {
                    // The lambda captures the bitmap decoded in this bind, so a tap shows the
                    // image of the reading the row was last bound to.
                    BaseActivity.showFullImageDialog(mContext, firstImgBitmap)
                }
            }
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.reading_img_1_wrapper).visibility = View.GONE
        }

        // When a second reading exists, the first reading is retitled with
        // R.string.meter_read_180_title and the export row is revealed; otherwise both are reset
        // for a recycled row.
        if (reading.secondReadNumber != null) {
            holder.tvFirstReadingTitle.text = mContext.getString(R.string.meter_read_180_title)
            holder.llExportWrapper.visibility = View.VISIBLE
            holder.tvSecondReading.text = reading.secondReadNumber
        } else {
            holder.tvFirstReadingTitle.text = mContext.getString(R.string.meter_read)
            holder.llExportWrapper.visibility = View.GONE
        }

        if (reading.secondImageRead != null) {
            // The first photo's caption depends on the second photo: with both present it uses
            // R.string.reading_image_180, and otherwise it uses R.string.reading_image.
            holder.tvFirstImage.text = mContext.getString(R.string.reading_image_180)
            holder.itemView.findViewById<LinearLayout>(R.id.reading_img_2_wrapper).visibility = View.VISIBLE
            val secondImgBitmap = BitmapFactory.decodeFile(reading.secondImageRead!!.absolutePath)
            holder.ivSecondImage.setImageBitmap(secondImgBitmap)
            holder.ivSecondImage.setOnClickListener {
                BaseActivity.showFullImageDialog(mContext, secondImgBitmap)
            }
        } else {
            holder.tvFirstImage.text = mContext.getString(R.string.reading_image)
            holder.itemView.findViewById<LinearLayout>(R.id.reading_img_2_wrapper).visibility = View.GONE
        }
    }

    interface OnItemListener {
        fun onSendClicked(position: Int)
        fun onDeleteClicked(position: Int)
    }

    override fun getItemCount() = mDataset.size

    /**
     * Every row uses row_smr_reading, so a single view type of 0 is returned.
     */
    override fun getItemViewType(position: Int) = 0

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        var tvAlias: TextView = v.findViewById(R.id.tv_alias)
        var tvFileNo: TextView = v.findViewById(R.id.tv_file_no)
        var tvORD: TextView = v.findViewById(R.id.tv_ord)
        var tvFirstReadingTitle: TextView = v.findViewById(R.id.tv_first_reading_title)
        var tvFirstReading: TextView = v.findViewById(R.id.tv_first_reading)
        var llExportWrapper: LinearLayout = v.findViewById(R.id.ll_export_wrapper)
        var tvSecondReading: TextView = v.findViewById(R.id.tv_second_reading)
        var tvFirstImage: TextView = v.findViewById(R.id.tv_reading_img_1)
        var ivFirstImage: ImageView = v.findViewById(R.id.iv_img_1)
        var ivSecondImage: ImageView = v.findViewById(R.id.iv_img_2)
        /**
         * The buttons are private, so presses reach the host only through onClick, which maps each
         * button to its listener method.
         */
        private var btnSubmit: Button = v.findViewById(R.id.btn_submit)
        private var btnDelete: Button = v.findViewById(R.id.btn_delete)

        init {
            btnSubmit.setOnClickListener(this)
            btnDelete.setOnClickListener(this)
        }

        /**
         * The view is matched by identity against the two buttons, and adapterPosition is read at
         * press time, so the position takes into account rows moved or removed since the bind.
         */
        override fun onClick(view: View) {
            when (view) {
                btnSubmit -> {
                    onItemListener.onSendClicked(adapterPosition)
                }
                btnDelete -> {
                    onItemListener.onDeleteClicked(adapterPosition)
                }
            }
        }
    }
}
