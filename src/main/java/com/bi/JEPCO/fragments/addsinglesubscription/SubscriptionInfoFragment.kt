package com.bi.JEPCO.fragments.addsinglesubscription

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.RadioGroup
import android.widget.TextView
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.subscriptions.add.single.AddSingleSubscriptionActivity
import com.bi.JEPCO.adapters.SpinnerAdapter
import com.bi.JEPCO.customwidgets.AppEditText
import com.bi.JEPCO.customwidgets.SearchableAppSpinner
import com.bi.JEPCO.fragments.BaseFragment
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.InterfacesHelper.AddSingleSubscriptionActionsInterface
import com.bi.JEPCO.models.RelationDegree
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.utils.CustomTextWatcher
import com.bi.JEPCO.utils.FileNumberTextWatcher
import com.google.android.material.textfield.TextInputLayout

/**
 * First step of adding a single subscription: the file number in three parts (2, 5 and 6 digits),
 * an alias and the meter owner's details, as on the multi-subscriptions screen. rb_i_am locks the
 * owner fields to the signed-in user's data; rb_relative and rb_meter make them editable, and
 * rb_meter also asks for the relation degree. The answers go into
 * AddSingleSubscriptionActivity.subscription, which also refills this step when the user comes
 * back from the address step.
 */
