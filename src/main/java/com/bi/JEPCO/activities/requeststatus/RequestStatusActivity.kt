/*
 * Looks up the status of a service request by its number and shows each matching order's progress
 * image. Submit validates the typed number, left-pads it to 12 characters and calls the API. The
 * result area is hidden before the call and shown again when orders arrive. The returned orders
 * are kept in requestStatusOrders, which supplies both the spinner labels and the image for the
 * selected entry. The clear button empties the input and hides the results.
 */
package com.bi.JEPCO.activities.requeststatus

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatSpinner
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.adapters.SpinnerAdapter
import com.bi.JEPCO.customwidgets.AppButton
import com.bi.JEPCO.customwidgets.AppEditText
import com.bi.JEPCO.customwidgets.AppTextView
import com.bi.JEPCO.models.RequestStatusOrder
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.network.resources.requeststatus.RequestStatusResponseResource
import com.bi.JEPCO.utils.Utils

class RequestStatusActivity : BaseActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener {
    private lateinit var mContext: Context
    /**
     * Assigned only in the success callback of requestStatus. onItemSelected indexes into it, so
     * spinner positions rely on its order.
     */
    private lateinit var requestStatusOrders: ArrayList<RequestStatusOrder>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_status)
        mContext = this
        hookWidgets()
    }

    private fun hookWidgets(){
        findViewById<AppTextView>(R.id.toolbar_txt_title).text = getString(R.string.request_status)
        findViewById<AppTextView>(R.id.tv_no_data).text = getString(R.string.no_data).replace("(v1)", getString(R.string.requests))
        findViewById<ImageButton>(R.id.btn_clear).setOnClickListener(this)
        findViewById<AppButton>(R.id.btn_submit).setOnClickListener(this)
    }

    private fun populateOrdersSpinner(dataSet: ArrayList<RequestStatusOrder>){
        (findViewById<AppCompatSpinner>(R.id.sp_requests)).onItemSelectedListener = this
        if (dataSet.size > 0) {
            val myDataArray = ArrayList<String>()
            // Labels are built from requestStatusOrders. In every call shown with a non-empty
            // list, dataSet is that same list, so labels and orders share positions.
            requestStatusOrders.forEach { rso ->
                myDataArray.add(rso.customername+"+"+rso.notifiNo)
            }
            (findViewById<AppCompatSpinner>(R.id.sp_requests)).adapter = SpinnerAdapter(mContext, R.layout.spinner_item,
                    myDataArray, R.color.colorBlue, R.color.colorBlack, 2)
            // A one-entry list selects its entry explicitly, so its image is looked up through
            // onItemSelected.
            if (dataSet.size < 2)
                (findViewById<AppCompatSpinner>(R.id.sp_requests)).setSelection(0)
            findViewById<LinearLayout>(R.id.ll_result).visibility = View.VISIBLE
            findViewById<AppTextView>(R.id.tv_no_data).visibility = View.GONE
        } else {
            findViewById<AppTextView>(R.id.tv_no_data).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_result).visibility = View.GONE
        }
    }

    private fun checkInputs(){
        var hasErrors = false
        var reqNo:String = findViewById<AppEditText>(R.id.et_req_no).text.toString().trim()
        if (reqNo.isEmpty()) {
            hasErrors = true
            findViewById<AppEditText>(R.id.et_req_no).error = getString(R.string.err_required)
        } else if (!Regex("-?\\d+(\\.\\d+)?").matches(reqNo)) {
            hasErrors = true
            findViewById<AppEditText>(R.id.et_req_no).error = getString(R.string.err_invalid_number)
        } else {
            reqNo = Utils.filterQuantities(reqNo)
            // left-pad the request number with zeros to 12 digits
            if (reqNo.length < 12) {
                // For example "4567" has length 4, so m is 8 and the loop yields "000000004567".
                // Numbers of 12 or more characters are left as they are.
                val m = 12 - reqNo.length
                for (x in 0 until m)
                    reqNo = "0$reqNo"
            }
        }
        // Any validation error stops here, so only a checked and padded number reaches
        // requestStatus.
        if(hasErrors) return
            requestStatus(reqNo)
    }

    override fun onClick(v: View) {
        // Only btn_submit and btn_clear are registered, so any view other than submit is treated
        // as clear.
        if (v == findViewById<AppButton>(R.id.btn_submit)) {
            checkInputs()
        }
        else {
            clear()
        }
    }

    private fun clear(){
        populateOrdersSpinner(arrayListOf())
        findViewById<AppEditText>(R.id.et_req_no).setText("")
    }

    private fun requestStatus(reqNo: String) {
        // Old results are hidden before the call, so a reply without data leaves the no-data state
        // showing.
        populateOrdersSpinner(arrayListOf())
        APICalls.requestStatus(mContext, reqNo, null, object : APICallbackInterface.APIResultInterface {
            override fun onSuccessObj(responseObj: Any?) {
                if (responseObj != null){
                    // The cast expects a RequestStatusResponseResource. Its allOrderDetails list
                    // is kept so that later selections can index into it.
                    requestStatusOrders = (responseObj as RequestStatusResponseResource).allOrderDetails
                    populateOrdersSpinner(requestStatusOrders)
                }
                else populateOrdersSpinner(arrayListOf())
            }

            override fun onSuccessArray(responseArray: ArrayList<Any>?) {

            }

            override fun onFailed() {

            }

        })
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The position indexes requestStatusOrders in the same order the labels were added.
        if (position != AdapterView.INVALID_POSITION) {
            findViewById<ImageView>(R.id.iv_steps).setImageResource(getImageRes(requestStatusOrders[position].mappingCode.toInt()))
        }
    }

    private fun getImageRes(mappingCode: Int): Int {
        // Codes 1 to 6 pick the matching step image. Any other value, for example 0 or 9, falls
        // back to request_status_0.
        return when (mappingCode) {
            1 -> R.drawable.request_status_1
            2 -> R.drawable.request_status_2
            3 -> R.drawable.request_status_3
            4 -> R.drawable.request_status_4
            5 -> R.drawable.request_status_5
            6 -> R.drawable.request_status_6
            else -> R.drawable.request_status_0
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
