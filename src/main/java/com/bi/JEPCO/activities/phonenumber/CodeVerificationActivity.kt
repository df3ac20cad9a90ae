/*
 * Runs the screen where the user types a four-digit code sent to the phone number passed in the
 * launching intent, then checks that code with the server. Four single-character fields move focus
 * forward through VCodeTextWatcher and back on delete through key listeners. Verify checks that
 * all fields are filled and calls verifyCode. The reply sends new customers, with status "0", to
 * registration with the number, and sends existing customers to the main screen after saving the
 * user. Resend stays disabled for a two-minute countdown, and when it ends verify is disabled
 * until a new code is sent.
 */
package com.bi.JEPCO.activities.phonenumber

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.main.MainActivity
import com.bi.JEPCO.activities.profile.register.RegistrationActivity
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.models.User
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.network.resources.vcode.verify.VerifyVCodeResponseResource
import com.bi.JEPCO.services.WorkerHelper
import com.bi.JEPCO.utils.VCodeTextWatcher

class CodeVerificationActivity : BaseActivity(), View.OnClickListener {

    // vars
    lateinit var mContext: Context
    private lateinit var tvMsg: TextView
    private lateinit var etVCode1: EditText
    private lateinit var etVCode2: EditText
    private lateinit var etVCode3: EditText
    private lateinit var etVCode4: EditText
    lateinit var btnVerify: RelativeLayout
    lateinit var btnResend: RelativeLayout
    /**
     * One timer is created lazily in startCountDownTimer and reused for every resend.
     */
    private var countDownTimer: CountDownTimer? = null
    private var countryCode: String? = null
    private var mNumber: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_code_verification)
        mContext = this

        // get intent extras
        val extras = intent.extras
        // The "ccode" and "mnumber" values read here are later passed with !! to both API calls.
        // Without extras the activity is finished.
        if (extras != null) {
            countryCode = extras.getString("ccode")
            mNumber = extras.getString("mnumber")
        } else
            finish()

        // hook widgets
        hookWidgets()
    }

    private fun hookWidgets() {
        tvMsg = findViewById(R.id.tv_msg)
        tvMsg.text = getString(R.string.v_code_msg)

        etVCode1 = findViewById(R.id.et_code_1)
        etVCode2 = findViewById(R.id.et_code_2)
        etVCode3 = findViewById(R.id.et_code_3)
        etVCode4 = findViewById(R.id.et_code_4)

        // Deleting in an already empty field moves focus to the previous field. Returning false
        // lets the key event go on to its default handling.
        etVCode2.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (etVCode2.text.isEmpty()) {
                    etVCode1.requestFocus()
                }
            }
            false
        }

        etVCode3.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (etVCode3.text.isEmpty()) {
                    etVCode2.requestFocus()
                }
            }
            false
        }

        etVCode4.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (etVCode4.text.isEmpty()) {
                    etVCode3.requestFocus()
                }
            }
            false
        }

        // Each watcher gets its own field, the previous field and the next field, with null at
        // either end of the row.
        etVCode1.addTextChangedListener(VCodeTextWatcher(etVCode1, null, etVCode2))
        etVCode2.addTextChangedListener(VCodeTextWatcher(etVCode2, etVCode1, etVCode3))
        etVCode3.addTextChangedListener(VCodeTextWatcher(etVCode3, etVCode2, etVCode4))
        etVCode4.addTextChangedListener(VCodeTextWatcher(etVCode4, etVCode3, null))

        // hook up btn_verify
        btnVerify = findViewById(R.id.btn_verify)
        btnVerify.setOnClickListener(this)

        // hook up btn_resend
        btnResend = findViewById(R.id.btn_resend)
        btnResend.setOnClickListener(this)

        // start resend countdown timer
        startCountDownTimer()
    }

    /**
     * The label is the resend layout's second child, which must be a Button for these casts to
     * work.
     */
    private fun startCountDownTimer() {
        btnResend.isEnabled = false
        (btnResend.getChildAt(1) as Button).setText(R.string.code_timer)
        if (countDownTimer == null) {
            // Counts down 120000 ms with a tick every 1000 ms. Integer division shows whole
            // seconds, so 95400 ms left displays "95".
            countDownTimer = object : CountDownTimer(120000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    val remainingSec = millisUntilFinished / 1000
                    (btnResend.getChildAt(1) as Button).text = remainingSec.toString()
                }

                // Disabling verify here stops an expired code from being submitted. Only a
                // successful resend in getVCode turns it back on.
                override fun onFinish() {
                    (btnResend.getChildAt(1) as Button).text = getString(R.string.resend)
                    btnResend.isEnabled = true
                    btnVerify.isEnabled = false
                }
            }
        }
        // Calling start on the existing timer restarts it from the full 120 seconds.
        countDownTimer!!.start()
    }

    /**
     * Every empty field gets an error rather than stopping at the first one, so the user sees all
     * missing digits at once.
     */
    private fun checkInputs() {
        var anyError = false

        val vCode1 = etVCode1.text.toString().trim()
        val vCode2 = etVCode2.text.toString().trim()
        val vCode3 = etVCode3.text.toString().trim()
        val vCode4 = etVCode4.text.toString().trim()
        val errRequired = getString(R.string.err_required)

        if (vCode1.isEmpty()) {
            etVCode1.error = errRequired
            anyError = true
        }

        if (vCode2.isEmpty()) {
            etVCode2.error = errRequired
            anyError = true
        }

        if (vCode3.isEmpty()) {
            etVCode3.error = errRequired
            anyError = true
        }

        if (vCode4.isEmpty()) {
            etVCode4.error = errRequired
            anyError = true
        }

        // Digits "1", "2", "3", "4" join into "1234".
        val vCode = vCode1 + vCode2 + vCode3 + vCode4

        if (anyError) {
            showFillAllReqFieldsDialog(mContext)
        } else {
            // The order matters: verifyVCode reads the number from index 0 and the code from index
            // 1.
            val params = arrayOf(mNumber!!, vCode)
            verifyVCode(params)
        }
    }

    private fun verifyVCode(params: Array<String>) {
        APICalls.verifyCode(mContext, params[0], params[1], null, object : APICallbackInterface.APIResultInterface {
            override fun onSuccessObj(`object`: Any?) {
                val res = `object` as VerifyVCodeResponseResource
                // The status is compared as a string, so only the exact text "0" counts as a new
                // customer.
                if (res.customerStatus == "0") {
                    // New user, continue to registration
                    val extras = Bundle()
                    extras.putString("mnumber", mNumber)
                    goToActivity(mContext, RegistrationActivity::class.java, extras, null)
                    finish()
                } else {
                    // Existing user
                    val u = res.customerInfoResult as User
                    // Names that are null or the literal text "null" become empty strings before
                    // the user is stored as current.
                    if (u.fName == null || u.fName == "null") u.fName = ""
                    if (u.sName == null || u.sName == "null") u.sName = ""
                    if (u.tName == null || u.tName == "null") u.tName = ""
                    if (u.lName == null || u.lName == "null") u.lName = ""
                    Globals.setCurrentUser(mContext, u)
                    PrefsHelper.setPrefsIntValue(mContext, "welcomed", 2)
                    WorkerHelper.startUpdateInfoWorker(applicationContext)
                    // This goToActivity also finishes this screen.
                    goToActivity(mContext, MainActivity::class.java, null, null)
                }
            }

            override fun onSuccessArray(objectsArrayList: ArrayList<Any>?) {}

            override fun onFailed() {}
        })
    }

    private fun getVCode() {
        // Success turns verify back on and restarts the countdown. On failure nothing changes, so
        // resend stays enabled.
        APICalls.sendVCode(mContext, countryCode!!, mNumber!!, null, object : APICallbackInterface.APIResultInterface {
            override fun onSuccessObj(`object`: Any?) {
                btnVerify.isEnabled = true
                startCountDownTimer()
            }

            override fun onSuccessArray(objectsArrayList: ArrayList<Any>?) {}
            override fun onFailed() {}
        })
    }

    /**
     * Only the two buttons are registered, so any view other than btnVerify is treated as resend.
     */
    override fun onClick(view: View) {
        if (view == btnVerify)
            checkInputs()
        else
            getVCode()
    }

    /**
     * Delegates to BaseActivity's navigation and then finishes this screen so it leaves the back
     * stack. The mContext parameter shadows the field.
     */
    fun goToActivity(
        mContext: Context,
        toActivity: Class<*>,
        extras: Bundle?,
        flags: Int?
    ) {
        BaseActivity.goToActivity(mContext, toActivity, extras, flags)
        finish()
    }


    override fun onDestroy() {
        // A countdown still running would keep touching this closed screen's buttons.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Back explicitly opens the phone number screen and closes this one.
     */
    override fun onBackPressed() {
        goToActivity(mContext, PhoneNumberActivity::class.java, null, null)
    }
}
