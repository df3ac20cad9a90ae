/*
 * Builds one request per backend endpoint, sends it through the shared APIInterface, and passes
 * each call to a fresh APICallback together with an endpoint-specific callback object that reports
 * to the caller's APIResultInterface. Almost every request carries the language stored in the
 * "language" preference, with "ar" as the fallback. Callers supply data either as model objects
 * (Subscription, Complaint, SMRReading, Address) or as positional arrays, and each index must
 * match the order the request resource constructors expect. Per endpoint, the booleans given to
 * makeAPIResponseRequest turn the loading indicator, the error alert and touch blocking on or off.
 * Helpers at the end unpack bill responses, forward success or failure to the result interface,
 * and build multipart parts.
 */
package com.bi.JEPCO.network

import android.content.Context

import com.bi.JEPCO.R
import com.bi.JEPCO.helpers.DeviceInfoHelper
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.InterfacesHelper
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.models.APIError
import com.bi.JEPCO.models.ASBill
import com.bi.JEPCO.models.Address
import com.bi.JEPCO.models.Complaint
import com.bi.JEPCO.models.Document
import com.bi.JEPCO.models.FileNumber
import com.bi.JEPCO.models.RefNumberAddress
import com.bi.JEPCO.models.SMRReading
import com.bi.JEPCO.models.Subscription
import com.bi.JEPCO.network.APICallbackInterface.APIResultInterface
import com.bi.JEPCO.network.APICallbackInterface.CheckInternetResponse
import com.bi.JEPCO.network.resources.address.bulk.LinkAddressBulkRequestResource
import com.bi.JEPCO.network.resources.address.single.LinkAddressRequestResource
import com.bi.JEPCO.network.resources.appversion.GetAppInfoRequestResource
import com.bi.JEPCO.network.resources.bills.GetBillsRequestResource
import com.bi.JEPCO.network.resources.bills.GetBillsResponseResource
import com.bi.JEPCO.network.resources.bills.accountstatement.GetASRequestResource
import com.bi.JEPCO.network.resources.branches.GetAllBranchesRequestResource
import com.bi.JEPCO.network.resources.complaints.RequestComplaintsRequestResource
import com.bi.JEPCO.network.resources.complaints.lookups.areas.GetAreasRequestResource
import com.bi.JEPCO.network.resources.complaints.lookups.neighborhoods.GetNeighborhoodsRequestResource
import com.bi.JEPCO.network.resources.complaints.lookups.streets.GetStreetsRequestResource
import com.bi.JEPCO.network.resources.complaints.record.GetComplaintsRecordRequestResource
import com.bi.JEPCO.network.resources.complaints.submit.SubmitComplaintsRequestResource
import com.bi.JEPCO.network.resources.complaints.update.UpdateComplaintsRequestResource
import com.bi.JEPCO.network.resources.complaints.validate.ValidateComplaintsRequestResource
import com.bi.JEPCO.network.resources.consumptioncalulation.current.CCurrentRequestResource
import com.bi.JEPCO.network.resources.consumptioncalulation.type.CTRequestResource
import com.bi.JEPCO.network.resources.dashboard.GetTotalsRequestResource
import com.bi.JEPCO.network.resources.deviceinfo.register.RegisterDeviceInfoRequestResource
import com.bi.JEPCO.network.resources.notifications.delete.all.DeleteAllNotificationsRequestResource
import com.bi.JEPCO.network.resources.notifications.delete.single.DeleteNotificationRequestResource
import com.bi.JEPCO.network.resources.notifications.get.GetNotificationsRequestResource
import com.bi.JEPCO.network.resources.payment.record.GetPaymentRecordRequestResource
import com.bi.JEPCO.network.resources.payment.summery.PayBillsRequestResource
import com.bi.JEPCO.network.resources.profile.get.GetProfileRequestResource
import com.bi.JEPCO.network.resources.profile.registration.RegistrationRequestResource
import com.bi.JEPCO.network.resources.profile.update.UpdateRequestResource
import com.bi.JEPCO.network.resources.ratecategories.RCRequestResource
import com.bi.JEPCO.network.resources.referencenumber.GetRNRequestResource
import com.bi.JEPCO.network.resources.relationdegree.GetRDRequestResource
import com.bi.JEPCO.network.resources.requeststatus.RequestStatusRequestResource
import com.bi.JEPCO.network.resources.smr.archive.GetSMRAsRequestResource
import com.bi.JEPCO.network.resources.smr.get.GetSMRRNRsRequestResource
import com.bi.JEPCO.network.resources.subscriptions.add.bulk.AddBulkRefsRequestResource
import com.bi.JEPCO.network.resources.subscriptions.add.single.AddRefRequestResource
import com.bi.JEPCO.network.resources.subscriptions.remove.RSubscriptionRequestResource
import com.bi.JEPCO.network.resources.subscriptions.update.UpdateRefRequestResource
import com.bi.JEPCO.network.resources.token.GetTokenRequestResource
import com.bi.JEPCO.network.resources.vcode.send.SendVCodeRequestResource
import com.bi.JEPCO.network.resources.vcode.verify.VerifyVCodeRequestResource
import com.bi.JEPCO.utils.Utils

import java.io.File
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * A singleton object. Besides apiInterface it keeps no state between calls, so every method
 * depends only on its arguments, the Context and the stored preferences.
 */
object APICalls {

    /**
     * Read from Globals once, when the object is first used. Every method below builds its call
     * from this same instance.
     */
    private val apiInterface: APIInterface = Globals.getApiRequest()

