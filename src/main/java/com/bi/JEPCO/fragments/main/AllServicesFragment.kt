/*
 * Shows a screen of service tiles: tapping a tile opens the matching activity, and tapping a star
 * marks or unmarks that service as a favourite. onAttach stores the hosting activity as the
 * toolbar, tab and favourite listener. onCreateView loads the stored app services, inflates the
 * layout, wires every view through hookupWidgets and then calls the toolbar listener with false.
 * All taps go to onClick. Some tiles open at once, billing tiles first need an active
 * subscription, and meter reading and complaints first fetch data through network callbacks. A
 * star tap flips, saves and redraws the service's favourite flag, then notifies the host.
 */
package com.bi.JEPCO.fragments.main

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.bills.BillsActivity
import com.bi.JEPCO.activities.bills.accountstatement.AccountStatementActivity
import com.bi.JEPCO.activities.branches.BranchesActivity
import com.bi.JEPCO.activities.charts.ChartsActivity
import com.bi.JEPCO.activities.complaints.ComplaintsActivity
import com.bi.JEPCO.activities.consumptioncalculation.ConsumptionCalculationActivity
import com.bi.JEPCO.activities.requeststatus.RequestStatusActivity
import com.bi.JEPCO.activities.smr.SMRActivity
import com.bi.JEPCO.database.doa.AppServiceDoa
import com.bi.JEPCO.database.doa.imp.AppServiceDoaImp
import com.bi.JEPCO.fragments.BaseFragment
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.InterfacesHelper
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.models.AppService
import com.bi.JEPCO.models.SMRRN
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.network.resources.complaints.RequestComplaintsResponseResource

/**
 * A single onClick serves every tile and star, because each view registers this fragment as its
 * listener and onClick tells them apart by comparing the view against the stored fields.
 */
class AllServicesFragment : BaseFragment(), View.OnClickListener {

    /**
     * Created in onCreateView and used again later to save favourite toggles.
     */
    private lateinit var appServiceDoa: AppServiceDoa
    /**
     * Assigned in onAttach and again in onCreateView, and used as the context for preferences, API
     * calls, dialogs and navigation.
     */
    lateinit var mContext: Context
    private lateinit var toolbarInterface: InterfacesHelper.ChangeToolbarInterface
    private lateinit var tabInterface: InterfacesHelper.ChangeTabInterface
    private lateinit var mainView: View
    /**
     * Nullable and called with ?., so a star toggle still saves and redraws when this listener was
     * never assigned.
     */
    private var favInterface: InterfacesHelper.FavChangeInterface? = null

    private lateinit var llBills: RelativeLayout
    private lateinit var ibFavBills: ImageButton
    private lateinit var llAs: RelativeLayout
    private lateinit var ibFavAs: ImageButton
    private lateinit var llSmr: RelativeLayout
    private lateinit var ibFavSmr: ImageButton
    private lateinit var llCc: RelativeLayout
    private lateinit var ibFavCc: ImageButton
    private lateinit var llReports: RelativeLayout
    private lateinit var ibFavReports: ImageButton
    private lateinit var llRs: RelativeLayout
    private lateinit var ibFavRs: ImageButton
    private lateinit var llPc: RelativeLayout
    private lateinit var ibFavPc: ImageButton
    private lateinit var llSComplaints: RelativeLayout
    private lateinit var ibFavComp: ImageButton
    private lateinit var llUserPortal: RelativeLayout
    private lateinit var llPayment: RelativeLayout

    /**
     * Loaded once per view creation; the star code expects it to be non-null and to hold an entry
     * whose title matches each value in favTitles, or first throws NoSuchElementException.
     */
    private var appServices: ArrayList<AppService>? = null
    /**
     * Keys are the star buttons, values are string resource ids compared against AppService.title;
     * onClick also uses the keys to test whether a tap came from a star.
     */
    private lateinit var favTitles: Map<View, Int>

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        mContext = requireContext()
        appServiceDoa = AppServiceDoaImp()
        // Must run before hookupWidgets, because the stars are painted from this list.
        appServices = appServiceDoa.allAppServices

        mainView = inflater.inflate(R.layout.fragment_all_services, container, false)

        hookupWidgets()

        // Relies on onAttach having assigned toolbarInterface; reading the unset lateinit throws
        // UninitializedPropertyAccessException.
        toolbarInterface.onChange(false)

