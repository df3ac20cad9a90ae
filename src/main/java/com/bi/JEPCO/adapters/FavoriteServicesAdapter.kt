/*
 * Lists favourite services, each with an icon, a localized title and a delete button. The title is
 * resolved from a string resource id through the constructor's Context, and that same text decides
 * whether the pay marker is shown. Tapping delete passes the Favourite at the holder's current
 * position to OnItemClickListener; removing it and notifying the adapter is left to the caller.
 */
package com.bi.JEPCO.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bi.JEPCO.R
import com.bi.JEPCO.models.Favourite

class FavoriteServicesAdapter(private val mContext: Context, private val mDataset: ArrayList<Favourite>, private val onItemClickListener: OnItemClickListener) : RecyclerView.Adapter<FavoriteServicesAdapter.ViewHolder>() {
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        var ivImg: ImageView = v.findViewById(R.id.iv_icon)
        var tvTitle: TextView = v.findViewById(R.id.tv_title)
        private val ibDelete: ImageButton
        var ivPay: ImageView

        init {
            ibDelete = v.findViewById(R.id.ib_delete)
            ivPay = v.findViewById(R.id.iv_pay)
            // Only the delete button gets a listener, so tapping elsewhere on the row does nothing
            // here.
            ibDelete.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            onItemClickListener.onFavDeleteClicked(mDataset[adapterPosition])
        }
    }

    interface OnItemClickListener {
        fun onFavDeleteClicked(favourite: Favourite)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.row_favorite_service, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val favourite: Favourite = mDataset[position]
        val title = mContext.getString(favourite.title)
        holder.ivImg.setImageResource(favourite.icon)
        holder.tvTitle.setText(title)
        // The pay icon shows only when the resolved title equals the bills or account statement
        // string in the current locale; every other service hides it. Setting GONE explicitly
        // stops a recycled row from keeping an earlier VISIBLE state.
        holder.ivPay.visibility = if (title == mContext.getString(R.string.bills) || title == mContext.getString(R.string.account_statement)) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int {
        return mDataset.size
    }
}
