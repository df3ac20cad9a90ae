/*
 * Lets a signed-in user queue several subscription file numbers, each with owner details, and then
 * submit them together. The owner fields start filled from the current user and locked. Choosing a
 * relation radio button refills and unlocks them, and the meter case also loads relation degrees
 * into a second spinner. Add-to-list validates the form, rejects file numbers that are already
 * stored or already queued, and appends the entry to toBeAddedSubscriptions, which backs a
 * RecyclerView rebuilt after every change. Add-all needs at least two queued entries, posts them
 * with the user's mobile number, stores the returned subscriptions and shows a result dialog that
 * can pass the added ones to the address screen.
 */
package com.bi.JEPCO.activities.subscriptions.add.bulk

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.barcode.BarcodeScannerActivity
import com.bi.JEPCO.activities.main.MainActivity
import com.bi.JEPCO.activities.subscriptions.SubscriptionAddressActivity
import com.bi.JEPCO.adapters.AddAllSubscriptionsAdapter
import com.bi.JEPCO.adapters.SpinnerAdapter
import com.bi.JEPCO.customwidgets.AppButton
import com.bi.JEPCO.customwidgets.AppEditText
import com.bi.JEPCO.customwidgets.AppEditTextNumber
import com.bi.JEPCO.customwidgets.SearchableAppSpinner
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.InterfacesHelper
import com.bi.JEPCO.models.RelationDegree
import com.bi.JEPCO.models.Subscription
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.network.resources.subscriptions.add.bulk.AddBulkRefsResponseResource
import com.bi.JEPCO.utils.CustomTextWatcher
import com.bi.JEPCO.utils.FileNumberTextWatcher
import com.google.android.material.textfield.TextInputLayout

/**
 * Acts as the click listener for its buttons and as the item-selection listener for both spinners,
 * and tells the sources apart by comparing them with the views found by id.
 */