class SubscriptionInfoFragment : BaseFragment(), View.OnClickListener,
    AdapterView.OnItemSelectedListener {

    private lateinit var mainView: View
    lateinit var mContext: Context
    private lateinit var spNationality: SearchableAppSpinner
    private lateinit var spRD: SearchableAppSpinner
    private val partIds = intArrayOf(R.id.et_f_number_1, R.id.et_f_number_2, R.id.et_f_number_3)
    private val partLengths = intArrayOf(2, 5, 6)
    private var checkedRB = -1
    private var currentNationalityIndex = -1
    private var currentRDIndex = -1
    private var currentRelationDegreeId = -1
    private var addSingleSubscriptionActionsInterface: AddSingleSubscriptionActionsInterface? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mContext = requireContext()
        mainView = inflater.inflate(R.layout.fragment_subscription_info, container, false)
        hookupWidgets()
        return mainView
    }

    private fun et(id: Int): AppEditText = mainView.findViewById(id)

    private fun value(id: Int): String = et(id).text.toString().trim()

    private fun hookupWidgets() {
        spNationality = mainView.findViewById(R.id.sp_nationality)
        spNationality.hint = getString(R.string.nationality)
        spRD = mainView.findViewById(R.id.sp_r_d)
        spRD.hint = getString(R.string.relationship_degree)
        et(R.id.et_alias).addTextChangedListener(CustomTextWatcher(et(R.id.et_alias)))
        // Typing moves on to the next part; delete in an empty part moves back to the previous one.
        val parts = partIds.map { et(it) }
        for (i in parts.indices) {
            parts[i].addTextChangedListener(
                FileNumberTextWatcher(parts[i], parts.getOrNull(i - 1), parts.getOrNull(i + 1), partLengths[i])
            )
            if (i > 0) parts[i].setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_DEL && parts[i].text.isNullOrEmpty()) parts[i - 1].requestFocus()
                false
            }
        }
        mainView.findViewById<View>(R.id.btn_next).setOnClickListener(this)

        val subscription = AddSingleSubscriptionActivity.subscription
        val fromDraft = subscription.fNumber != null
        if (fromDraft) {
            val fNumber = subscription.getSectionedFNumber()
            for (i in parts.indices) parts[i].setText(fNumber[i])
            et(R.id.et_alias).setText(subscription.alias)
        }
        val rgRM = mainView.findViewById<RadioGroup>(R.id.rg_r_m)
        rgRM.check(
            when (subscription.relationToMeter) {
                2 -> R.id.rb_relative
                3 -> R.id.rb_meter
                else -> R.id.rb_i_am
            }
        )
        checkedRB = rgRM.checkedRadioButtonId
        processRTMChange(fromDraft)
        rgRM.setOnCheckedChangeListener { _, checkedId ->
            checkedRB = checkedId
            processRTMChange(false)
        }
    }

    /**
     * Fills the owner fields for the checked choice: from the draft when coming back to this step,
     * else from the signed-in user. Nothing changes without a signed-in user.
     */
    private fun processRTMChange(fromDraft: Boolean) {
        val user = Globals.getCurrentUser(mContext) ?: return
        val s = AddSingleSubscriptionActivity.subscription
        val editable = checkedRB != R.id.rb_i_am
        setField(R.id.et_f_name, R.id.f_name_wrapper, if (fromDraft) s.ownerFirstName else user.fName, editable)
        setField(R.id.et_s_name, R.id.s_name_wrapper, if (fromDraft) s.ownerSecondName else user.sName, editable)
        setField(R.id.et_t_name, R.id.t_name_wrapper, if (fromDraft) s.ownerThirdName else user.tName, editable)
        setField(R.id.et_l_name, R.id.l_name_wrapper, if (fromDraft) s.ownerLastName else user.lName, editable)
        setField(R.id.et_m_number, R.id.m_number_wrapper, if (fromDraft) s.ownerMobileNumber else user.mNumber, editable)
        // Nationality ids are 1-based and spinner positions 0-based, so id 3 is position 2.
        currentNationalityIndex = (if (fromDraft) s.nationalityID ?: 0 else user.nNumberId) - 1
        // The user's own identity number stays editable only while the user has no nationality.
        setField(R.id.et_i_number, R.id.i_number_wrapper, if (fromDraft) s.nationalID else user.nNumber,
            editable || currentNationalityIndex < 0)
        val nTypeWrapper = mainView.findViewById<TextInputLayout>(R.id.n_type_wrapper)
        spRD.visibility = View.GONE
        if (editable) {
            nTypeWrapper.visibility = View.GONE
            populateNationalitiesSpinner()
            if (checkedRB == R.id.rb_meter) {
                currentRDIndex = if (fromDraft) s.meterOwnerRelativesIndex ?: -1 else -1
                if (AddSingleSubscriptionActivity.rds.isEmpty()) getRDs() else populateRelationDegreeSpinner()
            }
        } else {
            // The user's nationality is shown as read-only text instead of the spinner.
            spNationality.visibility = View.GONE
            nTypeWrapper.visibility = View.VISIBLE
            nTypeWrapper.isEnabled = false
            val nationalities = Globals.getNationalities(mContext)
            if (currentNationalityIndex in nationalities.indices)
                et(R.id.et_n_type).setText(nationalities[currentNationalityIndex])
        }
    }

    private fun setField(etId: Int, wrapperId: Int, text: String?, enabled: Boolean) {
        et(etId).setText(text)
        mainView.findViewById<TextInputLayout>(wrapperId).isEnabled = enabled
    }

    /**
     * The index is read before the adapter is set, since setting it may already report "nothing
     * chosen" to onItemSelected.
     */
    private fun populateNationalitiesSpinner() {
        val index = currentNationalityIndex
        spNationality.onItemSelectedListener = this
        spNationality.adapter = SpinnerAdapter(
            mContext, R.layout.spinner_item, Globals.getNationalities(mContext).toList(),
            R.color.colorBlack, R.color.colorBlue, 1
        )
        if (index > -1) spNationality.setSelection(index)
        spNationality.visibility = View.VISIBLE
    }

    private fun populateRelationDegreeSpinner() {
        val index = currentRDIndex
        spRD.onItemSelectedListener = this
        spRD.adapter = SpinnerAdapter(
            mContext, R.layout.spinner_item, AddSingleSubscriptionActivity.rds.map { it.name },
            R.color.colorBlack, R.color.colorBlue, 1
        )
        if (index > -1) spRD.setSelection(index)
        spRD.visibility = View.VISIBLE
    }

    /**
     * The relation degrees are kept on the host, so they are fetched once per add flow.
     */
    private fun getRDs() {
        APICalls.getRelationDegrees(mContext, null, object : APIResultInterface {
            override fun onSuccessArray(objects: ArrayList<Any>?) {
                if (objects != null) {
                    AddSingleSubscriptionActivity.rds = objects as ArrayList<RelationDegree>
                    if (checkedRB == R.id.rb_meter) populateRelationDegreeSpinner()
                }
            }

            override fun onFailed() {}
            override fun onSuccessObj(obj: Any?) {}
        })
    }

    /**
     * Every field is checked before the single summary dialog, as on the multi-subscriptions
     * screen. A valid form that is not yet on the account fills the draft and moves on to the
     * address step.
     */
    private fun checkInputs() {
        var hasError = false
        val required = partIds + intArrayOf(
            R.id.et_alias, R.id.et_f_name, R.id.et_s_name, R.id.et_t_name, R.id.et_l_name,
            R.id.et_m_number, R.id.et_i_number
        )
        for (id in required) if (value(id).isEmpty()) {
            et(id).error = getString(R.string.err_required)
            hasError = true
        }
        for (i in partIds.indices) {
            val part = value(partIds[i])
            if (part.isNotEmpty() && part.length != partLengths[i]) {
                et(partIds[i]).error = getString(R.string.err_f_number_length).replace("(v1)", "${partLengths[i]}")
                hasError = true
            }
        }
        if (checkedRB != R.id.rb_i_am && currentNationalityIndex < 0) {
            markRequired(spNationality, R.string.nationality)
            hasError = true
        }
        if (checkedRB == R.id.rb_meter && currentRDIndex == -1) {
            markRequired(spRD, R.string.relationship_degree)
            hasError = true
        }
        if (hasError) {
            BaseActivity.showFillAllReqFieldsDialog(mContext)
            return
        }
        val fNumber = partIds.joinToString("") { value(it) }
        if (Globals.subscriptionAdded(fNumber, mContext)) {
            BaseActivity.showAlertDialog(mContext, getString(R.string.file_number_already_added))
            return
        }
        val s = AddSingleSubscriptionActivity.subscription
        s.mNumber = Globals.getCurrentUser(mContext)?.mNumber
        s.alias = value(R.id.et_alias)
        s.fNumber = fNumber
        s.relationToMeter = when (checkedRB) {
            R.id.rb_relative -> 2
            R.id.rb_meter -> 3
            else -> 1
        }
        s.ownerFirstName = value(R.id.et_f_name)
        s.ownerSecondName = value(R.id.et_s_name)
        s.ownerThirdName = value(R.id.et_t_name)
        s.ownerLastName = value(R.id.et_l_name)
        s.ownerMobileNumber = value(R.id.et_m_number)
        s.nationalityID = currentNationalityIndex + 1
        s.nationalID = value(R.id.et_i_number)
        // -1 stands for no relation degree; only rb_meter asks for one.
        s.meterOwnerRelativesIndex = if (checkedRB == R.id.rb_meter) currentRDIndex else -1
        s.meterOwnerRelativesID = if (checkedRB == R.id.rb_meter) currentRelationDegreeId else -1
        addSingleSubscriptionActionsInterface!!.onNextClicked(0)
    }

    /**
     * The error goes into the spinner's shown view, which is the hint row while nothing is chosen.
     */
    private fun markRequired(spinner: SearchableAppSpinner, nameId: Int) {
        (spinner.selectedView as? TextView)?.apply {
            error = getString(nameId)
            setTextColor(Color.RED)
            text = getString(R.string.err_required)
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btn_next) checkInputs()
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (parent === spNationality) {
            currentNationalityIndex = position
        } else if (parent === spRD) {
            currentRDIndex = position
            // The id sent is the chosen degree's own id, not its position.
            currentRelationDegreeId =
                if (position != -1) AddSingleSubscriptionActivity.rds[position].meterOwnerRelativesID.toInt() else -1
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * The host activity must implement AddSingleSubscriptionActionsInterface.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        try {
            addSingleSubscriptionActionsInterface = mContext as AddSingleSubscriptionActionsInterface
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }
}
