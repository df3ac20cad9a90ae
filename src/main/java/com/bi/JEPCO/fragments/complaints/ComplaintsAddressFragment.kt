/*
 * Collects the address step of a complaint as a cascade of four spinners: province, area,
 * neighborhood and street. Picking a level clears every level below it, fetches the next list
 * through APICalls and repopulates that child spinner. The lists and the complaint being built
 * live in static fields on ComplaintsActivity, which this fragment reads on entry and writes back
 * on Next or Prev. Initial selections come from the meter number's fileNumberAddressesData when
 * present, otherwise from values saved on an earlier visit. Next checks the required fields and
 * may ask the server to validate before calling onNextClicked(2) on the host. Prev saves without
 * checks and calls onPreviousClicked(2).
 */
package com.bi.JEPCO.fragments.complaints

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner

import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.complaints.ComplaintsActivity
import com.bi.JEPCO.adapters.SpinnerAdapter
import com.bi.JEPCO.fragments.BaseFragment
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.InterfacesHelper
import com.bi.JEPCO.models.Area
import com.bi.JEPCO.models.MeterNumber
import com.bi.JEPCO.models.Neighborhood
import com.bi.JEPCO.models.Province
import com.bi.JEPCO.models.Street
import com.bi.JEPCO.models.User
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.network.resources.complaints.validate.ValidateComplaintsResponseResource

/**
 * This one instance is the click listener for both buttons and the item-selected listener for all
 * four spinners, so onClick and onItemSelected tell the sources apart by comparing them with the
 * widget fields.
 */
