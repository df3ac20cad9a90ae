/*
 * Lets the user enter a mobile number and request a verification code for it. onCreate writes 1
 * under "welcomed" in the preferences and wires the widgets, and the get-code button leads to
 * checkInputs. checkInputs checks the number's length and prefixes the picker's dialling code
 * before getVCode calls the API. On a non-null reply the country name code and the server's number
 * go to CodeVerificationActivity, and this screen closes.
 */
package com.bi.JEPCO.activities.phonenumber

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.helpers.Constants
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.models.VCode
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.utils.CustomTextWatcher
import com.hbb20.CountryCodePicker

class PhoneNumberActivity : BaseActivity(), View.OnClickListener, View.OnTouchListener {
    lateinit var mContext: Context
    private lateinit var countryCodePicker: CountryCodePicker
    private var etMobileNumber: EditText? = null
    private var btnGetCode: RelativeLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_number)
        mContext = this
        PrefsHelper.setPrefsIntValue(mContext, "welcomed", 1)
        hookWidgets()
    }

    private fun hookWidgets() {
        countryCodePicker = findViewById(R.id.ccp)
        etMobileNumber = findViewById(R.id.et_m_number)
        if (etMobileNumber != null)
            // The watcher is given the same EditText it is attached to.
            etMobileNumber!!.addTextChangedListener(CustomTextWatcher(etMobileNumber!!))
        btnGetCode = findViewById(R.id.btn_get_v_code)
        btnGetCode!!.setOnClickListener(this)
    }

    private fun checkInputs() {
        var hasErrors = false
        // This trim overload drops leading and trailing characters with code at or below a space,
        // so control characters go too, not only blanks.
        val mNumber: String = etMobileNumber!!.text.toString().trim { it <= ' ' }
        if (mNumber.isEmpty()){
            etMobileNumber!!.error = getString(R.string.err_required)
            hasErrors = true
        }else if (mNumber.length < Constants.MOBILE_NUMBER_LENGTH){
            // The "(v1)" placeholder in the message is filled with the required length, so the
            // text always matches Constants.MOBILE_NUMBER_LENGTH.
            etMobileNumber!!.error = getString(R.string.err_m_number_length).replace("(v1)",Constants.MOBILE_NUMBER_LENGTH.toString())
            hasErrors = true
        }
        if (hasErrors){
            showFillAllReqFieldsDialog(mContext)
            return
        }
        // Builds the full number, for example "+44" plus "7700900123" gives "+447700900123".
        val mobile_number = countryCodePicker.selectedCountryCodeWithPlus+mNumber
        getVCode(countryCodePicker.selectedCountryNameCode, mobile_number)
    }

    private fun getVCode(cCode: String, mNumber:String){
        APICalls.sendVCode(mContext, cCode, mNumber,null, object : APICallbackInterface.APIResultInterface{
            override fun onSuccessObj(responseObj: Any?) {
                if (responseObj != null) {
                    val bundle = Bundle()
                    bundle.putString("ccode", countryCodePicker.selectedCountryNameCode)
                    // The number passed on is the one the server returns, not the one built
                    // locally, and the cast expects a VCode.
                    bundle.putString("mnumber", (responseObj as VCode).mobileNumber)
                    BaseActivity.goToActivity(mContext, CodeVerificationActivity::class.java, bundle, null)
                    // Finishing removes this screen, so going back from verification does not
                    // return here.
                    finish()
                }
                else showAlertDialog(mContext, getString(R.string.error_occurred))
            }

            override fun onSuccessArray(responseArray: ArrayList<Any>?) {
                print("in succ array")
            }

            override fun onFailed() {

            }
        })
    }

    override fun onClick(v: View) {
        checkInputs()
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // Every touch event is consumed because true is returned. Only a release performs a click
        // and runs validation.
        if (event!!.action == MotionEvent.ACTION_UP){
            v!!.performClick()
            checkInputs()
        }
        return true
    }
}
