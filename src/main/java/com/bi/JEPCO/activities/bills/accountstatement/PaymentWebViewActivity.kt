/*
 * Shows a payment page in a WebView loaded from the "url" extra and reports RESULT_OK to the
 * caller once the page navigates to an address containing "DirectPay/ResponseClose". onCreate
 * reads the extras, then setupWidgets configures and loads the view. Back presses first step back
 * through the WebView history, and only on the first page do they ask for confirmation before
 * leaving.
 */
package com.bi.JEPCO.activities.bills.accountstatement

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity

class PaymentWebViewActivity : BaseActivity() {
    lateinit var mContext: Context

    private lateinit var tNumber: String
    private lateinit var url: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_wv)

        mContext = this

        // With no extras the activity closes before setupWidgets runs, so the lateinit fields are
        // never read unset.
        if (intent.extras == null) {
            finish()
            return
        }

        // Each !! throws if that extra is missing from a non-null bundle.
        url = intent.extras!!.getString("url")!!
        tNumber = intent.extras!!.getString("t_number")!!

        setupWidgets()
    }

    private fun setupWidgets() {
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.payment)

        //setting webView properties and functionality
        findViewById<WebView>(R.id.wv_payment).settings.javaScriptEnabled = true

        findViewById<WebView>(R.id.wv_payment).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.wv_payment).settings.useWideViewPort = true
        findViewById<WebView>(R.id.wv_payment).settings.builtInZoomControls = true
        findViewById<WebView>(R.id.wv_payment).settings.setSupportZoom(true)
        findViewById<WebView>(R.id.wv_payment).settings.domStorageEnabled = true
        // Returning true blocks the close address from loading and finishes with RESULT_OK;
        // returning false lets every other address load inside this view.
        findViewById<WebView>(R.id.wv_payment).webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return if ((url.contains("DirectPay/ResponseClose"))) {
                    returnOkResult()
                    true
                } else {
                    false
                }
            }
        }

        findViewById<WebView>(R.id.wv_payment).loadUrl(url)
    }

    private fun returnOkResult() {
        // No data intent is attached, so the caller learns of success only from the result code.
        this@PaymentWebViewActivity.setResult(Activity.RESULT_OK, null)
        this@PaymentWebViewActivity.finish()
    }

    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.wv_payment).canGoBack()) findViewById<WebView>(R.id.wv_payment).goBack()
        else promptCancel()
    }

    private fun promptCancel() {
        showConfirmationDialog(mContext, getString(R.string.sure_cancel_payment), {
            confirmDialog.dismiss()
            // Leaves through the base back behaviour, which finishes without setting RESULT_OK.
            super.onBackPressed()
        }, null)
    }

    override fun onResume() {
        super.onResume()

        // The listener is set again on each resume and leads to the same cancel confirmation as a
        // back press on the first page.
        findViewById<View>(R.id.toolbar_btn_back).setOnClickListener {
            promptCancel()
        }
    }
}
