/*
 * Runs the complaint-type step: the user picks a complaint type, and that type's behaviour code
 * decides whether a meter number, a failure type or a transaction number is also asked for; the
 * choices are then written into the shared ComplaintsActivity.complaints object. The view is built
 * in onCreateView through hookupWidgets and populateCTypesSpinner, and each later spinner change
 * goes through onItemSelected, which keeps the current* fields in step and calls
 * setUpMNSpinnerData to show or hide the dependent inputs. The Next button runs checkFields, then
 * checkValidationAndProceed. That may open an address-link dialog and a details screen whose
 * result re-enters the same check, call the validation API, or advance straight away through
 * onNextClicked(0). ComplaintsActivity.requestComplaintsResponseResource and its lists must be
 * loaded before the view is created, since every read of them uses !!.
 */
package com.bi.JEPCO.fragments.complaints

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.complaints.ComplaintsActivity
import com.bi.JEPCO.activities.subscriptions.edit.SubscriptionInfoDetailsActivity
import com.bi.JEPCO.adapters.SpinnerAdapter
import com.bi.JEPCO.customwidgets.SearchableAppSpinner
import com.bi.JEPCO.fragments.BaseFragment
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.InterfacesHelper
import com.bi.JEPCO.models.ComplaintType
import com.bi.JEPCO.models.FailureType
import com.bi.JEPCO.models.MeterNumber
import com.bi.JEPCO.models.RefNumberAddress
import com.bi.JEPCO.models.Subscription
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.network.resources.complaints.validate.ValidateComplaintsResponseResource
import com.google.android.material.textfield.TextInputLayout

/**
 * Acts as its own click and item-selected listener, and onItemSelected tells the three spinners
 * apart by comparing the parent view.
 */
