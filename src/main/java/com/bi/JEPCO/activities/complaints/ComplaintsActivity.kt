/*
 * Runs a four-step complaint wizard inside one activity, placing one fragment per step into the
 * content frame and updating a step-indicator image. It needs the request-complaints response in
 * its launch extras, and it keeps that response and the complaint being built in companion-object
 * fields. These fields act as shared state, so data is not passed between steps. Navigation comes
 * through the ComplaintsActionsInterface callbacks: next and previous move one step from the given
 * position, and submit sends the shared complaint and shows the returned reference number. A back
 * press asks for confirmation before the wizard closes.
 */
package com.bi.JEPCO.activities.complaints

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.complaints.complaintsrecord.ComplaintRecordsActivity
import com.bi.JEPCO.customwidgets.AppTextView
import com.bi.JEPCO.fragments.complaints.ComplaintsAddressFragment
import com.bi.JEPCO.fragments.complaints.ComplaintsDetailsFragment
import com.bi.JEPCO.fragments.complaints.ComplaintsInfoFragment
import com.bi.JEPCO.fragments.complaints.ComplaintsTypeFragment
import com.bi.JEPCO.helpers.InterfacesHelper
import com.bi.JEPCO.models.Area
import com.bi.JEPCO.models.Complaint
import com.bi.JEPCO.models.Neighborhood
import com.bi.JEPCO.models.Street
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.network.resources.complaints.RequestComplaintsResponseResource
import com.bi.JEPCO.network.resources.complaints.submit.SubmitComplaintsResponseResource

import java.util.ArrayList

class ComplaintsActivity : BaseActivity(), View.OnClickListener,
    InterfacesHelper.ComplaintsActionsInterface
{
    lateinit var mContext: Context

    private lateinit var contentHolder: FrameLayout
    // A value of -1 means no step is shown yet, so the first loadContentFragment(0) call passes
    // the equality check.
    private var currentView = -1

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complaints)
        mContext = this
        // When the extra is missing, finish() only schedules closing, and the rest of onCreate
        // still runs.
        if (intent.extras != null && intent.extras!!
                .containsKey("complaints_response")
        )
        {
            requestComplaintsResponseResource =
                intent.extras!!.getParcelable("complaints_response")
        }
        else
        {
            finish()
        }
        // Every creation replaces the shared complaint with a fresh one whose fields are null, -1
        // or false, so values from an earlier wizard run are not carried over.
        complaints = Complaint(
            null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, -1, null, null, null,
            -1, null, -1, null, -1, null, -1, null, null, null,
            null, null, null, false
        )
        hookWidgets()
    }

    private fun hookWidgets()
    {
        findViewById<AppTextView>(R.id.toolbar_txt_title).text =
            getString(R.string.submit_complaints)
        contentHolder = findViewById(R.id.content)
        loadContentFragment(0)
    }

    private fun loadContentFragment(page: Int)
    {
        // Asking for the step already shown does nothing, so repeated requests do not stack
        // identical transactions.
        if (currentView != page)
        {
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            lateinit var fragment: Fragment
            lateinit var backStateName: String
            // Each branch sets the fragment, its tag and the indicator image together. For
            // example, onNextClicked(1) calls this with 2, which shows ComplaintsAddressFragment
            // and com_step_3.
            when (page)
            {
                0 ->
                {
                    fragment = ComplaintsTypeFragment()
                    currentView = 0
                    backStateName = "1_section_fragment"
                    findViewById<ImageView>(R.id.iv_steps).setImageResource(R.drawable.com_step_1)
                }
                1 ->
                {
                    fragment = ComplaintsInfoFragment()
                    currentView = 1
                    backStateName = "2_section_fragment"
                    findViewById<ImageView>(R.id.iv_steps).setImageResource(R.drawable.com_step_2)
                    }
                2 ->
                {
                    fragment = ComplaintsAddressFragment()
                    currentView = 2
                    backStateName = "3_section_fragment"
                    findViewById<ImageView>(R.id.iv_steps).setImageResource(R.drawable.com_step_3)
                }
                3 ->
                {
                    fragment = ComplaintsDetailsFragment()
                    currentView = 3
                    backStateName = "4_section_fragment"
                    findViewById<ImageView>(R.id.iv_steps).setImageResource(R.drawable.com_step_4)
                    }
                else ->
                {
                    // Any other page falls back to the first step
                    fragment = ComplaintsTypeFragment()
                    currentView = 0
                    backStateName = "1_section_fragment"
                    findViewById<ImageView>(R.id.iv_steps).setImageResource(R.drawable.com_step_1)
                }
            }
            // The replace call swaps out whatever fragment is in the frame. No back stack entry is
            // added, so the back button goes to onBackPressed rather than to the previous step.
            fragmentTransaction.replace(contentHolder.id, fragment, backStateName)
                .commit()
        }
    }

    override fun onNextClicked(position: Int)
    {
        // The position is the caller's current step. A page of 4 or more, or -1 from
        // onPreviousClicked(0), falls into the else branch and shows step 0.
        loadContentFragment(position + 1)
    }

    override fun onPreviousClicked(position: Int)
    {
        loadContentFragment(position - 1)
    }

    override fun onSubmitClicked()
    {
        // Sends the shared complaint as filled in across the steps. Only a non-null object result
        // gets a response here, while array results and failures are ignored.
        APICalls.submitComplaints(
            mContext,
            complaints,
            null,
            object : APICallbackInterface.APIResultInterface
            {
                override fun onSuccessObj(`object`: Any?)
                {
                    if (`object` != null)
                    {
                        val submitComplaintsResponseResource =
                            `object` as SubmitComplaintsResponseResource
                        // The literal "v1" in the comp_msg string is replaced by the returned
                        // reference number, with case-sensitive matching since ignoreCase is
                        // false.
                        showConfirmationDialogWithCustomBtnTitlesWithDismissListener(
                            mContext,
                            getString(R.string.comp_msg).replace(
                                "v1",
                                submitComplaintsResponseResource.complainRefrenceNumber,
                                false
                            ),
                            getString(R.string.review),
                            getString(R.string.close),
                            {
                                // Review opens the complaint records screen and then dismisses the
                                // dialog, and the last lambda finishes this activity.
                                goToActivity(mContext, ComplaintRecordsActivity::class.java, null, null)
                                confirmDialog.dismiss()
                            },
                            null,
                            { finish() }
                        )
                    }
                }

                override fun onSuccessArray(`object`: ArrayList<Any>)
                {
                }

                override fun onFailed()
                {
                }
            })
    }

    override fun onClick(view: View)
    {

    }

    override fun onBackPressed()
    {
        // The activity is left only after the user confirms. The dialog is dismissed first, and
        // then super.onBackPressed closes the wizard.
        showConfirmationDialog(
            mContext,
            getString(R.string.sure_cancel_comp),
            { confirmDialog.dismiss()
                super.onBackPressed()}, null)
    }

    companion object
    {
        // These static fields outlive the activity, and each launch overwrites the response and
        // the complaint. The areas, neighborhoods and streets lists start empty and are never
        // filled in this class.
        var requestComplaintsResponseResource: RequestComplaintsResponseResource? =
            null
        var complaints = Complaint(
            null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, -1, null, null, null,
            -1, null, -1, null, -1, null, -1, null, null, null,
            null, null, null, false
        )
        var areas = ArrayList<Area>()
        var neighborhoods = ArrayList<Neighborhood>()
        var streets = ArrayList<Street>()
    }
}
