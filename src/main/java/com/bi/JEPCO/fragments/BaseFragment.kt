/*
 * Shared dialog and navigation helpers for fragments. The companion offers three helpers: one
 * opens the dialer, one shows a confirmation that sends the user either to finish their profile or
 * to add a subscription, and one shows a dialog for editing and checking meter readings. The
 * reading dialog is filled from a Bill. It shows a second reading field only when the FileNumber
 * is net-metered. It hands the checked strings to CalculateConsumptionInterface and closes only
 * when every check passes. goToActivity builds an explicit Intent and starts it, adding extras and
 * flags only when they are given.
 */
package com.bi.JEPCO.fragments

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.InterfacesHelper
import com.bi.JEPCO.models.Bill
import com.bi.JEPCO.models.FileNumber
import com.bi.JEPCO.utils.CustomTextWatcher
import com.bi.JEPCO.utils.Utils
import com.google.android.material.textfield.TextInputLayout

open class BaseFragment: Fragment() {

    companion object{
        fun callNumber(number: String, mContext: Context){
            // Parentheses are removed, so "(06)123" becomes "06123". ACTION_DIAL opens the dialer
            // with the number filled in and does not place the call.
            val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts ("tel",number.replace("(","").replace(")",""), null))
            mContext.startActivity(intent)
        }


        fun showNoSubscriptionsConfirmationDialog(mContext: Context, noListener: View.OnClickListener?){
            // Calling run on BaseActivity makes its companion object the receiver. This lets
            // showConfirmationDialog, confirmDialog and the follow-up dialogs be called without
            // qualification.
            BaseActivity.run {
                val message= mContext.getString(R.string.no_subscription_added_add)
                showConfirmationDialog(mContext,message,{
                    // The confirmation is dismissed before the next dialog opens, so the two never
                    // stack.
                    confirmDialog.dismiss()
                    val extras = Bundle()
                    extras.putBoolean("from_main", false)
                    // If there is no current user, the positive click only closes the dialog. A
                    // user without all info entered goes to the enter-info dialog. Anyone else
                    // goes to the subscription type dialog with from_main set to false.
                    Globals.getCurrentUser(mContext)?.let { currentUser ->
                        if (!currentUser.allEntered)
                            showEnterAllInfoConfirmationDialog(mContext, null)
                        else
                            showAddSubscriptionTypeDialog(mContext, extras)
                    }
                },noListener)
            }
        }

        fun showConsumptionCalculationDialog(mContext: Context, bill: Bill, fileNumber: FileNumber?=null,
                                             calculateConsumptionInterface: InterfacesHelper.CalculateConsumptionInterface?
        ){
            val dialog = Dialog(mContext, R.style.DialogTheme)
            dialog.setCancelable(true)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_consumption_value)
            val etCQuantity= dialog.findViewById<EditText>(R.id.et_c_quantity)
            val etCNQuantity= dialog.findViewById<EditText>(R.id.et_cn_quantity)

            // A null quantity is shown as "0.0". This same string is the baseline that
            // onTextChanged compares against.
            var consumptionQuantity = bill.ibillingQuantity
            if (consumptionQuantity == null)
                consumptionQuantity = "0.0"

            // Only a net-metered file number relabels the first field and reveals the second
            // field, filled from ebillingQuantity or "0.0".
            if(fileNumber!=null) {
                if(fileNumber.isNetMetering) {
                    var netMeteringQuantity = bill.ebillingQuantity
                    if (netMeteringQuantity == null)
                        netMeteringQuantity = "0.0"
                    dialog.findViewById<TextInputLayout>(R.id.et_c_quantity_wrapper).hint = mContext.getString(R.string.consumption_quantity_180)
                    etCNQuantity.setText(netMeteringQuantity)
                    dialog.findViewById<TextInputLayout>(R.id.et_cn_quantity_wrapper).visibility = View.VISIBLE
                }
            }
            etCQuantity.setText(consumptionQuantity)
            val etCValue= dialog.findViewById<EditText>(R.id.et_c_value)
            // The watcher is added before setText, so it also sees the prefilled amount.
            etCValue.addTextChangedListener(CustomTextWatcher(etCValue))
            etCValue.setText(Utils.getValueWithJD(mContext, bill.consumptionAmount))

