/*
 * Shows the personal-details step of a multi-step complaint form and keeps its values in the
 * shared ComplaintsActivity.complaints object, which the other steps also read and write. Fields
 * are prefilled from that object, falling back to the stored current user. Choosing a nationality
 * rebuilds the document-type spinner from one of two lists, and choosing a document type sets the
 * identification number's length limit. Next validates and, only on success, writes the values
 * back and calls onNextClicked(1). Previous writes them back unvalidated and calls
 * onPreviousClicked(1) on the host cast in onAttach.
 */
package com.bi.JEPCO.fragments.complaints

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.complaints.ComplaintsActivity
import com.bi.JEPCO.adapters.SpinnerAdapter
import com.bi.JEPCO.customwidgets.SearchableAppSpinner
import com.bi.JEPCO.fragments.BaseFragment
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.InterfacesHelper
import com.google.android.material.textfield.TextInputLayout

/**
 * Serves as the click listener for both buttons and as the item-selection listener for both
 * spinners, so onClick and onItemSelected tell the sources apart by comparing the view or parent
 * with the stored widgets.
 */
class ComplaintsInfoFragment : BaseFragment(), View.OnClickListener, AdapterView.OnItemSelectedListener {

    lateinit var mContext: Context
    private lateinit var mainView: View
    private lateinit var complaintsActionsInterface: InterfacesHelper.ComplaintsActionsInterface

    private lateinit var spNationality: SearchableAppSpinner
    private lateinit var spDT: SearchableAppSpinner
    private lateinit var etFname : EditText
    private lateinit var etLname : EditText
    private lateinit var etMNumber : EditText
    private lateinit var etEmail : EditText
    private lateinit var etINumber : EditText
    private lateinit var iNumberWrapper : TextInputLayout

    /**
     * Zero-based spinner position, or -1 when nothing is chosen; it is saved as nationalityId =
     * position + 1, so position 0 becomes "1".
     */
    private var currentNationalityIndex = -1
    /**
     * Position in whichever document-type list is loaded, or -1; it is reset whenever the
     * nationality changes because the list itself is replaced.
     */
    private var currentDTypeIndex = -1
    private var currentNationality : String? = null
    private var currentDType : String? = null

    private lateinit var btnNext: Button
    private lateinit var btnPrev: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mContext = requireContext()
        mainView = inflater.inflate(R.layout.fragment_complaints_comp_info, container, false)

        // mainView must be assigned first, since every findViewById in hookupWidgets goes through
        // it.
        hookupWidgets()

