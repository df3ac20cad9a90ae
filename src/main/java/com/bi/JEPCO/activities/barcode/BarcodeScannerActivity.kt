/*
 * Runs a camera barcode scanner and, when launched with a "which" value of 0, turns a scanned code
 * into three file-number parts returned to the caller as the "f_number" extra. onCreate reads the
 * launch extras and hookWidgets binds the scanner view. onResume and onPause start and stop the
 * camera while the screen is visible. Each decoded code reaches handleResult, which either
 * finishes with RESULT_OK or shows an error and resumes scanning.
 */
package com.bi.JEPCO.activities.barcode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.models.FileNumber
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView

class BarcodeScannerActivity : BaseActivity(), ZXingScannerView.ResultHandler, View.OnClickListener {

    lateinit var mContext: Context
    private lateinit var mScannerView: ZXingScannerView
    /**
     * Launch mode from the "which" extra; 0 is the only mode handleResult acts on, and any other
     * value requires an "f_number" extra at launch.
     */
    private var which = 0
    private var currentFileNumber: FileNumber? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bracode_scanner)
        mContext = this
        if (intent.extras != null) {
            which = intent.extras!!.getInt("which")
            if (which != 0) {
                if (intent.extras!!.containsKey("f_number")) {
                    currentFileNumber =
                        intent.getSerializableExtra("f_number") as FileNumber
                } else {
                    // finish() does not return, so hookWidgets below still runs before the
                    // activity closes.
                    finish()
                }
            }
        } else {
            finish()
        }

        hookWidgets()
    }

    private fun hookWidgets() {
        findViewById<TextView>(R.id.toolbar_txt_title).text = getString(R.string.barcode_scanner)
        findViewById<ImageButton>(R.id.btn_info).setOnClickListener(this)
        mScannerView = findViewById<ZXingScannerView>(R.id.barcode_scanner)
    }

    override fun onClick(view: View) {
        when (view) {
            findViewById<ImageButton>(R.id.btn_info) -> {
                showAlertDialog( mContext, getString(R.string.barcode_scan_info))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mScannerView.setResultHandler(this) // Register ourselves as a handler for scan results.
        mScannerView.startCamera() // Start camera on resume
    }

    override fun onPause() {
        super.onPause()
        mScannerView.stopCamera() // Stop camera on pause
    }
    override fun handleResult(rawResult: Result) {
        val result = rawResult.getText()
        if (which == 0) {
            // Shorter codes cannot supply the 2 skipped plus 12 kept characters.
            if (result.length >= 14) {
                val fileNumberParts = arrayOfNulls<String>(3)
                val strTemp = result.substring(2)
                // Skips 2 characters, keeps the next 12 and prepends "0", giving 13 characters
                // split 2/5/6; e.g. "AB123456789012" becomes "0123456789012", then "01", "23456",
                // "789012".
                val strNumber = "0" + strTemp.substring(0, 12)
                // segment, branch, f_number
                fileNumberParts[0] = strNumber.substring(0, 2)
                fileNumberParts[1] = strNumber.substring(2, 7)
                fileNumberParts[2] = strNumber.substring(7)
                val intent = Intent()
                intent.putExtra("f_number", fileNumberParts)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                // The scanner preview resumes only once the error dialog is dismissed, so the next
                // code is read after the user acknowledges this one.
                showAlertDialogWithDismissListener(
                    mContext,
                    getString(R.string.barcode_scan_err)
                )
                { mScannerView.resumeCameraPreview(this) }
            }

        }

    }
}
