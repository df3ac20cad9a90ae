/*
 * Provides a base activity and a companion of static helpers that build and show dialogs,
 * snackbars and toasts, start activities and services, check permissions and read assets. Most
 * dialog helpers share one pattern: create a themed Dialog without a title, inflate a layout, bind
 * views by id, wire the buttons, then call show() inside a try that drops failures. The companion
 * keeps shared state, such as the last confirmation dialog and the last snackbar, that later
 * callbacks read. The language travels from preferences through setLanguage into dLocale, which
 * each new activity's constructor applies. onCreate stores the input method manager that the
 * keyboard helpers require.
 */
package com.bi.JEPCO.activities

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bi.JEPCO.R
import com.bi.JEPCO.activities.profile.MyProfileActivity
import com.bi.JEPCO.activities.smr.SMRSavedReadingsActivity
import com.bi.JEPCO.activities.subscriptions.add.bulk.AddMultiSubscriptionsActivity
import com.bi.JEPCO.activities.subscriptions.add.single.AddSingleSubscriptionActivity
import com.bi.JEPCO.adapters.ASBillsSummeryAdapter
import com.bi.JEPCO.adapters.AddAllSubscriptionsAdapter
import com.bi.JEPCO.adapters.SMRRNAdapter
import com.bi.JEPCO.customwidgets.AppButton
import com.bi.JEPCO.customwidgets.AppTextView
import com.bi.JEPCO.customwidgets.MyMaxHeightRecyclerView
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.InterfacesHelper
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.models.ASBill
import com.bi.JEPCO.models.Branch
import com.bi.JEPCO.models.Notification
import com.bi.JEPCO.models.SMRRN
import com.bi.JEPCO.models.Subscription
import com.bi.JEPCO.network.resources.payment.summery.PayBillsResponseResource
import com.bi.JEPCO.utils.CustomTextWatcher
import com.bi.JEPCO.utils.Utils
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.snackbar.Snackbar
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.Calendar
import java.util.Locale

/**
 * A base activity that defer common functionality across app activities.
 *
 */

open class BaseActivity : AppCompatActivity() {

