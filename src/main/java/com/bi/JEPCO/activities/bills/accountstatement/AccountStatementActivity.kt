/*
 * Shows the bills of the subscription picked in a spinner, lets the user select a run of
 * consecutive bills, and starts online payment for them. Picking a subscription fetches its
 * statement through APICalls.getAccountStatement into asFileNumber, which populateData renders
 * into labels and the bill list, and every selection helper later reads asFileNumber.asBills.
 * Tapping pay checks the selected total, the receivable balance and contiguity before payBills
 * asks the server for a payment page, confirms it in a dialog and opens it in
 * PaymentWebViewActivity. A successful payment result empties the list and fetches the statement
 * again after five seconds.
 */
package com.bi.JEPCO.activities.bills.accountstatement

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.main.MainActivity
import com.bi.JEPCO.adapters.ASBillsAdapter
import com.bi.JEPCO.adapters.SpinnerAdapter
import com.bi.JEPCO.customwidgets.AppButton
import com.bi.JEPCO.customwidgets.AppTextView
import com.bi.JEPCO.helpers.BarcodeHelper
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.InterfacesHelper
import com.bi.JEPCO.models.ASBill
import com.bi.JEPCO.models.ASFileNumber
import com.bi.JEPCO.models.Subscription
import com.bi.JEPCO.models.User
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.network.resources.payment.summery.PayBillsResponseResource
import com.bi.JEPCO.utils.Utils
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.zxing.WriterException

/**
 * Acts as its own click listener for the barcode and pay buttons, and as the ASBillsAdapter
 * listener that receives bill taps and checkbox changes from the list.
 */
class AccountStatementActivity : BaseActivity(), View.OnClickListener, ASBillsAdapter.OnItemListener {
    lateinit var mContext: Context
    /**
     * Read from the "is_as" extra; in this class it only picks the screen title.
     */
    private var isAS = false
    private lateinit var rvBills:RecyclerView
    private lateinit var mAdapter:ASBillsAdapter
    var currentFileNo:String? = null
    var currentAlias:String? = null
    lateinit var spSubAccounts:Spinner
    private lateinit var subscriptions:ArrayList<Subscription>
    private lateinit var btnBarcode:Button
    /**
     * Spinner position of the subscription whose statement last loaded; null until the first
     * statement arrives.
     */
    private var lastSelectedRN: Int? = null
    /**
     * Latest statement; null until the first fetch succeeds. The pay button and select-all stay
     * disabled while the list is empty, so handlers reading this through !! run only after a
     * statement with bills has loaded.
     */
    var asFileNumber: ASFileNumber? = null
    private lateinit var cbSelectAll:MaterialCheckBox
    private var fromAll = false