class ComplaintsTypeFragment : BaseFragment(), View.OnClickListener,
    AdapterView.OnItemSelectedListener {
    private lateinit var etTNumber: EditText
    private lateinit var etMNumber: EditText
    private lateinit var btnNext: Button
    private lateinit var spCT: SearchableAppSpinner
    private lateinit var spFT: SearchableAppSpinner
    private lateinit var spMN: SearchableAppSpinner
    private lateinit var spMNWrapper: FrameLayout
    private lateinit var etTNumberWrapper: TextInputLayout
    private lateinit var etMNumberWrapper: TextInputLayout
    /**
     * Position in the complaint-type spinner, which also indexes complanetTypeList; -1 means no
     * type is chosen, and checkFields treats any negative value as missing.
     */
    private var currentTypeIndex = -1
    /**
     * Behaviour code of the selected type: 1 requires a meter, 2 requires a failure type and
     * validates a meter only if one is picked, 3 requires a transaction number, and any other
     * value asks for nothing extra.
     */
    private var currentBehaviour = 1
    /**
     * Position in the meter spinner: 0 is the typed "other" entry, n > 0 maps to meterNumberList[n
     * - 1], and -1 means none is chosen.
     */
    private var currentMN = -1
    private var currentTypeId: String? = null
    private var currentFTCode: String? = null
    /**
     * Index into failureTypesList, or -1 when no failure type is chosen; currentFTCode holds that
     * entry's codeId.
     */
    private var currentFTIndex = -1
    /**
     * Either the picked list entry or, for the "other" entry, a MeterNumber built in checkFields
     * that carries only the typed number.
     */
    private var currentMeterNumber: MeterNumber? = null
    private var currentTypeName: String? = null
    private lateinit var complaintsActionsInterface: InterfacesHelper.ComplaintsActionsInterface
    private val MY_P_REQUEST_CODE = 100
    private val SCAN_BARCODE_RESULT = 201
    lateinit var mContext: Context
    private lateinit var mainView: View
    private lateinit var subscriptions: ArrayList<Subscription>
    /**
     * Registered as a field initializer, so registration happens while the fragment is being
     * constructed, before it starts. On RESULT_OK, the returned "address" is attached to the
     * stored meter, and checkValidationAndProceed runs again; with the address now set, the dialog
     * branch is skipped and validation follows. If the extra is absent, the address stays null and
     * the dialog appears again. The !! holds because this screen is launched only while
     * complaints.meterNumber is non-null.
     */
    private val reqActivityResult = this.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data: Intent? = result.data
            if (data != null) {
                ComplaintsActivity.complaints.meterNumber!!.fileNumberAddressesData =
                    data.getParcelableExtra("address") as RefNumberAddress?
                checkValidationAndProceed()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The context is also set in onAttach; it is set again here before the adapters and
        // dialogs use it.
        mContext = requireContext()
        subscriptions = Globals.getActiveSubscriptions()
        mainView = inflater.inflate(R.layout.fragment_complaitns_comp_type, container, false)
        hookupWidgets()
        return mainView
    }

    private fun hookupWidgets() {
        btnNext = mainView.findViewById(R.id.btn_next)
        btnNext.setOnClickListener(this)

        etTNumberWrapper = mainView.findViewById(R.id.et_t_number_wrapper)
        etTNumber = mainView.findViewById(R.id.et_t_number)

        etMNumberWrapper = mainView.findViewById(R.id.et_m_number_wrapper)
        etMNumber = mainView.findViewById(R.id.et_m_number)

        spCT = mainView.findViewById(R.id.sp_ct)
        spFT = mainView.findViewById(R.id.sp_ft)
        spMNWrapper = mainView.findViewById(R.id.sp_mn_wrapper)
        spMN = mainView.findViewById(R.id.sp_mn)

        // The clear button must be the wrapper's first child, or this cast throws. Clicking it
        // drops the meter selection, resets currentMN and currentMeterNumber through
        // clearAllSpinners(2), and hides the typed-number field.
        val btnClear: ImageButton = spMNWrapper.getChildAt(0) as ImageButton
        btnClear.setOnClickListener {
            spMN.setSelection(-1)
            clearAllSpinners(2)
            etMNumberWrapper.visibility = View.GONE
        }
        // Refills the inputs from the shared complaint, so returning to this step shows the
        // earlier entries.
        if (ComplaintsActivity.complaints.transactionNumber != null) {
            etTNumber.setText(ComplaintsActivity.complaints.transactionNumber)
        }
        if (ComplaintsActivity.complaints.meterNumberOther != null) {
            etMNumber.setText(ComplaintsActivity.complaints.meterNumberOther)
        }

        populateCTypesSpinner()
    }

    private fun populateCTypesSpinner() {
        spCT.onItemSelectedListener = this
        val typeNames: ArrayList<String> = ArrayList()
        // Names are added in list order, so a spinner position equals the index into
        // complanetTypeList, which onItemSelected relies on.
        for (complaintType: ComplaintType in ComplaintsActivity.requestComplaintsResponseResource!!.complanetTypeList!!) {
            typeNames.add(complaintType.codeName)
        }
        spCT.adapter = SpinnerAdapter(
            mContext,
            R.layout.spinner_item,
            typeNames,
            R.color.colorBlack,
            R.color.colorBlue,
            1
        )
        // complaints.type holds the index that checkFields saved as a string. The listener is set
        // above, so any selection callback raised by setSelection is handled.
        if (ComplaintsActivity.complaints.type != null) {
            currentTypeIndex = ComplaintsActivity.complaints.type!!.toInt()
        }
        if (currentTypeIndex != -1) {
            spCT.setSelection(currentTypeIndex)
        }
    }

    /**
     * A meter spinner whose first row is the "other" label, which shifts every listed meter down
     * one position.
     */
    private fun populateMNumbersSpinner(title: String, isVisible: Boolean) {
        if (isVisible) {
            spMN.onItemSelectedListener = this
            spMN.floatingLabelText = title
            spMN.hint = title
            val meterLabels: ArrayList<String> = ArrayList()
            meterLabels.add(getString(R.string.other_mn))
            for (meter: MeterNumber in ComplaintsActivity.requestComplaintsResponseResource!!.meterNumberList!!) {
                meterLabels.add("${meter.name} : ${meter.meterNumber}")
            }

            spMN.adapter = SpinnerAdapter(
                mContext,
                R.layout.spinner_item,
                meterLabels,
                R.color.colorBlack,
                R.color.colorBlue,
                1
            )

            // Restores from meterNumberId, which checkFields saves as currentMN; for example, a
            // stored "2" reselects row 2, which is meterNumberList[1].
            if (ComplaintsActivity.complaints.meterNumber != null) {
                currentMN = ComplaintsActivity.complaints.meterNumberId!!.toInt()
            }

            if (currentMN != -1) {
                spMN.setSelection(currentMN)
            }
            spMNWrapper.visibility = View.VISIBLE
        } else {
            // When meters do not apply, any typed meter number is cleared and its field is hidden.
            spMNWrapper.visibility = View.GONE
            etMNumber.setText("")
            etMNumberWrapper.visibility = View.GONE
        }
    }

    /**
     * Resets the failure-type selection on every call, so a type change never keeps an earlier
     * code. A stored fTypId of "-1", saved when nothing was chosen, parses back to -1 and leaves
     * the spinner unselected.
     */
    private fun populateFTypesSpinner(isVisible: Boolean) {
        currentFTIndex = -1
        currentFTCode = null

        if (isVisible) {
            spFT.onItemSelectedListener = this
            val failureTypeNames: ArrayList<String> = ArrayList()
            for (ft: FailureType in ComplaintsActivity.requestComplaintsResponseResource!!.failureTypesList!!) {
                failureTypeNames.add(ft.codeName)
            }

            spFT.adapter = SpinnerAdapter(
                mContext,
                R.layout.spinner_item,
                failureTypeNames,
                R.color.colorBlack,
                R.color.colorBlue,
                1
            )

            if (ComplaintsActivity.complaints.fTypId != null) {
                currentFTIndex = ComplaintsActivity.complaints.fTypId!!.toInt()
            }

            if (currentFTIndex != -1) {
                spFT.setSelection(currentFTIndex)
            }
            spFT.visibility = View.VISIBLE
        } else {
            spFT.visibility = View.GONE
        }

    }

    /**
     * Turns currentBehaviour into a visibility set: behaviour 1 uses the meter_no title, and all
     * other codes use meter_no_o. Only behaviour 3 shows the transaction field, only behaviour 2
     * shows failure types, and only 1 and 2 show meters.
     */
    private fun setUpMNSpinnerData() {
        val title: String
        var isTNumberVisible = false
        var isFTVisible = false
        var isMVisible = false

        when (currentBehaviour) {
            1 -> {
                title = getString(R.string.meter_no)
                isMVisible = true
            }
            2 -> {
                title = getString(R.string.meter_no_o)
                isMVisible = true
                isFTVisible = true
            }
            3 -> {
                title = getString(R.string.meter_no_o)
                isTNumberVisible = true
            }
            else -> {
                title = getString(R.string.meter_no_o)
            }
        }
        etTNumberWrapper.visibility = if (isTNumberVisible) View.VISIBLE else View.GONE
        populateFTypesSpinner(isFTVisible)
        populateMNumbersSpinner(title, isMVisible)
    }

    override fun onClick(v: View?) {
        // Stops here if the fragment is not attached, since getString and the dialogs below need
        // an attached fragment and a live context.
        if (!isAdded) return
        if (v == btnNext) {
            checkFields()
        }
    }

    /**
     * Chooses among three paths. A listed meter (meterNumberOther null) without a linked address
     * shows the link dialog. A listed meter with an address runs validateComplaints. A typed
     * meter, or no meter at all, as in behaviour 3 or an unpicked meter in behaviour 2, advances
     * directly.
     */
    private fun checkValidationAndProceed() {
        if (ComplaintsActivity.complaints.meterNumber != null && ComplaintsActivity.complaints.meterNumberOther == null && ComplaintsActivity.complaints.meterNumber!!.fileNumberAddressesData == null) {
            BaseActivity.showLinkAddressConfirmationDialog(mContext, {
                val positionAndSubscription =
                    Globals.getSubscriptionAndPositionByFNumber(ComplaintsActivity.complaints.meterNumber!!.fileNumber)
                // If no subscription matches the meter's file number, the dialog only closes and
                // the step does not advance.
                if (positionAndSubscription != null) {
                    // The helper's result is read as [position Int, Subscription]; any other shape
                    // makes these casts throw.
                    val toBeAddedSub = positionAndSubscription[1] as Subscription
                    val mBundle = Bundle()
                    mBundle.putBoolean("from_dialog", true)
                    mBundle.putInt("ref_index", positionAndSubscription[0] as Int)
                    mBundle.putParcelable("ref", toBeAddedSub)
                    val newIntent = Intent(mContext, SubscriptionInfoDetailsActivity::class.java)
                        .putExtras(mBundle)
                    reqActivityResult.launch(newIntent)

                }
                BaseActivity.confirmDialog.dismiss()
            }, null)
        } else {

            if (ComplaintsActivity.complaints.meterNumber != null) {
                if (ComplaintsActivity.complaints.meterNumberOther == null) {
                    validateComplaints()
                } else {
                    complaintsActionsInterface.onNextClicked(0)
                }
            } else {
                complaintsActionsInterface.onNextClicked(0)
            }
        }
    }

    /**
     * The arguments are positional: the user's mNumber, the type id, three empty slots, and the
     * meter number; a null value becomes an empty string. Success stores the response status in
     * showAddressMsg, when an object is returned, and advances either way. onFailed does nothing,
     * so the user stays on this step.
     */
    private fun validateComplaints() {
        val mNumber: String = currentMeterNumber?.meterNumber ?: ""
        val validateArgs = arrayOf(
            Globals.getCurrentUser(mContext)?.mNumber ?: "",
            currentTypeId ?: "",
            "",
            "",
            "",
            mNumber
        )
        APICalls.validateComplaints(
            mContext,
            validateArgs,
            null,
            object : APICallbackInterface.APIResultInterface {
                override fun onSuccessArray(objects: ArrayList<Any?>?) {}
                override fun onSuccessObj(obj: Any?) {
                    if (obj != null) {
                        ComplaintsActivity.complaints.showAddressMsg =
                            (obj as ValidateComplaintsResponseResource).status
                    }
                    complaintsActionsInterface.onNextClicked(0)
                }

                override fun onFailed() {}

            })
    }

    /**
     * Each rule marks its field; a spinner error replaces the spinner's selected text with a red
     * required message. myMN is set only when the "other" meter row is chosen, so it is null for a
     * listed meter and for no meter.
     */
    private fun checkFields() {
        var myMN: String? = null
        var hasErrors = false
        val myTNumber: String = etTNumber.text.toString().trim()

        if (currentTypeIndex < 0) {
            val selectedView = spCT.selectedView
            if (selectedView is TextView) {
                selectedView.error =
                    getString(R.string.ct)
                selectedView.setTextColor(Color.RED)
                selectedView.text = getString(R.string.err_required)
            }
            hasErrors = true
        } else if (currentBehaviour == 1) {
            if (currentMN < 0) {
                val selectedView = spMN.selectedView
                if (selectedView is TextView) {
                    selectedView.error =
                        getString(R.string.meter_no)
                    selectedView.setTextColor(Color.RED)
                    selectedView.text = getString(R.string.err_required)
                }
                hasErrors = true
            } else {
                if (currentMN == 0) {
                    myMN = etMNumber.text.toString().trim()
                    if (myMN.isNotEmpty()) {
                        currentMeterNumber = MeterNumber("", myMN, "", null)
                    } else {
                        etMNumber.error = getString(R.string.err_required)
                        hasErrors = true
                    }
                } else {
                    ComplaintsActivity.complaints.meterNumberOther = null
                }
            }
        } else if (currentBehaviour == 2) {
            // In behaviour 2 the failure type is required, but the meter checks below run only
            // when a meter row is chosen.
            if (currentFTIndex < 0) {
                val selectedView = spFT.selectedView
                if (selectedView is TextView) {
                    selectedView.error =
                        getString(R.string.ft)
                    selectedView.setTextColor(Color.RED)
                    selectedView.text = getString(R.string.err_required)
                }
                hasErrors = true
            }
            if (currentMN >= 0) {
                if (currentMN == 0) {
                    myMN = etMNumber.text.toString().trim()
                    if (myMN.isEmpty()) {
                        etMNumber.error = getString(R.string.err_required)
                        hasErrors = true
                    } else {
                        currentMeterNumber = MeterNumber("", myMN, "", null)
                    }
                } else {
                    ComplaintsActivity.complaints.meterNumberOther = null
                }
            }
        } else if (currentBehaviour == 3) {
            if (myTNumber.isEmpty()) {
                hasErrors = true
                etTNumber.error = getString(R.string.err_required)
            }
        }

        // Nothing is saved to the shared complaint unless every check passes.
        if (hasErrors) {
            BaseActivity.showAlertDialog(mContext, getString(R.string.fill_all))
            return
        }

        // Indexes are stored as strings and parsed back by the populate methods when the step is
        // shown again; unchosen values are saved as "-1".
        ComplaintsActivity.complaints.type = currentTypeIndex.toString()
        ComplaintsActivity.complaints.typeId = currentTypeId
        ComplaintsActivity.complaints.typeName = currentTypeName
        ComplaintsActivity.complaints.behaviour = currentBehaviour.toString()
        ComplaintsActivity.complaints.fTypId = currentFTIndex.toString()
        ComplaintsActivity.complaints.fType = currentFTCode
        ComplaintsActivity.complaints.meterNumberId = currentMN.toString()
        ComplaintsActivity.complaints.meterNumber = currentMeterNumber
        ComplaintsActivity.complaints.meterNumberOther = myMN
        ComplaintsActivity.complaints.transactionNumber = myTNumber

        checkValidationAndProceed()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        // The host activity must implement ComplaintsActionsInterface; if the cast fails, the
        // exception is only printed and the field stays unset.
        try {
            complaintsActionsInterface =
                context as InterfacesHelper.ComplaintsActionsInterface
        } catch (castException: ClassCastException) {
            /** The activity does not implement the listener.  */
            castException.printStackTrace()
        }
    }

    /**
     * Choosing a new type discards any meter choice before the dependent inputs are rebuilt, while
     * a position of -1 clears all selections and hides every dependent input.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (parent) {
            spCT -> {
                currentMN = -1
                currentMeterNumber = null
                currentTypeIndex = position
                if (position != -1) {
                    currentTypeId = ComplaintsActivity.requestComplaintsResponseResource!!.complanetTypeList!![position].codeId
                    currentTypeName =
                        ComplaintsActivity.requestComplaintsResponseResource!!.complanetTypeList!![position].codeName
                    currentBehaviour = ComplaintsActivity.requestComplaintsResponseResource!!.complanetTypeList!![position].codeBehavior.toInt()
                    setUpMNSpinnerData()
                } else {
                    clearAllSpinners(1)
                    spMNWrapper.visibility = View.GONE
                    etMNumberWrapper.visibility = View.GONE
                    spFT.visibility = View.GONE
                }
            }
            spMN -> {
                if (position != -1) {
                    clearAllSpinners(2)
                    currentMN = position
                    // Shows the clear button once a meter row is chosen; clearAllSpinners(2) hides
                    // it again.
                    spMNWrapper.getChildAt(0).visibility = View.VISIBLE
                    // The offset undoes the "other" row; for example, position 3 maps to
                    // meterNumberList[2].
                    if (position > 0) {
                        currentMeterNumber =
                            ComplaintsActivity.requestComplaintsResponseResource!!.meterNumberList!![position - 1]
                    }
                    if (position == 0) {
                        // For the "other" row, the text field is prefilled with the stored meter's
                        // number, which is the typed value when one was saved earlier.
                        etMNumber.setText(ComplaintsActivity.complaints.meterNumber?.meterNumber ?: "")
                        etMNumberWrapper.visibility = View.VISIBLE
                    } else {
                        etMNumber.setText("")
                        etMNumberWrapper.visibility = View.GONE
                    }
                } else {
                    clearAllSpinners(2)
                    etMNumberWrapper.visibility = View.GONE
                }
            }
            spFT -> {
                currentFTIndex = position
                if (position != -1) {
                    currentFTCode = ComplaintsActivity.requestComplaintsResponseResource!!.failureTypesList!![position].codeId
                } else {
                    clearAllSpinners(3)
                }
            }
        }

    }

    /**
     * Resets selection state only: 1 clears type, failure and meter choices, 2 clears the meter
     * choice, its typed text and the clear button, and 3 clears the failure choice; the spinner
     * widgets themselves are left as they are.
     */
    private fun clearAllSpinners(which: Int) {
        when (which) {
            1 -> {
                currentTypeIndex = -1
                currentTypeId = null
                currentTypeName = null
                currentFTIndex = -1
                currentFTCode = null
                currentMN = -1
                currentMeterNumber = null
            }
            2 -> {
                currentMN = -1
                currentMeterNumber = null
                etMNumber.setText("")
                spMNWrapper.getChildAt(0).visibility = View.GONE
            }
            3 -> {
                currentFTIndex = -1
                currentFTCode = null
            }
        }
    }

    /**
     * Deselection is handled through position -1 in onItemSelected instead.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
