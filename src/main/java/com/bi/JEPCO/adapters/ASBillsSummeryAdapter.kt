package com.bi.JEPCO.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bi.JEPCO.R
import com.bi.JEPCO.models.ASBill
import com.bi.JEPCO.utils.Utils

/**
 * Read-only bill list that shows only the number and the amount. Nothing here reacts to taps or
 * selection.
 */
class ASBillsSummeryAdapter(
    private val mContext: Context,
    private var mDataset: ArrayList<ASBill>
) :
    RecyclerView.Adapter<ASBillsSummeryAdapter.ViewHolder>() {

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Create a new view, which defines the UI of the list item
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_as_bill_summery, parent, false)
        return ViewHolder(view)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        val bill = mDataset[position]
        val billNumber = bill.billNumber
        // The amount is formatted with the same Utils.getValueWithJD call as ASBillsAdapter, so
        // both lists show amounts the same way.
        val billAmount = Utils.getValueWithJD(mContext, bill.billAmount)
        holder.tvBillNo.text = billNumber
        holder.tvBillAmount.text = billAmount
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        return mDataset.size
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvBillNo: TextView
        var tvBillAmount: TextView

        init {
            tvBillNo = v.findViewById(R.id.tv_bill_no)
            tvBillAmount = v.findViewById(R.id.tv_t_value)
        }
    }

}
