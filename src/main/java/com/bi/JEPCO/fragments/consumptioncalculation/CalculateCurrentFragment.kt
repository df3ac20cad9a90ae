/*
 * Lets the user pick one of their active subscriptions, loads that subscription's meter details
 * from the server, and checks newly typed meter readings before asking the server for a current
 * consumption calculation. onAttach stores the context and the tab-switch callback, and
 * onCreateView inflates the layout and wires the widgets. onViewCreated then either shows a
 * no-subscriptions dialog or fills the spinner. Picking a spinner row saves the choice in Globals
 * and calls getSubscriberInfo, whose result fills the form through populateData. The calculate
 * button runs checkFields, which builds a five-item params array for calculateConsumption.
 * Net-metering accounts use a second pair of previous and current readings.
 */
package com.bi.JEPCO.fragments.consumptioncalculation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.adapters.SpinnerAdapter
import com.bi.JEPCO.fragments.BaseFragment
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.InterfacesHelper
import com.bi.JEPCO.models.FileNumber
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.network.resources.consumptioncalulation.current.CCurrentResponseResource
import com.bi.JEPCO.utils.CustomTextWatcher
import com.bi.JEPCO.utils.Utils
import com.google.android.material.textfield.TextInputLayout

class CalculateCurrentFragment : BaseFragment(), View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Holds the subscription picker and form; stays GONE until populateSubscriptionsSpinner makes
     * it visible.
     */
    private lateinit var llWrapper: View
    /**
     * Subscriber details block, shown only after an info load succeeds (state 1 of
     * setSubscriberInfoVisibilities).
     */
    private lateinit var llInfoWrapper: View

    /**
     * Previous readings, prefilled from the loaded FileNumber.
     */
    private lateinit var etPReading: EditText
    private lateinit var etPNReading: EditText

    /**
     * Current readings typed by the user; checkFields validates them and the calculation dialog
     * callback can overwrite them.
     */
    internal lateinit var etMeterReading: EditText
    internal lateinit var etMeterNReading: EditText

    private lateinit var btnRefresh: Button

    private lateinit var mContext: Context

    private lateinit var rootView: ViewGroup

    private lateinit var spSubscriptions: Spinner

    private lateinit var mArrayAdapter: ArrayAdapter<*>
    private lateinit var mCallback: InterfacesHelper.TabsChangeInterface

    /**
     * fNumber of the selected subscription, sent to both the info and calculation requests.
     */
    private lateinit var currentFileNo: String

    /**
     * Assigned in this file only when getSubscriberInfo succeeds; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var currentFileNumber: FileNumber

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        rootView = inflater.inflate(R.layout.fragment_calculate_current, container, false) as ViewGroup

        // Overwrites the context stored in onAttach with the fragment's own context.
        mContext = requireContext()

        hookWidgets()

        return rootView
    }

    private fun hookWidgets() {

        llWrapper = rootView.findViewById(R.id.ll_wrapper)
        llInfoWrapper = rootView.findViewById(R.id.ll_info_wrapper)

        btnRefresh = rootView.findViewById(R.id.btn_refresh)
        btnRefresh.setOnClickListener(this)

        etPReading = rootView.findViewById(R.id.et_p_reading)
        // Each field gets its own CustomTextWatcher bound to that EditText.
        etPReading.addTextChangedListener(CustomTextWatcher(etPReading))

        etMeterReading = rootView.findViewById(R.id.et_m_reading)
        etMeterReading.addTextChangedListener(CustomTextWatcher(etMeterReading))

        etMeterNReading = rootView.findViewById(R.id.et_mn_reading)
        etMeterNReading.addTextChangedListener(CustomTextWatcher(etMeterNReading))

        etPNReading = rootView.findViewById(R.id.et_pn_reading)
        etPNReading.addTextChangedListener(CustomTextWatcher(etPNReading))

        rootView.findViewById<View>(R.id.btn_calculate).setOnClickListener(this)

        // Hidden until the spinner has been filled.
        setMainVisibilities(0)

    }

    private fun populateData() {

        if (view == null) return // the calculator tab was opened while the info loaded
        rootView.findViewById<TextView>(R.id.tv_subscriber_name).text = currentFileNumber.fullName
        rootView.findViewById<TextView>(R.id.tv_meter_no).text = currentFileNumber.meterNumber
        rootView.findViewById<TextView>(R.id.tv_f_number).text = currentFileNumber.formattedFNumber

        // The previous normal reading is filled from the server so the user only types the new
        // one.
        etPReading.setText(currentFileNumber.lastNormalMeterRead)

        // Net-metering accounts show the second reading row and relabel the normal fields with the
        // _180 hint strings; other accounts hide that row and use the plain hints.
        if (currentFileNumber.isNetMetering) {

            view!!.findViewById<LinearLayout>(R.id.ll_net_metering).visibility = View.VISIBLE

            view!!.findViewById<TextInputLayout>(R.id.et_p_reading_wrapper).hint = getString(R.string.p_meter_read_180)
            view!!.findViewById<TextInputLayout>(R.id.et_m_reading_wrapper).hint = getString(R.string.meter_read_180)

            etPNReading.setText(currentFileNumber.lastNetMeteringMeterRead)

        } else {

            view!!.findViewById<LinearLayout>(R.id.ll_net_metering).visibility = View.GONE

            view!!.findViewById<TextInputLayout>(R.id.et_p_reading_wrapper).hint = getString(R.string.p_reading)
            view!!.findViewById<TextInputLayout>(R.id.et_m_reading_wrapper).hint = getString(R.string.meter_read)

        }

        // Clears the current readings so values typed for the previous subscription are not
        // checked against this one's previous reading.
        clearField()
    }

    private fun populateSubscriptionsSpinner() {

        setMainVisibilities(1)

        // The spinner rows are built from this list in the same order, so a row position indexes
        // straight back into Globals.activeSubscriptions.
        val activeSubscriptions = Globals.activeSubscriptions

        val spinnerArrayList = ArrayList<String>()

        for (subscription in activeSubscriptions) {

            spinnerArrayList.add(subscription.alias.toString())
        }

        mArrayAdapter = SpinnerAdapter(
            mContext, R.layout.spinner_item, spinnerArrayList,
            R.color.colorGrey,
            R.color.colorGrey
        )

        spSubscriptions = rootView.findViewById(R.id.sp_subs)
        spSubscriptions.setPopupBackgroundResource(R.color.colorLightOrange)
        spSubscriptions.adapter = mArrayAdapter

        // With an empty list no listener is attached and currentFileNo stays unassigned;
        // onViewCreated only calls this method when the list has at least one entry.
        if (activeSubscriptions.size > 0) {

            // The current subscription's position among the active ones (the spinner's rows).
            val currentIndex = Globals.currentPositionIn(activeSubscriptions)
            currentFileNo = activeSubscriptions[currentIndex].fNumber!!

            // The listener is attached before the selection is set, so the resulting
            // onItemSelected call loads the saved subscription's info.
            spSubscriptions.onItemSelectedListener = this
            spSubscriptions.setSelection(currentIndex)
        }
    }

    /**
     * 0 hides and 1 shows the main wrapper; any other value changes nothing.
     */
    private fun setMainVisibilities(which: Int) {

        when (which) {

            0 -> llWrapper.visibility = View.GONE

            1 -> llWrapper.visibility = View.VISIBLE
        }

    }

    /**
     * 0 is loading (info and retry both hidden), 1 is loaded (info shown), 2 is failed (only the
     * retry button shown).
     */
    private fun setSubscriberInfoVisibilities(which: Int) {

        when (which) {

            0 -> {

                llInfoWrapper.visibility = View.GONE
                btnRefresh.visibility = View.GONE
            }

            1 -> {

                llInfoWrapper.visibility = View.VISIBLE
                btnRefresh.visibility = View.GONE
            }

            2 -> {

                llInfoWrapper.visibility = View.GONE
                btnRefresh.visibility = View.VISIBLE
            }
        }

    }

    override fun onClick(view: View) {

        // The calculate button is matched by id, while the refresh button is matched by its view
        // reference.
        if (view.id == R.id.btn_calculate) {

            checkFields()

        } else if (view == btnRefresh) {

            getSubscriberInfo()
        }
    }

    private fun checkFields() {

        // The two flags are kept apart so both fields get their error messages before the method
        // returns.
        var readingHasErrors = false
        var netReadingHasErrors = false

        if (currentFileNumber.isNetMetering) {

            // trim with it <= ' ' drops spaces and control characters at both ends.
            var meterReading = etMeterReading.text.toString().trim { it <= ' ' }
            var meterNReading = etMeterNReading.text.toString().trim { it <= ' ' }

            if (meterReading.isEmpty()) {

                etMeterReading.error = getString(R.string.err_required)

                readingHasErrors = true

            } else if (!meterReading.matches("-?\\d+(\\.\\d+)?".toRegex())) {

                etMeterReading.error = getString(R.string.err_invalid_number)

                readingHasErrors = true

            } else {

                // The filtered text is then compared as a whole number against the previous
                // reading.
                meterReading = Utils.filterQuantities(meterReading)

                // The new reading must be strictly greater than the previous one. For example,
                // with a previous reading of 1500, typing 1500 shows min_c_value with "(v1)"
                // replaced by 1501.
                if (meterReading.toLong() <= currentFileNumber.lastNormalMeterRead!!.toLong()) {

                    etMeterReading.error = getString(R.string.min_c_value)
                        .replace("(v1)", (currentFileNumber.lastNormalMeterRead!!.toLong() + 1).toString())

                    readingHasErrors = true
                }
            }

            // The net reading is checked on its own, so an error in one field does not hide errors
            // in the other.
            if (meterNReading.isEmpty()) {

                etMeterNReading.error = getString(R.string.err_required)

                netReadingHasErrors = true

            } else if (!meterNReading.matches("-?\\d+(\\.\\d+)?".toRegex())) {

                etMeterNReading.error = getString(R.string.err_invalid_number)

                netReadingHasErrors = true

            } else {

                meterNReading = Utils.filterQuantities(meterNReading)

                if (meterNReading.toLong() <= currentFileNumber.lastNetMeteringMeterRead!!.toLong()) {

                    etMeterNReading.error = getString(R.string.min_c_value)
                        .replace(
                            "(v1)",
                            (currentFileNumber.lastNetMeteringMeterRead!!.toLong() + 1).toString()
                        )

                    netReadingHasErrors = true
                }
            }

            // Any error shows the required-fields dialog and sends no request.
            if (readingHasErrors || netReadingHasErrors) {

                BaseActivity.showFillAllReqFieldsDialog(mContext)

                return
            }

            // The order is file number, previous normal, previous net, new normal, new net;
            // calculateConsumption's dialog callback rewrites indexes 3 and 4.
            val params = arrayOf(
                currentFileNo,
                currentFileNumber.lastNormalMeterRead?:"",
                currentFileNumber.lastNetMeteringMeterRead?:"",
                meterReading,
                meterNReading
            )

            calculateConsumption(params)

        } else {

            var meterReading = etMeterReading.text.toString().trim { it <= ' ' }

            if (meterReading.isEmpty()) {

                etMeterReading.error = getString(R.string.err_required)

                readingHasErrors = true

            } else if (!meterReading.matches("-?\\d+(\\.\\d+)?".toRegex())) {

                etMeterReading.error = getString(R.string.err_invalid_number)

                readingHasErrors = true

            } else {

                meterReading = Utils.filterQuantities(meterReading)

                if (meterReading.toLong() <= currentFileNumber.lastNormalMeterRead!!.toLong()) {

                    etMeterReading.error = getString(R.string.min_c_value)
                        .replace("(v1)", (currentFileNumber.lastNormalMeterRead!!.toLong() + 1).toString())

                    readingHasErrors = true
                }
            }

            if (readingHasErrors) {

                BaseActivity.showFillAllReqFieldsDialog(mContext)

                return
            }

            // Non-net accounts send "0" in both net positions so the array keeps the same
            // five-item layout.
            val params = arrayOf(
                currentFileNo,
                currentFileNumber.lastNormalMeterRead?:"",
                "0",
                meterReading,
                "0"
            )

            calculateConsumption(params)

        }

    }

    private fun getSubscriberInfo() {

        // Hides both the info block and the retry button while the request is running.
        setSubscriberInfoVisibilities(0)

        APICalls.getRNInfo(mContext,  currentFileNo, null, object : APICallbackInterface.APIResultInterface {
            override fun onSuccessObj(value: Any?) {

                if (value != null) {

                    currentFileNumber = value as FileNumber

                    populateData()

                    setSubscriberInfoVisibilities(1)

                } else {

                    // A null result is treated as an error: an alert is shown and the retry button
                    // appears.
                    BaseActivity.showAlertDialog(mContext, mContext.getString(R.string.error_occurred))

                    setSubscriberInfoVisibilities(2)
                }
            }

            override fun onSuccessArray(objects: ArrayList<Any>?) {

            }

            // A failed request only reveals the retry button, with no alert from this fragment.
            override fun onFailed() {

                setSubscriberInfoVisibilities(2)
            }
        })
    }

    /**
     * Sends the params and shows the first bill from the response in a dialog. The dialog can hand
     * back new readings, which are written into the same params array before this method calls
     * itself again. As a result, the file number and previous readings stay fixed across repeated
     * calculations.
     */
    internal fun calculateConsumption(params: Array<String>) {

        APICalls.calculateCurrentConsumption(mContext, params, null, object : APICallbackInterface.APIResultInterface {
            override fun onSuccessObj(value: Any?) {

                val resource = value as CCurrentResponseResource

                val billsDetails = resource.billsDetails
                if (billsDetails != null) {

                    // Only billsDetails[0] is shown; a null or empty list gives the generic error
                    // alert.
                    if (billsDetails.isNotEmpty()) {

                        val bill = billsDetails[0]

                        showConsumptionCalculationDialog(
                            mContext, bill, currentFileNumber,
                            object : InterfacesHelper.CalculateConsumptionInterface {
                                override fun onCalculateClicked(values: Array<String>) {

                                    // values[0] is the normal reading and values[1] is the net
                                    // reading; the net value is used only for net-metering
                                    // accounts.
                                    if (currentFileNumber.isNetMetering) {

                                        etMeterNReading.setText(values[1])
                                        params[3] = values[0]
                                        params[4] = values[1]

                                    } else {

                                        params[3] = values[0]
                                    }

                                    calculateConsumption(params)

                                    // The normal field is updated after the new request has been
                                    // started, so the form matches what was sent.
                                    etMeterReading.setText(values[0])
                                }
                            })

                    } else {

                        BaseActivity.showAlertDialog(mContext, getString(R.string.error_occurred))

                    }
                } else {

                    BaseActivity.showAlertDialog(mContext, getString(R.string.error_occurred))
                }

            }

            override fun onSuccessArray(objects: ArrayList<Any>?) {

            }

            override fun onFailed() {

            }
        })

    }

    /**
     * Clears only the current readings; the prefilled previous readings stay.
     */
    private fun clearField() {

        etMeterReading.setText("")
        etMeterNReading.setText("")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        // If the host does not implement TabsChangeInterface, the exception is printed and
        // mCallback stays unassigned.
        try {
            mCallback = context as InterfacesHelper.TabsChangeInterface
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no active subscriptions, confirming the dialog dismisses it and asks the host to
        // switch to tab 1.
        if (Globals.activeSubscriptions.size < 1) {

            showNoSubscriptionsConfirmationDialog(mContext) {

                BaseActivity.confirmDialog.dismiss()
                mCallback.onChange(1)
            }

        } else {

            populateSubscriptionsSpinner()
        }
    }

    /**
     * position is used directly as an index into Globals.activeSubscriptions, which matches the
     * spinner rows built in populateSubscriptionsSpinner.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

        // The selection is stored globally before loading, so it is reselected the next time
        // the spinner is populated.
        currentFileNo = Globals.activeSubscriptions[position].fNumber!!
        Globals.setCurrentSubscription(mContext, currentFileNo)

        getSubscriberInfo()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
