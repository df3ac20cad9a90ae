/*
 * Runs the app's launch sequence and then hands off to the right first screen. onCreate cancels
 * notifications, schedules or stops readings work, and may upload a stored crash report. After a
 * two-second background delay, control returns to the UI thread for a Play Store update check. If
 * no store update applies, getAppInfo compares the server release number with the installed
 * version and saves server flags to preferences. The stored user's profile, or the "welcomed"
 * preference, then picks a level that proceed turns into the next activity. Every callback reads
 * mContext, so onCreate must set it before any network call or the thread starts.
 */
package com.bi.JEPCO.activities.splash

import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.main.MainActivity
import com.bi.JEPCO.activities.phonenumber.PhoneNumberActivity
import com.bi.JEPCO.activities.welcome.WelcomeActivity
import com.bi.JEPCO.customwidgets.AppTextViewBold
import com.bi.JEPCO.database.doa.imp.SMRReadingDoaImp
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.models.AppInfo
import com.bi.JEPCO.models.User
import com.bi.JEPCO.network.APICallbackInterface
import com.bi.JEPCO.network.APICalls
import com.bi.JEPCO.network.resources.profile.get.GetProfileResponseResource
import com.bi.JEPCO.services.ReadingsService
import com.bi.JEPCO.services.SendCrashErrorService
import com.bi.JEPCO.services.WorkerHelper
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateAvailability
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.tasks.OnSuccessListener
import com.google.android.play.core.tasks.Task
import java.io.File

/**
 * Request code passed to startUpdateFlowForResult and matched in onActivityResult, so that the
 * Play update flow's result can be told apart from other results.
 */
private const val REQ_CODE_VERSION_UPDATE = 101

class SplashActivity : BaseActivity() {
    /**
     * Holds this activity. Every callback, dialog and preference call below uses it, so it must be
     * assigned before startThread or any API call is made.
     */
    lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        mContext = this

        // This bandwidth check runs alongside the startup chain. Its result only feeds a quality
        // indicator on main_wrapper and never decides which screen comes next.
        APICalls.getInternetQualityInBandwidth(object : APICallbackInterface.CheckInternetResponse {
            override fun onResponse(quality: Int) {
                Companion.showInternetQuality(mContext, findViewById<RelativeLayout>(R.id.main_wrapper), quality)
            }
        })

        val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Clears every notification this app has posted, so none remain after launch.
        notificationManager.cancelAll()

        // When the DAO reports stored SMR readings, a validator worker is scheduled; otherwise
        // ReadingsService is stopped.
        if (SMRReadingDoaImp().isSMRRsNotEmpty) WorkerHelper.startReadingsValidatorWorker(applicationContext)
        else stopService(
                Intent(
                        applicationContext,
                        ReadingsService::class.java
                )
        )
        // A crash report left by the last run goes to the server.
        if (File(filesDir, "json_err_rep.json").exists()) startService(Intent(applicationContext, SendCrashErrorService::class.java))

