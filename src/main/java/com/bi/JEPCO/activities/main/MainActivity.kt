/*
 * Hosts the app's main screen: a content area that swaps between four tab fragments, a popup
 * "more" menu, and a wheel of four shortcut buttons over a dimming overlay. onCreate sets up the
 * toolbar, then the widgets, then loads the tab saved in the bundle. onResume refills the wheel
 * and the saved-readings badge each time the screen returns. Clicks from tabs, the wheel and the
 * menu lead to other activities or to API calls. Some calls first check the active subscriptions
 * or the user's profile data. Fragments report back through the onChange callbacks to switch tabs,
 * restyle the toolbar or refresh the wheel.
 */
package com.bi.JEPCO.activities.main

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.accountmanagment.SubscriptionsManagementActivity
import com.bi.JEPCO.activities.complaints.ComplaintsActivity
import com.bi.JEPCO.activities.complaints.complaintsrecord.ComplaintRecordsActivity
import com.bi.JEPCO.activities.payment.PaymentsRecordActivity
import com.bi.JEPCO.activities.phonenumber.PhoneNumberActivity
import com.bi.JEPCO.activities.profile.MyProfileActivity
import com.bi.JEPCO.activities.smr.SMRActivity
import com.bi.JEPCO.activities.smr.SMRRNArchiveActivity
import com.bi.JEPCO.activities.smr.SMRSavedReadingsActivity
import com.bi.JEPCO.customwidgets.AppTextViewBold
import com.bi.JEPCO.database.doa.SMRReadingDoa
import com.bi.JEPCO.database.doa.imp.AppServiceDoaImp
import com.bi.JEPCO.database.doa.imp.FavouriteDoaImp
import com.bi.JEPCO.database.doa.imp.SMRReadingDoaImp
import com.bi.JEPCO.fragments.main.AllServicesFragment
import com.bi.JEPCO.fragments.main.CallUsFragment
import com.bi.JEPCO.fragments.main.HomeFragment
import com.bi.JEPCO.fragments.main.NotificationsFragment
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.InterfacesHelper
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.models.AppService
import com.bi.JEPCO.models.Notification
import com.bi.JEPCO.models.SMRRN
import com.bi.JEPCO.models.Total
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.network.resources.complaints.RequestComplaintsResponseResource
import com.bi.JEPCO.services.ReadingsService
import com.bi.JEPCO.utils.Utils
import com.google.android.material.snackbar.Snackbar