            val btnCalculate= dialog.findViewById<RelativeLayout>(R.id.btn_calculate)
            // The button stays disabled until onTextChanged enables it. That happens whenever the
            // quantity text differs from the quantity first shown.
            btnCalculate.isEnabled = false
            // With no callback the dialog is read-only, as set up in the else branch below.
            if(calculateConsumptionInterface!=null) {
                btnCalculate.setOnClickListener {
                    if(fileNumber!=null) {
                        if(fileNumber.isNetMetering) {
                            var currentCQ = etCQuantity.text.toString().trim()
                            var currentNCQ = etCNQuantity.text.toString().trim()
                            var error = false
                            if (currentCQ.isEmpty()) {
                                etCQuantity.error = mContext.getString(R.string.err_required)
                                error = true
                            } else if (!currentCQ.matches("-?\\d+(\\.\\d+)?".toRegex())) {
                                etCQuantity.error = mContext.getString(R.string.err_invalid_number)
                                error = true
                            } else {
                                currentCQ = Utils.filterQuantities(currentCQ)
                                // A new reading must be above the last normal read. With a last
                                // read of 500, the message shows 501, 500 is rejected and 501
                                // passes.
                                if (currentCQ.toLong() <= fileNumber.lastNormalMeterRead!!.toLong()) {
                                    etCQuantity.error = mContext.getString(R.string.min_c_value).replace("(v1)", "${fileNumber.lastNormalMeterRead!!.toLong() + 1}")
                                    error = true
                                }
                            }
                            // The second field is checked even when the first one failed, so both
                            // errors can show at once.
                            if (currentNCQ.isEmpty()) {
                                etCNQuantity.error = mContext.getString(R.string.err_required)
                                error = true
                            } else if (!currentNCQ.matches("-?\\d+(\\.\\d+)?".toRegex())) {
                                etCNQuantity.error = mContext.getString(R.string.err_invalid_number)
                                error = true
                            } else {
                                currentNCQ = Utils.filterQuantities(currentNCQ)
                                if (currentNCQ.toLong() <= fileNumber.lastNetMeteringMeterRead!!.toLong()) {
                                    etCNQuantity.error = mContext.getString(R.string.min_c_value).replace("(v1)", "${fileNumber.lastNetMeteringMeterRead!!.toLong() + 1}")
                                    error = true
                                }
                            }
                            // Returning from the lambda on error leaves the dialog open. On
                            // success the callback gets the consumption reading first and the
                            // net-metering reading second.
                            if (error) return@setOnClickListener
                            else calculateConsumptionInterface.onCalculateClicked(arrayOf(currentCQ, currentNCQ))
                        }else {
                            // A file number without net metering gets the same three checks, but
                            // only on the single field.
                            var currentCQ = etCQuantity.text.toString().trim()
                            var error = false
                            if (currentCQ.isEmpty()) {
                                etCQuantity.error = mContext.getString(R.string.err_required)
                                error = true
                            }
                            else if(!currentCQ.matches("-?\\d+(\\.\\d+)?".toRegex())){
                                etCQuantity.error = mContext.getString(R.string.err_invalid_number)
                                error = true
                            }
                            else {
                                currentCQ = Utils.filterQuantities(currentCQ)
                                if(currentCQ.toLong()<= fileNumber.lastNormalMeterRead!!.toLong()) {
                                    etCQuantity.error = mContext.getString(R.string.min_c_value).replace("(v1)", "${fileNumber.lastNormalMeterRead!!.toLong() + 1}")
                                    error = true
                                }
                            }
                            if(error) return@setOnClickListener
                            else calculateConsumptionInterface.onCalculateClicked(arrayOf(currentCQ))
                        }
                    }
                    else {
                        // With no file number, only emptiness is checked, and the trimmed text is
                        // passed on as it is.
                        val currentCQ = etCQuantity.text.toString().trim()
                        var error = false
                        if (currentCQ.isEmpty()) {
                            etCQuantity.error = mContext.getString(R.string.err_required)
                            error = true
                        }
                        if(error) return@setOnClickListener
                        else calculateConsumptionInterface.onCalculateClicked(arrayOf(currentCQ))
                    }
                    // This is reached only after the callback ran, because every failure path
                    // returned earlier.
                    dialog.dismiss()
                }

                etCQuantity.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable) {
                        // The background switches between the filled and empty styles as the field
                        // gains or loses text.
                        if (s.isNotEmpty()) {
                            etCQuantity.setBackgroundResource(R.drawable.shape_rtlr_ub)

                        } else {
                            etCQuantity.setBackgroundResource(R.drawable.edittext_dw_bu_bg)
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        // The comparison is between strings, not numbers. With a baseline of
                        // "0.0", typing "0.0" again disables the button, but "0" enables it.
                        btnCalculate.isEnabled = s.toString() != consumptionQuantity
                    }
                })
            }else{
                // Without a callback there is nowhere to send a reading, so editing is blocked and
                // the calculate button is removed from the layout.
                etCQuantity.isEnabled = false
                btnCalculate.visibility = View.GONE
            }
            // The close button dismisses the dialog without running any checks or the callback.
            dialog.findViewById<View>(R.id.btn_close).setOnClickListener {
                dialog.dismiss()
            }
            // Any exception thrown by show is caught and discarded, so in that case the dialog
            // simply does not appear.
            try {
                dialog.show()
            }catch (e: Exception){}
        }
    }

    /**
     * The method is open so subclasses can replace how navigation starts. A null extras or flags
     * argument leaves the Intent unchanged in that respect.
     */
    open fun goToActivity(mContext: Context, toActivity: Class<*>, extras: Bundle?, flags: Int?){
        val toActivityIntent = Intent(mContext, toActivity)
        if(extras!=null) toActivityIntent.putExtras(extras)
        if(flags!=null) toActivityIntent.addFlags(flags)
        mContext.startActivity(toActivityIntent)
    }
}