class ComplaintsAddressFragment : BaseFragment(), View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Assigned in both onAttach and onCreateView, and used for the spinner adapters, API calls and
     * alert dialogs.
     */
    lateinit var mContext: Context
    private lateinit var mainView: View

    /**
     * The host context is cast to this type in onAttach. If the cast fails, the field stays
     * uninitialized, and the first Next or Prev that reaches it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var complaintsActionsInterface: InterfacesHelper.ComplaintsActionsInterface

    private lateinit var btnNext: Button
    private lateinit var btnPrev: Button
    private lateinit var spProvince: AppCompatSpinner
    private lateinit var spArea: AppCompatSpinner
    private lateinit var spNeighborhood: AppCompatSpinner
    private lateinit var spStreet: AppCompatSpinner
    private lateinit var etDAddress: EditText

    private lateinit var tvNote: TextView

    /**
     * Each level keeps a spinner position plus the matching model object. A position of -1 equals
     * AdapterView.INVALID_POSITION and means nothing is chosen, which is what checkFields tests
     * for.
     */
    private var currentProvinceIndex: Int = -1
    private var currentProvince: Province? = null
    private var currentAreaIndex: Int = -1
    private var currentArea: Area? = null
    private var currentNeighborhoodIndex: Int = -1
    private var currentNeighborhood: Neighborhood? = null

    private var currentStreetIndex: Int = -1
    private var currentStreet: Street? = null

    /**
     * Widgets are wired before the view is returned, so the spinner cascade starts as soon as the
     * view is laid out.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mContext = requireContext()
        mainView = inflater.inflate(R.layout.fragment_complaints_comp_address, container, false)

        hookupWidgets()

        return mainView
    }

    /**
     * enableDisableViews and setData must run after every findViewById above them, because they
     * touch tvNote, etDAddress and all four spinners.
     */
    private fun hookupWidgets() {

        // Widgets.
        btnNext = mainView.findViewById(R.id.btn_next)
        btnPrev = mainView.findViewById(R.id.btn_prev)
        btnNext.setOnClickListener(this)
        btnPrev.setOnClickListener(this)
        spProvince = mainView.findViewById(R.id.sp_province)
        spArea = mainView.findViewById(R.id.sp_area)
        spNeighborhood = mainView.findViewById(R.id.sp_neighborhood)
        spStreet = mainView.findViewById(R.id.sp_street)

        // The button next to the street spinner clears the selected street.
        run {
            // The clear button is found by position rather than by id: it is the first child of
            // the first child of the street spinner's parent. If the layout's nesting changes,
            // these casts throw ClassCastException.
            val parent: RelativeLayout = spStreet.parent as RelativeLayout
            val clearButtonRow: LinearLayout = parent.getChildAt(0) as LinearLayout
            val btnClearStreet: ImageButton = clearButtonRow.getChildAt(0) as ImageButton
            btnClearStreet.setOnClickListener {
                // The index and object are reset by hand so that a later Next writes streetId -1.
                // The button then hides itself until onItemSelected shows it again for a real
                // street.
                spStreet.setSelection(AdapterView.INVALID_POSITION)
                currentStreet = null
                currentStreetIndex = -1

                val parent: RelativeLayout = spStreet.parent as RelativeLayout
                val clearButtonRow: LinearLayout = parent.getChildAt(0) as LinearLayout

                clearButtonRow.getChildAt(0).visibility = View.GONE
            }
        }
        etDAddress = mainView.findViewById(R.id.et_d_address)

        tvNote = mainView.findViewById(R.id.tv_note)

        enableDisableViews()
        setData()
    }

    /**
     * The fields are locked only when a meter number is set and meterNumberOther is null. For
     * example, with a meter number and no other meter number the note shows and every input is
     * disabled, while their values are still filled by setData.
     */
    private fun enableDisableViews() {
        val meterNumber: MeterNumber? = ComplaintsActivity.complaints.meterNumber

        if (meterNumber != null && ComplaintsActivity.complaints.meterNumberOther == null) {
            // The address comes from the meter number -> lock the fields
            tvNote.visibility = View.VISIBLE

            etDAddress.isEnabled = false
            spProvince.isEnabled = false
            spArea.isEnabled = false
            spNeighborhood.isEnabled = false
            spStreet.isEnabled = false
        } else {
            tvNote.visibility = View.GONE
        }
    }

    /**
     * A meter number that carries address data takes priority: its addressDetails fills the field,
     * or an empty string if they are null, and any saved detailedAddress is ignored. Otherwise the
     * saved detailedAddress is used when set. Populating provinces at the end starts the whole
     * cascade.
     */
    private fun setData() {

        val meterNumber: MeterNumber
        if (ComplaintsActivity.complaints.meterNumber != null) {
            if (ComplaintsActivity.complaints.meterNumber!!.fileNumberAddressesData != null) {
                meterNumber = ComplaintsActivity.complaints.meterNumber!!
                etDAddress.setText(if (meterNumber.fileNumberAddressesData!!.addressDetails == null) "" else meterNumber.fileNumberAddressesData!!.addressDetails)
            } else if (ComplaintsActivity.complaints.detailedAddress != null) {
                etDAddress.setText(if (ComplaintsActivity.complaints.detailedAddress == null) "" else ComplaintsActivity.complaints.detailedAddress)
            }
        } else if (ComplaintsActivity.complaints.detailedAddress != null) {
            etDAddress.setText(if (ComplaintsActivity.complaints.detailedAddress == null) "" else ComplaintsActivity.complaints.detailedAddress)
        }

        populateProvincesSpinner()
    }

    private fun populateProvincesSpinner() {
        // The listener is attached before the adapter is set, so the spinner's first reported
        // selection reaches onItemSelected and starts the area request.
        spProvince.onItemSelectedListener = this

        val provinceNames: ArrayList<String> = ArrayList()
        // Both requestComplaintsResponseResource and its branchList must already be loaded on the
        // activity before this step opens; the !! operators throw otherwise.
        for (province: Province in ComplaintsActivity.requestComplaintsResponseResource!!.branchList!!) {
            provinceNames.add(province.codeName)
        }
        spProvince.adapter = SpinnerAdapter(mContext, R.layout.spinner_item, provinceNames, R.color.colorBlack, R.color.colorBlue, 1)

        // The saved position is only a fallback. If the meter address data or the saved province
        // matches a branch by codeId, that match wins. For example, branch codeIds
        // ["10","20","30"] and a meter provinceId of "20" give index 1.
        currentProvinceIndex = ComplaintsActivity.complaints.provinceId

        ComplaintsActivity.complaints.meterNumber?.let {
            if (ComplaintsActivity.complaints.meterNumber!!.fileNumberAddressesData != null) {
                for (i: Int in ComplaintsActivity.requestComplaintsResponseResource!!.branchList!!.indices) {
                    if (ComplaintsActivity.requestComplaintsResponseResource!!.branchList!![i].codeId == ComplaintsActivity.complaints.meterNumber!!.fileNumberAddressesData!!.provinceId) {
                        currentProvinceIndex = i
                        break
                    }
                }
            }
            else {
                if (ComplaintsActivity.complaints.province != null) {
                    for (i: Int in ComplaintsActivity.requestComplaintsResponseResource!!.branchList!!.indices) {
                        if (ComplaintsActivity.requestComplaintsResponseResource!!.branchList!![i].codeId == ComplaintsActivity.complaints.province!!.codeId) {
                            currentProvinceIndex = i
                            break
                        }
                    }
                }
            }
        } ?: run {
            if (ComplaintsActivity.complaints.province != null) {
                for (i: Int in ComplaintsActivity.requestComplaintsResponseResource!!.branchList!!.indices) {
                    if (ComplaintsActivity.requestComplaintsResponseResource!!.branchList!![i].codeId == ComplaintsActivity.complaints.province!!.codeId) {
                        currentProvinceIndex = i
                        break
                    }
                }
            }
        }

        // A position found or restored here is applied, and applying it triggers onItemSelected,
        // which fetches that province's areas.
        if (currentProvinceIndex != AdapterView.INVALID_POSITION) {
            spProvince.setSelection(currentProvinceIndex)
        }
    }

    /**
     * Runs after each area fetch, and also with an empty list when the province is cleared, so the
     * adapter always mirrors ComplaintsActivity.areas.
     */
    private fun populateAreasSpinner() {
        spArea.onItemSelectedListener = this

        val areaNames: ArrayList<String> = ArrayList()
        for (area: Area in ComplaintsActivity.areas) {
            areaNames.add(area.codeName)
        }
        spArea.adapter = SpinnerAdapter(mContext, R.layout.spinner_item, areaNames, R.color.colorBlack, R.color.colorBlue, 1)

        currentAreaIndex = ComplaintsActivity.complaints.areaId


        // The lookup starts from INVALID_POSITION, so a selection is only made when the meter
        // address data or the saved area matches an entry by codeId.
        currentAreaIndex = AdapterView.INVALID_POSITION
        // With an empty list the spinner gets an empty adapter and no selection. currentAreaIndex
        // then stays -1, so checkFields reports the area as missing.
        if (ComplaintsActivity.areas.size > 0) {
            ComplaintsActivity.complaints.meterNumber?.let {
                if (ComplaintsActivity.complaints.meterNumber!!.fileNumberAddressesData != null) {
                    for (i: Int in ComplaintsActivity.areas.indices) {
                        if (ComplaintsActivity.areas[i].codeId == ComplaintsActivity.complaints.meterNumber!!.fileNumberAddressesData!!.areaId) {
                            currentAreaIndex = i
                            break
                        }
                    }
                } else {
                    if (ComplaintsActivity.complaints.area != null) {
                        for (i: Int in ComplaintsActivity.areas.indices) {
                            if (ComplaintsActivity.areas[i].codeId == ComplaintsActivity.complaints.area!!.codeId) {
                                currentAreaIndex = i
                                break
                            }
                        }
                    }
                }
            } ?: run {
                if (ComplaintsActivity.complaints.area != null) {
                    for (i: Int in ComplaintsActivity.areas.indices) {
                        if (ComplaintsActivity.areas[i].codeId == ComplaintsActivity.complaints.area!!.codeId) {
                            currentAreaIndex = i
                            break
                        }
                    }
                }
            }
            // Setting a selection here fires onItemSelected for the area spinner, which in turn
            // loads neighborhoods, chaining the cascade one level down.
            if (currentAreaIndex != AdapterView.INVALID_POSITION) {
                spArea.setSelection(currentAreaIndex)
            }
        }
    }

    /**
     * Same matching scheme as areas, except that it starts from the saved neighborhoodId. With no
     * codeId match, that saved position is applied as is.
     */
    private fun populateNeighborhoodsSpinner() {
        spNeighborhood.onItemSelectedListener = this

        val neighborhoodNames: ArrayList<String> = ArrayList()
        for (neighborhood: Neighborhood in ComplaintsActivity.neighborhoods) {
            neighborhoodNames.add(neighborhood.codeName)
        }
        spNeighborhood.adapter = SpinnerAdapter(mContext, R.layout.spinner_item, neighborhoodNames, R.color.colorBlack, R.color.colorBlue, 1)

        currentNeighborhoodIndex = ComplaintsActivity.complaints.neighborhoodId

        // An empty neighborhood list skips the selection step, so the neighborhood position stays
        // as set above and no street request is made.
        if (ComplaintsActivity.neighborhoods.size > 0) {
            ComplaintsActivity.complaints.meterNumber?.let {
                if (ComplaintsActivity.complaints.meterNumber!!.fileNumberAddressesData != null) {
                    for (i: Int in ComplaintsActivity.neighborhoods.indices) {
                        if (ComplaintsActivity.neighborhoods[i].codeId == ComplaintsActivity.complaints.meterNumber!!.fileNumberAddressesData!!.neighborhoodId) {
                            currentNeighborhoodIndex = i
                        }
                    }
                } else {
                    if (ComplaintsActivity.complaints.neighborhood != null) {
                        for (i: Int in ComplaintsActivity.neighborhoods.indices) {
                            if (ComplaintsActivity.neighborhoods[i].codeId == ComplaintsActivity.complaints.neighborhood!!.codeId) {
                                currentNeighborhoodIndex = i
                                break
                            }
                        }
                    }
                }
            } ?: run {
                if (ComplaintsActivity.complaints.neighborhood != null) {
                    for (i: Int in ComplaintsActivity.neighborhoods.indices) {
                        if (ComplaintsActivity.neighborhoods[i].codeId == ComplaintsActivity.complaints.neighborhood!!.codeId) {
                            currentNeighborhoodIndex = i
                            break
                        }
                    }
                }
            }
            if (currentNeighborhoodIndex != AdapterView.INVALID_POSITION) {
                spNeighborhood.setSelection(currentNeighborhoodIndex)
            }
        }
    }

    /**
     * Street is the last level, so nothing is fetched after a selection here. Choosing a street
     * only records it and reveals the clear button.
     */
    private fun populateStreetsSpinner() {
        spStreet.onItemSelectedListener = this

        val streetNames: ArrayList<String> = ArrayList()
        for (street: Street in ComplaintsActivity.streets) {
            streetNames.add(street.codeName)
        }
        // Any exception thrown while building the adapter or selecting a street is caught and
        // dropped, leaving the street spinner as it is.
        try {
            spStreet.adapter = SpinnerAdapter(mContext, R.layout.spinner_item, streetNames, R.color.colorBlack, R.color.colorBlue, 1)
            currentStreetIndex = ComplaintsActivity.complaints.streetId

            if (ComplaintsActivity.streets.size > 0) {
                ComplaintsActivity.complaints.meterNumber?.let {
                    if (ComplaintsActivity.complaints.meterNumber!!.fileNumberAddressesData != null) {
                        // A meter address without a streetId leaves the saved street position in
                        // place, since street is optional.
                        if (ComplaintsActivity.complaints.meterNumber?.fileNumberAddressesData?.streetId != null) {
                            for (i: Int in ComplaintsActivity.streets.indices) {
                                if (ComplaintsActivity.streets[i].codeId == ComplaintsActivity.complaints.meterNumber!!.fileNumberAddressesData!!.streetId) {
                                    currentStreetIndex = i
                                }
                            }
                        }
                    } else {
                        if (ComplaintsActivity.complaints.street != null) {
                            for (i: Int in ComplaintsActivity.streets.indices) {
                                if (ComplaintsActivity.streets[i].codeId == ComplaintsActivity.complaints.street!!.codeId) {
                                    currentStreetIndex = i
                                    break
                                }
                            }
                        }
                    }
                } ?: run {
                    if (ComplaintsActivity.complaints.street != null) {
                        for (i: Int in ComplaintsActivity.streets.indices) {
                            if (ComplaintsActivity.streets[i].codeId == ComplaintsActivity.complaints.street!!.codeId) {
                                currentStreetIndex = i
                                break
                            }
                        }
                    }
                }
                if (currentStreetIndex != AdapterView.INVALID_POSITION) {
                    spStreet.setSelection(currentStreetIndex)
                }
            }
            currentStreetIndex = -1
        } catch (ignored: Exception) {

        }
    }

    /**
     * Province, area, neighborhood and detailed address are required; street is optional. A
     * spinner is marked only when it has a selected view. An empty area or neighborhood list still
     * counts as an error; an empty province list does not.
     */
    private fun checkFields() {
        // Every check below runs before the method returns, so the user sees all missing fields
        // marked at once, not just the first one.
        var error: Boolean = false

        // The address is trimmed, so an input made only of spaces counts as empty.
        val dAddress = etDAddress.text.toString().trim()

        if (currentProvinceIndex < 0) {
            spProvince.selectedView?.run {
                error = true
                (spProvince.selectedView as TextView).error = getString(R.string.province)
                (spProvince.selectedView as TextView).setTextColor(Color.RED)
                (spProvince.selectedView as TextView).text = getString(R.string.err_required)
            }
        }

        if (currentAreaIndex < 0) {
            error = true
            spArea.selectedView?.run {
                (spArea.selectedView as TextView).error = getString(R.string.area)
                (spArea.selectedView as TextView).setTextColor(Color.RED)
                (spArea.selectedView as TextView).text = getString(R.string.err_required)
            }
        }

        if (currentNeighborhoodIndex < 0) {
            error = true
            spNeighborhood.selectedView?.run {
                (spNeighborhood.selectedView as TextView).error = getString(R.string.neighborhood)
                (spNeighborhood.selectedView as TextView).setTextColor(Color.RED)
                (spNeighborhood.selectedView as TextView).text = getString(R.string.err_required)
            }
        }

        // The detailed address is flagged on the EditText itself, since it has no spinner view to
        // recolor.
        if (dAddress.isEmpty()) {
            error = true
            etDAddress.error = getString(R.string.err_required)
        }

        if (error) {
            // A single alert covers every missing field; nothing is saved to the complaint when
            // any check fails.
            showAlert(getString(R.string.fill_all))
            return
        }

        // Positions and objects are written back together so a later visit can restore them.
        // Neighborhood and street objects are replaced only when a position is set, so an earlier
        // object stays on the complaint when the position is -1.
        ComplaintsActivity.complaints.provinceId = currentProvinceIndex
        ComplaintsActivity.complaints.province = currentProvince

        ComplaintsActivity.complaints.areaId = currentAreaIndex
        ComplaintsActivity.complaints.area = currentArea

        ComplaintsActivity.complaints.neighborhoodId = currentNeighborhoodIndex
        if (currentNeighborhoodIndex > -1) {
            ComplaintsActivity.complaints.neighborhood = currentNeighborhood
        }

        ComplaintsActivity.complaints.streetId = currentStreetIndex
        if (currentStreetIndex > -1) {
            ComplaintsActivity.complaints.street = currentStreet
        }

        // The trimmed text is stored, so what is saved never has leading or trailing spaces.
        ComplaintsActivity.complaints.detailedAddress = dAddress

        // Reached only when all required fields passed, with the complaint already updated.
        checkValidationAndProceed()
    }

    /**
     * Saves whatever is selected, with no checks, so the step can be restored when the user
     * returns.
     */
    private fun saveDataThenGoBack() {
        var dAddress: String? = etDAddress.text.toString().trim()

        // When the address came from the meter number, positions and the detailed address are
        // cleared so the next visit derives them from the meter data again. The model objects are
        // still written below.
        ComplaintsActivity.complaints.meterNumber?.let {
            if (ComplaintsActivity.complaints.meterNumber!!.fileNumberAddressesData != null) {
                currentProvinceIndex = -1
                currentAreaIndex = -1
                currentNeighborhoodIndex = -1
                currentStreetIndex = -1
                dAddress = null
            }
        }

        ComplaintsActivity.complaints.provinceId = currentProvinceIndex
        ComplaintsActivity.complaints.province = currentProvince

        ComplaintsActivity.complaints.areaId = currentAreaIndex
        ComplaintsActivity.complaints.area = currentArea

        ComplaintsActivity.complaints.neighborhoodId = currentNeighborhoodIndex
        if (currentNeighborhoodIndex > -1) {
            ComplaintsActivity.complaints.neighborhood = currentNeighborhood
        }

        ComplaintsActivity.complaints.streetId = currentStreetIndex
        if (currentStreetIndex > -1) {
            ComplaintsActivity.complaints.street = currentStreet
        }

        ComplaintsActivity.complaints.detailedAddress = dAddress

        // The same step value 2 is passed to onNextClicked on the forward path.
        complaintsActionsInterface.onPreviousClicked(2)
    }

    /**
     * isAdded drops clicks that arrive after the fragment has left its activity, since both
     * handlers use the context and the host interface.
     */
    override fun onClick(view: View?) {
        if (isAdded) {
            if (view === btnNext) {
                checkFields()
            } else if (view === btnPrev) {
                saveDataThenGoBack()
            }
        }
    }

    private fun checkValidationAndProceed() {
        // Only complaint types "1", "7" and "8" need server validation before moving on; every
        // other type advances at once.
        if (ComplaintsActivity.complaints.typeId == "1" || ComplaintsActivity.complaints.typeId == "7" || ComplaintsActivity.complaints.typeId == "8") {
            validateComplaints()
        } else {
            complaintsActionsInterface.onNextClicked(2)
        }
    }

    /**
     * Builds six arguments in a fixed order: the user's mNumber, typeId, the province, area and
     * neighborhood codeIds, and a final value. That value is the meter number for types "1" and
     * "7", and the transaction number otherwise.
     */
    private fun validateComplaints() {
        var argument: String = ""
        if (ComplaintsActivity.complaints.typeId == "1" || ComplaintsActivity.complaints.typeId == "7") {
            ComplaintsActivity.complaints.meterNumber?.let {
                argument = ComplaintsActivity.complaints.meterNumber!!.meterNumber ?: ""
            }
        } else {
            ComplaintsActivity.complaints.transactionNumber?.let {
                argument = ComplaintsActivity.complaints.transactionNumber!!
            }
        }
        var arguments: Array<String?> = arrayOfNulls(0)
        try {
            val user: User? = Globals.getCurrentUser(mContext)
            // If any current selection is null, the !! throws before the array is assigned, and
            // the empty array from above is what gets sent.
            val filledArguments: Array<String?> = arrayOfNulls(6)
            filledArguments[0] = user?.mNumber ?: ""
            filledArguments[1] = ComplaintsActivity.complaints.typeId ?: ""
            filledArguments[2] = currentProvince!!.codeId
            filledArguments[3] = currentArea!!.codeId
            filledArguments[4] = currentNeighborhood!!.codeId
            filledArguments[5] = argument
            arguments = filledArguments
        } catch (ignored: java.lang.Exception) {
        }

        APICalls.validateComplaints(mContext, arguments as Array<String>, null, object : APICallbackInterface.APIResultInterface {
            // The flow moves forward only when the response status is true. A false status, a null
            // result or onFailed leaves the user on this step with nothing shown by this fragment.
            override fun onSuccessObj(result: Any?) {
                result?.let {
                    if ((result as ValidateComplaintsResponseResource).status) {
                        complaintsActionsInterface.onNextClicked(2)
                    }
                }
            }

            override fun onSuccessArray(result: ArrayList<Any?>?) {
            }

            override fun onFailed() {
            }

        })
    }

    /**
     * The host activity must implement ComplaintsActionsInterface, since Next and Prev report
     * through it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        try {
            complaintsActionsInterface = context as InterfacesHelper.ComplaintsActionsInterface
        } catch (castException: ClassCastException) {
            castException.printStackTrace()
        }
    }

    /**
     * Each level either records its choice and fetches the next list, or, when the position is
     * invalid or past the end of the list, clears everything below it. For example, picking area 2
     * of 5 sets currentArea to areas[2] and calls getNeighborhoods, which empties neighborhoods
     * and streets before the request.
     */
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, selectedIndex: Int, id: Long) {
        if (adapterView == spProvince) {
            currentProvinceIndex = selectedIndex

            // The size check guards against a position that refers to a list that was replaced
            // after the spinner last redrew.
            if (selectedIndex == AdapterView.INVALID_POSITION || selectedIndex >= ComplaintsActivity.requestComplaintsResponseResource!!.branchList!!.size) {
                currentAreaIndex = -1
                currentNeighborhoodIndex = -1
                currentStreetIndex = -1

                // Repopulating with an empty list clears the area spinner. That empty spinner
                // selects nothing, so the levels below stay at -1.
                ComplaintsActivity.areas = ArrayList()
                populateAreasSpinner()
            } else {
                currentProvince = ComplaintsActivity.requestComplaintsResponseResource!!.branchList!![selectedIndex]
                getAreas()
            }
        } else if (adapterView == spArea) {
            currentAreaIndex = selectedIndex

            if (selectedIndex == AdapterView.INVALID_POSITION || selectedIndex >= ComplaintsActivity.areas.size) {
                currentNeighborhoodIndex = -1
                currentStreetIndex = -1

                ComplaintsActivity.neighborhoods = ArrayList()
                populateNeighborhoodsSpinner()
            } else {
                currentArea = ComplaintsActivity.areas[selectedIndex]
                getNeighborhoods()
            }
        } else if (adapterView == spNeighborhood) {
            currentNeighborhoodIndex = selectedIndex

            if (selectedIndex == AdapterView.INVALID_POSITION || selectedIndex >= ComplaintsActivity.neighborhoods.size) {
                currentStreetIndex = -1

                ComplaintsActivity.streets = ArrayList()
                populateStreetsSpinner()
            } else {
                currentNeighborhood = ComplaintsActivity.neighborhoods[selectedIndex]
                getStreets()
            }
        } else if (adapterView == spStreet) {
            currentStreetIndex = selectedIndex

            // An invalid street position clears only the object; the clear button keeps whatever
            // visibility it had.
            if (selectedIndex == AdapterView.INVALID_POSITION || selectedIndex >= ComplaintsActivity.streets.size) {
                currentStreet = null
            } else {
                val parent: RelativeLayout = spStreet.parent as RelativeLayout
                val clearButtonRow: LinearLayout = parent.getChildAt(0) as LinearLayout

                // The clear button appears only once a real street is chosen, and it hides itself
                // again after use.
                clearButtonRow.getChildAt(0).visibility = View.VISIBLE
                currentStreet = ComplaintsActivity.streets[selectedIndex]
            }
        }
    }

    /**
     * All three lower levels are cleared before the request, so stale neighborhoods or streets
     * cannot remain while the new areas load.
     */
    private fun getAreas() {
        currentAreaIndex = -1
        currentArea = null
        ComplaintsActivity.areas = ArrayList()
        currentNeighborhoodIndex = -1
        currentNeighborhood = null
        ComplaintsActivity.neighborhoods = ArrayList()
        currentStreetIndex = -1
        currentStreet = null
        ComplaintsActivity.streets = ArrayList()

        // The province codeId is a string converted with toInt, so a non-numeric code throws
        // NumberFormatException before any request is sent.
        APICalls.getAreas(mContext, currentProvince!!.codeId.toInt(),
                R.id.pb_area, object : APICallbackInterface.APIResultInterface {
            override fun onSuccessObj(result: Any?) {
            }

            // A null result and an empty one both leave areas as an empty list, because the reset
            // above already emptied it. In both cases the spinner is rebuilt.
            override fun onSuccessArray(result: ArrayList<Any?>?) {
                if (result != null) {
                    // We received an answer.
                    if (result.size > 0) {
                        ComplaintsActivity.areas = result as ArrayList<Area>
                    }
                } else {
                    // Something wrong happened.
                    ComplaintsActivity.areas = ArrayList()
                }
                populateAreasSpinner()
            }

            // On failure the area spinner keeps its previous adapter; nothing is repopulated.
            override fun onFailed() {

            }
        })
    }

    /**
     * Clears neighborhoods and streets, but keeps the province and area that the request needs.
     */
    private fun getNeighborhoods() {
        currentNeighborhoodIndex = -1
        currentNeighborhood = null
        ComplaintsActivity.neighborhoods = ArrayList()
        currentStreetIndex = -1
        currentStreet = null
        ComplaintsActivity.streets = ArrayList()

        // Sends the province and area codeIds, both converted with toInt, in that order.
        APICalls.getNeighborhoods(mContext, arrayOf(currentProvince!!.codeId.toInt(), currentArea!!.codeId.toInt()),
                R.id.pb_neighborhood, object : APICallbackInterface.APIResultInterface {
            override fun onSuccessObj(result: Any?) {
            }

            // A non-empty result replaces the list; otherwise the list emptied above is kept and
            // the spinner is rebuilt empty.
            override fun onSuccessArray(result: ArrayList<Any?>?) {
                if (result != null) {
                    // We received an answer.
                    if (result.size > 0) {
                        ComplaintsActivity.neighborhoods = result as ArrayList<Neighborhood>
                    }
                } else {
                    // Something wrong happened.
                    ComplaintsActivity.neighborhoods = ArrayList()
                }
                populateNeighborhoodsSpinner()
            }

            override fun onFailed() {

            }
        })
    }

    /**
     * Only the street level is cleared; all three parent selections must be set, or the !! below
     * throws.
     */
    private fun getStreets() {
        currentStreetIndex = -1
        currentStreet = null
        ComplaintsActivity.streets = ArrayList()

        // Sends the province, area and neighborhood codeIds, in that order, each converted to Int.
        APICalls.getStreets(mContext, arrayOf(currentProvince!!.codeId.toInt(), currentArea!!.codeId.toInt(),
                currentNeighborhood!!.codeId.toInt()),
                R.id.pb_street, object : APICallbackInterface.APIResultInterface {
            override fun onSuccessObj(result: Any?) {
            }

            // An empty or null result leaves streets empty. Since street is optional, checkFields
            // still lets the user proceed.
            override fun onSuccessArray(result: ArrayList<Any?>?) {
                if (result != null) {
                    // We received an answer.
                    if (result.size > 0) {
                        ComplaintsActivity.streets = result as ArrayList<Street>
                    }
                } else {
                    // Something wrong happened.
                    ComplaintsActivity.streets = ArrayList()
                }
                populateStreetsSpinner()
            }

            override fun onFailed() {

            }
        })
    }

    /**
     * Nothing is reset here; each level is cleared only through the invalid-position branches in
     * onItemSelected.
     */
    override fun onNothingSelected(adapterView: AdapterView<*>?) {
    }

    /**
     * Shows the message through BaseActivity's shared dialog helper using the stored context.
     */
    fun showAlert(txt: String) {
        BaseActivity.showAlertDialog(mContext, txt)
    }
}