class AddMultiSubscriptionsActivity : BaseActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Zero-based position in the nationalities list. The stored nationality id is this value plus
     * one, and -1 means nothing is chosen.
     */
    private var currentNationalityIndex: Int = -1
    /**
     * Name at currentNationalityIndex, kept in step by onItemSelected; it is null when nothing is
     * selected.
     */
    private var currentNationality: String? = null
    /**
     * Id of the checked relation radio button, or -1 until the user picks one; in that case
     * checkInputs treats the entry as relation 1.
     */
    private var checkedRB: Int = -1
    /**
     * Spinner position of the relation degree; -1 makes validation fail when the meter radio
     * button is checked.
     */
    private var currentRDIndex: Int = -1
    /**
     * Server id of the chosen relation degree, copied into meterOwnerRelativesID of each queued
     * entry; it stays -1 when no degree is picked.
     */
    private var currentRelationDegreeId: Int = -1
    private lateinit var mAdapter: AddAllSubscriptionsAdapter
    /**
     * Queue shown in the RecyclerView and sent by add-all; the same list object is handed to every
     * new adapter.
     */
    private var toBeAddedSubscriptions = ArrayList<Subscription>()
    /**
     * Relation degrees from the server. The list stays empty until the first fetch succeeds, and
     * fillAllDataAndEnable uses that emptiness to decide whether to fetch.
     */
    private var rds = ArrayList<RelationDegree>()
    /**
     * Subscriptions that the bulk call reports as added; the dialog's positive button reads this
     * field later.
     */
    private var apiSubs = ArrayList<Subscription>()
    /**
     * True when the from_main extra was set. It shows the add-later button and sends the user to
     * MainActivity when leaving this screen.
     */
    private var fromRegistration = false
    lateinit var mContext: Context
    /**
     * Result dialog from the bulk call. It is assigned once that call succeeds, before any of its
     * buttons can be pressed.
     */
    private lateinit var dialog: Dialog

    /**
     * Asks for camera access. It opens the scanner only when every requested permission was
     * granted, and otherwise shows an alert explaining that the permission is needed.
     */
    private val reqPermLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            val allAllowed = permissions.entries.all {
                it.value
            }
            if (allAllowed) {
                startScanner()
            } else {
                showAlertDialog(
                    mContext,
                    getString(R.string.please_allow_camera_permission)
                )
            }
        }

    /**
     * Receives the scanner's result. On RESULT_OK with extras, the string array f_number fills the
     * three parts in order, so it must hold at least three entries; a missing array leaves the
     * fields unchanged.
     */
    private val reqActivityResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let { data ->
                    if (data.extras != null) {
                        val fNumber = data.getStringArrayExtra("f_number")
                        fNumber?.let {
                            (findViewById<AppEditText>(R.id.et_f_number_1)).setText(fNumber[0])
                            (findViewById<AppEditText>(R.id.et_f_number_2)).setText(fNumber[1])
                            (findViewById<AppEditText>(R.id.et_f_number_3)).setText(fNumber[2])
                        }
                    }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_multi_subscriptions)
        mContext = this
        // The from_main flag is read before hookupWidgets because that method uses it to decide
        // whether to show the add-later button.
        val bundle = intent.extras
        if (bundle != null) {
            if (bundle.containsKey("from_main"))
                fromRegistration = bundle.getBoolean("from_main")
        }
        hookupWidgets()
    }

    /**
     * Wires every widget once. The owner fields are first filled and locked as for the user
     * themself, and only then is the radio listener attached, so the first fill does not wait for
     * a radio event.
     */
    private fun hookupWidgets() {
        findViewById<TextView>(R.id.screen_title).text =
            getString(R.string.subscription_info)
        (findViewById<AppEditText>(R.id.et_alias)).addTextChangedListener(
            CustomTextWatcher(
                findViewById(R.id.et_alias)
            )
        )
        findViewById<View>(R.id.btn_f_number_camera).setOnClickListener(this)
        // When delete is pressed in an empty second part, focus moves back to the first part.
        // Returning false leaves the key to the field's normal handling.
        findViewById<AppEditText>(R.id.et_f_number_2).setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                val text = findViewById<AppEditText>(R.id.et_f_number_2).text
                text?.let {
                    if (text.isEmpty())
                        findViewById<AppEditText>(R.id.et_f_number_1).requestFocus()
                }
            }
            false
        }
        // Same back-step from the third part to the second. The watchers added next each get the
        // part's field, its previous and next neighbours (null at the ends) and the lengths 2, 5
        // and 6, which checkInputs also requires.
        findViewById<AppEditText>(R.id.et_f_number_3).setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                val text = findViewById<AppEditText>(R.id.et_f_number_3).text
                text?.let {
                    if (text.isEmpty())
                        findViewById<AppEditText>(R.id.et_f_number_2).requestFocus()
                }
            }
            false
        }
        (findViewById<AppEditText>(R.id.et_f_number_1)).addTextChangedListener(
            FileNumberTextWatcher(
                findViewById<AppEditText>(R.id.et_f_number_1),
                null,
                findViewById<AppEditText>(R.id.et_f_number_2),
                2
            )
        )
        (findViewById<AppEditText>(R.id.et_f_number_2)).addTextChangedListener(
            FileNumberTextWatcher(
                findViewById<AppEditText>(R.id.et_f_number_2),
                findViewById<AppEditText>(R.id.et_f_number_1),
                findViewById<AppEditText>(R.id.et_f_number_3),
                5
            )
        )
        (findViewById<AppEditText>(R.id.et_f_number_3)).addTextChangedListener(
            FileNumberTextWatcher(
                findViewById<AppEditText>(R.id.et_f_number_3),
                findViewById<AppEditText>(R.id.et_f_number_2),
                null,
                6
            )
        )
        fillAllDataAndDisable()
        // Every change of relation stores the checked id and refills the owner fields to match it.
        findViewById<RadioGroup>(R.id.rg_r_m).setOnCheckedChangeListener { _, checkedId ->
            checkedRB = checkedId
            processRTMChange()
        }
        findViewById<AppButton>(R.id.btn_add_to_list).setOnClickListener(this)
        findViewById<AppButton>(R.id.btn_add_all).setOnClickListener(this)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_to_be_added_sub_accounts).layoutManager = layoutManager
        // Binds the adapter to the queue, which is still empty at this point.
        setupRecyclerView(toBeAddedSubscriptions)
        if (fromRegistration) {
            findViewById<AppButton>(R.id.btn_add_later).setOnClickListener(this)
            findViewById<AppButton>(R.id.btn_add_later).visibility = View.VISIBLE
        }
    }

    /**
     * Maps the checked radio button to a form mode. The user themself gets locked fields, a
     * relative gets unlocked fields without a degree spinner, and the meter case gets unlocked
     * fields with one.
     */
    private fun processRTMChange() {
        when (checkedRB) {
            R.id.rb_i_am -> {
                fillAllDataAndDisable()
            }

            R.id.rb_relative -> {
                fillAllDataAndEnable(0)
            }

            R.id.rb_meter -> {
                fillAllDataAndEnable(1)
            }
        }
    }

    /**
     * Unlocks the owner fields and prefills them from the current user so they can be edited. Type
     * 1 also needs a relation degree, fetched once and then reused, while type 0 hides that
     * spinner. Nothing happens when no user is stored.
     */
    private fun fillAllDataAndEnable(type: Int) {
        val user = Globals.getCurrentUser(mContext)
        user?.let {
            if (type == 1) {
                // An empty list triggers the fetch. populateRelationDegreeSpinner shows the
                // spinner when the data arrives, and it stays hidden if the call fails.
                if (rds.size < 1) // Fetch it for the first time
                    getRDs()
                else
                    findViewById<SearchableAppSpinner>(R.id.sp_r_d).visibility = View.VISIBLE
            } else {
                findViewById<SearchableAppSpinner>(R.id.sp_r_d).visibility = View.GONE
            }
            findViewById<TextInputLayout>(R.id.f_name_wrapper).isEnabled = true
            findViewById<AppEditText>(R.id.et_f_name).setText(user.fName)
            findViewById<TextInputLayout>(R.id.s_name_wrapper).isEnabled = true
            findViewById<AppEditText>(R.id.et_s_name).setText(user.sName)
            findViewById<TextInputLayout>(R.id.t_name_wrapper).isEnabled = true
            findViewById<AppEditText>(R.id.et_t_name).setText(user.tName)
            findViewById<TextInputLayout>(R.id.l_name_wrapper).isEnabled = true
            findViewById<AppEditText>(R.id.et_l_name).setText(user.lName)
            findViewById<TextInputLayout>(R.id.m_number_wrapper).isEnabled = true
            findViewById<AppEditTextNumber>(R.id.et_m_number).setText(user.mNumber)
            // While the fields are editable, the nationality picker replaces the read-only
            // nationality field.
            populateNationalitiesSpinner()
            findViewById<TextInputLayout>(R.id.n_type_wrapper).visibility = View.GONE
            findViewById<TextInputLayout>(R.id.i_number_wrapper).isEnabled = true
            findViewById<AppEditText>(R.id.et_i_number).setText(user.nNumber)
        }
    }

    /**
     * Fills the owner fields from the current user and locks them, showing the nationality as
     * read-only text instead of the spinner.
     */
    private fun fillAllDataAndDisable() {
        val user = Globals.getCurrentUser(mContext)
        user?.let {
            findViewById<SearchableAppSpinner>(R.id.sp_r_d).visibility = View.GONE
            findViewById<TextInputLayout>(R.id.f_name_wrapper).isEnabled = false
            findViewById<AppEditText>(R.id.et_f_name).setText(user.fName)
            findViewById<TextInputLayout>(R.id.s_name_wrapper).isEnabled = false
            findViewById<AppEditText>(R.id.et_s_name).setText(user.sName)
            findViewById<TextInputLayout>(R.id.t_name_wrapper).isEnabled = false
            findViewById<AppEditText>(R.id.et_t_name).setText(user.tName)
            findViewById<TextInputLayout>(R.id.l_name_wrapper).isEnabled = false
            findViewById<AppEditText>(R.id.et_l_name).setText(user.lName)
            findViewById<TextInputLayout>(R.id.m_number_wrapper).isEnabled = false
            findViewById<AppEditTextNumber>(R.id.et_m_number).setText(user.mNumber)
            findViewById<SearchableAppSpinner>(R.id.sp_nationality).visibility = View.GONE
            findViewById<TextInputLayout>(R.id.n_type_wrapper).visibility = View.VISIBLE
            findViewById<TextInputLayout>(R.id.n_type_wrapper).isEnabled = false
            // The user's nationality id is one-based, so id 1 gives list index 0. An id of 0 or
            // less gives a negative index and leaves the nationality and identification fields
            // unchanged.
            currentNationalityIndex = user.nNumberId - 1
            if (currentNationalityIndex > -1) {
                val nationalities = Globals.getNationalities(mContext)
                // An empty nationalities list skips only the nationality text; the identification
                // number is still filled and locked.
                if (nationalities.size != 0)
                    findViewById<AppEditText>(R.id.et_n_type).setText(nationalities[currentNationalityIndex])
                findViewById<TextInputLayout>(R.id.i_number_wrapper).isEnabled = false
                findViewById<AppEditText>(R.id.et_i_number).setText(user.nNumber)
            }
        }
    }

    /**
     * Loads relation degrees asynchronously. Success replaces rds and fills the spinner; failure
     * leaves rds empty, so the next switch to the meter case tries again.
     */
    private fun getRDs() {
        APICalls.getRelationDegrees(
            mContext, null,
            object : APICallbackInterface.APIResultInterface {
                override fun onSuccessObj(obj: Any) {
                }

                override fun onSuccessArray(objects: java.util.ArrayList<Any>) {
                    // The callback's untyped list is taken directly as relation degrees.
                    rds = objects as ArrayList<RelationDegree>
                    populateRelationDegreeSpinner()
                }

                override fun onFailed() {
                }
            })
    }

    /**
     * Builds the nationality spinner from the stored list and selects the user's own nationality,
     * so editing starts from the current value.
     */
    private fun populateNationalitiesSpinner() {
        findViewById<SearchableAppSpinner>(R.id.sp_nationality).onItemSelectedListener = this
        val nationalities = ArrayList<String>()
        for (n in Globals.getNationalities(mContext))
            nationalities.add(n)
        val adapter = SpinnerAdapter(
            mContext, R.layout.spinner_item, nationalities, R.color.colorBlack,
            R.color.colorBlue, 1
        )
        findViewById<SearchableAppSpinner>(R.id.sp_nationality).adapter = adapter
        val user = Globals.getCurrentUser(mContext)
        user?.let {
            // The index is reset from the user on each call, which also overwrites any earlier
            // spinner choice.
            currentNationalityIndex = user.nNumberId - 1
        }
        if (currentNationalityIndex > -1)
            findViewById<SearchableAppSpinner>(R.id.sp_nationality).setSelection(
                currentNationalityIndex
            )
        findViewById<SearchableAppSpinner>(R.id.sp_nationality).visibility = View.VISIBLE
    }

    /**
     * Spinner positions match rds positions, and onItemSelected relies on this to look up the
     * degree id.
     */
    private fun populateRelationDegreeSpinner() {
        findViewById<SearchableAppSpinner>(R.id.sp_r_d).onItemSelectedListener = this
        val names = ArrayList<String>()
        for (rd in rds) {
            names.add(rd.name)
        }
        val adapter = SpinnerAdapter(
            mContext, R.layout.spinner_item, names, R.color.colorBlack,
            R.color.colorBlue, 1
        )
        findViewById<SearchableAppSpinner>(R.id.sp_r_d).adapter = adapter
        findViewById<SearchableAppSpinner>(R.id.sp_r_d).visibility = View.VISIBLE
    }

    /**
     * Creates a fresh adapter over the given list on every change instead of updating the old one,
     * so positions given to the callbacks refer to the current list.
     */
    private fun setupRecyclerView(dataSet: ArrayList<Subscription>) {
        mAdapter = AddAllSubscriptionsAdapter(
            dataSet,
            object : AddAllSubscriptionsAdapter.OnItemListener {
                // Removal asks for confirmation first. The message nests the removal text and the
                // subscription word into the (v1) placeholders.
                override fun onRemoveFromListClicked(position: Int, progressId: Int) {
                    showConfirmationDialog(
                        mContext,
                        getString(R.string.are_u_sure).replace(
                            "(v1)",
                            getString(R.string.remove_msg).replace(
                                "(v1)",
                                getString(
                                    R.string.subscription
                                )
                            )
                        ),
                        View.OnClickListener {
                            // The dialog is closed before the entry is removed and the list is
                            // rebuilt.
                            confirmDialog.dismiss()
                            removeFromToBeAddedList(position)
                        }
                    )
                }

                // Opens the edit dialog on the queued entry at this position.
                override fun onEditClicked(position: Int) {
                    showEditSubscriptionDialog(
                        mContext, toBeAddedSubscriptions[position],
                        object : InterfacesHelper.EditSubscriptionInterface {
                            override fun onEditFinish(subscription: Subscription) {
                                val user = Globals.getCurrentUser(mContext)
                                // The edited entry gets the current user's mobile number again,
                                // like newly queued entries do; only the alias changes, so the
                                // queued owner details are kept.
                                subscription.mNumber = user?.mNumber
                                updateSubscriptionInToBeAddedList(position, toBeAddedSubscriptions[position].also { it.alias = subscription.alias })
                            }

                            override fun onNothingChanged() {
                            }
                        }
                    )
                }

                // A tap on a row needs no action on this screen.
                override fun onSubscriptionClicked(position: Int) {

                }
            }, false, false
        )
        findViewById<RecyclerView>(R.id.rv_to_be_added_sub_accounts).adapter = mAdapter
    }

    /**
     * Removes the entry at the given position and rebuilds the list. The list wrapper and add-all
     * button are hidden once the queue is empty, and the position must be inside the queue.
     */
    fun removeFromToBeAddedList(position: Int) {
        toBeAddedSubscriptions.removeAt(position)
        setupRecyclerView(toBeAddedSubscriptions)
        if (toBeAddedSubscriptions.size > 0) {
            findViewById<LinearLayout>(R.id.list_wrapper).visibility = View.VISIBLE
            findViewById<AppButton>(R.id.btn_add_all).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.list_wrapper).visibility = View.GONE
            findViewById<AppButton>(R.id.btn_add_all).visibility = View.GONE
        }
    }

    /**
     * Replaces the entry and rebuilds the adapter. Visibility is left as it is because the size
     * does not change.
     */
    fun updateSubscriptionInToBeAddedList(position: Int, subscription: Subscription) {
        toBeAddedSubscriptions[position] = subscription
        setupRecyclerView(toBeAddedSubscriptions)
    }

    /**
     * Returns true when a queued entry already has the same full file number, comparing the joined
     * value of all three parts.
     */
    private fun subscriptionAddedToList(subscription: Subscription): Boolean {
        for (sub in toBeAddedSubscriptions) {
            if (sub.fNumber == subscription.fNumber)
                return true
        }
        return false
    }

    /**
     * Operation 2 submits the queue; any other value validates the form, and operation 0 then
     * queues a new entry. Validation marks every bad field before deciding, so the user sees all
     * errors at once.
     */
    private fun checkInputs(operation: Int /* 0 -> Add To list , 2 -> AddAll */) {
        if (operation == 2) {
            // Add-all needs at least two queued entries; with one or none, only an alert is shown.
            if (toBeAddedSubscriptions.size < 2)
                showAlertDialog(mContext, getString(R.string.err_add_file_numbers_min))
            else {
                val user = Globals.getCurrentUser(mContext)
                user?.let {
                    // Without a stored user or mobile number, nothing is sent and no message is
                    // shown.
                    if (user.mNumber != null)
                        addBulkRefs(toBeAddedSubscriptions, user.mNumber!!)
                }

            }
        } else {
            val alias = (findViewById<AppEditText>(R.id.et_alias)).text.toString().trim { it <= ' ' }
            val fNumber1 = (findViewById<AppEditText>(R.id.et_f_number_1)).text.toString().trim()
            val fNumber2 = (findViewById<AppEditText>(R.id.et_f_number_2)).text.toString().trim()
            val fNumber3 = (findViewById<AppEditText>(R.id.et_f_number_3)).text.toString().trim()
            // Relation codes sent with each entry: 1 for the user themself, 2 for a relative and 3
            // for the meter case. Before any radio event checkedRB is -1, so the code stays 1.
            var relationToMeter = 1
            when (checkedRB) {
                R.id.rb_i_am -> {
                    relationToMeter = 1
                }

                R.id.rb_relative -> {
                    relationToMeter = 2
                }

                R.id.rb_meter -> {
                    relationToMeter = 3
                }
            }
            val fName = (findViewById<AppEditText>(R.id.et_f_name)).text.toString().trim()
            val sName = (findViewById<AppEditText>(R.id.et_s_name)).text.toString().trim()
            val tName = (findViewById<AppEditText>(R.id.et_t_name)).text.toString().trim()
            val lName = (findViewById<AppEditText>(R.id.et_l_name)).text.toString().trim()
            val mNumber = (findViewById<AppEditTextNumber>(R.id.et_m_number)).text.toString().trim()
            val iNumber = (findViewById<AppEditText>(R.id.et_i_number)).text.toString().trim()
            var hasError = false
            if (alias.isEmpty()) { // Alias Name
                (findViewById<AppEditText>(R.id.et_alias)).error = getString(R.string.err_required)
                hasError = true
            }
            // Each file number part must be non-empty and exactly its length (2, 5 and 6), and the
            // required length is put into the (v1) placeholder of the message.
            if (fNumber1.isEmpty()) { // File NUmber Part1
                (findViewById<AppEditText>(R.id.et_f_number_1)).error = getString(R.string.err_required)
                hasError = true
            } else if (fNumber1.length != 2) { // File NUmber Part1
                (findViewById<AppEditText>(R.id.et_f_number_1)).error = getString(R.string.err_f_number_length)
                    .replace("(v1)", "2")
                hasError = true
            }
            if (fNumber2.isEmpty()) { // File NUmber Part2
                (findViewById<AppEditText>(R.id.et_f_number_2)).error = getString(R.string.err_required)
                hasError = true
            } else if (fNumber2.length != 5) { // File NUmber Part2
                (findViewById<AppEditText>(R.id.et_f_number_2)).error = getString(R.string.err_f_number_length)
                    .replace("(v1)", "5")
                hasError = true
            }
            if (fNumber3.isEmpty()) { // File NUmber Part3
                (findViewById<AppEditText>(R.id.et_f_number_3)).error = getString(R.string.err_required)
                hasError = true
            } else if (fNumber3.length != 6) { //  File NUmber Part3
                (findViewById<AppEditText>(R.id.et_f_number_3)).error = getString(R.string.err_f_number_length)
                    .replace("(v1)", "6")
                hasError = true
            }
            if (fName.isEmpty()) { // First Name
                (findViewById<AppEditText>(R.id.et_f_name)).error = getString(R.string.err_required)
                hasError = true
            }
            if (sName.isEmpty()) { // Second Name
                (findViewById<AppEditText>(R.id.et_s_name)).error = getString(R.string.err_required)
                hasError = true
            }
            if (tName.isEmpty()) { // Third Name
                (findViewById<AppEditText>(R.id.et_t_name)).error = getString(R.string.err_required)
                hasError = true
            }
            if (lName.isEmpty()) { // Fourth Name
                (findViewById<AppEditText>(R.id.et_l_name)).error = getString(R.string.err_required)
                hasError = true
            }
            if (mNumber.isEmpty()) { // Mobile Number
                (findViewById<AppEditTextNumber>(R.id.et_m_number)).error =
                    getString(R.string.err_required)
                hasError = true
            }
            // Nationality is checked only in the two editable modes; in the user's own mode it
            // comes from the stored user. The error is shown on the text of the spinner's selected
            // row.
            if (relationToMeter != 1) {  // False -> I'M The Meter Owner
                if (currentNationalityIndex < 0) {
                    val selectedView =
                        (findViewById<SearchableAppSpinner>(R.id.sp_nationality)).selectedView
                    if (selectedView != null && selectedView is TextView) {
                        selectedView.error = getString(R.string.nationality)
                        selectedView.setTextColor(Color.RED)
                        selectedView.text = getString(R.string.err_required)
                    }
                    hasError = true
                }
            }
            if (iNumber.isEmpty()) { // Identification Number
                (findViewById<AppEditText>(R.id.et_i_number)).error = getString(R.string.err_required)
                hasError = true
            }
            // A relation degree is required only in the meter case. Until one is selected, the row
            // text is replaced by the required message.
            if (checkedRB == R.id.rb_meter) {
                //Relative Degree
                if (currentRDIndex == -1) {
                    val selectedView =
                        (findViewById<SearchableAppSpinner>(R.id.sp_r_d)).selectedView
                    if (selectedView != null) {
                        selectedView as TextView
                        selectedView.error = getString(R.string.relationship_degree)
                        selectedView.setTextColor(Color.RED)
                        selectedView.text = getString(R.string.err_required)
                    }
                    hasError = true
                }
            }
            // On any error, only a summary dialog is shown and nothing is queued.
            if (hasError) {
                showFillAllReqFieldsDialog(mContext)
            } else {
                // The entry carries the account holder's mobile number in mNumber and the typed
                // number as the owner's mobile number. mNumber is null when no user is stored.
                val subscription = Subscription()
                val user = Globals.getCurrentUser(mContext)
                subscription.mNumber = user?.mNumber
                subscription.alias = alias
                // For example, 12, 34567 and 890123 join to 1234567890123, which is the value used
                // by both duplicate checks.
                subscription.fNumber = fNumber1 + fNumber2 + fNumber3
                subscription.relationToMeter = relationToMeter
                subscription.ownerFirstName = fName
                subscription.ownerSecondName = sName
                subscription.ownerThirdName = tName
                subscription.ownerLastName = lName
                subscription.ownerMobileNumber = mNumber
                // Turns the zero-based spinner index back into the one-based id, so index 0 is
                // sent as 1.
                subscription.nationalityID = currentNationalityIndex + 1
                subscription.nationalID = iNumber
                subscription.meterOwnerRelativesID = currentRelationDegreeId
                if (operation == 0) {
                    // Two duplicate checks run in order, first against subscriptions already
                    // stored for the user and then against the queue, and each has its own
                    // message.
                    if (!Globals.subscriptionAdded(subscription.fNumber!!, mContext)) {
                        if (!subscriptionAddedToList(subscription)) {
                            toBeAddedSubscriptions.add(subscription)
                            setupRecyclerView(toBeAddedSubscriptions)
                            clearFields()
                            // Shows the list wrapper and the add-all button now that the queue
                            // holds an entry.
                            if (toBeAddedSubscriptions.size > 0) {
                                findViewById<LinearLayout>(R.id.list_wrapper).visibility =
                                    View.VISIBLE
                                findViewById<AppButton>(R.id.btn_add_all).visibility = View.VISIBLE
                            } else {
                                findViewById<LinearLayout>(R.id.list_wrapper).visibility = View.GONE
                                findViewById<AppButton>(R.id.btn_add_all).visibility = View.GONE
                            }
                        } else {
                            showAlertDialog(
                                mContext,
                                getString(
                                    R.string.file_number_already_added_to_list
                                )
                            )
                        }
                    } else {
                        showAlertDialog(
                            mContext,
                            getString(R.string.file_number_already_added)
                        )
                    }
                }
            }
        }
    }

    /**
     * Sends the list under the current user's mobile number. The response splits file numbers into
     * added, rejected and pending. Added and pending ones are stored on the user at once; the
     * dialog's link button passes the added ones (apiSubs) on to the address screen.
     */
    private fun addBulkRefs(refs: ArrayList<Subscription>, mNumber: String) {
        // Posts the queue with the user's mobile number. Failure and array responses leave the
        // screen as it was.
        APICalls.addBulkRefs(
            mContext, mNumber, refs, null,
            object : APICallbackInterface.APIResultInterface {
                override fun onSuccessObj(obj: Any) {
                    obj as AddBulkRefsResponseResource
                    val addedRefs = obj.addedFileNumber
                    val rejectedRefs = obj.rejectedFileNumber
                    val pendingRefs = obj.pendingFileNumber
                    val pendingSubs = ArrayList<Subscription>()
                    // Each added or pending item must carry customer details; these become the
                    // subscriptions that are stored and shown.
                    for (ref in addedRefs) {
                        apiSubs.add(ref.custOmerDetailsInfo!!)
                    }
                    for (ref in pendingRefs) {
                        pendingSubs.add(ref.custOmerDetailsInfo!!)
                    }
                    // Stores pending entries first, then added ones; for example, two pending and
                    // three added are saved as five entries.
                    Globals.addSubscriptions(mContext, pendingSubs + apiSubs)
                    // Positive choice: the added subscriptions go to SubscriptionAddressActivity
                    // under "refs".
                    val positiveListener = View.OnClickListener {
                        val bundle = Bundle()
                        bundle.putParcelableArrayList("refs", apiSubs)
                        startActivity(
                            Intent(mContext, SubscriptionAddressActivity::class.java).putExtras(bundle)
                        )
                        dialog.dismiss()
                        if (fromRegistration) {
                            goToActivity(mContext, MainActivity::class.java, null, null)
                        }
                        finish()
                    }
                    // Negative choice: the dialog closes without linking an address.
                    val negativeListener = View.OnClickListener {
                        dialog.dismiss()
                        if (fromRegistration) {
                            goToActivity(mContext, MainActivity::class.java, null, null)
                        }
                        finish()
                    }
                    // Keeps the dialog in the field so both listeners can dismiss it; the rejected
                    // numbers are passed to the dialog as returned.
                    dialog = showAddedSubscriptionsResultAlertDialog(
                        mContext,
                        apiSubs, rejectedRefs, pendingSubs,
                        positiveListener, negativeListener, null
                    )
                }

                override fun onSuccessArray(objects: java.util.ArrayList<Any>) {

                }

                override fun onFailed() {
                }
            }
        )
    }

    /**
     * Clears only the alias and the file number parts, so the owner details and the relation
     * choice stay for the next entry.
     */
    private fun clearFields() {
        (findViewById<AppEditText>(R.id.et_alias)).setText("")
        (findViewById<AppEditText>(R.id.et_f_number_1)).setText("")
        (findViewById<AppEditText>(R.id.et_f_number_2)).setText("")
        (findViewById<AppEditText>(R.id.et_f_number_3)).setText("")
    }

    /**
     * Updates whichever spinner fired. A position of -1 resets that spinner's state; otherwise the
     * nationality name or the degree id at that position is stored.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (parent == findViewById<SearchableAppSpinner>(R.id.sp_nationality)) {
            currentNationalityIndex = position
            if (position != -1) {
                currentNationality = Globals.getNationalities(mContext)[position]
            } else {
                currentNationalityIndex = -1
                currentNationality = null
            }
        } else if (parent == findViewById<SearchableAppSpinner>(R.id.sp_r_d)) {
            currentRDIndex = position
            currentRelationDegreeId =
                if (position != -1)
                    // Converts the degree's id field to an Int for meterOwnerRelativesID.
                    rds[position].meterOwnerRelativesID.toInt()
                else
                    -1
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Handles the camera, add-later, add-to-list and add-all buttons; any view not matched by the
     * first two checks is treated as one of the last two.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<View>(R.id.btn_f_number_camera)) {
            // Without camera access an explanation is shown first, and dismissing it starts the
            // permission request.
            if (!hasPermissions(mContext, Manifest.permission.CAMERA))
                showAlertDialogWithDismissListener(
                    mContext,
                    getString(R.string.please_allow_all_permissions_then)
                ) {
                    reqPermLauncher.launch(
                        arrayOf(
                            Manifest.permission.CAMERA
                        )
                    )
                }
            else {
                startScanner()
            }
        } else if (v == findViewById<AppButton>(R.id.btn_add_later)) {
            goToActivity(mContext, MainActivity::class.java, null, null)
            finish()
        }
        else {
            // Hides the keyboard before validation so the error dialogs are not covered.
            hideInput(
                mContext as AppCompatActivity
            )
            // Add-to-list maps to operation 0, and every other button that reaches this point maps
            // to 2, the add-all submission.
            checkInputs(if (v == findViewById<View>(R.id.btn_add_to_list)) 0 else 2)
        }
    }

    /**
     * Opens the barcode scanner with which set to 0; the scanned file number comes back through
     * reqActivityResult.
     */
    private fun startScanner() {
        reqActivityResult.launch(
            Intent(
                mContext,
                BarcodeScannerActivity::class.java
            ).putExtra("which", 0)
        )
    }
}