    /**
     * Holds process-wide state and helpers that can be called without an activity instance. Every
     * field here is shared by all activities and outlives any single screen, so a value set by one
     * screen is seen by the next.
     */
    companion object {

        /**
         * Each confirmation helper sets this to the dialog it just built, so it always names the
         * most recent one. Listeners passed in by callers dismiss through this field. Reading it
         * before any such helper has run throws, since it is lateinit.
         */
        lateinit var confirmDialog: Dialog
        /**
         * Only showExitConfirmationDialog sets this. It is kept apart from confirmDialog, so an
         * exit prompt does not replace the dialog that other listeners dismiss.
         */
        var exitConfirmDialog: Dialog? = null
        /**
         * showSnackBar sets this to the snackbar it last made. The default action button dismisses
         * whatever this holds at the moment it is tapped.
         */
        lateinit var snackBar: Snackbar
        /**
         * updateConfig applies this locale when each activity is constructed. setLanguage and
         * toggleLocale write it, so a change reaches only activities created afterwards.
         */
        var dLocale: Locale? = null
        /**
         * Filled in onCreate. hideInput and the edit-subscription dialog dereference it with !!,
         * so an activity must have been created before either of them runs.
         */
        var inputMethodManager: InputMethodManager? = null

        /** ----------------------------------------------------------------------------------**/
        /** ----------------------------------------------------------------------------------**/

        /**
         * A helper function for showing simple message dialog
         *
         * @param mContext  Current context.
         * @param msg       Message to be displayed in the dialog.
         */
        fun showAlertDialog(mContext: Context, msg: String) {
            // The dialog is cancelable, so back or an outside tap closes it as well as both
            // buttons. Nothing is reported to the caller; use showAlertDialogWithDismissListener
            // when the caller must react to the close.
            val alertDialog = Dialog(mContext, R.style.DialogTheme)
            alertDialog.setCancelable(true)
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            alertDialog.setContentView(R.layout.dialog_alert)
            val btnClose = alertDialog.findViewById<ImageButton>(R.id.btn_close)
            btnClose.setOnClickListener { alertDialog.dismiss() }
            val btnOk = alertDialog.findViewById<Button>(R.id.btn_ok)
            btnOk.setOnClickListener { alertDialog.dismiss() }
            val tvMsg = alertDialog.findViewById<TextView>(R.id.tv_message)
            tvMsg.text = msg
            // show() throws when the context's window is gone, for example when the activity
            // finished before the message arrived. That failure is dropped here, and the dialog is
            // simply never seen.
            try {
                alertDialog.show()
            } catch (ignored: Exception) {
            }
        }

        fun showAlertDialogWithDismissListener(
            mContext: Context,
            msg: String?,
            dismissListener: DialogInterface.OnDismissListener?
        ) {
            val alertDialog = Dialog(mContext, R.style.DialogTheme)
            alertDialog.setCancelable(true)
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            alertDialog.setContentView(R.layout.dialog_alert)
            val btnClose = alertDialog.findViewById<ImageButton>(R.id.btn_close)
            btnClose.setOnClickListener { alertDialog.dismiss() }
            val btnOk = alertDialog.findViewById<Button>(R.id.btn_ok)
            btnOk.setOnClickListener { alertDialog.dismiss() }
            val tvMsg = alertDialog.findViewById<TextView>(R.id.tv_message)
            tvMsg.text = msg
            // The listener fires for every way the dialog closes: close icon, OK, back press or an
            // outside tap. That makes it the single place to continue after the message. A null
            // listener leaves the dialog with no callback.
            alertDialog.setOnDismissListener(dismissListener)
            try {
                alertDialog.show()
            } catch (ignored: Exception) {
            }
        }

        /**
         * Show the "fill all required fields" alert.
         *
         * @param mContext  Current context.
         */
        fun showFillAllReqFieldsDialog(mContext: Context) {
            showAlertDialog(mContext, mContext.getString(R.string.fill_all))
        }

        /** ----------------------------------------------------------------------------------**/

        /** ----------------------------------------------------------------------------------**/
        /**
         * A helper function for showing confirmation message dialog
         *
         * @param mContext          Current context.
         * @param msg               Message to be displayed in the dialog.
         * @param okClicklistener   On click listener for the OK button.
         * @param noClicklistener   On click listener for the NO button.
         */
        fun showConfirmationDialog(
            mContext: Context, msg: String,
            okClicklistener: View.OnClickListener?, noClicklistener: View.OnClickListener? = null
        ): Dialog {
            // This overwrites the shared confirmDialog, so an earlier confirmation that is still
            // open can no longer be reached through that field. The dialog is not cancelable: back
            // and outside taps do nothing, and only the buttons close it.
            confirmDialog = Dialog(mContext, R.style.DialogTheme)
            confirmDialog.setCancelable(false)
            confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            confirmDialog.setContentView(R.layout.dialog_confirmation)
            val btnClose = confirmDialog.findViewById<ImageButton>(R.id.btn_close)
            btnClose.setOnClickListener { confirmDialog.dismiss() }
            val tvMsg = confirmDialog.findViewById<TextView>(R.id.tv_message)
            tvMsg.text = msg
            val btnYes = confirmDialog.findViewById<Button>(R.id.btn_yes)
            // The caller's listener runs as given and must dismiss the dialog itself; callers in
            // this file do so through confirmDialog.dismiss(). A null listener leaves the yes
            // button doing nothing.
            btnYes.setOnClickListener(okClicklistener)
            // Without a custom no listener, the no button only closes the dialog.
            if (noClicklistener != null) {
                val btnNo = confirmDialog.findViewById<Button>(R.id.btn_no)
                btnNo.setOnClickListener(noClicklistener)
            } else {
                val btnNo = confirmDialog.findViewById<Button>(R.id.btn_no)
                btnNo.setOnClickListener { confirmDialog.dismiss() }
            }
            try {
                confirmDialog.show()
            } catch (ignored: Exception) {
            }
            // The dialog is returned so a caller can keep this exact instance, whatever later
            // calls store in confirmDialog.
            return confirmDialog
        }

        /**
         * A helper function for showing confirmation message dialog
         *
         * @param mContext          Current context.
         * @param msg               Message to be displayed in the dialog.
         * @param okClicklistener   On click listener for the OK button.
         * @param noClicklistener   On click listener for the NO button.
         */
        fun showConfirmationDialogWithCustomBtnTitlesWithDismissListener(
            mContext: Context,
            msg: String,
            okTitle: String,
            noTitle: String,
            okClicklistener: View.OnClickListener?,
            noClicklistener: View.OnClickListener? = null,
            dismissListener: DialogInterface.OnDismissListener?
        ): Dialog {
            // Works like showConfirmationDialog, adding custom button captions and a dismiss
            // listener. The dismiss listener also fires when a caller's own yes or no listener
            // dismisses the dialog.
            confirmDialog = Dialog(mContext, R.style.DialogTheme)
            confirmDialog.setCancelable(false)
            confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            confirmDialog.setContentView(R.layout.dialog_confirmation)
            val btnClose = confirmDialog.findViewById<ImageButton>(R.id.btn_close)
            btnClose.setOnClickListener { confirmDialog.dismiss() }
            val tvMsg = confirmDialog.findViewById<TextView>(R.id.tv_message)
            tvMsg.text = msg
            val btnYes = confirmDialog.findViewById<Button>(R.id.btn_yes)
            btnYes.text = okTitle
            btnYes.setOnClickListener(okClicklistener)
            val btnNo = confirmDialog.findViewById<Button>(R.id.btn_no)
            btnNo.text = noTitle
            if (noClicklistener != null) {
                btnNo.setOnClickListener(noClicklistener)
            } else {
                btnNo.setOnClickListener { confirmDialog.dismiss() }
            }
            confirmDialog.setOnDismissListener(dismissListener)
            try {
                confirmDialog.show()
            } catch (ignored: Exception) {
            }
            return confirmDialog
        }

        /**
         * A helper function for showing confirmation exit message dialog
         *
         * @param mContext          Current context.
         * @param msg               Message to be displayed in the dialog.
         */
        fun showExitConfirmationDialog(mContext: Context, msg: String) {
            // The dialog is created just above the check, so the block below always runs. It uses
            // exitConfirmDialog and leaves confirmDialog untouched.
            exitConfirmDialog = Dialog(mContext, R.style.DialogTheme)
            if (exitConfirmDialog != null) {
                exitConfirmDialog?.setCancelable(false)
                exitConfirmDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                exitConfirmDialog?.setContentView(R.layout.dialog_confirmation)
                val btnClose =
                    exitConfirmDialog?.findViewById<ImageButton>(R.id.btn_close)
                btnClose?.setOnClickListener { exitConfirmDialog?.dismiss() }
                val tvMsg = exitConfirmDialog?.findViewById<TextView>(R.id.tv_message)
                tvMsg?.text = msg
                val btnYes = exitConfirmDialog?.findViewById<Button>(R.id.btn_yes)
                // Yes closes the dialog and then finishes the activity. The cast means mContext
                // must be an AppCompatActivity, or the click throws.
                btnYes?.setOnClickListener {
                    exitConfirmDialog?.dismiss()
                    (mContext as AppCompatActivity).finish()
                }
                val btnNo = exitConfirmDialog?.findViewById<Button>(R.id.btn_no)
                btnNo?.setOnClickListener { exitConfirmDialog!!.dismiss() }
                try {
                    exitConfirmDialog?.show()
                } catch (ignored: Exception) {
                }
            }
        }


        /**
         * A helper function for showing confirmation message dialog
         *
         * @param mContext          Current context.
         * @param msg               Message to be displayed in the dialog.
         * @param okClicklistener   On click listener for the OK button.
         * @param noClicklistener   On click listener for the NO button.
         */
        fun showConfirmationDialogWithDismissListener(
            mContext: Context,
            msg: String,
            okClicklistener: View.OnClickListener?,
            noClicklistener: View.OnClickListener?,
            dismissListener: DialogInterface.OnDismissListener?
        ): Dialog {
            confirmDialog = Dialog(mContext, R.style.DialogTheme)
            confirmDialog.setCancelable(false)
            confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            confirmDialog.setContentView(R.layout.dialog_confirmation)
            val btnClose = confirmDialog.findViewById<ImageButton>(R.id.btn_close)
            btnClose.setOnClickListener { confirmDialog.dismiss() }
            val tvMsg = confirmDialog.findViewById<TextView>(R.id.tv_message)
            tvMsg.text = msg
            val btnYes = confirmDialog.findViewById<Button>(R.id.btn_yes)
            btnYes.setOnClickListener(okClicklistener)
            if (noClicklistener != null) {
                val btnNo = confirmDialog.findViewById<Button>(R.id.btn_no)
                btnNo.setOnClickListener(noClicklistener)
            } else {
                val btnNo = confirmDialog.findViewById<Button>(R.id.btn_no)
                btnNo.setOnClickListener { confirmDialog.dismiss() }
            }
            confirmDialog.setOnDismissListener(dismissListener)
            try {
                confirmDialog.show()
            } catch (ignored: Exception) {
            }
            return confirmDialog
        }

        /**
         * A helper function for showing payment confirmation dialog.
         */
        fun showPaymentBillsConfirmationDialog(
            mContext: Context, data: Array<String>,
            bills: ArrayList<ASBill>, payBillsResponseResource: PayBillsResponseResource,
            quantity: String, pdInterface: InterfacesHelper.PaymentDialogProceedInterface
        ) {
            // The dialog is cancelable, so back or an outside tap closes it without calling
            // onProceed. Only the proceed button continues the payment; the help icon opens the
            // steps page on top.
            val paymentDialog = Dialog(mContext, R.style.DialogTheme)
            paymentDialog.setCancelable(true)
            paymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            paymentDialog.setContentView(R.layout.dialog_payment_confirmaion)
            val btnClose = paymentDialog.findViewById<ImageButton>(R.id.btn_close)
            btnClose.setOnClickListener { paymentDialog.dismiss() }
            val btnHelp =
                paymentDialog.findViewById<ImageButton>(R.id.fb_help)
            btnHelp.setOnClickListener {
                showEfawaterkoomHelpDialog(mContext)
            }
            // data is read by position: index 0 fills the name and index 1 the file number. It
            // needs at least two elements, or this throws before the dialog is shown.
            paymentDialog.findViewById<TextView>(R.id.tv_ref_no)
                .text = payBillsResponseResource.referenceNumber
            paymentDialog.findViewById<TextView>(R.id.tv_name)
                .text = data[0]
            paymentDialog.findViewById<TextView>(R.id.tv_file_no)
                .text = data[1]

            val rvBills = paymentDialog.findViewById<MyMaxHeightRecyclerView>(R.id.rv_bills)
            // The bills list sits in a height-capped recycler. The adapter is set on a second
            // lookup of the same id, which returns the same view.
            rvBills.layoutManager = LinearLayoutManager(mContext)
            val adapter = ASBillsSummeryAdapter(mContext, bills)
            paymentDialog.findViewById<MyMaxHeightRecyclerView>(R.id.rv_bills).adapter =
                adapter

            paymentDialog.findViewById<TextView>(R.id.tv_bills_quantity).text =
                quantity
            // totalAmount is formatted through Utils.getValueWithJD. quantity is shown as passed
            // in, not derived from bills.size.
            paymentDialog.findViewById<TextView>(R.id.tv_total_amount).text =
                Utils.getValueWithJD(mContext, payBillsResponseResource.totalAmount)

            val btnCancel = paymentDialog.findViewById<Button>(R.id.btn_cancel)
            btnCancel.setOnClickListener { paymentDialog.dismiss() }
            val btnProceed =
                paymentDialog.findViewById<Button>(R.id.btn_proceed)
            // The dialog is dismissed first and then onProceed runs. The callback has no reference
            // to this dialog, so it has to be closed here.
            btnProceed.setOnClickListener {
                paymentDialog.dismiss()
                pdInterface.onProceed()
            }
            try {
                paymentDialog.show()
            } catch (ignored: java.lang.Exception) {
            }
        }

        /**
         * Show progress bar
         *
         * @param mContext      Current context.
         * @param progressId    Progress resource id.
         */
        fun showProgress(mContext: Context, progressId: Int) {
            // The cast to AppCompatActivity sits outside the try, so a non-activity context
            // throws. The lookup is guarded, which covers a progress id missing from the layout
            // or naming a view that is not a ProgressBar.
            val activity = mContext as AppCompatActivity
            try {
                val pb = activity.findViewById<ProgressBar>(progressId)
                pb.visibility = View.VISIBLE
            } catch (ignored: java.lang.Exception) {
            }

        }

        /**
         * Dismiss progress bar
         *
         * @param mContext      Current context.
         * @param progressId    Progress resource id.
         */
        fun hideProgress(mContext: Context, progressId: Int) {
            (mContext as AppCompatActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            // The window flag is cleared before this lookup whether or not it was set, so the
            // window accepts touches again. A missing id gives a null view, and the resulting
            // exception is caught.
            try {
                val pb =
                    mContext.findViewById<ProgressBar>(progressId)
                pb.visibility = View.GONE
            } catch (ignored: java.lang.Exception) {
            }

        }

        /**
         * A helper function for showing date picker dialog
         *
         * @param mContext              Current context.
         * @param onDateSetListener     On set date listener for the date picker.
         */
        fun showDatePickerDialog(
            mContext: Context,
            onDateSetListener: DatePickerDialog.OnDateSetListener?
        ) {
            // The picker opens on today. The maximum is the same day and month with the year
            // lowered by 18, so year Y becomes Y−18, and later dates cannot be picked.
            val calendar: Calendar = Calendar.getInstance()
            val calendarMax = Calendar.getInstance()
            calendarMax.set(Calendar.YEAR, calendarMax.get(Calendar.YEAR) - 18)
            SpinnerDatePickerDialogBuilder()
                .context(mContext)
                .callback(onDateSetListener)
                .spinnerTheme(R.style.NumberPickerStyle)
                .showTitle(true)
                .showDaySpinner(true)
                .defaultDate(
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
                )
                .maxDate(
                    calendarMax.get(Calendar.YEAR), calendarMax.get(Calendar.MONTH),
                    calendarMax.get(Calendar.DAY_OF_MONTH)
                )
                .build()
                .show()
        }

        /**
         * Check if the location permission is granted or not.
         *
         * @param mContext  Current context.
         */
        fun checkLocationPermission(mContext: Context): Boolean {
            // Returns true only when both fine and coarse location are granted; either one alone
            // gives false.
            return ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Call number by intent.
         *
         * @param mContext  Current context.
         * @param number    Number to be called.
         */
        fun callNumber(mContext: Context, number: String) {
            // Only parentheses are stripped, so "(06)123" becomes "06123" and other characters
            // stay. ACTION_DIAL only opens the dialer with the number filled in, so no call
            // permission is needed.
            val intent = Intent(
                Intent.ACTION_DIAL,
                Uri.fromParts("tel", number.replace("(", "").replace(")", ""), null)
            )
            ContextCompat.startActivity(mContext, intent, null)
        }

        /**
         * Show toast message.
         *
         * @param mContext  Current context.
         * @param msg       Message to be displayed in the toast.
         */
        fun showToast(mContext: Context?, msg: String?, duration: Int) {
            try {
                // Any failure from makeText or show, such as a null context, is swallowed, and the
                // toast is then skipped without notice.
                Toast.makeText(mContext, msg, duration).show()
            } catch (ignored: java.lang.Exception) {
            }
        }

        /**
         * A helper function for showing map dialog
         *
         * @param mContext      Current context.
         * @param branch        Branch to be marked on the map.
         */
        fun showMapDialog(mContext: Context, branch: Branch) {
            // The dialog is cancelable. Its layout declares the map and a progress bar that stays
            // visible until the map is ready.
            val mapDialog = Dialog(mContext, R.style.DialogTheme)
            mapDialog.setCancelable(true)
            mapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mapDialog.setContentView(R.layout.dialog_map)
            mapDialog.findViewById<TextView>(R.id.tv_title).text =
                branch.branchName
            // The map fragment is found through the activity's support fragment manager rather
            // than the dialog. mContext must therefore be an AppCompatActivity, and the fragment
            // must be registered there, or a cast throws.
            val mapFragment =
                (mContext as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
            mapFragment.getMapAsync { googleMap ->
                googleMap.uiSettings.isZoomControlsEnabled = true
                if (branch.branchLatitude == "") {
                    branch.branchLatitude = "0.0"
                }
                if (branch.branchLongitude == "") {
                    branch.branchLongitude = "0.0"
                }
                val branchLocation = LatLng(branch.branchLatitude.toDouble(), branch.branchLongitude.toDouble())
                googleMap.addMarker(MarkerOptions().position(branchLocation).title(branch.branchAddress))
                // Jumps the camera straight to the branch at zoom level 18 with no animation, then
                // hides the progress bar.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(branchLocation, 18.0f))
                mapDialog.findViewById<View>(R.id.progress_bar).visibility = View.GONE
            }
            val btnClose = mapDialog.findViewById<ImageButton>(R.id.btn_close)
            btnClose.setOnClickListener { mapDialog.dismiss() }
            // The fragment belongs to the activity's fragment manager, not to the dialog. For that
            // reason it is removed explicitly when the dialog closes, whichever way that happens.
            mapDialog.setOnDismissListener {
                mContext.supportFragmentManager.beginTransaction().remove(mapFragment)
                    .commit()
            }
            try {
                mapDialog.show()
            } catch (ignored: java.lang.Exception) {
            }
        }

        /**
         * Check iff all permissions are granted.
         *
         * @param context       Current context.
         * @param permissions   List of permissions to be checked.
         */
        fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
            // A null context skips every check and returns true, and so does an empty permissions
            // list. Otherwise the first permission that is not granted returns false at once.
            if (context != null) {
                for (permission in permissions) if (ActivityCompat.checkSelfPermission(
                        context,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
            return true
        }

        /**
         * A helper function for showing barcode details dialog
         *
         * @param mContext          Current context.
         * @param customerName      Customer name.
         * @param val1              First displayed value.
         * @param val2              Second displayed value.
         * @param barcode           Barcode to be displayed in the dialog.
         * @param isFileNumber      If true the previous balance and total titles are used, otherwise the bill number and bill value titles.
         * @param payListener       On click listener for pay all button.
         */
        fun showBarcodeImageDialog(
            mContext: Context, customerName: String?, val1: String?,
            val2: String?, barcode: Bitmap?, isFileNumber: Boolean, payListener: View.OnClickListener?
        ) {
            // isFileNumber only changes the two captions. val1 and val2 are shown as given under
            // them, and a null barcode leaves the image empty.
            val barcodeDialog = Dialog(mContext, R.style.DialogTheme)
            barcodeDialog.setCancelable(true)
            barcodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            barcodeDialog.setContentView(R.layout.dialog_as_barcode)
            val tvBNoTitle = barcodeDialog.findViewById<AppTextView>(R.id.tv_b_no_title)
            val tvBValueTitle =
                barcodeDialog.findViewById<AppTextView>(R.id.tv_b_v_title)
            if (isFileNumber) {
                tvBNoTitle.text = mContext.getString(R.string.prev_balance)
                tvBValueTitle.text = mContext.getString(R.string.total_rec)
            } else {
                tvBNoTitle.text = mContext.getString(R.string.bill_no)
                tvBValueTitle.text = mContext.getString(R.string.b_value)
            }
            barcodeDialog.findViewById<AppTextView>(R.id.tv_b_no).text = val1
            barcodeDialog.findViewById<AppTextView>(R.id.tv_b_value).text = val2
            val iv = barcodeDialog.findViewById<ImageView>(R.id.iv)
            iv.setImageBitmap(barcode)
            val btnClose = barcodeDialog.findViewById<ImageButton>(R.id.btn_close)
            btnClose.setOnClickListener { barcodeDialog.dismiss() }
            // The pay-all button gets a listener only when one is passed. Otherwise it stays in
            // the layout with no click action.
            if (payListener != null) {
                val btnPayAll = barcodeDialog.findViewById<View>(R.id.btn_pay_all)
                btnPayAll.setOnClickListener(payListener)
            }
            // Unlike the other helpers, a failed show() here is printed instead of silently
            // dropped.
            try {
                barcodeDialog.show()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        /**
         * A helper function for showing dialog with custom title and with image src.
         *
         * @param mContext  Current context.
         * @param title     Dialog title.
         * @param imgResId  Image src res id.
         */
        fun showImageDialog(mContext: Context, title: String?, imgResId: Int) {
            // tv_title is found as a plain View and then cast, so it must be a TextView in
            // dialog_image, or this throws.
            val pageDialog = Dialog(mContext, R.style.DialogTheme)
            pageDialog.setCancelable(true)
            pageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            pageDialog.setContentView(R.layout.dialog_image)
            (pageDialog.findViewById<View>(R.id.tv_title) as TextView).text = title
            val iv = pageDialog.findViewById<ImageView>(R.id.iv)
            iv.setImageResource(imgResId)
            val btnClose = pageDialog.findViewById<ImageButton>(R.id.btn_close)
            btnClose.setOnClickListener { pageDialog.dismiss() }
            try {
                pageDialog.show()
            } catch (ignored: java.lang.Exception) {
            }
        }

        /**
         * A helper function for showing full screen dialog with image background
         *
         * @param mContext  Current context.
         * @param imgResId  Resource id for the image src.
         */
        fun showFullImageDialog(mContext: Context, imgResId: Int) {
            // Same as the bitmap overload below, but the image comes from a drawable resource.
            // Both use the DialogThemeFull style and the dialog_image_full layout.
            val imageDialog = Dialog(mContext, R.style.DialogThemeFull)
            imageDialog.setCancelable(true)
            imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            imageDialog.setContentView(R.layout.dialog_image_full)
            val iv = imageDialog.findViewById<ImageView>(R.id.iv)
            iv.setImageResource(imgResId)
            val btnClose = imageDialog.findViewById<ImageButton>(R.id.btn_close)
            btnClose.setOnClickListener { imageDialog.dismiss() }
            try {
                imageDialog.show()
            } catch (ignored: java.lang.Exception) {
            }
        }

        /**
         * A helper function for showing full screen dialog with image background of a bitmap
         *
         * @param mContext  Current context.
         * @param bitmap    Bitmap.
         */
        fun showFullImageDialog(mContext: Context, bitmap: Bitmap) {
            val imageDialog = Dialog(mContext, R.style.DialogThemeFull)
            imageDialog.setCancelable(true)
            imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            imageDialog.setContentView(R.layout.dialog_image_full)
            val iv = imageDialog.findViewById<ImageView>(R.id.iv)
            iv.setImageBitmap(bitmap)
            val btnClose = imageDialog.findViewById<ImageButton>(R.id.btn_close)
            btnClose.setOnClickListener { imageDialog.dismiss() }
            try {
                imageDialog.show()
            } catch (ignored: java.lang.Exception) {
            }
        }

        /**
         * A helper function for showing efawaterkoom steps dialog
         *
         * @param mContext  Current context.
         */
        private fun showEfawaterkoomHelpDialog(mContext: Context) {
            // Only the payment dialog's help button calls this. The page is a bundled HTML asset
            // chosen by the saved language, defaulting to "ar": "ar" loads
            // efawaterkoomStepsAR.html and "en" loads efawaterkoomStepsEN.html.
            val efHelpDialog = Dialog(mContext, R.style.DialogThemeFull)
            efHelpDialog.setCancelable(true)
            efHelpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            efHelpDialog.setContentView(
                R.layout.dialog_efawaterkoom_steps
            )
            val lang = PrefsHelper.getPrefsStringValue(
                mContext,
                "language",
                "ar"
            )

            val wv = efHelpDialog.findViewById<WebView>(R.id.wv_steps)
            wv.loadUrl("file:///android_asset/files/html/efawaterkoomSteps" + lang.toUpperCase(Locale.getDefault()) + ".html")

            val btnClose = efHelpDialog.findViewById<ImageButton>(R.id.btn_close)
            btnClose.setOnClickListener { efHelpDialog.dismiss() }
            try {
                efHelpDialog.show()
            } catch (ignored: java.lang.Exception) {
            }
        }

        /**
         * A helper function for showing no_subscription warning dialog
         *
         * @param mContext      Current context.
         * @param noListener    On click listener for the NO button.
         */
        fun showNoSubscriptionsConfirmationDialog(mContext: Context, noListener: View.OnClickListener?) {
            // The yes branch dismisses confirmDialog before opening the next dialog; at that
            // moment the field still names this confirmation. If no current user is found, the
            // click does nothing and the dialog stays open.
            val msg = mContext.getString(R.string.no_subscription_added_add)
            showConfirmationDialog(mContext as AppCompatActivity, msg, View.OnClickListener {
                val currentUser = Globals.getCurrentUser(mContext)
                if (currentUser != null) {
                    // A user whose profile is incomplete is sent to the enter-all-info prompt
                    // first. Everyone else gets the single-or-bulk choice, with from_main set to
                    // false.
                    if (!currentUser.allEntered) {
                        confirmDialog.dismiss()
                        showEnterAllInfoConfirmationDialog(mContext, null)
                    } else {
                        confirmDialog.dismiss()
                        val extras = Bundle()
                        extras.putBoolean("from_main", false)
                        showAddSubscriptionTypeDialog(mContext, extras)
                    }
                }
            }, noListener)
        }

        /**
         * A helper function for showing enter_all_info warning dialog
         *
         * @param mContext      Current context.
         * @param noListener    On click listener for the NO button.
         */
        fun showEnterAllInfoConfirmationDialog(mContext: Context, noListener: View.OnClickListener?) {
            val msg = mContext.getString(R.string.missing_info)
            // Yes opens the profile screen with from_dialog set to true and then closes the
            // confirmation. When the no listener is null, no falls back to simply closing.
            showConfirmationDialog(mContext as AppCompatActivity, msg, {
                val extras = Bundle()
                extras.putBoolean("from_dialog", true)
                goToActivity(mContext, MyProfileActivity::class.java, extras, null)
                confirmDialog.dismiss()
            }, noListener)
        }

        /**
         * A helper function for showing add subscription type dialog.
         *
         * @param mContext  Current context.
         */
        fun showAddSubscriptionTypeDialog(
            mContext: Context,
            extras: Bundle? = null,
            flags: Int? = null,
            onDismissListener: DialogInterface.OnDismissListener? = null
        ) {
            // Both choices open their screen with the same extras and flags and then dismiss. The
            // onDismissListener therefore also runs after navigation, not only on cancel or close.
            val dialog = Dialog(mContext, R.style.DialogTheme)
            dialog.setCancelable(true)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_add_subscription_type)
            dialog.findViewById<Button>(R.id.btn_single).setOnClickListener {
                goToActivity(mContext, AddSingleSubscriptionActivity::class.java, extras, flags)
                dialog.dismiss()
            }
            dialog.findViewById<Button>(R.id.btn_multi).setOnClickListener {
                goToActivity(mContext, AddMultiSubscriptionsActivity::class.java, extras, flags)
                dialog.dismiss()
            }
            dialog.findViewById<ImageButton>(R.id.btn_close).setOnClickListener { dialog.dismiss() }
            dialog.setOnDismissListener(onDismissListener)
            // Unlike most helpers here, show() is not wrapped in a try, so a failure to show
            // reaches the caller.
            dialog.show()
        }

        /**
         * A helper function for showing warning dialog
         *
         * @param mContext      Current context.
         * @param yesListener   On click listener for the YES button.
         * @param noListener    On click listener for the NO button.
         */
        fun showLinkAddressConfirmationDialog(
            mContext: Context, yesListener: View.OnClickListener,
            noListener: View.OnClickListener?
        ) {
            // Only supplies the message. The yes and no behaviour comes entirely from the
            // listeners and from showConfirmationDialog's defaults.
            val msg = mContext.getString(R.string.missing_info_address)
            showConfirmationDialog(mContext as AppCompatActivity, msg, yesListener, noListener)
        }

        /**
         * A helper function for editing a subscription alias; the F number is shown read-only.
         */
        fun showEditSubscriptionDialog(
            mContext: Context, subscription: Subscription,
            editSubscriptionInterface: InterfacesHelper.EditSubscriptionInterface
        ) {
            val dialog = Dialog(mContext, R.style.DialogTheme)
            dialog.setCancelable(true)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_edit_subscription)
            val etAlias = dialog.findViewById<EditText>(R.id.et_alias)
            // The watcher is attached before setText, so it also receives the initial alias.
            etAlias.addTextChangedListener(CustomTextWatcher(etAlias))
            etAlias.setText(subscription.alias)
            dialog.findViewById<View>(R.id.btn_f_number_help).visibility = View.GONE
            dialog.findViewById<View>(R.id.btn_help).visibility = View.GONE
            val etNo1 = dialog.findViewById<EditText>(R.id.et_m_number_1)
            val etNo2 = dialog.findViewById<EditText>(R.id.et_m_number_2)
            val etNo3 = dialog.findViewById<EditText>(R.id.et_m_number_3)
            // The F number is split by position into 2 characters, 5 characters and the rest. For
            // example, "0112345678901" gives "01", "12345" and "678901". It must be non-null and
            // at least 7 characters long, or substring throws.
            val fNo = subscription.fNumber
            val fNo1 = fNo!!.substring(0, 2)
            etNo1.setText(fNo1)
            val fNo2 = fNo.substring(2, 7)
            etNo2.setText(fNo2)
            val fNo3 = fNo.substring(7)
            etNo3.setText(fNo3)
            // All three parts are disabled, so only the alias can be edited in this dialog.
            etNo1.setEnabled(false)
            etNo2.setEnabled(false)
            etNo3.setEnabled(false)
            val btnCancel = dialog.findViewById<RelativeLayout>(R.id.btn_close_2)
            val btnClose = dialog.findViewById<ImageButton>(R.id.btn_close)
            // One listener serves both buttons: btnClose only closes, while btnCancel (the
            // btn_close_2 view) validates and saves. Either way the soft keyboard is hidden first
            // when a view has focus, which needs inputMethodManager from onCreate.
            val viewListener: View.OnClickListener = View.OnClickListener { view: View ->
                if ((mContext as AppCompatActivity).currentFocus != null) inputMethodManager!!.hideSoftInputFromWindow(
                    mContext.getCurrentFocus()!!.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
                if (view !== btnClose) {
                    // trim with it <= ' ' drops spaces and control characters at both ends.
                    val alias = etAlias.text.toString().trim { it <= ' ' }
                    val f_no_1 = etNo1.text.toString().trim { it <= ' ' }
                    val f_no_2 = etNo2.text.toString().trim { it <= ' ' }
                    val f_no_3 = etNo3.text.toString().trim { it <= ' ' }
                    // Every field is checked before returning, so all the errors show at once
                    // rather than only the first.
                    var hasErr = false
                    if (alias.isEmpty()) {
                        etAlias.error = mContext.getString(R.string.err_required)
                        hasErr = true
                    }
                    if (f_no_1.isEmpty()) {
                        etNo1.error = mContext.getString(R.string.err_required)
                        hasErr = true
                    } else if (f_no_1.length != 2) {
                        etNo1.error =
                            mContext.getString(
                                R.string.err_f_number_length
                            ).replace(
                                "(v1)", "2"
                            )
                        hasErr = true
                    }
                    if (f_no_2.isEmpty()) {
                        etNo2.error = mContext.getString(R.string.err_required)
                        hasErr = true
                    } else if (f_no_2.length != 5) {
                        etNo2.error =
                            mContext.getString(
                                R.string.err_f_number_length
                            ).replace(
                                "(v1)", "5"
                            )
                        hasErr = true
                    }
                    if (f_no_3.isEmpty()) {
                        etNo3.error = mContext.getString(R.string.err_required)
                        hasErr = true
                    } else if (f_no_3.length != 6) {
                        etNo3.error =
                            mContext.getString(
                                R.string.err_f_number_length
                            ).replace(
                                "(v1)", "6"
                            )
                        hasErr = true
                    }
                    if (hasErr) return@OnClickListener
                    // fNo was read from subscription itself and the parts cannot be edited, so
                    // this test depends on the alias alone. An unchanged alias shows the
                    // nothing_changed confirmation; its yes reports onNothingChanged and closes
                    // both dialogs.
                    if (subscription.alias.equals(alias) && subscription.fNumber.equals(fNo)) {
                        val msg = mContext.getString(R.string.nothing_changed)
                        showConfirmationDialog(mContext, msg, View.OnClickListener {
                            editSubscriptionInterface.onNothingChanged()
                            confirmDialog.dismiss()
                            dialog.dismiss()
                        })
                        return@OnClickListener
                    }
                    // The new Subscription keeps the old M and F numbers with the new alias;
                    // mNumber must be non-null. The caller receives it through onEditFinish, and
                    // this dialog closes.
                    val newSubscription = Subscription(subscription.mNumber!!, alias, subscription.fNumber!!)
                    editSubscriptionInterface.onEditFinish(newSubscription)
                    dialog.dismiss()
                    return@OnClickListener
                }
                dialog.dismiss()
            }
            btnCancel.setOnClickListener(viewListener)
            btnClose.setOnClickListener(viewListener)
            try {
                dialog.show()
            } catch (ignored: java.lang.Exception) {
            }
        }

        /**
         * Show Added subscriptions result dialog.
         *
         * @param mContext                  Current context.
         * @param succ                      List of succ added subscriptions.
         * @param failed                    List of failed added subscriptions.
         * @param inactive                  List of inactive added subscriptions.
         * @param linkAddressClickListener  On link address click listener.
         * @param noClicklistener           On no click listener.
         * @param dismissListener           On dismiss listener
         */
        fun showAddedSubscriptionsResultAlertDialog(
            mContext: Context?, succ: ArrayList<Subscription>,
            failed: ArrayList<Subscription>, inactive: ArrayList<Subscription>,
            linkAddressClickListener: View.OnClickListener?, noClicklistener: View.OnClickListener?,
            dismissListener: DialogInterface.OnDismissListener?
        ): Dialog {
            // rv and adapter are reused for each of the three sections below.
            var rv: RecyclerView
            var adapter: AddAllSubscriptionsAdapter
            // mContext must not be null: it is dereferenced with !! here.
            val alertDialog = Dialog(mContext!!, R.style.DialogTheme)
            alertDialog.setCancelable(true)
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            alertDialog.setContentView(R.layout.dialog_added_subs_result)
            val btnClose = alertDialog.findViewById<ImageButton>(R.id.btn_close)
            // The close icon runs noClicklistener directly instead of dismissing, so that listener
            // decides whether the dialog closes.
            btnClose.setOnClickListener(noClicklistener)
            val tvTotal = alertDialog.findViewById<TextView>(R.id.tv_total_sub_accounts)
            // Counts come straight from the list sizes. For example, 3 added, 1 failed and 0
            // inactive show 4 total, 3, 1 and 0.
            val totalCount =
                succ.size + failed.size + inactive.size
            tvTotal.text = "$totalCount"
            val tvSucc =
                alertDialog.findViewById<TextView>(R.id.tv_total_succ_sub_accounts)
            tvSucc.text = "" + succ.size
            val tvFailed =
                alertDialog.findViewById<TextView>(R.id.tv_total_failed_sub_accounts)
            tvFailed.text = "" + failed.size
            val tvInactive =
                alertDialog.findViewById<TextView>(R.id.tv_total_inactive_sub_accounts)
            tvInactive.text = "" + inactive.size
            // Each list is bound only when it is non-empty; otherwise its recycler stays empty.
            // The link-address button appears only when at least one subscription succeeded.
            if (succ.size > 0) {
                rv = alertDialog.findViewById(R.id.rv_succ_added_sub_accounts)
                rv.setLayoutManager(LinearLayoutManager(mContext))
                adapter = AddAllSubscriptionsAdapter(succ, null, true, false)
                rv.setAdapter(adapter)
                val btnAddressLink = alertDialog.findViewById<AppButton>(R.id.btn_link)
                btnAddressLink.visibility = View.VISIBLE
                btnAddressLink.setOnClickListener(linkAddressClickListener)
            }
            if (failed.size > 0) {
                rv = alertDialog.findViewById(R.id.rv_failed_added_sub_accounts)
                rv.setLayoutManager(LinearLayoutManager(mContext))
                adapter = AddAllSubscriptionsAdapter(failed, null, true, true)
                rv.setAdapter(adapter)
            }
            if (inactive.size > 0) {
                rv = alertDialog.findViewById(R.id.rv_inactive_added_sub_accounts)
                rv.setLayoutManager(LinearLayoutManager(mContext))
                adapter = AddAllSubscriptionsAdapter(inactive, null, true, false)
                rv.setAdapter(adapter)
            }
            alertDialog.setOnDismissListener(dismissListener)
            try {
                alertDialog.show()
            } catch (e: Exception) {
            }
            return alertDialog
        }

        /**
         * A helper function for reading files from assets and return the file content as a string.
         *
         * @param mContext  Current context.
         * @param fileName  File name to be opened.
         * @return  File content as a string.
         */
        @Throws(IOException::class)
        fun getAssetsFileAsString(mContext: Context, fileName: String): String {
            // Reads assets/files/<fileName> as UTF-8, line by line. readLine strips line breaks
            // and none are added back, so "a\nb" comes back as "ab". A missing file makes open
            // throw IOException.
            val sb = StringBuilder()
            val `in` = BufferedReader(
                InputStreamReader(
                    mContext.assets.open("files/$fileName"),
                    StandardCharsets.UTF_8
                )
            )
            var str: String?
            while (`in`.readLine().also { str = it } != null) {
                sb.append(str)
            }
            `in`.close()
            return sb.toString()
        }

        /**
         * Hide input method.
         *
         * @param mContext                      Current context.
         */
        fun hideInput(mContext: AppCompatActivity) {
            // Hides the keyboard only when a view has focus. It needs inputMethodManager, which an
            // earlier onCreate sets.
            if (mContext.currentFocus != null) inputMethodManager!!.hideSoftInputFromWindow(
                mContext.currentFocus!!.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }

        /**
         * A helper function for showing Meter reading numbers dialog.
         *
         * @param mContext          Current context.
         * @param smrrns            Meter reading numbers array.
         * @param smrrNsInterface   On Meter Reading selected interface.
         */
        fun showSMRRNsDialog(
            mContext: Context,
            smrrns: ArrayList<SMRRN>,
            smrrNsInterface: InterfacesHelper.SMRRNsInterface
        ) {
            val dialog = Dialog(mContext, R.style.DialogTheme)
            dialog.setCancelable(true)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_select_subscription)
            val rvItems = dialog.findViewById<RecyclerView>(R.id.rv_subscriptions)
            rvItems.layoutManager = LinearLayoutManager(mContext)
            // Picking a reading hands both the item and this dialog to the caller, which decides
            // when to close it.
            rvItems.adapter =
                SMRRNAdapter(mContext, smrrns, object : SMRRNAdapter.OnItemListener {
                    override fun onSMRFNClicked(smrrn: SMRRN) {
                        smrrNsInterface.onSelected(smrrn, dialog)
                    }

                    // The saved-readings entry asks for confirmation first. Yes closes both
                    // dialogs and opens the saved readings screen; no closes only the
                    // confirmation.
                    override fun onSavedSMRFNClicked() {
                        val msg = mContext.getString(R.string.saved_reading_msg)
                        showConfirmationDialog(mContext, msg, {
                            dialog.dismiss()
                            confirmDialog.dismiss()
                            goToActivity(mContext, SMRSavedReadingsActivity::class.java, null, null)
                        }, null)
                    }
                })
            dialog.findViewById<ImageButton>(R.id.btn_close).setOnClickListener { dialog.dismiss() }
            dialog.show()
        }

        /**
         * A helper function for showing notification details dialog
         *
         * @param mContext      Current context.
         * @param notification  Notification.
         */
        fun showNotificationDetailsDialog(mContext: Context, notification: Notification) {
            // Title and body are shown as given by the notification. tv_msg is cast, so it must be
            // an AppTextView in dialog_notification.
            val dialog = Dialog(
                mContext,
                R.style.DialogTheme
            )
            dialog.setCancelable(true)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_notification)

            dialog.findViewById<TextView>(R.id.tv_title).text =
                (notification.msgTitle)

            (dialog.findViewById<View>(R.id.tv_msg) as AppTextView).text =
                notification.msgBody

            val btnClose = dialog.findViewById<ImageButton>(R.id.btn_close)
            btnClose.setOnClickListener { dialog.dismiss() }

            try {
                dialog.show()
            } catch (ignore: Exception) {
            }
        }

        /**
         * Show internet connnection quality snack bar.
         *
         * @param mContext  Current context.
         * @param view      View to anchor to for the snackbar.
         * @param quality   Connection quality: 0 shows nothing, 1 poor, 2 moderate.
         */
        fun showInternetQuality(mContext: Context, view: View, quality: Int) {
            var msg: String
            var bgColor: Int
            val duration = Snackbar.LENGTH_SHORT
            // Only 1 and 2 show anything: 1 shows a red poor-connection bar and 2 a blue moderate
            // one. 0 and any other value show nothing. Both bars use the short duration.
            when (quality) {
                0 -> {
                }
                2 -> {
                    msg = mContext.getString(R.string.moderate_connection)
                    bgColor = ContextCompat.getColor(mContext, R.color.colorBlue)
                    showSnackBar(mContext, view, msg, duration, bgColor)
                }
                1 -> {
                    msg = mContext.getString(R.string.poor_connection)
                    bgColor = ContextCompat.getColor(mContext, R.color.colorRed)
                    showSnackBar(mContext, view, msg, duration, bgColor)
                }
            }
        }

        /**
         * Show general snack bar message.
         *
         * @param mContext                  Current context.
         * @param view                      View to anchor to for the snackbar.
         * @param iMsg                      Snack bar message
         * @param length                    Snack bar length
         * @param iColor                    Snack bar background color
         * @param actionText                Snack bar action button text
         * @param actionOnClickListener     Snack bar action button on click listener
         */
        fun showSnackBar(
            mContext: Context,
            view: View,
            iMsg: String,
            length: Int,
            iColor: Int? = null,
            actionText: String? = null,
            actionOnClickListener: View.OnClickListener? = null
        ) {
            // This replaces the shared snackBar. The default action dismisses whatever snackBar
            // holds when tapped, which is this bar unless a newer one was made since.
            snackBar = Snackbar.make(view, iMsg, length)
            val btnText = actionText ?: mContext.getString(R.string.close)
            // Without explicit action text or listener, the action reads close and dismisses the
            // bar. The action text is always white, and the background falls back to colorBlue.
            val btnOnClickListener =
                actionOnClickListener ?: View.OnClickListener { snackBar.dismiss() }
            snackBar.setAction(btnText, btnOnClickListener)
            snackBar.setActionTextColor(ContextCompat.getColor(mContext, R.color.colorWhite))
            snackBar.setBackgroundTint(iColor ?: ContextCompat.getColor(mContext, R.color.colorBlue))
            snackBar.show()
        }

        /**
         * A helper function for starting an activity.
         *
         * @param mContext      Current context.
         * @param toActivity    Activity Class to be created.
         */
        fun goToActivity(
            mContext: Context, toActivity: Class<*>, extras: Bundle? = null,
            flags: Int? = null
        ) {
            // Extras are copied into the intent and flags are added to its existing flags; each
            // step is skipped when its value is null. Starting from a non-activity context needs
            // FLAG_ACTIVITY_NEW_TASK in flags.
            val intent = Intent(mContext, toActivity)
            if (extras != null) {
                intent.putExtras(extras)
            }
            if (flags != null) {
                intent.addFlags(flags)
            }
            mContext.startActivity(intent)
        }

        /**
         * Set App language.
         *
         * @param mContext      Current context.
         * @param lang          App language.
         */
        fun setLanguage(mContext: Context, lang: String) {
            // Only stores the choice and leaves the current activity's resources as they are. The
            // new locale takes effect when the next activity is constructed and updateConfig runs.
            dLocale = Locale(lang)
            PrefsHelper.setPrefsStringValue(mContext, "language", lang)
        }

        /**
         * Toggle App language.
         *
         * @param mContext  Current context.
         */
        fun toggleLocale(mContext: Context) {
            // Toggle app language
            var lang: String
            // Only a saved "ar" switches to "en"; any other saved value, including "en", switches
            // to "ar". As with setLanguage, screens already running keep their language.
            lang =
                if (PrefsHelper.getPrefsStringValue(
                        mContext,
                        "language",
                        "ar"
                    ) == "ar"
                ) {
                    "en"
                } else {
                    "ar"
                }
            dLocale = Locale(lang)
            PrefsHelper.setPrefsStringValue(mContext, "language", lang)
        }

        /**
         * Start compat service.
         *
         * @param mContext      Current context.
         * @param sToStart      Service to start.
         */
        fun startServiceCompat(mContext: Context, sToStart: Class<*>) {
            // From Android O onward the foreground variant is used, and the started service must
            // then call startForeground promptly or the system raises an error. Using the
            // application context keeps the start independent of this activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.applicationContext.startForegroundService(
                    Intent(mContext.applicationContext, sToStart)
                )
            } else {
                mContext.applicationContext.startService(
                    Intent(mContext.applicationContext, sToStart)
                )
            }
        }
    }

    /**
     * Handle App Language
     */
    init {
        /**
         * update Our App Configuration
         */
        updateConfig()
    }

    /**
     * update Our App Configuration
     */
    private fun updateConfig() {
        // Runs from the constructor, before any resources are read, which
        // applyOverrideConfiguration requires. A Locale("") keeps the system default; otherwise
        // dLocale must already be set, since it is read with !!. Locale.setDefault changes the
        // default for the whole process.
        if (dLocale == Locale("")) // Keep default locale
            return
        Locale.setDefault(dLocale!!)
        val configuration = Configuration()
        configuration.setLocale(dLocale)
        applyOverrideConfiguration(configuration)
    }

    /**
     * A custom init to be automatically called when the activity in created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // If a subclass sets its layout after super.onCreate, initWidgets finds no toolbar here,
        // and onResume repeats the setup. inputMethodManager is stored before any helper on this
        // screen can hide the keyboard.
        super.onCreate(savedInstanceState)
        adjustFontScale(resources.configuration)
        // Every subclass is locked to portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        initWidgets()
    }

    open fun adjustFontScale(configuration: Configuration) {
        // Any font scale other than 1 is forced back to 1. For example, 1.3 becomes 1.0 and
        // scaledDensity is set equal to density, so sp units render like dp. The passed
        // configuration object is changed in place.
        if (configuration.fontScale != 1f) {
            configuration.fontScale = (1.0).toFloat()
            var  metrics = resources.displayMetrics
            val wm =
                getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // getMetrics refills metrics, the same object resources.displayMetrics returned, with
            // the display's current values before scaledDensity is overwritten.
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }

    /**
     * Init Widgets.
     */
    private fun initWidgets() {
        setUpToolbar()
    }

    /**
     * Re-applies the saved language and sets up the toolbar and its buttons.
     */
    override fun onResume() {
        // Saving the stored language again (default "ar") keeps dLocale in step with preferences.
        // It does not relocalize the screen that is already showing.
        super.onResume()
        setLanguage(
            this,
            PrefsHelper.getPrefsStringValue(
                this, "language",
                "ar"
            )
        )
        // The back and help buttons are looked up by id and wired only if the layout has them; the
        // ?. calls skip them otherwise.
        setUpToolbar()
        val btnBack = findViewById<View>(R.id.toolbar_btn_back)
        btnBack?.setOnClickListener { onBackPressed() }
        val btnHelp = findViewById<View>(R.id.btn_f_number_help)
        // The help button shows the image that explains where to find the F number.
        btnHelp?.setOnClickListener {
            showImageDialog(
                this,
                getString(R.string.how_to_find_f_number),
                R.drawable.fn_help
            )
        }
    }

    /**
     * Set up the toolbar id found.
     */
    open fun setUpToolbar() {
        // The nullable lookup lets layouts without a toolbar pass through. When one is present,
        // its padding and content insets are zeroed so content reaches the toolbar edges.
        // Subclasses may override this to add their own setup.
        val toolbar = findViewById<Toolbar?>(R.id.toolbar)
        toolbar?.setPadding(0, 0, 0, 0)
        toolbar?.setContentInsetsAbsolute(0, 0)
    }
}