        // Starts the delayed chain: update check, then app info, then profile, then navigation.
        startThread()
    }

    private fun startThread() {
        // The two-second wait runs off the main thread so the splash layout stays on screen
        // without blocking it. An interrupt only cuts the wait short, and checkAppInfo still runs.
        val background: Thread = object : Thread() {
            override fun run() {
                try {
                    synchronized(this) {
                        sleep(2000)
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                // Views and the Play update listener below must be used from the main thread,
                // hence runOnUiThread.
                runOnUiThread { checkAppInfo() }
            }
        }
        background.start()
    }

    /**
     * Shows the "checking for update" status before asking Play for update info.
     */
    private fun checkAppInfo() {
        findViewById<AppTextViewBold>(R.id.tv_process_info).setText(getString(R.string.checking_for_update))
        findViewById<AppTextViewBold>(R.id.tv_process_info).setVisibility(View.VISIBLE)

        askForUpdate()
    }

    /**
     * checkServerVersion is false only when onActivityResult calls this after a successful in-app
     * update, which skips the server release comparison.
     */
    private fun getAppInfo(checkServerVersion: Boolean = true) {
        APICalls.getAppInfo(mContext, R.id.main_wrapper, object : APICallbackInterface.APIResultInterface {
            override fun onSuccessObj(obj: Any?) {
                val appInfo: AppInfo = obj as AppInfo

                if(checkServerVersion) {
                    try {
                        val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)

                        // longVersionCode (a Long, API 28 and up) or versionCode (an Int) is
                        // turned into a string to compare with releaseNumber. For example,
                        // installed 57 and server "58" gives "57" != "58", so the dialog shows.
                        // Any mismatch triggers it, not only a higher server number.
                        val versionNumber =
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                                    pInfo.longVersionCode
                                else
                                    pInfo.versionCode
                        if (appInfo.releaseNumber != versionNumber.toString()) {
                            // The update button opens the store and the cancel button only
                            // dismisses. The dismiss listener finishes this activity in both
                            // cases, so startup never continues past a version mismatch.
                            Companion.showConfirmationDialogWithCustomBtnTitlesWithDismissListener(
                                mContext,
                                getString(R.string.update_app),
                                getString(R.string.update),
                                getString(R.string.cancel),
                                View.OnClickListener {
                                    try {
                                        this@SplashActivity.startActivity(
                                            Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(
                                                    "market://details?id=" + this@SplashActivity.packageName
                                                )
                                            )
                                        )
                                    } catch (anfe: ActivityNotFoundException) {
                                        this@SplashActivity.startActivity(
                                            Intent(
                                                Intent.ACTION_VIEW, Uri.parse(
                                                    "https://play.google.com/store/apps/details?id=" + this@SplashActivity.packageName
                                                )
                                            )
                                        )
                                    }
                                    Companion.confirmDialog.dismiss()
                                },
                                View.OnClickListener {
                                    Companion.confirmDialog.dismiss()
                                },
                                DialogInterface.OnDismissListener {
                                    finish()
                                }
                            )

                            // Skips saving the preferences and navigating. From here, the dialog
                            // is the only way out.
                            return
                        }
                    } catch (e: Exception) {
                        // Any exception here, such as the package lookup failing, is only logged.
                        // Startup then continues as if the versions matched.
                        e.printStackTrace()
                    }
                }

                // Server flags are saved under short preference keys. The two numeric fields are
                // converted with toInt before being stored.
                PrefsHelper.setPrefsIntValue(
                        mContext,
                        "rsa",
                        appInfo.requestStatusServiceON.toInt()
                )
                PrefsHelper.setPrefsBooleanValue(
                        mContext,
                        "ur",
                        appInfo.userRating
                )
                PrefsHelper.setPrefsIntValue(
                        mContext,
                        "sg",
                        appInfo.showUnspecifiedGender.toInt()
                )

                // A stored user leads to a profile refresh. Otherwise the "welcomed" preference,
                // which defaults to 0, is passed to proceed: 0 opens WelcomeActivity and 1 opens
                // PhoneNumberActivity.
                val currentUser: User? = Globals.getCurrentUser(mContext)
                if (currentUser != null) {
                    refreshData(currentUser.mNumber)
                } else {
                    proceed(PrefsHelper.getPrefsIntValue(mContext,
                            "welcomed",
                            0))
                }
            }

            override fun onSuccessArray(objects: ArrayList<Any?>) {
            }

            // On failure the same routing runs without saving new flags, so the preferences keep
            // their earlier values.
            override fun onFailed() {
                val currentUser: User? = Globals.getCurrentUser(mContext)
                if (currentUser != null) {
                    refreshData(currentUser.mNumber)
                } else {
                    proceed(PrefsHelper.getPrefsIntValue(mContext,
                            "welcomed",
                            0))
                }
            }
        })
    }

    /**
     * Loads the profile for mNumber and maps the outcome to a proceed level. A customerStatus
     * other than "0" means level 2, "0" or a missing status means level 1, and a failure means
     * level 2 with the old user.
     */
    fun refreshData(mNumber: String) {
        findViewById<AppTextViewBold>(R.id.tv_process_info).setText(getString(R.string.getting_profile))
        findViewById<AppTextViewBold>(R.id.tv_process_info).setVisibility(View.VISIBLE)

        APICalls.getProfile(
            mContext,
            mNumber,
            R.id.main_wrapper,
            object : APICallbackInterface.APIResultInterface {
                override fun onSuccessObj(obj: Any?) {
                    val apiResponse: GetProfileResponseResource =
                        obj as GetProfileResponseResource
                    // A profile whose number differs from the requested one is dropped and taken
                    // as a failed refresh: the stored user is kept.
                    if (apiResponse.customerInfoResult != null && apiResponse.customerInfoResult?.mNumber != mNumber) {
                        onFailed()

                        return
                    }

                    // A customerStatus of "0", or no status at all, sends the user to
                    // PhoneNumberActivity without changing the stored user.
                    if (apiResponse.customerStatus != null) {
                        if (apiResponse.customerStatus != "0") {
                            val user = apiResponse.customerInfoResult!!
                            // set "null" values to empty string
                            if (user.fName == null || user.fName == "null") user.fName = ""
                            if (user.sName == null || user.sName == "null") user.sName = ""
                            if (user.tName == null || user.tName == "null") user.tName = ""
                            if (user.lName == null || user.lName == "null") user.lName = ""

                            // The refreshed user is stored before the info worker starts and
                            // before navigation, so the next screen reads the new data.
                            Globals.setCurrentUser(mContext, user)
                            startInfoService()

                            proceed(2)
                        } else {
                            proceed(1)
                        }
                    } else {
                        proceed(1)
                    }
                }

                override fun onSuccessArray(objects: ArrayList<Any?>) {
                }

                // Reached both on a network failure and on a number mismatch (the call in
                // onSuccessObj). The previously stored user is kept, a toast reports the failure,
                // and the app still goes to MainActivity.
                override fun onFailed() {
                    Toast.makeText(
                        mContext,
                        this@SplashActivity.getString(R.string.failed_refresh),
                        Toast.LENGTH_SHORT
                    ).show()

                    startInfoService()
                    proceed(2)
                }
            })
    }

    /**
     * Schedules the update-info worker through WorkerHelper, using the application context.
     */
    internal fun startInfoService() {
        WorkerHelper.startUpdateInfoWorker(applicationContext)
    }

    /**
     * Hides the status label and maps level to a screen: 2 opens MainActivity, 1 opens
     * PhoneNumberActivity, and 0 or any other value opens WelcomeActivity.
     */
    fun proceed(level: Int) {
        findViewById<AppTextViewBold>(R.id.tv_process_info).setVisibility(View.GONE)

        var c: Class<*>?
        when (level) {
            2 -> c = MainActivity::class.java
            1 -> c = PhoneNumberActivity::class.java
            else -> c = WelcomeActivity::class.java
        }
        goToActivity(mContext, c, null, Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }

    /**
     * Delegates to the companion helper, then finishes this activity so it leaves the back stack
     * and Back from the next screen does not return to the splash.
     */
    fun goToActivity(
        mContext: Context,
        toActivity: Class<*>,
        extras: Bundle?,
        flags: Int?
    ) {
        Companion.goToActivity(
                mContext,
                toActivity,
                extras,
                flags
        )
        finish()
    }

    /**
     * Only the update flow's request code is handled here. Any result other than RESULT_OK, such
     * as a cancel or an error, shows the update text and closes the splash. RESULT_OK continues
     * with getAppInfo(false).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQ_CODE_VERSION_UPDATE) {
            if (resultCode != RESULT_OK) {
                findViewById<AppTextViewBold>(R.id.tv_process_info).setText(getString(R.string.update_app))
                finish()
            } else getAppInfo(false)
        }
    }

    /**
     * Checks Play for an app update. If one is available, the result comes back through
     * onActivityResult; if none is available or the check fails, startup goes straight to
     * getAppInfo with the server version check on.
     */
    private fun askForUpdate() {
        // Creates instance of the manager.
        val appUpdateManager: AppUpdateManager =
            AppUpdateManagerFactory.create(applicationContext)

        // Task that resolves to the current update info.
        val appUpdateInfoTask: Task<AppUpdateInfo> = appUpdateManager.getAppUpdateInfo()

        // Starts an immediate update when one is available, otherwise checks the server version.
        appUpdateInfoTask.addOnSuccessListener(
            OnSuccessListener<AppUpdateInfo> { info ->
                if (info.updateAvailability() == AppUpdateAvailability.UPDATE_AVAILABLE) { // For a flexible update, use AppUpdateType.FLEXIBLE
                    // Starts the immediate update flow, whose result is delivered to this
                    // activity's onActivityResult under REQ_CODE_VERSION_UPDATE.
                    appUpdateManager.startUpdateFlowForResult(
                        info,
                        AppUpdateType.IMMEDIATE,
                        this@SplashActivity,
                        REQ_CODE_VERSION_UPDATE
                    )
                } else getAppInfo()
            }).addOnFailureListener { e -> getAppInfo() }
    }
}
