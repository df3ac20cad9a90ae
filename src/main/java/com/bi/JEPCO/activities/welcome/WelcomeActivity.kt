/*
 * Shows a language choice screen that, when created, clears all of this app's notifications and
 * registers itself as the click listener for the Arabic and English buttons. A tap on either
 * button passes a language code ("ar" or "en") to setLanguage. It then starts PhoneNumberActivity
 * and finishes this screen.
 */
package com.bi.JEPCO.activities.welcome

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.phonenumber.PhoneNumberActivity

class WelcomeActivity : BaseActivity(), View.OnClickListener {
    private var llContentWrapper: LinearLayout? = null
    private var btnArabic: AppCompatButton? = null
    private var btnEnglish: AppCompatButton? = null
    lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        // goToLogin relies on this lateinit field, and it is set here before any click listener is
        // attached.
        mContext = this
        val mgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // cancelAll removes every notification this app has posted, so nothing stale stays visible
        // when the screen opens.
        mgr.cancelAll()

        createWidgets()
    }

    private fun createWidgets() {
        llContentWrapper = findViewById(R.id.ll_content_wrapper)
        btnArabic = findViewById(R.id.btn_arabic)
        btnArabic?.setOnClickListener(this)
        btnEnglish = findViewById(R.id.btn_english)
        btnEnglish?.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // The clicked view is matched against the stored button references, and a click from any
        // other view does nothing.
        if (v == btnArabic) {
            goToLogin("ar")
        } else if (v == btnEnglish) {
            goToLogin("en")
        }

    }

    private fun goToLogin(lang: String) {
        setLanguage(mContext, lang)
        goToActivity(mContext, PhoneNumberActivity::class.java, null, null)
        // Finishing after the next activity starts takes this screen off the back stack, so Back
        // does not return to it.
        finish()
    }
}
