package com.bi.JEPCO.fragments.consumptioncalculation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.adapters.SpinnerAdapter
import com.bi.JEPCO.fragments.BaseFragment
import com.bi.JEPCO.helpers.InterfacesHelper
import com.bi.JEPCO.models.RateCategory
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.network.resources.consumptioncalulation.type.CTResponseResource
import com.bi.JEPCO.utils.CustomTextWatcher

/**
 * Tariff calculator: prices a consumption in kWh by a chosen rate category, with no subscription
 * needed. The result opens the consumption dialog without a file number, where the quantity can be
 * changed and priced again.
 */
class ConsumptionCalculatorFragment : BaseFragment(), View.OnClickListener, AdapterView.OnItemSelectedListener {

    private lateinit var rootView: ViewGroup
    private lateinit var mContext: Context
    private lateinit var llWrapper: LinearLayout
    private lateinit var btnRefresh: Button
    private lateinit var spCategories: Spinner
    private lateinit var etKwh: EditText

    private var rateCategories = ArrayList<RateCategory>()
    private var currentCategoryIndex = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(R.layout.fragment_consumption_calculator, container, false) as ViewGroup
        mContext = requireContext()
        hookWidgets()
        return rootView
    }

    private fun hookWidgets() {
        llWrapper = rootView.findViewById(R.id.ll_wrapper)
        btnRefresh = rootView.findViewById(R.id.btn_refresh)
        btnRefresh.setOnClickListener(this)
        spCategories = rootView.findViewById(R.id.sp_categories)
        etKwh = rootView.findViewById(R.id.et_kwh)
        etKwh.addTextChangedListener(CustomTextWatcher(etKwh))
        rootView.findViewById<View>(R.id.btn_calculate).setOnClickListener(this)
        getRateCategories()
    }

    /**
     * The form shows once the categories have come; a failure leaves only the refresh button.
     */
    private fun getRateCategories() {
        llWrapper.visibility = View.GONE
        btnRefresh.visibility = View.GONE
        APICalls.getAllRateCategories(mContext, null, object : APICallbackInterface.APIResultInterface {
            override fun onSuccessArray(objects: ArrayList<Any>?) {
                if (objects != null && objects.isNotEmpty()) {
                    rateCategories = objects as ArrayList<RateCategory>
                    populateCategoriesSpinner()
                    llWrapper.visibility = View.VISIBLE
                } else {
                    BaseActivity.showAlertDialog(mContext, getString(R.string.error_occurred))
                    btnRefresh.visibility = View.VISIBLE
                }
            }

            override fun onFailed() {
                btnRefresh.visibility = View.VISIBLE
            }

            override fun onSuccessObj(obj: Any?) {}
        })
    }

    private fun populateCategoriesSpinner() {
        spCategories.onItemSelectedListener = this
        spCategories.adapter = SpinnerAdapter(
            mContext, R.layout.spinner_item, rateCategories.map { it.name },
            R.color.colorBlack, R.color.colorBlue, 1
        )
        // The spinner starts on the first category.
        currentCategoryIndex = 0
    }

    private fun checkFields() {
        val kwh = etKwh.text.toString().trim()
        if (kwh.isEmpty()) {
            etKwh.error = getString(R.string.err_required)
        } else if (!kwh.matches("\\d+(\\.\\d+)?".toRegex())) {
            etKwh.error = getString(R.string.err_invalid_number)
        } else {
            val category = rateCategories[currentCategoryIndex]
            // Order of the params: fact group, rate category, quantity in kWh. Index 2 is replaced
            // when the user prices another quantity from the dialog.
            calculateConsumption(arrayOf(category.factGroup, category.rateCategory, kwh))
            return
        }
        BaseActivity.showFillAllReqFieldsDialog(mContext)
    }

    private fun calculateConsumption(params: Array<String>) {
        APICalls.calculateRateConsumption(mContext, params, null, object : APICallbackInterface.APIResultInterface {
            override fun onSuccessObj(obj: Any?) {
                // Only the first bill is shown; an empty answer is reported as an error.
                val bill = (obj as CTResponseResource?)?.billsDetails?.firstOrNull()
                if (bill == null) {
                    BaseActivity.showAlertDialog(mContext, getString(R.string.error_occurred))
                    return
                }
                showConsumptionCalculationDialog(mContext, bill, null,
                    object : InterfacesHelper.CalculateConsumptionInterface {
                        override fun onCalculateClicked(values: Array<String>) {
                            params[2] = values[0]
                            etKwh.setText(values[0])
                            calculateConsumption(params)
                        }
                    })
            }

            override fun onSuccessArray(objects: ArrayList<Any>?) {}

            override fun onFailed() {}
        })
    }

    override fun onClick(view: View) {
        if (view.id == R.id.btn_calculate) checkFields() else if (view == btnRefresh) getRateCategories()
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        currentCategoryIndex = position
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
