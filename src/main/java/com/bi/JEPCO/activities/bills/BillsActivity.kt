/*
 * Shows the bills of the subscription picked in a spinner, with a summary header and a list
 * filtered by a paid, unpaid or all radio choice. Picking a subscription stores its file number
 * and calls getBills. A non-null result is kept in currentFileNumber, and populateData then fills
 * the header and the list from it. Radio changes redraw from that kept result without a new
 * request. A null or failed fetch moves the spinner back to lastSelectedRN, and onItemSelected
 * does not refetch that position. Going back may first run the Play in-app review flow.
 */
package com.bi.JEPCO.activities.bills

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.bills.accountstatement.AccountStatementActivity
import com.bi.JEPCO.activities.main.MainActivity
import com.bi.JEPCO.adapters.BillsAdapter
import com.bi.JEPCO.adapters.SpinnerAdapter
import com.bi.JEPCO.customwidgets.AppButton
import com.bi.JEPCO.customwidgets.AppTextView
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.models.Bill
import com.bi.JEPCO.models.FileNumber
import com.bi.JEPCO.models.Subscription
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.utils.Utils
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task

/**
 * The activity is its own listener for buttons, the radio group, the spinner and bill taps, so
 * `this` is passed to each of them and to BillsAdapter.
 */
class BillsActivity : BaseActivity(), View.OnClickListener,
    BillsAdapter.OnItemListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
    lateinit var mContext: Context
    /**
     * File number of the selected subscription, set in onItemSelected before each fetch; getBills
     * and forceGetBills do nothing while it is null.
     */
    private var currentFileNo: String? = null
    /**
     * Last non-null fetch result; populateData draws nothing while it is null, and onBillClicked
     * forwards it to the details screen.
     */
    private var currentFileNumber: FileNumber? = null
    /**
     * Taken from Globals in onCreate; the `!!` uses below require it and each item's alias and
     * fNumber to be non-null.
     */
    private var subscriptions: ArrayList<Subscription>? = null
    private var mAdapter: BillsAdapter? = null
    private var currentType = 0 //* 0:all, 1:paid, 2:unpaid
    /**
     * Spinner position whose fetch last returned data; used to move the spinner back after an
     * empty or failed fetch.
     */
    private var lastSelectedRN: Int? = null
    private lateinit var spSubscriptions: Spinner
    private lateinit var rvBills: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bills)
        mContext = this
        // Must be assigned before hookWidgets, because populateSubscriptionsSpinner iterates it.
        subscriptions = Globals.activeSubscriptions

        hookWidgets()
    }

    private fun hookWidgets() {
        findViewById<TextView>(R.id.tv_screen_title).text = getString(R.string.bills)

        spSubscriptions = findViewById(R.id.sp_subs)

        populateSubscriptionsSpinner()

        findViewById<RadioGroup>(R.id.rg_type).setOnCheckedChangeListener(this)
        findViewById<AppButton>(R.id.btn_force_refresh).setOnClickListener(this)

        rvBills = findViewById(R.id.rv_bills)
        // The "(v1)" placeholder in the no-data text is replaced with the bills label;
        // populateData later swaps in a label that matches the filter.
        findViewById<AppTextView>(R.id.tv_no_data).text = getString(R.string.no_data).replace("(v1)", getString(R.string.bills))

        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
        rvBills.layoutManager = mLayoutManager
        // Starting with an empty list shows the no-data text and hides the list until a fetch
        // succeeds.
        setupRecyclerView(ArrayList())

        findViewById<AppButton>(R.id.btn_pay).setOnClickListener(this)
    }

    private fun populateSubscriptionsSpinner() {
        // The listener is set before setSelection so that the first selection reaches
        // onItemSelected, which loads the bills.
        spSubscriptions.onItemSelectedListener = this
        val names = ArrayList<String>()
        for (subscription in subscriptions!!) {
            names.add(subscription.alias!!)
        }

        spSubscriptions.adapter = SpinnerAdapter(
            mContext,
            R.layout.spinner_item,
            names,
            R.color.colorWhite,
            R.color.colorBlue
        )
        spSubscriptions.setSelection(Globals.currentPositionIn(subscriptions!!))
    }

    private fun setupRecyclerView(dataSet: ArrayList<Bill>) {
        // On an empty list no new adapter is made; any earlier adapter stays attached but hidden
        // behind the no-data text.
        if (dataSet.size > 0) {
            mAdapter = BillsAdapter(mContext, dataSet, this)
            rvBills.adapter = mAdapter
            rvBills.visibility = View.VISIBLE
            findViewById<AppTextView>(R.id.tv_no_data).visibility = View.GONE
        } else {
            findViewById<AppTextView>(R.id.tv_no_data).visibility = View.VISIBLE
            rvBills.visibility = View.GONE
        }
    }

    override fun onClick(view: View) {
        if (view.id == R.id.btn_force_refresh) {
            // A forced refresh starts only after the user confirms the delay message; the dialog
            // is dismissed right after the request is started.
            showConfirmationDialog(
                mContext,
                getString(R.string.bills_delay_msg),
                { forceGetBills()
                confirmDialog.dismiss() }
            )
        } else if (view.id == R.id.btn_pay) {
            goToActivity(
                mContext,
                AccountStatementActivity::class.java,
                null,
                null
            )
        }
    }

    /**
     * Normal fetch for currentFileNo: data is shown on success, and the spinner is moved back to
     * the last loaded subscription when the result is null or the call fails.
     */
    private fun getBills() {
        if (currentFileNo != null) {
            APICalls.getAllBills(
                mContext,
                currentFileNo!!,
                null,
                object : APICallbackInterface.APIResultInterface {
                    override fun onSuccessObj(obj: Any?) {
                        if (obj != null) {
                            // Hides the list first; if populateData then finds no bills at all,
                            // the list stays hidden instead of showing the previous subscription's
                            // bills.
                            setupRecyclerView(ArrayList())
                            lastSelectedRN = spSubscriptions.selectedItemPosition
                            currentFileNumber = obj as FileNumber?
                            populateData()
                        } else {
                            // Example: position 0 loaded (lastSelectedRN = 0), user picks 2,
                            // result is null, so setSelection(0) runs. onItemSelected(0) treats 0
                            // as already loaded, resets currentFileNo without a fetch, and the old
                            // data stays shown. With a single subscription there is nothing to
                            // move back to.
                            if (subscriptions!!.size > 1) {
                                if (lastSelectedRN != null) {
                                    spSubscriptions.setSelection(lastSelectedRN!!)
                                }
                            }

                            showAlertDialog(mContext,
                                getString(R.string.no_data).replace(
                                    "(v1)",
                                    getString(R.string.bills)
                                )
                            )
                        }
                    }

                    override fun onSuccessArray(arrObj: ArrayList<Any>) {}
                    override fun onFailed() {
                        if (subscriptions!!.size > 1) {
                            if (lastSelectedRN != null) {
                                spSubscriptions.setSelection(lastSelectedRN!!)
                            }
                        }
                    }
                })
        }
    }

    /**
     * Same flow as getBills but through forceGetAllBills; it leaves lastSelectedRN and the spinner
     * untouched, and a failure is silently ignored.
     */
    private fun forceGetBills() {
        if (currentFileNo != null) {
            APICalls.forceGetAllBills(
                mContext,
                currentFileNo!!,
                null,
                object : APICallbackInterface.APIResultInterface {
                    override fun onSuccessObj(obj: Any?) {
                        if (obj != null) {
                            // Clears the shared MainActivity.total after fresh data arrives.
                            MainActivity.total = null
                            currentFileNumber = obj as FileNumber?
                            populateData()
                        } else {
                            showAlertDialog(mContext,
                                getString(R.string.no_data).replace(
                                    "(v1)",
                                    getString(R.string.bills)
                                )
                            )
                        }
                    }

                    override fun onSuccessArray(arrObj: ArrayList<Any>) {}
                    override fun onFailed() {}
                })
        }
    }

    private fun populateData() {
        if (currentFileNumber != null) {
            findViewById<TextView>(R.id.tv_customer_name).text =
                currentFileNumber!!.fullName
            findViewById<TextView>(R.id.tv_identity_number).text =
                currentFileNumber!!.meterNumber
            findViewById<TextView>(R.id.tv_f_number).text = currentFileNo
            // receivableAmount must be non-null here; it is handled as a string, not parsed as a
            // number.
            val balance: String = currentFileNumber!!.receivableAmount!!
            // Any balance containing "-", or exactly "0.000", shows as 0.000 in green, so
            // "-12.500" becomes 0.000 green. Any other value, such as "3.250", is shown as is in
            // red.
            if (balance.contains("-") || balance == "0.000") {
                findViewById<AppTextView>(R.id.tv_balance).text =  Utils.getValueWithJD(mContext, "0.000")
                findViewById<AppTextView>(R.id.tv_balance).setTextColor(
                    ContextCompat.getColor(mContext, R.color.colorGreen)
                )
            } else {
                findViewById<AppTextView>(R.id.tv_balance).text = Utils.getValueWithJD(mContext, balance)
                findViewById<AppTextView>(R.id.tv_balance).setTextColor(
                    ContextCompat.getColor(mContext, R.color.colorRed)
                )
            }
            // Each optional amount row is shown only when its value is non-null; otherwise its
            // wrapper is hidden.
            if (currentFileNumber!!.setFinalAmount != null) {
                findViewById<AppTextView>(R.id.tv_ap).text =
                    currentFileNumber!!.setFinalAmount
                findViewById<LinearLayout>(R.id.ap_wrapper).visibility =
                    View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.ap_wrapper).visibility =
                    View.GONE
            }
            if (currentFileNumber!!.recFinalAmount != null) {
                findViewById<AppTextView>(R.id.tv_rec).text =
                    currentFileNumber!!.recFinalAmount
                findViewById<LinearLayout>(R.id.rec_wrapper).visibility =
                    View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.rec_wrapper).visibility =
                    View.GONE
            }
            // When both lists are empty, only an alert is shown and the list is left as it was; on
            // a radio change this repeats the alert each time.
            if (currentFileNumber!!.clearedBills.size <= 0 && currentFileNumber!!.unclearedBills.size <= 0) {
                showAlertDialog(mContext,
                    getString(R.string.no_data).replace(
                        "(v1)",
                        getString(R.string.bills)
                    )
                )
            } else {
                var dataSet: ArrayList<Bill> = ArrayList()
                // 1 picks cleared bills, 2 picks uncleared bills, and any other value picks all
                // bills. The no-data text is relabelled to match, so an empty filtered list names
                // the filter.
                when (currentType) {
                    1 -> {
                        dataSet = currentFileNumber!!.clearedBills
                        findViewById<AppTextView>(R.id.tv_no_data).text = getString(R.string.no_data).replace("(v1)", getString(R.string.cleared_bills))
                    }
                    2 -> {
                        dataSet = currentFileNumber!!.unclearedBills
                        findViewById<AppTextView>(R.id.tv_no_data).text = getString(R.string.no_data).replace("(v1)", getString(R.string.uncleared_bills))
                    }
                    else -> {
                        dataSet = currentFileNumber!!.allBills
                        findViewById<AppTextView>(R.id.tv_no_data).text = getString(R.string.no_data).replace("(v1)", getString(R.string.all_bills))
                    }
                }
                setupRecyclerView(dataSet)
            }
        }
    }

    /**
     * Both the whole FileNumber and the tapped bill go to BillDetailsActivity as Serializable
     * extras under "f_number" and "bill".
     */
    override fun onBillClicked(bill: Bill) {
        val bundle = Bundle()
        bundle.putSerializable("f_number", currentFileNumber)
        bundle.putSerializable("bill", bill)
        goToActivity(mContext, BillDetailsActivity::class.java, bundle, null)
    }

    /**
     * Only changes the filter and redraws from the kept result, with no network call; ids not
     * listed here are ignored.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when(checkedId) {
            R.id.rb_all -> {
                currentType = 0
                populateData()
            }
            R.id.rb_paid -> {
                currentType = 1
                populateData()
            }
            R.id.rb_unpaid -> {
                currentType = 2
                populateData()
            }
        }
    }

    /**
     * A position equal to lastSelectedRN is not fetched, so setting the spinner back to the last
     * loaded subscription after a failed or empty fetch makes it current again without fetching it
     * again. lastSelectedRN starts null, so the first selection always fetches.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // True only when the position equals the last loaded one; while lastSelectedRN is null
        // every selection fetches.
        val isClone = if (lastSelectedRN != null) {
            position == lastSelectedRN!!
        } else {
            false
        }
        // The current subscription in Globals and currentFileNo are updated even when no fetch
        // follows, so a moved-back spinner brings both back into line with the data shown.
        Globals.setCurrentSubscription(mContext, subscriptions!![position].fNumber!!)
        currentFileNo = subscriptions!![position].fNumber
        if (!isClone) {
            getBills()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * When the "ur" preference is true (the default if it is unset), back navigation waits for the
     * review flow.
     */
    override fun onBackPressed() {
        if (PrefsHelper.getPrefsBooleanValue(mContext, "ur", true)) {
            val manager: ReviewManager = ReviewManagerFactory.create(applicationContext)
            // The review request is asynchronous; super.onBackPressed runs from its listeners
            // rather than right away.
            val request: Task<ReviewInfo> = manager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // We got the ReviewInfo object
                    val reviewInfo: ReviewInfo = task.result
                    // The flow is launched only when the request succeeded; otherwise back
                    // navigation goes ahead at once.
                    val flow: Task<Void?> = manager.launchReviewFlow(this, reviewInfo)
                    flow.addOnCompleteListener {
                        // The flow has finished; continue back navigation regardless of the result.
                        super.onBackPressed()
                    }
                    flow.addOnFailureListener { super.onBackPressed() }
                } else {
                    super.onBackPressed()
                }
            }
            request.addOnFailureListener { super.onBackPressed() }
        } else {
            super.onBackPressed()
        }
    }
}