    /**
     * Registered as a property initializer, so registration happens during construction, before
     * the activity is started, as AndroidX requires.
     */
    val reqPaymentActivityResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // After a completed payment the screen goes into a loading state: refresh hint and
                // progress shown, summary text cleared, and the list emptied with showEmptyData
                // false so the no-data label stays hidden while waiting.
                MainActivity.total = null
                findViewById<AppTextView>(R.id.tv_refresh).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.pb_asBills).visibility = View.VISIBLE
                findViewById<AppTextView>(R.id.tv_info).text = ""
                setupRecyclerView(arrayListOf(), false)
                // Reload the statement after a short delay so the payment is reflected
                Handler(Looper.getMainLooper()).postDelayed(Runnable {
                    // The refresh hint stays visible until getASFileNumber's success callback
                    // hides it; onFailed leaves it shown.
                    findViewById<ProgressBar>(R.id.pb_asBills).visibility = View.GONE
                    getASFileNumber()
                }, 5000)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_statement)
        mContext = this
        // Without the key isAS keeps its default of false.
        if (intent.extras!= null && intent.extras!!.containsKey("is_as"))
            isAS = intent.extras!!.getBoolean("is_as")
        // Spinner positions index this list directly, so it must keep the same order as the
        // aliases built from it.
        subscriptions = Globals.activeSubscriptions
        hookWidgets()
    }

    private fun hookWidgets() {
        val screenNameStr = if (isAS) getString(R.string.account_statement) else getString(R.string.payment)
        findViewById<TextView>(R.id.tv_screen_name).text = screenNameStr
        spSubAccounts = findViewById(R.id.sp_subs)
        cbSelectAll = findViewById(R.id.cb_select_all)
        cbSelectAll.setOnClickListener {
            // Only acts when a statement with at least one bill is loaded.
            if (asFileNumber != null && !asFileNumber!!.asBills!!.isEmpty())
                changeAllSelection(cbSelectAll.isChecked)
        }
        populateSubscriptionsSpinner()
        rvBills = findViewById(R.id.rv_bills)
        val layoutManager = LinearLayoutManager(this)
        rvBills.layoutManager = layoutManager
        setupRecyclerView(arrayListOf())
        btnBarcode = findViewById(R.id.btn_barcode)
        btnBarcode.setOnClickListener(this)
        findViewById<AppButton>(R.id.btn_pay).setOnClickListener(this)
    }

    /**
     * Marks every bill, hands the list to the adapter, and posts the full refresh so it runs on a
     * later turn of the main loop rather than inside a RecyclerView layout or scroll pass.
     */
    private fun changeAllSelection(checked: Boolean) {
        fromAll = true
        for (bill in asFileNumber!!.asBills!!)
            bill.selected = checked
        mAdapter.updateData(asFileNumber!!.asBills!!)
        rvBills.post {
            mAdapter.notifyDataSetChanged()
        }
        updateBtnPayText()
    }

    /**
     * Aliases are added in subscription order so a spinner position maps to the same index in
     * subscriptions.
     */
    private fun populateSubscriptionsSpinner() {
        val subscriptionsAlaises = ArrayList<String>()
        for (i in subscriptions.indices)
            subscriptionsAlaises.add(subscriptions[i].alias!!)
        val spinnerAdapter = SpinnerAdapter(mContext, R.layout.spinner_item,
            subscriptionsAlaises, R.color.colorWhite, R.color.colorBlue)
        spSubAccounts.adapter = spinnerAdapter
        // The listener is attached before the initial setSelection, so the chosen subscription is
        // loaded through onItemSelected.
        addSpinnerOnChangeListener()
        spSubAccounts.setSelection(Globals.currentPositionIn(subscriptions))
    }

    /**
     * A non-empty list gets a fresh adapter and enables pay and select-all. An empty list disables
     * both and hides the list, and mAdapter keeps its previous object; showEmptyData false keeps
     * the no-data label hidden.
     */
    private fun setupRecyclerView(dataSet:ArrayList<ASBill>, showEmptyData: Boolean = true) {
        if (dataSet.size > 0) {
            findViewById<AppButton>(R.id.btn_pay).isEnabled = true
            cbSelectAll.isEnabled = true
            mAdapter = ASBillsAdapter(mContext, dataSet, this)
            rvBills.adapter = mAdapter
            rvBills.visibility = View.VISIBLE
            findViewById<AppTextView>(R.id.tv_no_data).visibility = View.GONE
        } else {
            findViewById<AppButton>(R.id.btn_pay).isEnabled = false
            cbSelectAll.isEnabled = false
            if (showEmptyData)
                findViewById<AppTextView>(R.id.tv_no_data).visibility = View.VISIBLE
            rvBills.visibility = View.GONE
        }
    }

    override fun onClick(view: View) {
        if (view == btnBarcode) {
            // The account barcode popup shows the advance and receivable amounts and is skipped
            // when the statement has no barcode.
            if (asFileNumber != null && asFileNumber!!.accountStatementBarCode != null)
                showBarcodePopUp(mContext, asFileNumber!!.fullName,
                        Utils.getValueWithJD(mContext, asFileNumber!!.advancePaymentAmount),
                        Utils.getValueWithJD(mContext, asFileNumber!!.receivablePaymentAmount),
                        asFileNumber!!.accountStatementBarCode!!, true)
        } else if (view == findViewById<AppButton>(R.id.btn_pay)) {
            if (asFileNumber!!.asBills!!.size > 0) {
                // With nothing selected the total is 0.0, so this minimum-amount message is what
                // appears; selecting bills of 0.40 and 0.50 gives 0.9 and the same message.
                if (getAllSelectedBillsAmount().toDouble() < 1.0) {
                    val msg = getString(R.string.efawaterkoom_minimum_msg).replace("(v1)",
                            Utils.getValueWithJD(mContext, "1"))
                    showAlertDialog(mContext, msg)
                } else if (asFileNumber!!.receivablePaymentAmount.contains("-") ||
                        asFileNumber!!.receivablePaymentAmount.toDouble() < 1.0)
                    showAlertDialog(mContext, getString(R.string.adv_payment_in_acc))
                else {
                    if (checkIfAnythingSelected()) {
                        if (checkBills())
                            // Passes isAll false even when every bill is selected, so the
                            // confirmation dialog shows a count rather than the "all" label.
                            payBills(false, getAllSelectedBills())
                        else {
                            val msg = getString(R.string.select_sequential_bills)
                            showAlertDialog(mContext, msg)
                        }
                    }
                    else {
                        val msg = getString(R.string.select_err)
                        showAlertDialog(mContext, msg)
                    }
                }
            }
        }
    }

    // Selected bills must be consecutive in the list
    private fun checkBills(): Boolean {
        val selectedBillsIndexes = getAllSelectedBillsIndexes()
        for (i in selectedBillsIndexes.indices) {
            if (i == selectedBillsIndexes.size - 1)
                return true
            if (selectedBillsIndexes[i + 1] - selectedBillsIndexes[i] != 1)
                return false
        }
        return true
    }

    /**
     * Keeps the bills in list order, matching the indexes checkBills tested.
     */
    private fun getAllSelectedBills(): ArrayList<ASBill> {
        val selectedBills = ArrayList<ASBill>()
        for (bill in asFileNumber!!.asBills!!)
            if (bill.selected)
                selectedBills.add(bill)
        return selectedBills
    }

    private fun getAllSelectedBillsIndexes(): ArrayList<Int> {
        val selectedBillsIdxs = ArrayList<Int>()
        for (i in asFileNumber!!.asBills!!.indices)
            if (asFileNumber!!.asBills!![i].selected)
                selectedBillsIdxs.add(i)
        return selectedBillsIdxs
    }

    /**
     * Does nothing until a subscription has been chosen. The pay label and select-all are reset
     * before the request so they don't describe the previous subscription's selection.
     */
    private fun getASFileNumber() {
        if (currentFileNo != null) {
            findViewById<AppButton>(R.id.btn_pay).text = getString(R.string.pay)
            cbSelectAll.isChecked = false
            APICalls.getAccountStatement(mContext, currentFileNo!!,
                    null, object : APICallbackInterface.APIResultInterface {
                override fun onSuccessObj(obj: Any?) {
                    if (obj != null) {
                        asFileNumber = obj as ASFileNumber
                        // lastSelectedRN is recorded only after a non-null statement arrives. On a
                        // null result or a failure, the spinner is reset to it and the statement
                        // shown stays, and the check in onItemSelected then stops a second request.
                        lastSelectedRN = spSubAccounts.selectedItemPosition
                        populateData()
                    } else {
                        if (subscriptions.size > 1 && lastSelectedRN != null)
                            spSubAccounts.setSelection(lastSelectedRN!!)

                        // The "(v1)" placeholder in the message is replaced by the localized word
                        // for bills.
                        val msg = getString(R.string.no_data).replace("(v1)", getString(R.string.bills))
                        showAlertDialog(mContext, msg)
                    }
                    // Runs on any success callback, including a null result.
                    findViewById<AppTextView>(R.id.tv_refresh).visibility = View.GONE
                }

                override fun onFailed() {
                    if (subscriptions.size > 1 && lastSelectedRN != null)
                        spSubAccounts.setSelection(lastSelectedRN!!)
                }
                override fun onSuccessArray(paramsList: ArrayList<Any>) {}
            })
        }
    }

    /**
     * The three optional amount rows are hidden whenever their final amount is null, so a
     * statement without one doesn't show a stale value from the previous subscription.
     */
    private fun populateData() {
        findViewById<AppTextView>(R.id.tv_c_name).text = asFileNumber!!.fullName
        findViewById<AppTextView>(R.id.tv_contract_no).text = asFileNumber!!.contractNo
        findViewById<AppTextView>(R.id.tv_sub_type).text = asFileNumber!!.subscriptionType
        findViewById<AppTextView>(R.id.tv_meter_number).text = asFileNumber!!.meterNumber
        findViewById<AppTextView>(R.id.tv_prev_balance).text = Utils.getValueWithJD(mContext, asFileNumber!!.advancePaymentAmount)
        findViewById<AppTextView>(R.id.tv_file_no).text = asFileNumber!!.fileNumber
        findViewById<AppTextView>(R.id.tv_total_rec).text = Utils.getValueWithJD(mContext, asFileNumber!!.receivablePaymentAmount)

        if (asFileNumber!!.setFinalAmount != null) {
            findViewById<AppTextView>(R.id.tv_ap).text = asFileNumber!!.setFinalAmount
            findViewById<LinearLayout>(R.id.ap_wrapper).visibility = View.VISIBLE
        } else
            findViewById<LinearLayout>(R.id.ap_wrapper).visibility = View.GONE

        if (asFileNumber!!.recFinalAmount != null) {
            findViewById<AppTextView>(R.id.tv_rec).text = asFileNumber!!.recFinalAmount
            findViewById<LinearLayout>(R.id.rec_wrapper).visibility = View.VISIBLE
        } else
            findViewById<LinearLayout>(R.id.rec_wrapper).visibility = View.GONE

        if (asFileNumber!!.reconFinalAmount != null) {
            findViewById<AppTextView>(R.id.tv_reconnection).text = asFileNumber!!.reconFinalAmount
            findViewById<LinearLayout>(R.id.recon_wrapper).visibility = View.VISIBLE
        } else
            findViewById<LinearLayout>(R.id.recon_wrapper).visibility = View.GONE

        findViewById<AppTextView>(R.id.tv_info).text = ""
        // showEmptyData stays true here, so a statement with no bills shows the no-data label.
        setupRecyclerView(asFileNumber!!.asBills!!)
    }

    /**
     * A WriterException from encoding is turned into an alert instead of a dialog; isFileNumber is
     * passed through as true for the account barcode and false for a single bill.
     */
    private fun showBarcodePopUp(mContext: Context, customerName: String?, firstValue: String?,
                                 secondValue: String?, data: String, isFileNumber: Boolean) {
        try {
            val bmp = BarcodeHelper.encodeBarcode(data)
            showBarcodeImageDialog(mContext, customerName, firstValue, secondValue, bmp, isFileNumber, null)
        } catch (e: WriterException) {
            val msg = getString(R.string.err_generating_barode)
            showAlertDialog(mContext, msg)
        }
    }

    private fun addSpinnerOnChangeListener() {
        spSubAccounts.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Skips the reload when the position equals lastSelectedRN. This covers the revert
                // in getASFileNumber, so snapping back to the previous subscription makes it current
                // again without fetching it again. While lastSelectedRN is null, the first
                // selection always loads.
                Globals.setCurrentSubscription(mContext, subscriptions[position].fNumber!!)
                // These are updated even when the fetch is skipped, and payBills reads both, so
                // payment always targets the subscription the spinner shows.
                currentFileNo = subscriptions[position].fNumber!!
                currentAlias = subscriptions[position].alias!!
                if (lastSelectedRN == null || position != lastSelectedRN) {
                    getASFileNumber()
                }
            }
            override fun onNothingSelected(p0: AdapterView<*>?) {}
        }
    }

    override fun onBillClicked(selectedBill: ASBill) {
        // For a single bill the popup shows the bill number first and its formatted amount second,
        // with the bill's own barcode.
        showBarcodePopUp(mContext, asFileNumber!!.fullName, selectedBill.billNumber,
                Utils.getValueWithJD(mContext, selectedBill.billAmount),
                selectedBill.billBarCode!!, false)
    }

    /**
     * The position indexes asBills because the adapter holds the same list; the select-all box is
     * then synced to whether every bill is selected.
     */
    override fun onBillSelected(position: Int, isSelected: Boolean) {
        asFileNumber!!.asBills!![position].selected = isSelected
        mAdapter.updateData(asFileNumber!!.asBills!!)
        rvBills.post {
            mAdapter.notifyItemChanged(position)
        }
        cbSelectAll.isChecked = isAllSelected()
        updateBtnPayText()
    }

    /**
     * Writes the summary into tv_info, not onto the button. With all bills selected it reads "pay
     * all (total)"; with two bills of 3.5 and 4.25 selected count is "2" and amount "7.75"; with
     * none selected the text is empty.
     */
    private fun updateBtnPayText() {
        var btnText = ""
        if (isAllSelected())
            btnText = "${getString(R.string.pay)} ${getString(R.string.all)} ("+
                    "${Utils.getValueWithJD(mContext, getAllSelectedBillsAmount())})"
        else {
            val billsCountAndAmount = getSelectedCountAndAmount()
            val count = billsCountAndAmount[0]
            val amount = billsCountAndAmount[1]
            if (count.toInt() > 0)
                btnText = "$count ${getString(R.string.bills)} (${Utils.getValueWithJD(mContext, amount)})"
        }
        findViewById<AppTextView>(R.id.tv_info).text = btnText
    }

    /**
     * Amounts are parsed from strings, so a non-numeric billAmount throws NumberFormatException;
     * the sum comes back through Double.toString, e.g. "7.75".
     */
    private fun getAllSelectedBillsAmount(): String {
        var selectedBillsAmount = 0.0
        for (bill in asFileNumber!!.asBills!!)
            if (bill.selected) selectedBillsAmount += bill.billAmount.toDouble()
        return selectedBillsAmount.toString()
    }

    /**
     * Returns true for an empty list.
     */
    private fun isAllSelected(): Boolean {
        for (bill in asFileNumber!!.asBills!!)
            if (!bill.selected)
                return false
        return true
    }

    private fun getSelectedCount(): Int {
        var size = 0
        for (i in asFileNumber!!.asBills!!.indices)
            if (asFileNumber!!.asBills?.get(i)!!.selected)
                size++
        return size
    }

    /**
     * Both values come back as strings; the caller parses the count again with toInt.
     */
    private fun getSelectedCountAndAmount(): Array<String> {
        var count = 0
        var amount = 0.0
        for (bill in asFileNumber!!.asBills!!) {
            if (bill.selected) {
                count++
                amount += bill.billAmount.toDouble()
            }
        }
        return arrayOf(count.toString(), amount.toString())
    }

    private fun checkIfAnythingSelected(): Boolean {
        var anythingSelected = false
        for (bill in asFileNumber!!.asBills!!)
            if (bill.selected)
                anythingSelected = true
        return anythingSelected
    }

    /**
     * Returns silently when no subscription is chosen, no user is stored, or the user has no
     * mNumber.
     */
    private fun payBills(isAll:Boolean, selectedBills:ArrayList<ASBill>) {
        val currentFileNo = currentFileNo ?: return
        val currentUser: User = Globals.getCurrentUser(mContext) ?: return
        val mNumber = currentUser.mNumber ?: return

        // Runs alongside the payment request and only displays a connection-quality indicator; it
        // doesn't gate the payment.
        APICalls.getInternetQualityInBandwidth(object : APICallbackInterface.CheckInternetResponse {
            override fun onResponse(timeInMillis: Int) {
                showInternetQuality(mContext, findViewById<RelativeLayout>(R.id.main_wrapper), timeInMillis)
            }
        })
        // The file number and the user's mNumber go as a two-element array in that order.
        APICalls.payBills(mContext, arrayOf(currentFileNo, mNumber), selectedBills, isAll,
                null, object : APICallbackInterface.APIResultInterface {
            override fun onSuccessObj(obj: Any?) {
                if (obj != null) {
                    // The dialog shows "all" when isAll is set, otherwise the number of selected
                    // bills.
                    val billsCount = if (isAll) getString(R.string.all) else selectedBills.size.toString()
                    val paymentMethodResource = obj as PayBillsResponseResource
                    val params = arrayOf(currentAlias!!, currentFileNo)
                    showPaymentBillsConfirmationDialog(mContext, params, selectedBills, paymentMethodResource, billsCount, object: InterfacesHelper.PaymentDialogProceedInterface {
                        override fun onProceed() {
                            // The payment page URL and transaction number come from the server
                            // response; the result returns to reqPaymentActivityResult, which
                            // reloads the statement on success.
                            reqPaymentActivityResult.launch(Intent(mContext, PaymentWebViewActivity::class.java)
                                .putExtra("url", paymentMethodResource.paymentWebPageURL)
                                .putExtra("t_number", paymentMethodResource.transactionNumber))
                        }

                    })
                }
            }
            // A failed request leaves the screen unchanged.
            override fun onFailed() {}
            override fun onSuccessArray(paramsList: ArrayList<Any>) {}
        })
    }
}
