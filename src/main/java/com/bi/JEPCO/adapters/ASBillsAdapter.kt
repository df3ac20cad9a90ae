package com.bi.JEPCO.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bi.JEPCO.R
import com.bi.JEPCO.models.ASBill
import com.bi.JEPCO.utils.Utils
import com.google.android.material.checkbox.MaterialCheckBox

/**
 * Lists ASBill rows with a checkbox. Taps and checkbox changes go to OnItemListener. The adapter
 * itself never writes bill.selected.
 */
class ASBillsAdapter(
    private val mContext: Context,
    private var mDataset: ArrayList<ASBill>,
    private val onItemListener: OnItemListener
) : RecyclerView.Adapter<ASBillsAdapter.ViewHolder>() {

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Create a new view, which defines the UI of the list item
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_as_bill, parent, false)
        return ViewHolder(view)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        val bill = mDataset[position]
        val billNumber = bill.billNumber
        val billAmount = Utils.getValueWithJD(mContext, bill.billAmount)
        // The checked-change listener from init is already attached, so a state change made while
        // binding is also reported through onBillSelected.
        holder.cbSelect.isChecked = bill.selected
        holder.tvBillNo.text = billNumber
        holder.tvBillAmount.text = billAmount
        // Holders are reused and this listener is never removed here. That is why onClick checks
        // the barcode again before reporting.
        if (bill.billBarCode != null && bill.billBarCode!!.isNotEmpty()) {
            holder.itemView.setOnClickListener(holder)
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        return mDataset.size
    }

    /**
     * Only swaps the list reference and makes no notify call, so the caller has to notify the
     * adapter afterwards.
     */
    fun updateData(updatedDataSet: ArrayList<ASBill>) {
        mDataset = updatedDataSet
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
        var tvBillNo: TextView
        var tvBillAmount: TextView
        val cbSelect: MaterialCheckBox

        init {
            tvBillNo = v.findViewById(R.id.tv_bill_no)
            tvBillAmount = v.findViewById(R.id.tv_t_value)
            cbSelect = v.findViewById(R.id.cb_select)
            cbSelect.setOnCheckedChangeListener(this)
        }

        override fun onClick(v: View) {
            val bill = mDataset[adapterPosition]
            if (bill.billBarCode != null && bill.billBarCode!!.isNotEmpty()) {
                onItemListener.onBillClicked(bill)
            }
        }

        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            onItemListener.onBillSelected(adapterPosition, isChecked)
        }
    }

    /**
     * onBillClicked fires only for bills with a non-empty barcode. onBillSelected receives the
     * adapter position and the new checked state.
     */
    interface OnItemListener {
        fun onBillClicked(asBill: ASBill)
        fun onBillSelected(position: Int, isSelected: Boolean)
    }
}
