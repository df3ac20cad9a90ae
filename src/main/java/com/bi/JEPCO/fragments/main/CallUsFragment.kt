/*
 * Shows a contact screen whose rows and buttons all send their taps to one click handler on the
 * fragment. onAttach stores the context and casts the host to the toolbar interface. onCreateView
 * then inflates the layout, registers the fragment as listener on ten views in hookupWidgets and
 * passes false to the toolbar callback. onClick picks the action by comparing the tapped view with
 * each looked-up view: social buttons open a web page, the complaints row starts an email, and
 * every other case dials a phone number.
 */
package com.bi.JEPCO.fragments.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import com.bi.JEPCO.R
import com.bi.JEPCO.fragments.BaseFragment
import com.bi.JEPCO.helpers.InterfacesHelper

/**
 * Implements View.OnClickListener itself, so the single onClick below serves every widget
 * registered in hookupWidgets.
 */
class CallUsFragment : BaseFragment(), View.OnClickListener{

    private lateinit var mainView: View
    private lateinit var toolbarInterface: InterfacesHelper.ChangeToolbarInterface
    /**
     * Assigned in onAttach and again in onCreateView, so it holds the attached context by the time
     * onClick passes it to callNumber.
     */
    lateinit var mContext: Context

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mContext = requireContext()
        mainView = inflater.inflate(R.layout.fragment_callus, container, false)
        hookupWidgets()
        // Relies on onAttach having assigned toolbarInterface, which happens only when the host
        // implements ChangeToolbarInterface.
        toolbarInterface.onChange(false)
        return mainView
    }


    private fun hookupWidgets() {
        mainView.findViewById<LinearLayout>(R.id.ll_call_us_amman).setOnClickListener(this)
        mainView.findViewById<LinearLayout>(R.id.ll_call_us_zarqa).setOnClickListener(this)
        mainView.findViewById<LinearLayout>(R.id.ll_call_us_madaba).setOnClickListener(this)
        mainView.findViewById<LinearLayout>(R.id.ll_call_us_salt).setOnClickListener(this)
        mainView.findViewById<LinearLayout>(R.id.ll_email_us_complaints).setOnClickListener(this)
        mainView.findViewById<LinearLayout>(R.id.ll_call_others_institute).setOnClickListener(this)
        mainView.findViewById<ImageButton>(R.id.btn_fb).setOnClickListener(this)
        mainView.findViewById<ImageButton>(R.id.btn_insta).setOnClickListener(this)
        mainView.findViewById<ImageButton>(R.id.btn_twitter).setOnClickListener(this)
        mainView.findViewById<ImageButton>(R.id.btn_yt).setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        // Views are matched by equality against fresh findViewById lookups on the inflated layout,
        // so a null v matches no branch and falls through to the final else.
        if (v == mainView.findViewById<ImageButton>(R.id.btn_fb) || v == mainView.findViewById<ImageButton>(R.id.btn_insta) ||
            v == mainView.findViewById<ImageButton>(R.id.btn_twitter) || v == mainView.findViewById<ImageButton>(R.id.btn_yt)
        ){
            // Social media buttons open the matching page in a browser
            var url = "https://web.facebook.com/examplepower/"
            if (v == view!!.findViewById<ImageButton>(R.id.btn_fb)){
                url = "https://web.facebook.com/examplepower/"
            }else if (v == view!!.findViewById<ImageButton>(R.id.btn_insta)){
                url = "https://www.instagram.com/examplepower/"
            }else if (v == view!!.findViewById<ImageButton>(R.id.btn_twitter)){
                url = "https://twitter.com/examplepower"
            }else if (v == view!!.findViewById<ImageButton>(R.id.btn_yt)){
                url = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"
            }
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(browserIntent)

        }else if (v == mainView.findViewById<LinearLayout>(R.id.ll_email_us_complaints)){
            val sendIntent = Intent(Intent.ACTION_SEND)
            // The message/rfc822 type limits the chooser to apps that handle email.
            sendIntent.type = "message/rfc822";
            sendIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(
                getString(R.string.complaints_email)
            ))
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Example Power Complaints")
            // FLAG_ACTIVITY_NEW_TASK starts the mail app in its own task.
            sendIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(sendIntent)
        }else{
            // Amman's number is the default, so a view other than the five listed rows, including
            // a null v, dials it.
            var number = getString(R.string.amman_number)
            if (v == mainView.findViewById<LinearLayout>(R.id.ll_call_us_amman)){
                number = getString(R.string.amman_number)
            }else if (v == mainView.findViewById<LinearLayout>(R.id.ll_call_us_zarqa)){
                number = getString(R.string.zarqa_number)
            }else if (v == mainView.findViewById<LinearLayout>(R.id.ll_call_us_madaba)){
                number = getString(R.string.madaba_number)
            }else if (v == mainView.findViewById<LinearLayout>(R.id.ll_call_us_salt)){
                number = getString(R.string.salt_number)
            }else if (v == mainView.findViewById<LinearLayout>(R.id.ll_call_others_institute)){
                number = getString(R.string.power_commission_number)
            }
            callNumber(number, mContext)
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        // If the host does not implement ChangeToolbarInterface, the ClassCastException is only
        // printed and toolbarInterface stays unassigned.
        try {
            toolbarInterface = context as InterfacesHelper.ChangeToolbarInterface
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }

    }
}
