/*
 * Runs a two-step wizard that adds one subscription: step 0 shows SubscriptionInfoFragment and
 * step 1 shows SubscriptionAddressFragment, each swapped into one content frame with a matching
 * step image. The fragments move between steps through the AddSingleSubscriptionActionsInterface
 * callbacks, passing their own step index, and fill the shared draft Subscription in the companion
 * object. onSaveInstanceState and onCreate carry the step and the draft across recreation.
 * Submitting sends the draft to the API, hands the returned subscription to
 * Globals.addSubscriptions and closes the screen, opening MainActivity first when the from_main
 * flag was set.
 */
package com.bi.JEPCO.activities.subscriptions.add.single

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.main.MainActivity
import com.bi.JEPCO.customwidgets.AppButton
import com.bi.JEPCO.fragments.addsinglesubscription.SubscriptionAddressFragment
import com.bi.JEPCO.fragments.addsinglesubscription.SubscriptionInfoFragment
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.InterfacesHelper
import com.bi.JEPCO.models.Area
import com.bi.JEPCO.models.Neighborhood
import com.bi.JEPCO.models.Province
import com.bi.JEPCO.models.RelationDegree
import com.bi.JEPCO.models.Street
import com.bi.JEPCO.models.Subscription
import com.bi.JEPCO.models.User
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.network.resources.APIResponseWithMessage