class MainActivity : BaseActivity(), View.OnClickListener, PopupMenu.OnMenuItemClickListener,
    InterfacesHelper.ReferenceNumberSelectedInterface, InterfacesHelper.ChangeToolbarInterface,
    InterfacesHelper.ChangeTabInterface, InterfacesHelper.FavChangeInterface {
    /**
     * Shared static state. selectedRn is set from Globals.currentSubscriptionIndex when the
     * companion object is first initialised, not each time the activity is created.
     */
    companion object {
        var total: Total? = null
        var notifications: ArrayList<Notification>? = null
        var selectedRn = Globals.currentSubscriptionIndex
    }

    private lateinit var mToolbar: Toolbar
    private lateinit var mToolbarBtnMore: ImageButton

    private var contentHolder: FrameLayout? = null
    /**
     * Wheel overlay holding the four shortcut buttons. Shown and hidden only through showWheel and
     * hidWheel, which keep it in step with wheelShown.
     */
    private lateinit var mWheel: RelativeLayout
    private var btnWheelControl: ImageButton? = null

    private lateinit var favouriteDoa: FavouriteDoaImp
    private lateinit var smrReadingDoa: SMRReadingDoa
    private lateinit var appServiceDoa: AppServiceDoaImp

    /**
     * The four wheel slots. They are assigned in setupWheelFavorites and read by onClick. A slot
     * that a later call does not reassign keeps its earlier value.
     */
    private lateinit var fav1: AppService
    private lateinit var fav2: AppService
    private lateinit var fav3: AppService
    private lateinit var fav4: AppService

    /**
     * Index of the fragment now in the content area. -1 means none is loaded yet, so the first
     * loadContentFragment call is never skipped.
     */
    private var mCurrentFrag = -1
    /**
     * Tab index saved under "tab_index" and restored in onCreate. It is kept apart from
     * mCurrentFrag, and changeTabImage and onBackPressed update both.
     */
    private var currentView = 0

    /**
     * Starts true so that the toggleWheel() call in createWidgets flips it and hides the wheel
     * when the screen opens.
     */
    private var wheelShown = true

    lateinit var mContext: Context

    lateinit var dialog: Dialog

    lateinit var requested: SMRRN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.activity_main)
        mContext = this
        favouriteDoa = FavouriteDoaImp()
        smrReadingDoa = SMRReadingDoaImp()
        appServiceDoa = AppServiceDoaImp()
        // Measures connection quality in the background and shows the result over the main wrapper
        // when the callback arrives.
        APICalls.getInternetQualityInBandwidth(
            object : APICallbackInterface.CheckInternetResponse {
                override fun onResponse(quality: Int) {
                    showInternetQuality(
                        mContext, findViewById<View>(R.id.main_wrapper), quality
                    )
                }
            })
        // Restores the tab before initToolbar, so createWidgets loads the same tab after a
        // rotation or recreate().
        if (savedInstanceState != null) currentView = savedInstanceState.getInt("tab_index")
        PrefsHelper.setPrefsIntValue(mContext, "welcomed", 2)
        initToolbar()
    }

    private fun initToolbar() {
        mToolbar = findViewById(R.id.toolbar)
        mToolbarBtnMore = findViewById(R.id.toolbar_btn_more)
        mToolbarBtnMore.setOnClickListener { showMenu(mToolbarBtnMore) }

        // createWidgets runs only after the toolbar exists, so changeToolbarLayout and the badge
        // code in onResume can rely on mToolbar and mToolbarBtnMore being set.
        setSupportActionBar(mToolbar)
        createWidgets()
    }

    private fun createWidgets() {
        contentHolder = findViewById(R.id.content)
        mWheel = findViewById(R.id.wheel_wrapper)
        btnWheelControl = findViewById(R.id.btn_wheel)
        btnWheelControl!!.setOnClickListener(this)
        // wheelShown is still true here, so this call hides the wheel and the black overlay.
        toggleWheel()

        findViewById<LinearLayout>(R.id.t1).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.t2).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.t3).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.t4).setOnClickListener(this)

        findViewById<Button>(R.id.btn_tab_wheel_1).setOnClickListener(this)
        findViewById<Button>(R.id.btn_tab_wheel_2).setOnClickListener(this)
        findViewById<Button>(R.id.btn_tab_wheel_3).setOnClickListener(this)
        findViewById<Button>(R.id.btn_tab_wheel_4).setOnClickListener(this)

        mWheel.setOnClickListener(this)

        // mCurrentFrag is -1 at this point, so the fragment for currentView is always added. For
        // example, a restored tab_index of 2 loads NotificationsFragment.
        loadContentFragment(currentView)

        // When saved SMR readings exist, a long snackbar offers a shortcut to the saved-readings
        // screen. Its action dismisses the snackbar first.
        if (smrReadingDoa.isSMRRsNotEmpty) showSnackBar(
            mContext,
            findViewById<View>(R.id.main_wrapper),
            getString(R.string.saved_smr_readings_msg),
            Snackbar.LENGTH_LONG,
            null,
            getString(R.string.view)
        ) {
            snackBar.dismiss()
            goToActivity(
                mContext, SMRSavedReadingsActivity::class.java, null, null
            )
        }
    }

    /**
     * Fills the four wheel slots. Favourites go into slots in list order, and default services
     * then overwrite slots starting from the last one. Example: 2 favourites and 2 defaults give
     * fav1 and fav2 as favourites and fav3 and fav4 as defaults. With an empty favourites list all
     * four slots get the defaults.
     */
    private fun setupWheelFavorites() {
        // Favourites fill slots in order until the list runs out. If the list has fewer than four
        // entries, an index error ends the try, and the slots already assigned keep their new
        // values.
        val favorites = appServiceDoa.allFavoriteAppServices
        try {
            fav1 = favorites[0]
            fav2 = favorites[1]
            fav3 = favorites[2]
            fav4 = favorites[3]
        } catch (ignored: Exception) {
        }
        // Fill the remaining wheel slots from the end with the default services
        val defaultAppServices = Utils.getDefaultAppServices(appServiceDoa)
        // Any size other than 1 to 4 matches no branch and leaves the slots as they are. Example:
        // 1 favourite and 3 defaults give fav1 = that favourite and fav2..fav4 = defaults[0..2].
        when (defaultAppServices.size) {
            1 -> fav4 = defaultAppServices[0]
            2 -> {
                fav4 =
                    defaultAppServices[1]
                fav3 =
                    defaultAppServices[0]
            }
            3 -> {
                fav4 =
                    defaultAppServices[2]
                fav3 =
                    defaultAppServices[1]
                fav2 =
                    defaultAppServices[0]
            }
            4 -> {
                fav4 =
                    defaultAppServices[3]
                fav3 =
                    defaultAppServices[2]
                fav2 =
                    defaultAppServices[1]
                fav1 =
                    defaultAppServices[0]
            }
        }
        (findViewById<View>(R.id.iv_wheel_1) as ImageView).setImageDrawable(
            ContextCompat.getDrawable(
                mContext, fav1.getIconWhite()
            )
        )
        (findViewById<View>(R.id.tv_wheel_1) as AppTextViewBold).text =
            getString(fav1.getTitle())
        (findViewById<View>(R.id.iv_wheel_2) as ImageView).setImageDrawable(
            ContextCompat.getDrawable(
                mContext, fav2.getIconWhite()
            )
        )
        (findViewById<View>(R.id.tv_wheel_2) as AppTextViewBold).text =
            getString(fav2.getTitle())
        (findViewById<View>(R.id.iv_wheel_3) as ImageView).setImageDrawable(
            ContextCompat.getDrawable(
                mContext, fav3.getIconWhite()
            )
        )
        (findViewById<View>(R.id.tv_wheel_3) as AppTextViewBold).text =
            getString(fav3.getTitle())
        (findViewById<View>(R.id.iv_wheel_4) as ImageView).setImageDrawable(
            ContextCompat.getDrawable(
                mContext, fav4.getIconWhite()
            )
        )
        (findViewById<View>(R.id.tv_wheel_4) as AppTextViewBold).text =
            getString(fav4.getTitle())
    }

    /**
     * Does nothing when the requested fragment is already shown. Otherwise it updates the tab
     * icons and replaces the content with a new fragment instance. Indices map as 3 Home, 2
     * Notifications, 1 Call us, 0 All services. Any other value falls back to All services with
     * index 0, but toggleTabsBgs then leaves the icons unchanged.
     */
    private fun loadContentFragment(which: Int) {
        if (mCurrentFrag != which) {
            toggleTabsBgs(which)
            val fragment: Fragment
            val fragTag: String
            when (which) {
                3 -> {
                    fragment = HomeFragment()
                    mCurrentFrag = 3
                    fragTag = "all_services_fragment"
                }
                2 -> {
                    fragment = NotificationsFragment()
                    mCurrentFrag = 2
                    fragTag = "wallet_fragment"
                }
                1 -> {
                    fragment = CallUsFragment()
                    mCurrentFrag = 1
                    fragTag = "callus_fragment"
                }
                0 -> {
                    fragment = AllServicesFragment()
                    mCurrentFrag = 0
                    fragTag = "default_fragment"
                }
                else -> {
                    fragment = AllServicesFragment()
                    mCurrentFrag = 0
                    fragTag = "default_fragment"
                }
            }
            val trans = supportFragmentManager.beginTransaction()
            // replace removes whatever fragment the content holder held, so only one tab fragment
            // is attached at a time.
            trans.replace(contentHolder!!.id, fragment, fragTag).commit()
        }
    }

    /**
     * Tab views do not follow index order: t1 goes to 3, t2 to 1, t3 to 2, t4 to 0. The wheel
     * buttons use whichever AppService setupWheelFavorites last put in each slot.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_wheel -> toggleWheel()
            R.id.wheel_wrapper -> toggleWheel(true)
            R.id.btn_tab_wheel_1 -> processFavClick(fav1)
            R.id.btn_tab_wheel_2 -> processFavClick(fav2)
            R.id.btn_tab_wheel_3 -> processFavClick(fav3)
            R.id.btn_tab_wheel_4 -> processFavClick(fav4)
            R.id.t1 -> changeTabImage(3)
            R.id.t2 -> changeTabImage(1)
            R.id.t3 -> changeTabImage(2)
            R.id.t4 -> changeTabImage(0)
        }
        // Every click other than the wheel button closes the wheel if it is open. This includes
        // tab clicks and wheel-slot clicks, so the overlay never stays over the next screen.
        if (v != findViewById<View>(R.id.btn_wheel)) toggleWheel(true)
    }

    /**
     * Routes a wheel slot by its fields. Type 0 opens the service's activity: sequence 0 opens it
     * at once, and sequence 1 requires an active subscription. Any other type runs an API flow
     * chosen by service type, 0 for SMR reference numbers and 1 for complaints. Sequence 0 runs it
     * directly, 1 requires a subscription, and 2 requires a complete profile. Unmatched values do
     * nothing.
     */
    private fun processFavClick(fav: AppService) {
        val sequenceType = fav.getSequenceType()
        val type = fav.type
        if (type == 0) {
            val toActivity: Class<*> = fav.getActivityClass()!!
            when (sequenceType) {
                0 -> goToActivity(
                    mContext, toActivity, null, null
                )
                1 -> performSubscriptionsCheckThenGoTOActivity(toActivity)
            }
        } else {
            val serviceType = fav.getServiceType()
            when (sequenceType) {
                0 -> {
                    when (serviceType) {
                        0 -> getSMRRNs()
                        1 -> requestComplaint()
                    }
                }
                1 -> {
                    when (serviceType) {
                        0 -> performSubscriptionsCheckThenGetSMRs()
                        1 -> performSubscriptionsCheckThenGetComplaints()
                    }
                }
                2 -> {
                    when (serviceType) {
                        0 -> if (checkInfoEntered()) getSMRRNs()
                        1 -> if (checkInfoEntered()) requestComplaint()
                    }
                }
            }
        }
    }

    /**
     * Returns false with no dialog when there is no current user. When the user exists but has not
     * entered all info, it shows the enter-info dialog and returns false.
     */
    private fun checkInfoEntered(): Boolean {
        val user = Globals.getCurrentUser(mContext) ?: return false
        if (!user.allEntered) showEnterAllInfoConfirmationDialog(
            mContext, null
        )
        return user.allEntered
    }

    /**
     * Switches tabs only for indices 0 to 3 that differ from currentView. It records the index
     * before loading, so onSaveInstanceState stores the new tab.
     */
    private fun changeTabImage(which: Int) {
        if (currentView != which) {
            when (which) {
                3 -> {
                    currentView = 3
                    loadContentFragment(3)
                }
                2 -> {
                    currentView = 2
                    loadContentFragment(2)
                }
                1 -> {
                    currentView = 1
                    loadContentFragment(1)
                }
                0 -> {
                    currentView = 0
                    loadContentFragment(0)
                }
            }
        }
    }

    /**
     * Puts the "selected" icon on the chosen tab and the normal icon on the other three. For
     * example, which = 1 highlights t2 (contact us).
     */
    private fun toggleTabsBgs(which: Int) {
        when (which) {
            3 -> {
                setSelectedTab(findViewById(R.id.t1), R.drawable.ic_portal_sel)
                setDeselectedTab(findViewById(R.id.t2), R.drawable.ic_contact_us_blue)
                setDeselectedTab(findViewById(R.id.t3), R.drawable.ic_notifications_primary)
                setDeselectedTab(findViewById(R.id.t4), R.drawable.ic_all_services_primary)
            }
            2 -> {
                setDeselectedTab(findViewById(R.id.t1), R.drawable.ic_portal_unsel)
                setDeselectedTab(findViewById(R.id.t2), R.drawable.ic_contact_us_blue)
                setSelectedTab(findViewById(R.id.t3), R.drawable.ic_notifications_sel)
                setDeselectedTab(findViewById(R.id.t4), R.drawable.ic_all_services_primary)
            }
            1 -> {
                setDeselectedTab(findViewById(R.id.t1), R.drawable.ic_portal_unsel)
                setSelectedTab(findViewById(R.id.t2), R.drawable.ic_contact_us_sel)
                setDeselectedTab(findViewById(R.id.t3), R.drawable.ic_notifications_primary)
                setDeselectedTab(findViewById(R.id.t4), R.drawable.ic_all_services_primary)
            }
            0 -> {
                setDeselectedTab(findViewById(R.id.t1), R.drawable.ic_portal_unsel)
                setDeselectedTab(findViewById(R.id.t2), R.drawable.ic_contact_us_blue)
                setDeselectedTab(findViewById(R.id.t3), R.drawable.ic_notifications_primary)
                setSelectedTab(findViewById(R.id.t4), R.drawable.ic_all_services_sel)
            }
        }
    }

    /**
     * Expects the tab's first child to be an ImageView; any other child type makes the cast throw.
     */
    private fun setSelectedTab(tab: LinearLayout, imgResId: Int) {
        (tab.getChildAt(0) as ImageView).setImageResource(imgResId)
    }

    private fun setDeselectedTab(tab: LinearLayout, imgResId: Int) {
        (tab.getChildAt(0) as ImageView).setImageResource(imgResId)
    }

    /**
     * With null, toggles the wheel. With true, hides it only if it is shown. With false, does
     * nothing.
     */
    private fun toggleWheel(forceClose: Boolean? = null) {
        if (forceClose != null) {
            if (forceClose && wheelShown) hidWheel()
        } else {
            if (!wheelShown) showWheel() else hidWheel()
        }
    }

    /**
     * The black_screen overlay is shown with the wheel and hidden with it in hidWheel. The button
     * background marks the open or closed state.
     */
    private fun showWheel() {
        mWheel.visibility = RelativeLayout.VISIBLE
        btnWheelControl!!.setBackgroundResource(R.drawable.btn_circle_3d_sel_bg)
        wheelShown = true
        findViewById<View>(R.id.black_screen).visibility = View.VISIBLE
    }

    private fun hidWheel() {
        mWheel.visibility = RelativeLayout.GONE
        btnWheelControl!!.setBackgroundResource(R.drawable.btn_circle_3d_unsel_bg)
        wheelShown = false
        findViewById<View>(R.id.black_screen).visibility = View.GONE
    }

    /**
     * Builds the toolbar popup each time it opens. The saved-readings item shows a badge with the
     * current count of stored readings, and its icon must be a LayerDrawable for the cast to work.
     */
    private fun showMenu(v: View) {
        val popup = PopupMenu(this, v)
        popup.setOnMenuItemClickListener(this)
        popup.inflate(R.menu.main_menu)
        val ppMenu = popup.menu
        if (ppMenu != null) {
            val menuItem = ppMenu.findItem(R.id.saved_reads)
            val icon = menuItem.icon as LayerDrawable
            Utils.setBadgeCount(mContext, icon, smrReadingDoa.allSMRRsCount.toString())
            // Make the popup menu show its item icons
            if (ppMenu.javaClass.simpleName == "MenuBuilder") {
                try {
                    val m = ppMenu.javaClass.getDeclaredMethod(
                        "setOptionalIconsVisible", *arrayOf<Class<*>>(
                            Boolean::class.javaPrimitiveType!!
                        )
                    )
                    m.isAccessible = true
                    m.invoke(ppMenu, true)
                } catch (ignored: Exception) {
                }
            }
        }
        popup.show()
    }

    /**
     * Returns true for each handled item and false for unknown ids, so other handlers may process
     * them.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.my_profile -> {
                goToActivity(
                    mContext, MyProfileActivity::class.java, null, null
                )
                true
            }
            R.id.subscription_management -> {
                goToActivity(
                    mContext, SubscriptionsManagementActivity::class.java, null, null
                )
                true
            }
            R.id.c_record -> {
                goToActivity(
                    mContext, ComplaintRecordsActivity::class.java, null, null
                )
                true
            }
            R.id.p_record -> {
                val user = Globals.getCurrentUser(
                    mContext
                )
                // Does nothing when no user is stored. When the user exists, a null number makes
                // getPaymentsRecord throw at its non-null assertion.
                if (user != null) getPaymentsRecord(user.mNumber)
                true
            }
            R.id.saved_reads -> {
                // With no saved readings, the readings service is stopped and a "no data" alert is
                // shown instead of an empty screen.
                if (smrReadingDoa.isSMRRsNotEmpty) goToActivity(
                    mContext, SMRSavedReadingsActivity::class.java, null, null
                ) else {
                    stopService(Intent(mContext.applicationContext, ReadingsService::class.java))
                    showAlertDialog(
                        mContext, getString(R.string.no_data).replace("(v1)", getString(R.string.readings), false)
                    )
                }
                true
            }
            R.id.logout -> {
                val msg = getString(R.string.are_u_sure).replace(
                    "(v1)", getString(R.string.log_out_msg), false
                )
                // On confirm, the order is: clear user data, dismiss the dialog, start the
                // phone-number screen, then finish. Finishing removes the main screen from the
                // back stack.
                showConfirmationDialog(
                    mContext, msg, { view ->
                        Globals.clearUserData(
                            mContext
                        )
                        confirmDialog.dismiss()
                        startActivity(Intent(mContext, PhoneNumberActivity::class.java))
                        finish()
                    }, null
                )
                true
            }
            R.id.change_language -> {
                // recreate() reloads resources in the new locale. onSaveInstanceState keeps the
                // current tab across it.
                toggleLocale(mContext)
                recreate()
                true
            }
            R.id.archive -> {
                performSubscriptionsCheckThenGoTOActivity(SMRRNArchiveActivity::class.java)
                true
            }
            else -> false
        }
    }

    /**
     * A null list and a failed call both end silently. An empty list shows a "no payments" alert.
     * A non-empty list is passed to the payments screen as a parcelable list under "payments", so
     * its elements must be Parcelable.
     */
    private fun getPaymentsRecord(mNumber: String?) {
        APICalls.getPaymentsRecord(mContext, mNumber!!, null, object : APICallbackInterface.APIResultInterface {
            override fun onSuccessArray(mArray: ArrayList<Any>?) {
                if (mArray != null) {
                    if (mArray.size > 0) {
                        val data = Bundle()
                        data.putParcelableArrayList("payments", mArray as ArrayList<out Parcelable>)
                        goToActivity(
                            mContext, PaymentsRecordActivity::class.java, data, null
                        )
                    } else {
                        showAlertDialog(
                            mContext,
                            getString(R.string.no_data).replace("(v1)", getString(R.string.payments), false)
                        )
                    }
                }
            }

            override fun onSuccessObj(mObj: Any?) {}
            override fun onFailed() {}
        })
    }

    /**
     * The three check helpers share one rule: proceed only when Globals.activeSubscriptions is
     * non-empty, otherwise show the no-subscriptions dialog.
     */
    private fun performSubscriptionsCheckThenGoTOActivity(toActivity: Class<*>) {
        if (Globals.activeSubscriptions.size > 0) {
            goToActivity(
                mContext, toActivity, null, null
            )
        } else showNoSubscriptionsConfirmationDialog(
            mContext, null
        )
    }

    private fun performSubscriptionsCheckThenGetSMRs() {
        if (Globals.activeSubscriptions.size > 0) {
            getSMRRNs()
        } else showNoSubscriptionsConfirmationDialog(
            mContext, null
        )
    }

    private fun performSubscriptionsCheckThenGetComplaints() {
        if (Globals.activeSubscriptions.size > 0) {
            requestComplaint()
        } else showNoSubscriptionsConfirmationDialog(
            mContext, null
        )
    }

    /**
     * Needs a stored user with a non-null number, or it returns quietly. An empty result shows
     * nothing. Otherwise the user picks a reference number from a dialog, which opens SMRActivity
     * with the chosen SMRRN under "f_number".
     */
    private fun getSMRRNs() {
        val user = Globals.getCurrentUser(mContext)
        if (user != null) {
            val mNumber = user.mNumber
            if (mNumber != null) {
                APICalls.getAllSMRRNs(mContext, mNumber, null, object : APICallbackInterface.APIResultInterface {
                    override fun onSuccessArray(mArray: ArrayList<Any>?) {
                        if (mArray!!.size > 0) {
                            showSMRRNsDialog(
                                mContext, mArray as ArrayList<SMRRN>, object : InterfacesHelper.SMRRNsInterface {
                                    override fun onSelected(smrrn: SMRRN, mDialog: Dialog) {
                                        // The picked dialog and SMRRN are kept in fields before
                                        // the activity starts, and the dialog is dismissed only
                                        // after the start call.
                                        dialog = mDialog
                                        requested = smrrn
                                        val data = Bundle()
                                        data.putSerializable(
                                            "f_number", requested
                                        )
                                        goToActivity(
                                            mContext,
                                            SMRActivity::class.java,
                                            data,
                                            null
                                        )
                                        dialog.dismiss()
                                    }
                                })
                        }
                    }

                    override fun onSuccessObj(mObj: Any?) {}
                    override fun onFailed() {}
                })
            }
        }
    }

    /**
     * Needs a stored user with a non-null number. A null response or a failure does nothing. A
     * response opens ComplaintsActivity with the response parcelable under "complaints_response".
     */
    private fun requestComplaint() {
        val user = Globals.getCurrentUser(mContext)
        if (user != null) {
            val mNumber = user.mNumber
            if (mNumber != null) {
                APICalls.requestComplaints(
                    mContext, mNumber, null, object : APICallbackInterface.APIResultInterface {
                        override fun onSuccessObj(mObj: Any?) {
                            if (mObj != null) {
                                val response =
                                    mObj as RequestComplaintsResponseResource
                                if (response.complanetTypeList != null) {
                                    // Drop every complaint type with code "9"
                                    val iterator = response.complanetTypeList!!.iterator()
                                    while (iterator.hasNext()) {
                                        if (iterator.next().codeId == "9") {
                                            iterator.remove()
                                        }
                                    }
                                }
                                val data = Bundle()
                                data.putParcelable("complaints_response", response)
                                goToActivity(
                                    mContext,
                                    ComplaintsActivity::class.java,
                                    data,
                                    null
                                )
                            }
                        }

                        override fun onFailed() {}
                        override fun onSuccessArray(mArray: ArrayList<Any>?) {}
                    })
            }
        }
    }

    /**
     * Back steps down in order: first close an open wheel, then return to the All services
     * fragment (index 0), and only from there ask to exit. If an exit dialog is already showing,
     * it does not open a second one.
     */
    override fun onBackPressed() {
        if (wheelShown) toggleWheel(true)
        else {
            if (mCurrentFrag != 0) {
                currentView = 0
                loadContentFragment(0)
            } else {
                if (exitConfirmDialog != null) if (exitConfirmDialog!!.isShowing) return
                val msg = getString(R.string.are_u_sure).replace(
                    "(v1)", getString(R.string.exit_app), false
                )
                showExitConfirmationDialog(mContext, msg)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Read back in onCreate under the same key. The value is currentView, not mCurrentFrag.
        outState.putInt("tab_index", currentView)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Runs on every resume, so favourites changed on another screen are picked up. The badge
        // recount likewise reflects readings saved or sent elsewhere. The more button's background
        // must be a LayerDrawable.
        setupWheelFavorites()
        val icon = mToolbarBtnMore.background as LayerDrawable
        Utils.setBadgeCount(
            mContext, icon, smrReadingDoa.allSMRRsCount.toString()
        )
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the reference so that onBackPressed's isShowing check never reaches a dialog from
        // a destroyed activity.
        exitConfirmDialog = null
    }

    /**
     * Called from a fragment with whether the home layout is active.
     */
    override fun onChange(isHome: Boolean) {
        changeToolbarLayout(isHome)
    }

    /**
     * Home mode makes the toolbar transparent and removes the BELOW rule, so the content starts at
     * the top under the toolbar. Other modes make the toolbar blue and place the content below it.
     * The rule is changed on the existing layout params object.
     */
    private fun changeToolbarLayout(isHome: Boolean) {
        if (isHome) {
            mToolbar.setBackgroundResource(R.color.colorTransparent)
            val params = findViewById<FrameLayout>(R.id.content).layoutParams as RelativeLayout.LayoutParams
            params.removeRule(RelativeLayout.BELOW)
        } else {
            mToolbar.setBackgroundResource(R.color.colorBlue)
            val params =
                findViewById<FrameLayout>(R.id.content).layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.BELOW, R.id.toolbar)
        }
    }

    /**
     * Called without arguments when favourites change, so the wheel slots and labels are rebuilt
     * at once rather than on the next resume.
     */
    override fun onChange() {
        setupWheelFavorites()
    }

    /**
     * Lets a fragment switch tabs with the same index scheme as changeTabImage (0 All services, 1
     * Call us, 2 Notifications, 3 Home).
     */
    override fun onChange(index: Int) {
        changeTabImage(index)
    }

    override fun onSelectedIndex(selectedIndex: Int) {}
}