    /**
     * Sends the platform name "Android" with the language. Both showAlert and disableTouches are
     * false, so this request does not turn on the shared alert or touch blocking that most other
     * calls use by default.
     */
    fun getAppInfo(mContext: Context, progressId: Int?, apiResultInterface: APIResultInterface) {
        val apiResponseRequestResource = GetAppInfoRequestResource("Android",PrefsHelper.getPrefsStringValue(mContext, "language", "ar"))
        val getAppVersionResponseCall = apiInterface.getAppVersion(apiResponseRequestResource)
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, getAppVersionResponseCall,
                GetAppInfoCallback(mContext, apiResultInterface), showAlert = false, disableTouches = false)
    }

    /**
     * The country code and mobile number go out as given. The only checking done here is Kotlin's
     * non-null parameter types.
     */
    fun sendVCode(mContext: Context, countryCode: String, mobileNumber: String, progressId: Int?, apiResultInterface: APIResultInterface) {
        val apiResponseRequestResource = SendVCodeRequestResource(countryCode, mobileNumber, PrefsHelper.getPrefsStringValue(mContext, "language", "ar"))
        val sendVCodeCall = apiInterface.sendVCode(apiResponseRequestResource)
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, sendVCodeCall,
                SendVCodeCallback(mContext, apiResultInterface))
    }

    /**
     * Pairs the mobile number with the code the user typed. VerifyCodeCallback decides what
     * reaches onSuccess or onFailed.
     */
    fun verifyCode(mContext: Context, mobileNumber: String, vCode: String, progressId: Int?, apiResultInterface: APIResultInterface) {
        val apiResponseRequestResource = VerifyVCodeRequestResource(mobileNumber, vCode, PrefsHelper.getPrefsStringValue(mContext, "language", "ar"))
        val verifyCodeCall = apiInterface.verifyVCode(apiResponseRequestResource)
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, verifyCodeCall,
                VerifyCodeCallback(mContext, apiResultInterface))
    }

    /**
     * params must have at least 12 entries. Indices 0, 1, 4, 5, 10 and 11 must be non-null, and
     * index 5 must parse as an Int. A short array, a null in those slots or a bad number throws
     * inside the try. The catch prints the trace and reports onFailed, and no request is sent.
     */
    fun register(mContext: Context, params: Array<String?>, progressId: Int?, apiResultInterface: APIResultInterface) {
        try {
            val apiResponseRequestResource = RegistrationRequestResource(
                    params[0]!!, params[1]!!, params[2],
                            params[3], params[4]!!, params[5]!!.toInt(), params[6],
                            params[7], params[8], params[9],
                            params[10]!!, params[11]!!, 0,
                            PrefsHelper.getPrefsStringValue(mContext, "language", "ar"))
            val registerCall = apiInterface.register(apiResponseRequestResource)
            val apiCallback = APICallback(mContext)
            apiCallback.makeAPIResponseRequest(progressId, registerCall,
                    RegisterCallback(mContext, apiResultInterface))
        } catch (e: Exception) {
            e.printStackTrace()
            handleError(apiResultInterface)
        }
    }

    /**
     * Uses the same index layout as register, but every entry must be non-null and index 5 must
     * parse as an Int. There is no try here, so a short array or a bad number throws to the caller
     * instead of reaching onFailed. Index 0 and the language are wrapped in the update package's
     * own User object.
     */
    fun updateProfile(mContext: Context, params: Array<String>, progressId: Int?, apiResultInterface: APIResultInterface) {
        // Read once and reused twice: inside User and as the request's own language field.
        val language = PrefsHelper.getPrefsStringValue(mContext, "language", "ar")
        val apiResponseRequestResource = UpdateRequestResource(com.bi.JEPCO.network.resources.profile.update.User(params[0], language),
                params[1], params[2], params[3], params[4],
                params[5].toInt(), params[6], params[7],
                params[8], params[9], params[10], params[11],
                0, language)
        val updateProfileCall = apiInterface.updateProfile(apiResponseRequestResource)
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, updateProfileCall,
                UpdateProfileCallback(mContext, apiResultInterface))
    }

    /**
     * The two positional flags follow the showLoading, showAlert order used by getAllBills. The
     * loading indicator is shown and the alert is off.
     */
    fun getProfile(mContext: Context, mobileNumber: String, progressId: Int?, apiResultInterface: APIResultInterface) {
        val apiResponseRequestResource = GetProfileRequestResource(mobileNumber, PrefsHelper.getPrefsStringValue(mContext, "language", "ar"))
        val getProfileCall = apiInterface.getProfile(apiResponseRequestResource)
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, getProfileCall,
                GetProfileCallback(mContext, apiResultInterface), true, false)
    }

    /**
     * Registers this device against the mobile number. The request carries five entries from
     * DeviceInfoHelper, the stored token, the literal 1 and the language.
     */
    fun registerDeviceInfo(mContext: Context, mobileNumber: String, progressId: Int?, apiResultInterface: APIResultInterface) {
        // getDeviceInfo must return at least five entries, or the indexing below throws. Index 0
        // is the same value that getAllNotifications and removeAllNotifications send.
        val deviceInfoArray = DeviceInfoHelper.getDeviceInfo(mContext)
        // The "token" preference, falling back to an empty string when nothing has been stored
        // under that key.
        val deviceToken = PrefsHelper.getPrefsStringValue(mContext, "token", "")
        val registerCall = apiInterface.registerDeviceInfo(RegisterDeviceInfoRequestResource(deviceInfoArray[0],
                deviceToken,
                mobileNumber,
                deviceInfoArray[1],
                deviceInfoArray[2],
                deviceInfoArray[3],
                deviceInfoArray[4],
                1,
                PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        // No loading indicator, no alert and no touch blocking, so the registration runs without
        // interrupting the screen.
        apiCallback.makeAPIResponseRequest(progressId, registerCall,
                RegisterDeviceInfoCallback(mContext, apiResultInterface), false, false, disableTouches = false)
    }

    /**
     * mNumber, fNumber, alias and fileNumberAddressesDetail must be non-null, or the !! operators
     * throw before anything is sent. The owner name, mobile, national id and nationality fields
     * may be null and are passed on as they are.
     */
    fun addSingleRef(mContext: Context, subscription: Subscription, progressId: Int?, apiResultInterface: APIResultInterface) {
        val language = PrefsHelper.getPrefsStringValue(mContext, "language", "ar")
        val refNumberAddress: RefNumberAddress? = subscription.fileNumberAddressesDetail
        // Only -1 is turned into null. A null stays null, and any other id, for example 7, is sent
        // unchanged as 7.
        val relativesID: Int?
        // -1 stands for no relative being selected
        if (subscription.meterOwnerRelativesID == null || subscription.meterOwnerRelativesID != -1) {
            relativesID = subscription.meterOwnerRelativesID
        } else {
            relativesID = null
        }
        // The model address is converted by the update package's RefNumberAddress constructor,
        // which takes the model object plus the language.
        val addCall = apiInterface.addSingleRef(AddRefRequestResource(subscription.mNumber!!, subscription.fNumber!!, subscription.alias!!,
                language, subscription.relationToMeter, subscription.ownerFirstName, subscription.ownerSecondName,
                subscription.ownerThirdName, subscription.ownerLastName, subscription.ownerMobileNumber,
                subscription.nationalID, subscription.nationalityID, relativesID,
                com.bi.JEPCO.network.resources.subscriptions.update.RefNumberAddress(refNumberAddress!!, language)))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, addCall,
                AddSingleRefCallback(mContext, apiResultInterface))
    }

    /**
     * Builds one AddRefRequestResource per subscription, each with a null address, and sends them
     * all in one call with the mobile number. An empty list is still sent. The language preference
     * is read again for every entry.
     */
    fun addBulkRefs(mContext: Context, mobileNumber: String, subscriptions: ArrayList<Subscription>, progressId: Int?, apiResultInterface: APIResultInterface) {
        val refNumbersResources = ArrayList<AddRefRequestResource>()
        var relativesID: Int?
        for (subscription in subscriptions) {
            // Reset at the start of each pass so that a subscription holding -1 sends null rather
            // than the previous entry's id.
            relativesID = null
            if (subscription.meterOwnerRelativesID == null || subscription.meterOwnerRelativesID != -1) {
                relativesID = subscription.meterOwnerRelativesID
            }
            // mNumber, fNumber and alias of every subscription must be non-null. One bad entry
            // throws and none of the list is sent.
            refNumbersResources.add(AddRefRequestResource(subscription.mNumber!!, subscription.fNumber!!, subscription.alias!!,
                    PrefsHelper.getPrefsStringValue(mContext, "language", "ar"),
                    subscription.relationToMeter, subscription.ownerFirstName, subscription.ownerSecondName,
                    subscription.ownerThirdName, subscription.ownerLastName, subscription.ownerMobileNumber, subscription.nationalID, subscription.nationalityID, relativesID, null))
        }
        val addCall = apiInterface.addBulkRefs(AddBulkRefsRequestResource(
                mobileNumber,
                refNumbersResources,
                PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, addCall,
                AddBulkRefsCallback(mContext, apiResultInterface))
    }

    /**
     * The subscription is identified by mNumber and fNumber only, and both must be non-null.
     */
    fun removeSingleSubscription(mContext: Context, subscription: Subscription, progressId: Int?, apiResultInterface: APIResultInterface) {
        val removeCall = apiInterface.removeSingleSubscription(RSubscriptionRequestResource(subscription.mNumber!!, subscription.fNumber!!, PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, removeCall,
                RemoveSingleSubscriptionCallback(mContext, apiResultInterface))
    }

    /**
     * Unlike addSingleRef, this requires the alias, all four owner names, the owner mobile, the
     * national id and the nationality to be non-null. The address is optional here.
     */
    fun updateSingleRef(mContext: Context, subscription: Subscription, progressId: Int?, apiResultInterface: APIResultInterface) {
        val language = PrefsHelper.getPrefsStringValue(mContext, "language", "ar")
        val relativesID: Int?
        if (subscription.meterOwnerRelativesID == null || subscription.meterOwnerRelativesID != -1) {
            relativesID = subscription.meterOwnerRelativesID
        } else {
            relativesID = null
        }
        // Copies the model address field by field into the request type. When the subscription has
        // no address, the request carries null instead.
        val addressResource: com.bi.JEPCO.network.resources.subscriptions.update.RefNumberAddress? = if (subscription.fileNumberAddressesDetail != null) {
            val fileNumberAddressesDetail = subscription.fileNumberAddressesDetail
            com.bi.JEPCO.network.resources.subscriptions.update.RefNumberAddress(
                    fileNumberAddressesDetail!!.fileNumber,
                    fileNumberAddressesDetail.provinceId,
                    fileNumberAddressesDetail.provinceName,
                    fileNumberAddressesDetail.areaId,
                    fileNumberAddressesDetail.areaName,
                    fileNumberAddressesDetail.neighborhoodId,
                    fileNumberAddressesDetail.neighborhoodName,
                    fileNumberAddressesDetail.streetId,
                    fileNumberAddressesDetail.streetName,
                    fileNumberAddressesDetail.addressDetails,
                    if (fileNumberAddressesDetail.long == null) "0.0" else fileNumberAddressesDetail.long!!,
                    if (fileNumberAddressesDetail.latt == null) "0.0" else fileNumberAddressesDetail.latt!!,
                    fileNumberAddressesDetail.createdDate,
                    fileNumberAddressesDetail.updatedDate, language)
        } else {
            null
        }
        val updateCall = apiInterface.updateSingleRef(UpdateRefRequestResource(subscription.mNumber!!,
                subscription.fNumber!!, subscription.alias!!,
                language, subscription.relationToMeter,
                subscription.ownerFirstName!!, subscription.ownerSecondName!!,
                subscription.ownerThirdName!!, subscription.ownerLastName!!,
                subscription.ownerMobileNumber!!, subscription.nationalID!!,
                subscription.nationalityID!!, relativesID,
                addressResource))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, updateCall,
                UpdateSingleRefCallback(mContext, apiResultInterface))
    }

    /**
     * A language-only lookup, with the default flags of makeAPIResponseRequest.
     */
    fun getAllBranches(mContext: Context, progressId: Int?, apiResultInterface: APIResultInterface) {
        val branchesCall = apiInterface.getAllBranches(GetAllBranchesRequestResource(PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, branchesCall,
                GetAllBranchesCallback(mContext, apiResultInterface))
    }

    /**
     * The three flags default to true and are forwarded, so background refreshes can call this
     * with loading, alert and touch blocking turned off.
     */
    fun getAllBills(mContext: Context, fNumber: String,
                    progressId: Int?, apiResultInterface: APIResultInterface,
                    showLoading: Boolean = true, showAlert: Boolean = true, disableTouches: Boolean = true) {
        val billsCall = apiInterface.getAllBills(GetBillsRequestResource(fNumber, PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, billsCall,
                GetAllBillsCallback(mContext, apiResultInterface), showLoading, showAlert, disableTouches = disableTouches)
    }

    /**
     * Takes the same request and flags as getAllBills, but uses the forceGetAllBills endpoint and
     * ForceGetAllBillsCallback.
     */
    fun forceGetAllBills(mContext: Context, fNumber: String, progressId: Int?,
                         apiResultInterface: APIResultInterface, showLoading: Boolean = true, showAlert: Boolean = true, disableTouches: Boolean = true) {
        val billsCall = apiInterface.forceGetAllBills(GetBillsRequestResource(fNumber, PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, billsCall,
                ForceGetAllBillsCallback(mContext, apiResultInterface), showLoading, showAlert, disableTouches = disableTouches)
    }

    /**
     * Fetches the account statement for one file number.
     */
    fun getAccountStatement(mContext: Context, fNumber: String, progressId: Int?, apiResultInterface: APIResultInterface) {
        val accountStatementCall = apiInterface.getAccountStatement(GetASRequestResource(fNumber, PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, accountStatementCall,
                GetAccountStatementCallback(mContext, apiResultInterface))
    }

    /**
     * Calls the interface's getRSInfo with a GetRNRequestResource for the file number. progressId
     * defaults to null.
     */
    fun getRNInfo(mContext: Context, fNumber: String, progressId: Int? = null, apiResultInterface: APIResultInterface) {
        val rnInfoCall = apiInterface.getRSInfo(GetRNRequestResource(fNumber, PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, rnInfoCall,
                GetRNInfoCallback(mContext, apiResultInterface))
    }

    /**
     * Lists the readings for all file numbers tied to the mobile number.
     */
    fun getAllSMRRNs(mContext: Context, mobileNumber: String, progressId: Int?, apiResultInterface: APIResultInterface) {
        val all_smrrns_call = apiInterface.getAllSMRRNs(GetSMRRNRsRequestResource(mobileNumber, PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, all_smrrns_call,
                GetAllSMRRNsCallback(mContext, apiResultInterface))
    }

    /**
     * params[0] and params[1] are passed in that order as the first two constructor arguments of
     * GetSMRAsRequestResource. A shorter array throws.
     */
    fun getSMRAs(mContext: Context, params: Array<String>, progressId: Int?, apiResultInterface: APIResultInterface) {
        val smras_call = apiInterface.getSMRAs(GetSMRAsRequestResource(params[0], params[1], PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, smras_call,
                GetSMRAsCallback(mContext, apiResultInterface))
    }

    /**
     * Sends a meter reading as a multipart request: text fields go in a name-to-body map, and one
     * or two image files go as file parts. isSaved only picks the endpoint, submitSavedSMR or
     * submitSMR, and both receive the same parts. SubmitSMRCallback also gets
     * expiredReadingInterface.
     */
    fun submitSMR(mContext: Context, smrReading: SMRReading, isSaved: Boolean = false, progressId: Int?, expiredReadingInterface: InterfacesHelper.ExpiredReadingInterface, apiResultInterface: APIResultInterface) {
        val map = HashMap<String, RequestBody>()

        // Any null text field is sent as an empty form value, so every key is always present in
        // the map.
        map["FileNumber"] = createPartFromString(smrReading.fileNumber ?: "")
        map["MobileNumber"] = createPartFromString(smrReading.mobileNumber ?: "")
        map["DeviceId"] = createPartFromString(smrReading.deviceId ?: "")
        map["MeterNumber"] = createPartFromString(smrReading.meterNumber ?: "")
        map["MeterType"] = createPartFromString(smrReading.meterType ?: "")
        map["OrderReadDate"] = createPartFromString(smrReading.orderReadDate ?: "")
        map["ScanDate"] = createPartFromString(smrReading.scanDate ?: "")
        map["FirstReadNumber"] = createPartFromString(smrReading.firstReadNumber ?: "")
        map["SecondReadNumber"] = createPartFromString(smrReading.secondReadNumber ?: "")
        // A null or false flag becomes "false", and only an explicit true becomes "true".
        map["FirstMeteReadVerified"] = createPartFromString(if (smrReading.firstMeteReadVerified != null && smrReading.firstMeteReadVerified!!) "true" else "false")
        map["SecondMeteReadVerified"] = createPartFromString(if (smrReading.secondMeteReadVerified != null && smrReading.secondMeteReadVerified!!) "true" else "false")
        map["LanguageId"] = createPartFromString(PrefsHelper.getPrefsStringValue(mContext, "language", "ar"))

        val firstImagePart: MultipartBody.Part
        var secondImagePart: MultipartBody.Part? = null

        // The first image is required, and a null firstImageRead throws here before the call is
        // built.
        firstImagePart = prepareFilePart("FirstImageRead", smrReading.firstImageRead!!)
        if (smrReading.secondImageRead != null) {
            // The second image is optional. When it is absent, secondImagePart stays null and is
            // passed that way to the interface.
            secondImagePart = prepareFilePart("SecondImageRead", smrReading.secondImageRead!!)
        }

        val call = if (isSaved) {
            apiInterface.submitSavedSMR(map, firstImagePart, secondImagePart)
        } else {
            apiInterface.submitSMR(map, firstImagePart, secondImagePart)
        }

        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, call,
                SubmitSMRCallback(mContext, apiResultInterface, expiredReadingInterface))
    }

    /**
     * params needs at least five entries. Indices 2 and 4 are run through Utils.filterQuantities
     * and written back into the caller's array, so the caller sees the changed values afterwards.
     * Indices 1 to 4 must then parse as Long, or NumberFormatException propagates out of this
     * method.
     */
    fun calculateCurrentConsumption(mContext: Context, params: Array<String>, progressId: Int?, apiResultInterface: APIResultInterface) {
        params[2] = Utils.filterQuantities(params[2])
        params[4] = Utils.filterQuantities(params[4])

        val ccc = apiInterface.calculateCurrentConsumption(CCurrentRequestResource(params[0], java.lang.Long.valueOf(params[1]), java.lang.Long.valueOf(params[2]), java.lang.Long.valueOf(params[3]), java.lang.Long.valueOf(params[4]), PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, ccc,
            CalculateCurrentConsumptionCallback(mContext, apiResultInterface))
    }

    /**
     * params[2] is filtered the same way, written back into the caller's array, and then parsed as
     * a Long. params[0] and params[1] are sent as strings.
     */
    fun calculateRateConsumption(mContext: Context, params: Array<String>, progressId: Int?, apiResultInterface: APIResultInterface) {
        params[2] = Utils.filterQuantities(params[2])

        val ctc = apiInterface.calculateRateConsumption(CTRequestResource(params[0], params[1], java.lang.Long.valueOf(params[2]), PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, ctc,
                CalculateRateConsumptionCallback(mContext, apiResultInterface))
    }

    /**
     * A language-only lookup. progressId defaults to null.
     */
    fun getAllRateCategories(mContext: Context, progressId: Int? = null, apiResultInterface: APIResultInterface) {
        val getrcc = apiInterface.getAllRateCategories(RCRequestResource(PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, getrcc,
            GetAllRateCategoriesCallback(mContext, apiResultInterface))
    }

    /**
     * When there is no current user, or that user has no mNumber, nothing is sent and the result
     * interface is never called. Callers must not rely on a callback in that case.
     */
    fun getAllNotifications(mContext: Context, progressId: Int? = null, apiResultInterface: APIResultInterface, disableTouches: Boolean = false) {
        // Nothing is requested without a signed-in user that has a mobile number
        Globals.getCurrentUser(mContext)?.mNumber?.let { mNumber ->
            val getnc = apiInterface.getAllNotifications(GetNotificationsRequestResource(
                    mNumber,
                    DeviceInfoHelper.getDeviceInfo(mContext)[0],
                    PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
            val apiCallback = APICallback(mContext)
            apiCallback.makeAPIResponseRequest(progressId, getnc,
                    GetAllNotificationsCallback(mContext, apiResultInterface), disableTouches = disableTouches)
        }
    }

    /**
     * Sends the mobile number with device info index 0, so deletion targets this device's
     * notifications for that number.
     */
    fun removeAllNotifications(mContext: Context, mobileNumber: String, progressId: Int? = null, apiResultInterface: APIResultInterface) {
        val rnc = apiInterface.removeAllNotifications(DeleteAllNotificationsRequestResource(
                mobileNumber,
                DeviceInfoHelper.getDeviceInfo(mContext)[0],
                PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, rnc,
                RemoveAllNotificationsCallback(mContext, apiResultInterface))
    }

    /**
     * Deletes one notification by its numeric id.
     */
    fun removeSingleNotification(mContext: Context, id: Long, progressId: Int?, apiResultInterface: APIResultInterface) {
        val rsnc = apiInterface.removeSingleNotification(DeleteNotificationRequestResource(
                id,
                PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, rsnc,
                RemoveSingleNotificationCallback(mContext, apiResultInterface))
    }

    /**
     * params[0] and params[1] go into GetTotalsRequestResource in that order.
     * additionalProgressIds is forwarded so that more than one progress view can be tied to this
     * call.
     */
    fun getTotals(mContext: Context, params: Array<String>, progressId: Int?, apiResultInterface: APIResultInterface,
                                showLoading: Boolean = true, showAlert: Boolean = true, disableTouches: Boolean = true, additionalProgressIds: Array<Int>?) {
        val gtp = apiInterface.getTotals(GetTotalsRequestResource(params[0], params[1], PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, gtp,
                GetTotalsCallback(mContext, apiResultInterface), showLoading, showAlert, disableTouches = disableTouches, additionalProgressIds = additionalProgressIds)
    }

    /**
     * Posts the APIError model directly as the body. There is no progress view, loading and alert
     * are both false, and the two remaining positional flags are true and false.
     */
    fun reportError(mContext: Context, apiError: APIError, apiResultInterface: APIResultInterface) {
        val re = apiInterface.reportError(apiError)
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(null, re,
                ReportErrorCallback(mContext, apiResultInterface), false, false, true, false)
    }

    /**
     * customErrMsg swaps in the request_status_err string for the error shown by APICallback.
     */
    fun requestStatus(mContext: Context, orderNumber: String, progressId: Int?, apiResultInterface: APIResultInterface, showLoading: Boolean = true, showAlert: Boolean = true) {
        val rs = apiInterface.requestStatus(RequestStatusRequestResource(orderNumber, PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, rs,
                RequestStatusCallback(mContext, apiResultInterface), showLoading, showAlert, customErrMsg = mContext.getString(R.string.request_status_err))
    }

    /**
     * Sends the mobile number and language. The loading and alert flags are forwarded from the
     * caller.
     */
    fun requestComplaints(mContext: Context, mobileNumber: String,
                          progressId: Int?, apiResultInterface: APIResultInterface, showLoading: Boolean = true, showAlert: Boolean = true) {
        val rs = apiInterface.requestComplaint(RequestComplaintsRequestResource(mobileNumber, PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, rs,
                RequestComplaintsCallback(mContext, apiResultInterface), showLoading, showAlert)
    }

    /**
     * The only lookup built without a request resource, so it carries no language.
     */
    fun getProvinces(mContext: Context, progressId: Int? = null, apiResultInterface: APIResultInterface) {
        val gps = apiInterface.getProvinces()
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, gps,
                GetProvincesCallback(mContext, apiResultInterface))
    }

    /**
     * Fetches the areas of one province.
     */
    fun getAreas(mContext: Context, provinceId: Int, progressId: Int? = null, apiResultInterface: APIResultInterface) {
        val gas = apiInterface.getAreas(GetAreasRequestResource(provinceId, PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, gas,
                GetAreasCallback(mContext, apiResultInterface))
    }

    /**
     * params[0] and params[1] are the two ids, in constructor order, before the language.
     */
    fun getNeighborhoods(mContext: Context, params: Array<Int>, progressId: Int? = null, apiResultInterface: APIResultInterface) {
        val gns = apiInterface.getNeighborhoods(GetNeighborhoodsRequestResource(params[0], params[1], PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, gns,
                GetNeighborhoodsCallback(mContext, apiResultInterface))
    }

    /**
     * params needs three ids, in constructor order. The alert is turned off for this lookup.
     */
    fun getStreets(mContext: Context, params: Array<Int>, progressId: Int? = null, apiResultInterface: APIResultInterface) {
        val gss = apiInterface.getStreets(GetStreetsRequestResource(params[0], params[1], params[2], PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, gss,
                GetStreetsCallback(mContext, apiResultInterface), showAlert = false)
    }

    /**
     * Flattens a Complaint into one request. Each nullable piece is first pulled into a local, and
     * then every null is replaced with either "" or "-1" depending on the field.
     * SubmitComplaintsCallback also receives the original complaint.
     */
    fun submitComplaints(mContext: Context, complaint: Complaint, progressId: Int?, apiResultInterface: APIResultInterface) {
        // The signed-in user's mNumber, or "" when there is no user or no number.
        var mNumber: String? = Globals.getCurrentUser(mContext)?.mNumber
        if (mNumber == null) {
            mNumber = ""
        }
        // code is built only when typeName is set. It joins typeName and fType with "-". For
        // example, typeName "A" with fType "5" gives "A-5", and with fType null gives "A-".
        // Without a typeName, code stays null and is sent as "".
        var code: String? = null
        val typeId: String
        if (complaint.typeName != null) {
            if (complaint.fType != null) {
                typeId = complaint.fType!!
            } else {
                typeId = ""
            }
            code = complaint.typeName + "-" + typeId
        }
        var streetLongitude: String? = null
        var streetLatitude: String? = null
        // Longitude and latitude come from the same LatLng. They are sent as decimal strings, or
        // as "" when no location was picked.
        if (complaint.latLng != null) {
            streetLongitude = complaint.latLng!!.longitude.toString()
            streetLatitude = complaint.latLng!!.latitude.toString()
        }
        // Province, area, neighborhood and street each supply an id and a name from their codeId
        // and codeName. A missing level leaves both values null.
        var provinceId: String? = null
        var provinceName: String? = null
        if (complaint.province != null) {
            provinceId = complaint.province!!.codeId
            provinceName = complaint.province!!.codeName
        }
        var areaId: String? = null
        var areaName: String? = null
        if (complaint.area != null) {
            areaId = complaint.area!!.codeId
            areaName = complaint.area!!.codeName
        }
        var neighborhoodId: String? = null
        var neighborhoodName: String? = null
        if (complaint.neighborhood != null) {
            neighborhoodId = complaint.neighborhood!!.codeId
            neighborhoodName = complaint.neighborhood!!.codeName
        }
        var streetId: String? = null
        var streetName: String? = null
        if (complaint.street != null) {
            streetId = complaint.street!!.codeId
            streetName = complaint.street!!.codeName
        }
        var invoiceImageName: String? = null
        if (complaint.imgBase64 != null) {
            // The name joins fullName, the user's number and a suffix. For example, "Name" and
            // "123" give "Name123_comp.jpg". It is set only when an image is attached.
            invoiceImageName = complaint.fullName + mNumber + "_comp.jpg"
        }
        var meterNumber: String? = if (complaint.meterNumber != null) complaint.meterNumber!!.meterNumber else null
        // When behaviour is "3", the transaction number replaces the meter number in the same
        // request field, even when a meter was chosen.
        if (complaint.behaviour == "3") meterNumber = complaint.transactionNumber

        // Null fallbacks are "-1" for nationality, document type, identification number, street id
        // and fType, and "" for every other field.
        val submitCall = apiInterface.submitComplaints(SubmitComplaintsRequestResource(mNumber,
                if (code == null) "" else code,
                complaint.fullName,
                if (complaint.typeId == null) "" else complaint.typeId!!,
                if (complaint.typeName == null) "" else complaint.typeName!!,
                if (complaint.email == null) "" else complaint.email!!,
                if (complaint.mobileNumber == null) "" else complaint.mobileNumber!!,
                if (complaint.nationalityId == null) "-1" else complaint.nationalityId!!,
                if (complaint.documentTypeId == null) "-1" else complaint.documentTypeId!!,
                if (complaint.identificationNumber == null) "-1" else complaint.identificationNumber!!,
                if (provinceId == null) "" else provinceId,
                if (areaId == null) "" else areaId,
                if (neighborhoodId == null) "" else neighborhoodId,
                if (streetId == null) "-1" else streetId,
                if (meterNumber == null) "" else meterNumber,
                if (complaint.detailedAddress == null) "" else complaint.detailedAddress!!,
                if (complaint.details == null) "" else complaint.details!!,
                if (complaint.imgBase64 == null) "" else complaint.imgBase64!!,
                if (invoiceImageName == null) "" else invoiceImageName,
                if (streetLongitude == null) "" else streetLongitude,
                if (streetLatitude == null) "" else streetLatitude,
                if (provinceName == null) "" else provinceName,
                if (areaName == null) "" else areaName,
                if (neighborhoodName == null) "" else neighborhoodName,
                if (complaint.fType == null) "-1" else complaint.fType!!,
                if (streetName == null) "" else streetName,
                PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, submitCall,
                SubmitComplaintsCallback(complaint, mContext, apiResultInterface))
    }

    /**
     * Fetches the complaint history for the mobile number.
     */
    fun getComplaintsRecord(mContext: Context, mobileNumber: String,
                            progressId: Int?,
                            apiResultInterface: APIResultInterface) {
        val gcrc = apiInterface.getComplaintsRecord(GetComplaintsRecordRequestResource(
                mobileNumber,
                PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, gcrc,
                GetComplaintsRecordCallback(mContext, apiResultInterface))
    }


    /**
     * Runs quietly, with no loading indicator, no alert and no touch blocking.
     */
    fun updateComplaints(mContext: Context, mobileNumber: String, progressId: Int?, apiResultInterface: APIResultInterface) {
        val ucc = apiInterface.updateComplaints(UpdateComplaintsRequestResource(mobileNumber, PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, ucc,
                UpdateComplaintsCallback(mContext, apiResultInterface), false, false, disableTouches = false)
    }

    /**
     * An empty array sends nothing, and the result interface is never called. Otherwise params
     * needs six entries: index 0 comes before the language, and indices 1 to 5 come after it.
     */
    fun validateComplaints(mContext: Context, params: Array<String>, progressId: Int?, apiResultInterface: APIResultInterface) {
        if (!params.isEmpty()) {
            val vcc = apiInterface.validateComplaints(ValidateComplaintsRequestResource(params[0],
                PrefsHelper.getPrefsStringValue(mContext, "language", "ar"),
                    params[1], params[2], params[3], params[4], params[5]))
            val apiCallback = APICallback(mContext)
            apiCallback.makeAPIResponseRequest(progressId, vcc,
                    ValidateComplaintsCallback(mContext, apiResultInterface), showAlert = true)
        }
    }

    /**
     * Turns each ASBill into a Document holding a shortened bill number and its amount, then sends
     * one payment request. params[0] and params[1] fill the first and last constructor slots.
     * isAll defaults to true.
     */
    fun payBills(mContext: Context, params: Array<String>, bills: ArrayList<ASBill>, isAll: Boolean = true, progressId: Int?, apiResultInterface: APIResultInterface) {
        val documents = ArrayList<Document>()
        for (bill in bills) {
            // For example, "123456" is sent as "1234". A bill number shorter than two characters
            // makes removeRange throw.
            val billNumber = bill.billNumber
            // The last two characters of the bill number are not sent
            documents.add(Document(billNumber.removeRange(billNumber.length - 2, billNumber.length).toString(), bill.billAmount))
        }
        // "0", "bills" and "1" are fixed values. The language is upper-cased with the default
        // locale, so "ar" becomes "AR".
        val payCall = apiInterface.payBills(PayBillsRequestResource(params[0], documents,
            "0",
            PrefsHelper.getPrefsStringValue(mContext, "language", "ar").toUpperCase(Locale.getDefault()),
            "bills",
            isAll,
            "1",
            params[1]))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, payCall,
            PayBillsCallback(mContext, apiResultInterface))
    }

    /**
     * Fetches past payments for the mobile number. progressId defaults to null.
     */
    fun getPaymentsRecord(mContext: Context, mobileNumber: String, progressId: Int? = null, apiResultInterface: APIResultInterface) {
        val getPaymentsRecord = apiInterface.getPaymentRecord(GetPaymentRecordRequestResource(mobileNumber, PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, getPaymentsRecord, GetPaymentsRecordCallback(mContext, apiResultInterface))
    }

    /**
     * Reads the whole files/tokenConfig.txt asset on every call and splits it on '_'. The first
     * two pieces become the two request fields. A missing asset, or text with fewer than two
     * pieces, throws before any request is made.
     */
    fun getToken(mContext: Context, progressId: Int?, apiResultInterface: APIResultInterface) {
        val tokenBankPrivateKey = mContext.assets.open("files/tokenConfig.txt").bufferedReader().use { it.readText() }.split('_').toTypedArray()
        val tokenCall = apiInterface.getToken(GetTokenRequestResource(tokenBankPrivateKey[0].toString(), tokenBankPrivateKey[1].toString()))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, tokenCall, GetTokenCallback(mContext, apiResultInterface))
    }

    /**
     * A language-only lookup of relation degrees.
     */
    fun getRelationDegrees(mContext: Context, progressId: Int? = null, apiResultInterface: APIResultInterface) {
        val relationDegreesCall = apiInterface.getRelationDegrees(GetRDRequestResource(PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, relationDegreesCall, GetRelationDegreesCallback(mContext, apiResultInterface))
    }

    /**
     * Links the address to the first entry of fileNumbers only, and that entry must be a
     * Subscription with a non-null fNumber. An empty list throws.
     */
    fun linkAddress(mContext: Context, address: Address, progressId: Int?, apiResultInterface: APIResultInterface) {
        // This writes into the Address passed in, so the caller's object now carries that file
        // number.
        address.refNumberAddress.fileNumber = (address.fileNumbers[0] as Subscription).fNumber!!
        val linkCall = apiInterface.linkAddress(LinkAddressRequestResource((address.fileNumbers[0] as Subscription).fNumber!!,
                address.refNumberAddress.provinceId,
                address.refNumberAddress.provinceName,
                address.refNumberAddress.areaId,
                address.refNumberAddress.areaName,
                address.refNumberAddress.neighborhoodId,
                address.refNumberAddress.neighborhoodName,
                address.refNumberAddress.streetId,
                address.refNumberAddress.streetName,
                address.refNumberAddress.addressDetails,
                address.refNumberAddress.long,
                address.refNumberAddress.latt,
                PrefsHelper.getPrefsStringValue(mContext, "language", "ar")))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, linkCall, LinkAddressCallback(mContext, apiResultInterface))
    }

    /**
     * Builds one link request per file number, all with the same address fields, and sends them in
     * one call. An empty fileNumbers list sends an empty list.
     */
    fun bulkLinkAddress(mContext: Context, mobileNumber: String, address: Address, progressId: Int?, apiResultInterface: APIResultInterface) {
        val refNumbers = ArrayList<LinkAddressRequestResource>()
        val language = PrefsHelper.getPrefsStringValue(mContext, "language", "ar")
        for (ref in address.fileNumbers) {
            // The same refNumberAddress is overwritten on every pass. After the loop, it holds the
            // fNumber of the last entry.
            address.refNumberAddress.fileNumber = (ref as Subscription).fNumber!!
            refNumbers.add(LinkAddressRequestResource((ref).fNumber!!,
                    address.refNumberAddress.provinceId,
                    address.refNumberAddress.provinceName,
                    address.refNumberAddress.areaId,
                    address.refNumberAddress.areaName,
                    address.refNumberAddress.neighborhoodId,
                    address.refNumberAddress.neighborhoodName,
                    address.refNumberAddress.streetId,
                    address.refNumberAddress.streetName,
                    address.refNumberAddress.addressDetails,
                    address.refNumberAddress.long,
                    address.refNumberAddress.latt,
                    language))
        }

        val linkCall = apiInterface.bulkLinkAddress(LinkAddressBulkRequestResource(mobileNumber, refNumbers, language))
        val apiCallback = APICallback(mContext)
        apiCallback.makeAPIResponseRequest(progressId, linkCall, BulkLinkAddressCallback(mContext, apiResultInterface))
    }

    /**
     * Measures connection quality by downloading a fixed image asynchronously. The method returns
     * at once, and the outcome reaches checkInternetResponse through InternetQualityCallback.
     */
    fun getInternetQualityInBandwidth(checkInternetResponse: CheckInternetResponse) {
        // Mutable holders handed to the callback, so the size and finish time can be recorded from
        // the network thread.
        val fileSize = kotlin.jvm.internal.Ref.LongRef()
        val endTime = kotlin.jvm.internal.Ref.LongRef()
        // A new client is created on every call, and nothing is shared with the APIInterface
        // client.
        val client = OkHttpClient()
        val request = Request.Builder()
                .url("https://homepages.cae.wisc.edu/~ece533/images/airplane.png")
                .build()
        // Taken just before enqueue, so any measured time includes connection setup as well as the
        // download.
        val requestTime = System.currentTimeMillis()
        // 150 and 350 are the slow and average quality thresholds
        client.newCall(request).enqueue(InternetQualityCallback(fileSize, endTime, requestTime, checkInternetResponse,
            150, 350))
    }

    /**
     * body must be a GetBillsResponseResource, or the cast throws. Only null returns null. The
     * returned FileNumber is the response's own billHeader, changed in place.
     */
    fun getFileNumber(body: Any?): FileNumber? {
        if (body == null) {
            return null
        }
        val getBillsResponseResource = body as GetBillsResponseResource
        val fileNumber = getBillsResponseResource.billHeader
        val roughBillBalance = fileNumber.receivableAmount

        // Moves a minus sign found inside the amount to its front
        if (roughBillBalance != null && roughBillBalance.contains('-') && !roughBillBalance.startsWith('-')) {
            // For example, "25.5-" becomes "-25.5", and "1-2" becomes "-12", because every '-' is
            // removed before one is put in front.
            fileNumber.receivableAmount = "-" + roughBillBalance.replace("-", "")
        }

        // All three bill lists are copied onto the header, so callers get the balance and every
        // list from one object.
        fileNumber.allBills = getBillsResponseResource.allBillsDetails
        fileNumber.clearedBills = getBillsResponseResource.clearedBillsDetails
        fileNumber.unclearedBills = getBillsResponseResource.unClearedBillsDetails
        return fileNumber
    }

    /**
     * Forwards the object to onSuccessObj as it is. The Context is not used.
     */
    fun handleSuccess(mContext: Context, apiResultInterface: APIResultInterface, obj: Any?) {
        apiResultInterface.onSuccessObj(obj)
    }

    /**
     * obj must be an ArrayList. A null or any other type makes the cast throw before
     * onSuccessArray is reached.
     */
    internal fun handleSuccessArr(mContext: Context, apiResultInterface: APIResultInterface, obj: Any?) {
        apiResultInterface.onSuccessArray(obj as ArrayList<Any>)
    }

    /**
     * Reports failure through onFailed, without any error detail.
     */
    internal fun handleError(apiResultInterface: APIResultInterface) {
        apiResultInterface.onFailed()
    }

    /**
     * Wraps a plain value as a form part, so the multipart map fields are sent as text values.
     */
    private fun createPartFromString(str: String): RequestBody {
        return str.toRequestBody(MultipartBody.FORM)
    }

    /**
     * Sends the file as application/octet-stream under partName. The file's own name is kept as
     * the upload file name.
     */
    private fun prepareFilePart(partName: String, file: File): MultipartBody.Part {
        // create RequestBody instance from file
        val requestFile = file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(partName, file.name, requestFile)
    }
}
