/*
 * Shows a list of Subscription rows in one of five view types: 0 normal, 1 current, 2 result
 * success, 3 result error and 4 inactive. getItemViewType picks the type, onCreateViewHolder maps
 * it to a layout and holder class, and onBindViewHolder casts the holder using the same numbers,
 * so all three must stay in step. Normal and inactive rows pass clicks, with adapterPosition, to
 * the optional OnItemListener. Result rows handle no clicks. updateData replaces the list and
 * redraws every row.
 */
package com.bi.JEPCO.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bi.JEPCO.R
import com.bi.JEPCO.models.Subscription

/**
 * When isResult is true, every row becomes a result type whatever its subscription state. isError
 * then chooses the error type over success and also makes ResultViewHolder look up tv_error.
 */
class AddAllSubscriptionsAdapter(
    private var mDataset: ArrayList<Subscription>,
    private val onItemListener: OnItemListener?,
    private val isResult: Boolean,
    private val isError: Boolean
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Create a new view, which defines the UI of the list item
        if (viewType == 0 || viewType == 1) {
            // Types 0 and 1 share NormalViewHolder and differ only in the inflated layout.
            var layoutId = R.layout.row_subscription
            if (viewType == 1) {
                layoutId = R.layout.row_subscription_selected
            }
            val view = LayoutInflater.from(parent.context)
                .inflate(layoutId, parent, false)
            return NormalViewHolder(view)
        } else if (viewType == 2 || viewType == 3) {
            // Types 2 and 3 share ResultViewHolder, so both layouts need tv_alias and tv_f_number.
            var layoutId = R.layout.row_subscription_result_success
            if (viewType == 3) {
                layoutId = R.layout.row_subscription_result_error
            }
            val view = LayoutInflater.from(parent.context)
                .inflate(layoutId, parent, false)
            return ResultViewHolder(view)
        } else {
            // Any other type, which is only 4 from getItemViewType, gets the inactive layout.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_subscription_inactive, parent, false)
            return InactiveViewHolder(view)
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        val subscription = mDataset[position]
        val alias = subscription.alias
        val fNumber = subscription.formattedFNumber
        if (holder.itemViewType == 0 || holder.itemViewType == 1) {
            val normalViewHolder = holder as NormalViewHolder
            // A null alias is shown as empty text instead of the string "null".
            normalViewHolder.tvAlias.text = alias ?: ""
            normalViewHolder.tvFNumber.text = fNumber
            // One holder serves as the listener for all three views, and its onClick tells them
            // apart by view identity.
            normalViewHolder.itemView.setOnClickListener(normalViewHolder)
            normalViewHolder.btnEdit.setOnClickListener(normalViewHolder)
            normalViewHolder.btnRemoveFromList.setOnClickListener(normalViewHolder)
        } else if (holder.itemViewType == 2 || holder.itemViewType == 3) {
            val resultViewHolder = holder as ResultViewHolder
            resultViewHolder.tvAlias.text = alias ?: ""
            resultViewHolder.tvFNumber.text = fNumber
            if (isError) {
                // tvError is non-null here because the holder's init assigns it under the same
                // isError flag. In error mode every subscription needs a non-null message, or the
                // !! throws.
                resultViewHolder.tvError!!.text = subscription.message!!
            }
        } else {
            val inactiveViewHolder = holder as InactiveViewHolder
            // The whole row is disabled, and only the remove button gets a listener below.
            holder.itemView.isEnabled = false
            inactiveViewHolder.tvAlias.text = alias ?: ""
            inactiveViewHolder.tvFNumber.text = fNumber
            inactiveViewHolder.btnRemoveFromList.setOnClickListener(inactiveViewHolder)
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        return mDataset.size
    }

    override fun getItemViewType(position: Int): Int {
        // In result mode the list is not inspected. For example, isResult true with isError false
        // gives type 2 at every position.
        if (isResult) {
            return if (isError) {
                3
            } else {
                2
            }
        }
        val subscription = mDataset[position]
        // activeFileNumber must be non-null. If it is true and isCurrent is true, the type is 1.
        // If it is true and isCurrent is null or false, the type is 0. If it is false, the type is
        // 4.
        return if (subscription.activeFileNumber!!) {
            if (subscription.isCurrent != null && subscription.isCurrent!!) {
                1
            } else {
                0
            }
        } else {
            4
        }
    }

    fun updateData(updatedDataSet: ArrayList<Subscription>) {
        mDataset = updatedDataSet
        // Every row is rebound, because the new list may differ in length and content.
        notifyDataSetChanged()
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    inner class NormalViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        var tvAlias: TextView
        var tvFNumber: TextView
        val btnRemoveFromList: ImageButton
        var btnEdit: ImageButton

        init {
            tvAlias = v.findViewById(R.id.tv_alias)
            tvFNumber = v.findViewById(R.id.tv_f_number)
            btnRemoveFromList = v.findViewById(R.id.btn_remove_from_list)
            btnEdit = v.findViewById(R.id.btn_edit)
        }

        override fun onClick(v: View) {
            if (v === itemView) {
                onItemListener?.onSubscriptionClicked(adapterPosition)
            } else if (v === btnRemoveFromList) {
                // The listener gets the layout id of the row's progress bar, not the view itself.
                onItemListener?.onRemoveFromListClicked(
                        adapterPosition,
                        R.id.pb_sub_row
                    )
            } else if (v === btnEdit) {
                onItemListener?.onEditClicked(adapterPosition)
            }
        }
    }

    inner class ResultViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tvAlias: TextView
        val tvFNumber: TextView
        /**
         * This stays null unless isError is true.
         */
        var tvError: TextView? = null

        init {
            tvAlias = v.findViewById(R.id.tv_alias)
            tvFNumber = v.findViewById(R.id.tv_f_number)
            if (isError) {
                tvError = v.findViewById(R.id.tv_error)
            }
        }
    }

    inner class InactiveViewHolder
        (v: View) : RecyclerView.ViewHolder(v),
        View.OnClickListener {
        var tvAlias: TextView
        var tvFNumber: TextView
        val btnRemoveFromList: ImageButton

        init {
            tvAlias = v.findViewById(R.id.tv_alias)
            tvFNumber = v.findViewById(R.id.tv_f_number)
            btnRemoveFromList = v.findViewById(R.id.btn_remove_from_list)
        }

        // Every click is treated as a remove, because onBindViewHolder attaches this listener only
        // to btnRemoveFromList.
        override fun onClick(v: View) {
            onItemListener?.onRemoveFromListClicked(
                    adapterPosition,
                    R.id.pb_sub_row
                )
        }
    }

    /**
     * The adapter's listener is nullable and called with ?., so with no listener all row clicks
     * are ignored.
     */
    interface OnItemListener {
        fun onSubscriptionClicked(position: Int)
        fun onRemoveFromListClicked(position: Int, progressId: Int)
        fun onEditClicked(position: Int)
    }
}
