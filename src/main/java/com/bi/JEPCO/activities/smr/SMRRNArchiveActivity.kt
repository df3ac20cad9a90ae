/*
 * Lists archived meter readings for whichever active subscription the user picks in a spinner.
 * Choosing a subscription stores it as the current one in Globals and requests that subscription's
 * archive with the current user's mNumber and the file number. Each response rebuilds the
 * RecyclerView adapter, or shows the no-data text when the response is empty or null. Tapping a
 * row passes that record under "smrfna" to SMRRNADetailsActivity.
 */
package com.bi.JEPCO.activities.smr

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.adapters.SMRRNsArchiveAdapter
import com.bi.JEPCO.adapters.SpinnerAdapter
import com.bi.JEPCO.customwidgets.AppTextView
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.models.SMRRNArchive
import com.bi.JEPCO.models.Subscription
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls

class SMRRNArchiveActivity : BaseActivity() {
    lateinit var mContext: Context

    private lateinit var spSubscriptions: Spinner
    private lateinit var rvArchive: RecyclerView
    private lateinit var subscriptions: ArrayList<Subscription>
    /**
     * This is assigned only in the spinner's selection callback, before getArchive reads it.
     * getArchive must therefore not run before a subscription has been selected.
     */
    lateinit var currentFileNo: String
    lateinit var mAdapter: SMRRNsArchiveAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smrrna)
        mContext = this@SMRRNArchiveActivity
        subscriptions = Globals.activeSubscriptions
        hookWidgets()
    }

    private fun hookWidgets() {
        val title = findViewById<AppTextView>(R.id.toolbar_txt_title)
        title.text = getString(R.string.archive)

        spSubscriptions = findViewById(R.id.sp_subs)
        // The selection listener is attached before the adapter and the initial selection are set,
        // so the preselected subscription's archive is also loaded through onItemSelected.
        populateSubscriptionsSpinner()

        rvArchive = findViewById(R.id.rv_archive)
        val layoutManager = LinearLayoutManager(this)
        rvArchive.layoutManager = layoutManager
        // The screen starts in the empty state, showing the no-data text, until the first archive
        // response arrives.
        setupRecyclerView(ArrayList())
    }

    private fun populateSubscriptionsSpinner() {
        spSubscriptions.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The spinner rows follow Globals.activeSubscriptions order, so position indexes
                // it directly; the subscription is stored by its position among all of them.
                // A null fNumber throws here.
                currentFileNo = Globals.activeSubscriptions[position].fNumber!!
                Globals.setCurrentSubscription(this@SMRRNArchiveActivity.mContext, currentFileNo)
                getArchive()
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        }

        var subscriptionLabels = ArrayList<String>()
        for(s in subscriptions)
            // Each label joins the alias and the formatted file number with " : ". For example,
            // alias "Home" with "01-234" gives "Home : 01-234".
            subscriptionLabels.add(s.alias + " : " + s.formattedFNumber)

        spSubscriptions.adapter = SpinnerAdapter(this@SMRRNArchiveActivity.mContext, R.layout.spinner_item, subscriptionLabels,
            R.color.colorWhite, R.color.colorBlue)

        // The spinner starts on the index that Globals reports for the current subscription within
        // this list.
        spSubscriptions.setSelection(Globals.currentPositionIn(subscriptions))
    }

    private fun setupRecyclerView(archives: ArrayList<SMRRNArchive>){

        // A non-empty result always gets a new adapter rather than an update to the old one. An
        // empty result only switches visibility, so any earlier adapter stays attached but hidden.
        if (archives.size > 0) {
            mAdapter = SMRRNsArchiveAdapter(this@SMRRNArchiveActivity.mContext, archives,  object : SMRRNsArchiveAdapter.OnItemListener{
                override fun onSMRFNClicked(smra : SMRRNArchive) {
                    val extras = Bundle()
                    // The key must match the one SMRRNADetailsActivity reads, or the details
                    // screen gets no record.
                    extras.putSerializable("smrfna", smra)
                    goToActivity(
                        this@SMRRNArchiveActivity.mContext,
                        SMRRNADetailsActivity::class.java,
                        extras,
                        null
                    )
                }

            })
            rvArchive.adapter = mAdapter

            rvArchive.visibility = View.VISIBLE
            findViewById<View>(R.id.tv_no_data).visibility = View.GONE
        } else {
            findViewById<View>(R.id.tv_no_data).visibility = View.VISIBLE
            rvArchive.visibility = View.GONE
        }
    }

    private fun getArchive(){
        val currentUser = Globals.getCurrentUser(this@SMRRNArchiveActivity.mContext)
        // Without a logged-in user no request is made, and the list keeps whatever it showed
        // before.
        currentUser?.let {
            // The order of the arguments is the user's mNumber first and then the selected file
            // number.
            val args: Array<String?> = arrayOf(currentUser.mNumber, currentFileNo)

            APICalls.getSMRAs(this@SMRRNArchiveActivity.mContext, args as Array<String>, null, object : APICallbackInterface.APIResultInterface{
                override fun onSuccessObj(obj: Any?) {
                }

                override fun onFailed() {
                }

                // A null list and an empty list both end in the no-data state. A non-empty list is
                // treated as SMRRNArchive items without checking each element.
                override fun onSuccessArray(objects: ArrayList<Any>?) {
                    if (objects!= null) {
                        if (objects.size > 0) {
                            setupRecyclerView(objects as ArrayList<SMRRNArchive>)
                        } else {
                            setupRecyclerView(ArrayList())

                        }

                    } else
                        setupRecyclerView(ArrayList())
                }

            })
        }
    }
}