        return mainView
    }

    private fun hookupWidgets() {

        llBills = mainView.findViewById(R.id.ll_bills)
        ibFavBills = mainView.findViewById(R.id.ib_fav_bills)
        llAs = mainView.findViewById(R.id.ll_account_statement)
        ibFavAs = mainView.findViewById(R.id.ib_fav_as)
        llSmr = mainView.findViewById(R.id.ll_smr)
        ibFavSmr = mainView.findViewById(R.id.ib_fav_smr)
        llCc = mainView.findViewById(R.id.ll_consumption_calculation)
        ibFavCc = mainView.findViewById(R.id.ib_fav_calc)
        llReports = mainView.findViewById(R.id.ll_reports)
        ibFavReports = mainView.findViewById(R.id.ib_fav_reports)
        llRs = mainView.findViewById(R.id.ll_request_status)
        // The request-status tile shows only when the "rsa" preference is non-zero; a missing
        // value defaults to 0, so the tile is hidden, while a value of 1 shows it.
        llRs.visibility = if (PrefsHelper.getPrefsIntValue(mContext, "rsa", 0) == 0) View.GONE
        else View.VISIBLE
        ibFavRs = mainView.findViewById(R.id.ib_fav_rs)
        llPc = mainView.findViewById(R.id.ll_payment_centers)
        ibFavPc = mainView.findViewById(R.id.ib_fav_pc)
        llSComplaints = mainView.findViewById(R.id.ll_complaints)
        ibFavComp = mainView.findViewById(R.id.ib_fav_sc)
        llUserPortal = mainView.findViewById(R.id.ll_portal)
        llPayment = mainView.findViewById(R.id.ll_payment)
        // Each star stands for the stored app service with this title.
        favTitles = mapOf(ibFavBills to R.string.bills, ibFavAs to R.string.payment_main, ibFavSmr to R.string.self_meter_reading_main,
                ibFavCc to R.string.consumption_calculator, ibFavRs to R.string.request_status, ibFavPc to R.string.branches,
                ibFavComp to R.string.submit_complaints_main, ibFavReports to R.string.reports)
        // For each star, finds the first service whose title equals the mapped resource id and
        // paints the star from its stored flag; the cast holds because every key is an
        // ImageButton.
        favTitles.forEach { (star, title) -> showStar(star as ImageButton, appServices!!.first { it.title == title }) }

        llBills.setOnClickListener(this)
        ibFavBills.setOnClickListener(this)
        llAs.setOnClickListener(this)
        ibFavAs.setOnClickListener(this)
        llSmr.setOnClickListener(this)
        ibFavSmr.setOnClickListener(this)
        llCc.setOnClickListener(this)
        ibFavCc.setOnClickListener(this)
        llReports.setOnClickListener(this)
        ibFavReports.setOnClickListener(this)
        llRs.setOnClickListener(this)
        ibFavRs.setOnClickListener(this)
        llPc.setOnClickListener(this)
        ibFavPc.setOnClickListener(this)
        llSComplaints.setOnClickListener(this)
        ibFavComp.setOnClickListener(this)
        llUserPortal.setOnClickListener(this)
        llPayment.setOnClickListener(this)
    }

    /**
     * The checks run in order: tiles first, stars last through the map lookup, and any view that
     * matches nothing is ignored.
     */
    override fun onClick(v: View?) {

        if (v == llBills) {
            performSubscriptionsCheckThenGoTOActivity(BillsActivity::class.java, null)
        } else if (v == llAs) {
            val bundle = Bundle()
            // Marks the account-statement entry; the payment tile opens the same activity without
            // this bundle.
            bundle.putBoolean("is_as", true)
            performSubscriptionsCheckThenGoTOActivity(AccountStatementActivity::class.java, bundle)
        } else if (v == llCc) {
            goToActivity(ConsumptionCalculationActivity::class.java, null, null)
        } else if (v == llReports) {
            goToActivity(ChartsActivity::class.java, null, null)
        } else if (v == llPc) {
            goToActivity(BranchesActivity::class.java, null, null)
        } else if (v == llSmr) {
            performSubscriptionsCheckThenGetSMRs()
        } else if (v == llRs) {
            goToActivity(RequestStatusActivity::class.java, null, null)
        } else if (v == llSComplaints) {
            // With no current user nothing happens; a user with incomplete details gets the
            // enter-info dialog instead of the complaint request.
            val user = Globals.getCurrentUser(mContext)
            if (user != null) {
                if (!user.allEntered) BaseActivity.showEnterAllInfoConfirmationDialog(
                        mContext,
                        null
                ) else requestComplaint()
            }
        } else if (v == llUserPortal) {
            // Asks the host to switch to tab index 3.
            tabInterface.onChange(3)
        } else if (v == llPayment) {
            performSubscriptionsCheckThenGoTOActivity(AccountStatementActivity::class.java, null)
        } else if (v in favTitles) {
            // A star marks or unmarks its service as a favourite, stores it and refreshes the wheel.
            val appService = appServices!!.first { it.title == favTitles[v] }
            // Flips the flag in place, for example false becomes true, so the cached list and the
            // stored record agree after the update below.
            appService.isFavorite = !appService.isFavorite
            appServiceDoa.updateAppService(appService)
            showStar(v as ImageButton, appService)
            // Lets the host refresh its own favourite display after the change has been saved.
            favInterface?.onChange()
        }
    }

    private fun showStar(star: ImageButton, appService: AppService) {
        // Uses the platform's built-in on/off star drawables.
        star.setImageResource(if (appService.isFavorite) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off)
    }

    /**
     * Set only when the user picks an entry in the meter-reading dialog; reading either lateinit
     * before that throws.
     */
    lateinit var dialog: Dialog
    lateinit var requested: SMRRN

    /**
     * Fetches the user's meter-reading entries by mNumber and shows a picker for a non-empty list.
     * Picking an entry opens SMRActivity with it under "f_number" and then closes the dialog. An
     * empty list, an object result or a failure does nothing.
     */
    private fun getSMRRNs() {
        val user = Globals.getCurrentUser(mContext)
        if (user != null) {
            APICalls.getAllSMRRNs(mContext, user.mNumber, null, object :
                    APICallbackInterface.APIResultInterface {
                override fun onSuccessArray(objects: ArrayList<Any>?) {
                    // A null array throws here through !!.
                    if (objects!!.size > 0) {
                        BaseActivity.showSMRRNsDialog(
                                mContext as AppCompatActivity,
                                objects as ArrayList<SMRRN>,
                                object : InterfacesHelper.SMRRNsInterface {
                                    override fun onSelected(smrrn: SMRRN, dialog: Dialog) {
                                        this@AllServicesFragment.dialog = dialog
                                        requested = smrrn
                                        val bundle = Bundle()
                                        bundle.putSerializable("f_number", requested)
                                        goToActivity(SMRActivity::class.java, bundle, null)
                                        // Dismissed after the navigation call, using the dialog
                                        // handed back by the picker.
                                        this@AllServicesFragment.dialog.dismiss()
                                    }
                                }
                        )
                    }
                }

                override fun onSuccessObj(obj: Any?) {

                }

                override fun onFailed() {

                }
            })
        }
    }

    /**
     * Fetches the complaint types for the current user, drops each type whose codeId is "9", and
     * passes the whole response to ComplaintsActivity. A null result or a failure leads nowhere.
     */
    private fun requestComplaint() {
        val user = Globals.getCurrentUser(mContext)
        if (user != null) {
            APICalls.requestComplaints(mContext, user.mNumber, null, object :
                    APICallbackInterface.APIResultInterface {
                override fun onSuccessObj(obj: Any?) {
                    if (obj != null) {
                        val response = obj as RequestComplaintsResponseResource
                        if (response.complanetTypeList != null) {
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException; for example, codes 1, 9, 3 become
                            // 1, 3, and a null list is passed on unchanged.
                            val iterator = response.complanetTypeList.iterator()
                            while (iterator.hasNext()) {
                                if (iterator.next().codeId == "9") iterator.remove()
                            }
                        }
                        val bundle = Bundle()
                        // Sent as a Parcelable under "complaints_response" for ComplaintsActivity
                        // to read.
                        bundle.putParcelable("complaints_response", response)
                        goToActivity(ComplaintsActivity::class.java, bundle, null)
                    }
                }

                override fun onSuccessArray(objects: ArrayList<Any>?) {

                }

                override fun onFailed() {

                }
            })
        }
    }

    /**
     * Navigates only when at least one active subscription exists; zero shows the no-subscriptions
     * dialog instead.
     */
    private fun performSubscriptionsCheckThenGoTOActivity(toActivity: Class<*>, extras: Bundle?) {
        if (Globals.getActiveSubscriptions().size > 0) goToActivity(toActivity, extras, null) else BaseFragment.showNoSubscriptionsConfirmationDialog(
                mContext,
                null
        )
    }

    /**
     * Applies the same subscription gate before fetching meter-reading entries.
     */
    private fun performSubscriptionsCheckThenGetSMRs() {
        if (Globals.getActiveSubscriptions().size > 0) getSMRRNs() else BaseFragment.showNoSubscriptionsConfirmationDialog(
                mContext,
                null
        )
    }

    /**
     * Passes mContext into the base helper; every caller in this class passes null flags.
     */
    fun goToActivity(toActivity: Class<*>, extras: Bundle?, flags: Int?) {
        super.goToActivity(mContext, toActivity, extras, flags)
    }

    /**
     * Casts the host to the three listener types in order; a ClassCastException is printed and
     * skips the remaining assignments, leaving those later listeners unset.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        try {
            toolbarInterface = context as InterfacesHelper.ChangeToolbarInterface
            tabInterface = context as InterfacesHelper.ChangeTabInterface
            favInterface = context as InterfacesHelper.FavChangeInterface
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val MY_P_REQUEST_CODE = 102
    }
}