        return mainView
    }

    private fun hookupWidgets() {
        btnNext = mainView.findViewById(R.id.btn_next)
        btnPrev = mainView.findViewById(R.id.btn_prev)

        btnNext.setOnClickListener(this)
        btnPrev.setOnClickListener(this)

        spNationality = mainView.findViewById(R.id.sp_nationality)
        // The clear button is taken as child 0 of the spinner's FrameLayout parent; onItemSelected
        // uses the same lookup to show it once a value is selected and hide it again.
        val btnClearNationality = (spNationality.parent as FrameLayout).getChildAt(0) as ImageButton
        btnClearNationality.setOnClickListener {
            spNationality.setSelection(-1)
            currentNationality = null
            // Resetting the index to -1 is what makes checkFields treat nationality as missing.
            currentNationalityIndex = -1
            (spNationality.parent as FrameLayout).getChildAt(0).visibility = View.GONE
        }

        spDT = mainView.findViewById(R.id.sp_dt)
        val btnClearDT = (spDT.parent as FrameLayout).getChildAt(0) as ImageButton
        btnClearDT.setOnClickListener {
            spDT.setSelection(-1)
            currentDType = null
            currentDTypeIndex = -1
            (spDT.parent as FrameLayout).getChildAt(0).visibility = View.GONE
        }

        iNumberWrapper = mainView.findViewById(R.id.i_number_wrapper)
        etFname = mainView.findViewById(R.id.et_f_name)
        etLname = mainView.findViewById(R.id.et_l_name)
        etMNumber = mainView.findViewById(R.id.et_m_number)
        etINumber = mainView.findViewById(R.id.et_i_number)
        etEmail = mainView.findViewById(R.id.et_email)

        // Behaviour "2" uses the "_o" labels for nationality, document type and identification number
        if (ComplaintsActivity.complaints.behaviour == "2"){
            spNationality.setFloatingLabelText(getString(R.string.nationality_o))
            spNationality.hint = getString(R.string.nationality_o)
            spDT.setFloatingLabelText(getString(R.string.dt_o))
            spDT.hint = getString(R.string.dt_o)
            iNumberWrapper.hint = getString(R.string.i_number_o)
        }

        // setData runs last because it fills the widgets that were looked up above.
        setData()
    }

    private fun setData() {
        // When no current user is returned, the text fields are not filled at all, even if the
        // complaint already holds values.
        val currentUser = Globals.getCurrentUser(mContext)

        if (currentUser != null){
            // Each field prefers the complaint's value over the profile value, so coming back to
            // this step shows what was entered before. saveDataThenGoBack stores trimmed strings
            // that are non-null even when blank, so a cleared field stays empty rather than
            // refilling from the profile.
            etFname.setText(ComplaintsActivity.complaints.fName  ?: currentUser.fName )
            etLname.setText(ComplaintsActivity.complaints.lName  ?: currentUser.lName)
            etMNumber.setText(ComplaintsActivity.complaints.mobileNumber ?: currentUser.mNumber)
            etEmail.setText(ComplaintsActivity.complaints.email ?: currentUser.email )
            etINumber.setText(ComplaintsActivity.complaints.identificationNumber ?: currentUser.nNumber )
        }


        populateNationalitiesSpinner()
    }

    private fun populateNationalitiesSpinner() {

        // The listener is set before the adapter and selection, so selections made on this spinner
        // reach onItemSelected, the only caller of populateDTypesSpinner.
        spNationality.onItemSelectedListener = this

        val nationalities = ArrayList<String>()
        for (str in Globals.getNationalities(mContext)) {
            nationalities.add(str)
        }

        spNationality.adapter = SpinnerAdapter(
            mContext,
            R.layout.spinner_item,
            nationalities,
            R.color.colorBlack,
            R.color.colorBlue,
            1
        )


        // The saved nationalityId is one-based text, so "2" restores position 1. Without it, the
        // user's nNumberId minus one is used, and -1 if neither exists.
        currentNationalityIndex = if (ComplaintsActivity.complaints.nationalityId != null) {
            ComplaintsActivity.complaints.nationalityId!!.toInt() - 1
        } else Globals.getCurrentUser(mContext)?.nNumberId?.minus(1) ?: -1

        // At -1 nothing is selected here and the spinner keeps its default.
        if (currentNationalityIndex > -1) spNationality.setSelection(currentNationalityIndex)
    }

    private fun populateDTypesSpinner() {
        // Both values are cleared first, so a type from the previous list never survives a
        // rebuild.
        currentDType = null
        currentDTypeIndex = -1

        spDT.onItemSelectedListener = this

        val documentTypes = ArrayList<String>()

        // With no nationality the list stays empty and the spinner gets an empty adapter.
        if (currentNationalityIndex > -1) {

            // Position 0 loads getDocumentTypesJ; every other nationality position loads
            // getDocumentTypesO.
            if (currentNationalityIndex == 0) {
                for (str in Globals.getDocumentTypesJ(mContext)) {
                    documentTypes.add(str)
                }
            } else {
                for (str in Globals.getDocumentTypesO(mContext)) {
                    documentTypes.add(str)
                }
            }

        }

        spDT.adapter = SpinnerAdapter(
            mContext,
            R.layout.spinner_item,
            documentTypes,
            R.color.colorBlack,
            R.color.colorBlue,
            1
        )


        // A saved document-type position is restored only while the saved nationality is chosen,
        // since each nationality has its own list. Otherwise position 0 is selected.
        if (ComplaintsActivity.complaints.documentTypeIndex != -1 && currentNationalityIndex > -1 &&
            ComplaintsActivity.complaints.nationalityId == "${currentNationalityIndex + 1}"){
            currentDTypeIndex = ComplaintsActivity.complaints.documentTypeIndex
        }

        // With no restored position, row 0 is selected. currentDTypeIndex itself stays -1 until
        // onItemSelected reports a selection.
        if (currentDTypeIndex != -1){
            spDT.setSelection(currentDTypeIndex)
        }else{
            spDT.setSelection(0)
        }
    }

    /**
     * Checks every field before deciding, so all invalid fields are marked at once and one dialog
     * is shown. Nothing is written to the complaint unless every check passes.
     */
    private fun checkFields(){

        val fName = etFname.text.toString().trim()
        val lName = etLname.text.toString().trim()
        val mNumber = etMNumber.text.toString().trim()
        val email = etEmail.text.toString().trim()
        val iNumber = etINumber.text.toString().trim()

        var hasErrors = false
        if (fName.isEmpty()) {
            etFname.error = getString(R.string.err_required)
            hasErrors = true
        }

        if (lName.isEmpty()) {
            etLname.error = getString(R.string.err_required)
            hasErrors = true
        }

        if (mNumber.isEmpty()) {
            etMNumber.error = getString(R.string.err_required)
            hasErrors = true
        }

        // Email is optional: blank passes, but a non-blank value must match
        // Patterns.EMAIL_ADDRESS.
        if (email.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            etEmail.error = getString(R.string.not_valid)
            hasErrors = true
        }

        // Nationality, document type and identification number are required only when behaviour is
        // non-null and not "2". For "2", hookupWidgets shows the "_o" labels instead.
        if (ComplaintsActivity.complaints.behaviour != null && ComplaintsActivity.complaints.behaviour != "2"){


            if (currentNationalityIndex < 0) {
                (spNationality.selectedView as? TextView)?.apply {
                    this.error = getString(R.string.nationality)
                    setTextColor(Color.RED)
                    text = getString(R.string.err_required)
                }
                hasErrors = true
            }

            try {
                if (currentDTypeIndex < 0) {
                    (spDT.selectedView as? TextView)?.apply {
                        this.error = getString(R.string.dt)
                        setTextColor(Color.RED)
                        text = getString(R.string.err_required)
                    }
                    hasErrors = true
                }
            } catch (e: Exception) {
            }

            if (iNumber.isEmpty()) {
                etINumber.error = getString(R.string.err_required)
                hasErrors = true
            }

        }

        if (hasErrors) {
            BaseActivity.showAlertDialog(mContext, getString(R.string.fill_all))
            return
        }

        ComplaintsActivity.complaints.fName = fName
        ComplaintsActivity.complaints.lName = lName
        ComplaintsActivity.complaints.mobileNumber = mNumber
        ComplaintsActivity.complaints.email = email

        // The stored id is position + 1, and positions 0 and 1 are then set explicitly. For
        // example, nationality 1 with document position 2 gives nationalityId "2" and
        // documentTypeId "3". Nationality 0 gives "1" for any document position. Other nationality
        // positions leave documentTypeId as it was.
        ComplaintsActivity.complaints.nationalityId = "${currentNationalityIndex + 1}"

        if (currentNationalityIndex == 0) {
            ComplaintsActivity.complaints.nationalityId = "1"
            if (currentDTypeIndex != -1){
                ComplaintsActivity.complaints.documentTypeId = "1"
            }
        } else if (currentNationalityIndex == 1) {
            ComplaintsActivity.complaints.nationalityId = "2"
            if (currentDTypeIndex != -1){
                if (currentDTypeIndex == 0){
                    ComplaintsActivity.complaints.documentTypeId = "2"
                }else{
                    ComplaintsActivity.complaints.documentTypeId = "3"
                }
            }
        }

        ComplaintsActivity.complaints.nationality = currentNationality
        ComplaintsActivity.complaints.documentTypeIndex = currentDTypeIndex
        ComplaintsActivity.complaints.documentType = currentDType
        // A blank identification number is stored as null here, whereas saveDataThenGoBack stores
        // the empty string.
        ComplaintsActivity.complaints.identificationNumber = if (iNumber.isEmpty()) null else iNumber

        // 1 identifies this step to the host's navigation callback.
        complaintsActionsInterface.onNextClicked(1)
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (parent == spNationality) {

            // A position of -1 takes the else branch and clears both the name and the clear
            // button.
            currentNationalityIndex = position

            if (currentNationalityIndex != -1) {
                (spNationality.parent as FrameLayout).getChildAt(0).visibility = View.VISIBLE
                currentNationality =
                    Globals.getNationalities(mContext)[position]
            }else{
                currentNationalityIndex = -1
                currentNationality = null
                (spNationality.parent as FrameLayout).getChildAt(0).visibility = View.GONE
            }

            // Every nationality change rebuilds the document-type spinner, because each
            // nationality has its own list.
            currentDType = null
            currentDTypeIndex = -1
            populateDTypesSpinner()

        } else if (parent == spDT) {

            currentDTypeIndex = position

            if (currentDTypeIndex != -1) {
                (spDT.parent as FrameLayout).getChildAt(0).visibility = View.VISIBLE

                val maxLength: Int
                val type : String

                // For nationality 0, the stored type text is always the first entry of the J list,
                // whatever the position, and the limit is 10 characters. Other nationalities take
                // the entry at the selected position and allow 20.
                if (currentNationalityIndex == 0) {
                    maxLength = 10
                    type =
                        Globals.getDocumentTypesJ(mContext)[0]
                }else{
                    maxLength = 20
                    type =
                        Globals.getDocumentTypesO(mContext)[position]
                }

                currentDType = type
                // Assigning a new array replaces any filters already on the field. LengthFilter
                // limits only new input and does not shorten text already present.
                etINumber.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))

            }else{
                currentDType = null
                currentDTypeIndex = -1
                (spDT.parent as FrameLayout).getChildAt(0).visibility = View.GONE
            }

        }
    }

    override fun onClick(v: View?) {
        // Clicks are ignored once the fragment is detached, since both handlers use getString and
        // the context.
        if (!isAdded) return

        when (v) {
            btnNext -> {
                checkFields()
            }
            btnPrev -> {
                saveDataThenGoBack()
            }
        }
    }

    /**
     * Saves the same values as checkFields but without validation, so a partly filled step is
     * shown again by setData when the user returns.
     */
    private fun saveDataThenGoBack(){
        ComplaintsActivity.complaints.fName = etFname.text.toString().trim()
        ComplaintsActivity.complaints.lName = etLname.text.toString().trim()
        ComplaintsActivity.complaints.mobileNumber = etMNumber.text.toString().trim()
        ComplaintsActivity.complaints.email = etEmail.text.toString().trim()

        ComplaintsActivity.complaints.nationalityId = "${currentNationalityIndex + 1}"

        if (currentNationalityIndex == 0) {
            ComplaintsActivity.complaints.nationalityId = "1"
            if (currentDTypeIndex != -1){
                ComplaintsActivity.complaints.documentTypeId = "1"
            }
        } else if (currentNationalityIndex == 1) {
            ComplaintsActivity.complaints.nationalityId = "2"
            if (currentDTypeIndex != -1){
                if (currentDTypeIndex == 0){
                    ComplaintsActivity.complaints.documentTypeId = "2"
                }else{
                    ComplaintsActivity.complaints.documentTypeId = "3"
                }
            }
        }

        ComplaintsActivity.complaints.nationality = currentNationality
        ComplaintsActivity.complaints.documentTypeIndex = currentDTypeIndex
        ComplaintsActivity.complaints.documentType = currentDType

        ComplaintsActivity.complaints.identificationNumber = etINumber.text.toString().trim()
        complaintsActionsInterface.onPreviousClicked(1)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
    
    
    /**
     * onAttach runs before onCreateView, so the host callback is available by the time the buttons
     * exist. A ClassCastException from the cast is caught and printed.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        mContext = context
        try{
            complaintsActionsInterface = context as InterfacesHelper.ComplaintsActionsInterface
        }catch (e: java.lang.ClassCastException) {
            e.printStackTrace()
        }
    }


}