class AddSingleSubscriptionActivity : BaseActivity(),
                                                View.OnClickListener,
                                                    InterfacesHelper.AddSingleSubscriptionActionsInterface {

    lateinit var mContext: Context

    private lateinit var txtToolbarTitle : TextView
    private lateinit var ivSteps : ImageView
    private lateinit var contentHolder : FrameLayout

    /**
     * Starts at -1 so that the first loadContentFragment call, for any step, never hits the early
     * return.
     */
    private var currentView: Int = -1

    private lateinit var apiSub : Subscription

    /**
     * Stays false unless the from_main extra says otherwise; when true, the add-later button is
     * shown and every exit opens MainActivity before finishing.
     */
    private var fromRegistration : Boolean = false

    companion object {
        lateinit var subscription: Subscription
        // reference data for adding subscriptions
        var provinces = arrayListOf<Province>()
        var areas = arrayListOf<Area>()
        var neighborhoods = arrayListOf<Neighborhood>()
        var streets = arrayListOf<Street>()
        var rds = arrayListOf<RelationDegree>()
    }

    /**
     * The draft lives in the companion object so every step shares one instance. Resetting it here
     * means each new instance starts from an empty draft; one the system recreates takes back its
     * saved draft in onCreate.
     */
    init {
        subscription = Subscription(null, null, null, null,
            1, null, null,
            null, null, null,
            -1, -1, null,
            -1,null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_single_subscriotion)

        mContext = this@AddSingleSubscriptionActivity

        // When the extra is missing the flag keeps its false default.
        if (intent.extras != null && intent.extras!!.containsKey("from_main")) {
            fromRegistration = intent.extras!!.getBoolean("from_main")
        }

        // A screen recreated by the system, for example on rotation, reopens its step with its draft.
        if (savedInstanceState != null) subscription = savedInstanceState.getParcelable("draft")!!
        // A fresh start opens step 0. A recreated instance begins with currentView at -1, so the
        // saved step always loads.
        hookWidgets(savedInstanceState?.getInt("step") ?: 0)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // May save -1 if no step was shown yet; on restore, -1 falls into the else branch and
        // loads step 0.
        outState.putInt("step", currentView)
        outState.putParcelable("draft", subscription)
        super.onSaveInstanceState(outState)
    }

    private fun hookWidgets(step: Int) {
        txtToolbarTitle = findViewById(R.id.toolbar_txt_title)
        txtToolbarTitle.text = getString(R.string.add_single_subb)

        if (fromRegistration) {
            findViewById<AppButton>(R.id.btn_add_later).setOnClickListener(this)
            findViewById<AppButton>(R.id.btn_add_later).visibility = View.VISIBLE
        }

        ivSteps = findViewById(R.id.iv_steps)

        // the content holder
        contentHolder = findViewById(R.id.content)

        loadContentFragment(step)
    }

    private fun loadContentFragment(which: Int) {
        // return if we are loading the same view
        if (currentView == which) return
        val nextFragment: Fragment
        val args = Bundle()
        var tag: String
        // determine which fragment to load
        when (which) {
            1 -> {
                // address selection
                tag = "2_section_fragment"
                nextFragment = SubscriptionAddressFragment()
                currentView = 1
                ivSteps.setImageResource(R.drawable.sub_step_2)

            }
            0 -> {
                // add subscription info
                tag = "1_section_fragment"
                nextFragment = SubscriptionInfoFragment()
                currentView = 0
                ivSteps.setImageResource(R.drawable.sub_step_1)

            }
            else -> {
                // add subscription info
                tag = "1_section_fragment"
                nextFragment = SubscriptionInfoFragment()
                currentView = 0
                ivSteps.setImageResource(R.drawable.sub_step_1)

            }
        }
        val ft : FragmentTransaction = supportFragmentManager.beginTransaction()
        // replace on the frame's id leaves only one step fragment attached at a time.
        ft.replace(contentHolder.id, nextFragment, tag).commit()
    }

    override fun onClick(v: View) {
        when (v) {
        // The clicked view is compared with a fresh lookup of the add-later button, so only that
        // button is acted on; other views fall through.
        findViewById<AppButton>(R.id.btn_add_later) -> {
            goToActivity(mContext, MainActivity::class.java, null, null)
            finish()
            }

        }
    }
    override fun onNextClicked(loadFragment: Int) {
        // The fragment passes its own index: the info fragment sends 0, and 0 + 1 loads the
        // address step.
        loadContentFragment(loadFragment + 1)
    }

    override fun onPreviousClicked(loadFragment: Int) {
        loadContentFragment(loadFragment - 1)
    }
    override fun onSubmitClicked() {
        // Only onSuccessObj acts. onSuccessArray and onFailed are empty, so on failure the screen
        // stays open with the draft unchanged.
        APICalls.addSingleRef(mContext, subscription, null,
            object : APICallbackInterface.APIResultInterface {
                override fun onSuccessObj(`object`: Any?) {
                    val apiMessage = `object` as APIResponseWithMessage

                    val newSub = apiMessage.obj as Subscription
                    apiSub = newSub
                    // The address detail is copied from the draft onto the returned subscription
                    // before it is stored on the current user.
                    apiSub.fileNumberAddressesDetail = subscription.fileNumberAddressesDetail

                    Globals.addSubscriptions(mContext, listOf(apiSub))

                    // Only an explicit false shows the server message and waits for the dialog to
                    // close before leaving. A null or true value leaves at once.
                    if (newSub.activeFileNumber != null &&
                        !newSub.activeFileNumber!!) {
                        // The navigation runs in the dismiss listener, so the user sees the
                        // message before the screen finishes.
                        showAlertDialogWithDismissListener(mContext, apiMessage.message) {
                            if (fromRegistration) {
                                goToActivity(mContext, MainActivity::class.java, null, null)
                            }
                            finish()
                        }
                    } else {
                        if (fromRegistration) {
                            goToActivity(mContext, MainActivity::class.java, null, null)
                        }
                        finish()
                    }
                }

                override fun onSuccessArray(objects: ArrayList<Any>) {}

                override fun onFailed() {}

            })
    }
    override fun onBackPressed() {
        showConfirmationDialog(mContext,
            getString(R.string.sure_cancel_add_sub),
            {
                confirmDialog.dismiss()

                // The normal back handling runs only after the user confirms; declining leaves the
                // wizard and its draft in place.
                super.onBackPressed()
            },
            null)
    }
}
