/*
 * Declares the app's HTTP API as a Retrofit service: Retrofit generates an implementation of this
 * interface, and each method becomes a POST to the relative path named in APIConstants. A caller
 * builds a request resource, passes it as the body, and gets back an unexecuted Call; nothing is
 * sent until execute or enqueue is called on it. The body is serialized, and the response decoded,
 * by whichever converter the Retrofit instance uses. Every response is decoded into the shared
 * APIResponse envelope, whose type parameter is that endpoint's payload model. Two methods send
 * multipart forms instead of a single body, and one sends no body at all.
 */
package com.bi.JEPCO.network

import com.bi.JEPCO.models.APIError
import com.bi.JEPCO.models.Address
import com.bi.JEPCO.models.AppInfo
import com.bi.JEPCO.models.Area
import com.bi.JEPCO.models.Branch
import com.bi.JEPCO.models.Neighborhood
import com.bi.JEPCO.models.Notification
import com.bi.JEPCO.models.PaymentRecord
import com.bi.JEPCO.models.Province
import com.bi.JEPCO.models.RateCategory
import com.bi.JEPCO.models.RelationDegree
import com.bi.JEPCO.models.SMRRN
import com.bi.JEPCO.models.SMRRNArchive
import com.bi.JEPCO.models.Street
import com.bi.JEPCO.models.Subscription
import com.bi.JEPCO.models.Total
import com.bi.JEPCO.models.User
import com.bi.JEPCO.models.VCode
import com.bi.JEPCO.network.resources.APIResponse
import com.bi.JEPCO.network.resources.address.bulk.LinkAddressBulkRequestResource
import com.bi.JEPCO.network.resources.address.single.LinkAddressRequestResource
import com.bi.JEPCO.network.resources.appversion.GetAppInfoRequestResource
import com.bi.JEPCO.network.resources.bills.GetBillsRequestResource
import com.bi.JEPCO.network.resources.bills.GetBillsResponseResource
import com.bi.JEPCO.network.resources.bills.accountstatement.GetASRequestResource
import com.bi.JEPCO.network.resources.bills.accountstatement.GetASResponseResource
import com.bi.JEPCO.network.resources.branches.GetAllBranchesRequestResource
import com.bi.JEPCO.network.resources.complaints.RequestComplaintsRequestResource
import com.bi.JEPCO.network.resources.complaints.RequestComplaintsResponseResource
import com.bi.JEPCO.network.resources.complaints.lookups.areas.GetAreasRequestResource
import com.bi.JEPCO.network.resources.complaints.lookups.neighborhoods.GetNeighborhoodsRequestResource
import com.bi.JEPCO.network.resources.complaints.lookups.streets.GetStreetsRequestResource
import com.bi.JEPCO.network.resources.complaints.record.GetComplaintsRecordRequestResource
import com.bi.JEPCO.network.resources.complaints.record.GetComplaintsRecordResponseResource
import com.bi.JEPCO.network.resources.complaints.submit.SubmitComplaintsRequestResource
import com.bi.JEPCO.network.resources.complaints.submit.SubmitComplaintsResponseResource
import com.bi.JEPCO.network.resources.complaints.update.UpdateComplaintsRequestResource
import com.bi.JEPCO.network.resources.complaints.update.UpdateComplaintsResponseResource
import com.bi.JEPCO.network.resources.complaints.validate.ValidateComplaintsRequestResource
import com.bi.JEPCO.network.resources.complaints.validate.ValidateComplaintsResponseResource
import com.bi.JEPCO.network.resources.consumptioncalulation.current.CCurrentRequestResource
import com.bi.JEPCO.network.resources.consumptioncalulation.current.CCurrentResponseResource
import com.bi.JEPCO.network.resources.consumptioncalulation.type.CTRequestResource
import com.bi.JEPCO.network.resources.consumptioncalulation.type.CTResponseResource
import com.bi.JEPCO.network.resources.dashboard.GetTotalsRequestResource
import com.bi.JEPCO.network.resources.deviceinfo.register.RegisterDeviceInfoRequestResource
import com.bi.JEPCO.network.resources.notifications.delete.all.DeleteAllNotificationsRequestResource
import com.bi.JEPCO.network.resources.notifications.delete.single.DeleteNotificationRequestResource
import com.bi.JEPCO.network.resources.notifications.get.GetNotificationsRequestResource
import com.bi.JEPCO.network.resources.payment.record.GetPaymentRecordRequestResource
import com.bi.JEPCO.network.resources.payment.summery.PayBillsRequestResource
import com.bi.JEPCO.network.resources.payment.summery.PayBillsResponseResource
import com.bi.JEPCO.network.resources.profile.get.GetProfileRequestResource
import com.bi.JEPCO.network.resources.profile.get.GetProfileResponseResource
import com.bi.JEPCO.network.resources.profile.registration.RegistrationRequestResource
import com.bi.JEPCO.network.resources.profile.update.UpdateRequestResource
import com.bi.JEPCO.network.resources.ratecategories.RCRequestResource
import com.bi.JEPCO.network.resources.referencenumber.GetRNRequestResource
import com.bi.JEPCO.network.resources.referencenumber.GetRNResponseResource
import com.bi.JEPCO.network.resources.relationdegree.GetRDRequestResource
import com.bi.JEPCO.network.resources.requeststatus.RequestStatusRequestResource
import com.bi.JEPCO.network.resources.requeststatus.RequestStatusResponseResource
import com.bi.JEPCO.network.resources.smr.archive.GetSMRAsRequestResource
import com.bi.JEPCO.network.resources.smr.get.GetSMRRNRsRequestResource
import com.bi.JEPCO.network.resources.smr.submit.SubmitSMRResponseResource
import com.bi.JEPCO.network.resources.subscriptions.add.bulk.AddBulkRefsRequestResource
import com.bi.JEPCO.network.resources.subscriptions.add.bulk.AddBulkRefsResponseResource
import com.bi.JEPCO.network.resources.subscriptions.add.single.AddRefRequestResource
import com.bi.JEPCO.network.resources.subscriptions.remove.RSubscriptionRequestResource
import com.bi.JEPCO.network.resources.subscriptions.update.UpdateRefRequestResource
import com.bi.JEPCO.network.resources.token.GetTokenRequestResource
import com.bi.JEPCO.network.resources.token.GetTokenResponseResource
import com.bi.JEPCO.network.resources.vcode.send.SendVCodeRequestResource
import com.bi.JEPCO.network.resources.vcode.verify.VerifyVCodeRequestResource
import com.bi.JEPCO.network.resources.vcode.verify.VerifyVCodeResponseResource

import java.util.ArrayList
import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

interface APIInterface {

    //region Profile
    @POST(APIConstants.GET_PROFILE_ENDPOINT)
    fun getProfile(
        @Body getProfileRequestResource: GetProfileRequestResource
    ): Call<APIResponse<GetProfileResponseResource>>

    /**
     * Decodes the payload into User, the same type register returns, so code that handles a
     * profile result can treat both responses alike.
     */
    @POST(APIConstants.UPDATE_ENDPOINT)
    fun updateProfile(
        @Body updateRequestResource: UpdateRequestResource
    ): Call<APIResponse<User>>

    /**
     * Posts to the AddCustomerInfo route with its own request resource, but the answer is decoded
     * into the same User model as updateProfile.
     */
    @POST(APIConstants.REGISTER_ENDPOINT)
    fun register(
        @Body registrationRequestResource: RegistrationRequestResource
    ): Call<APIResponse<User>>
    //endregion

    //region Auth and Others
    @POST(APIConstants.GET_TOKEN_ENDPOINT)
    fun getToken(
        @Body getTokenRequestResource: GetTokenRequestResource
    ): Call<APIResponse<GetTokenResponseResource>>

    /**
     * Pairs with verifyVCode below. This call hits the SMS send route and decodes a VCode, while
     * verification posts to a different route with its own request and response types.
     */
    @POST(APIConstants.SEND_VCODE_ENDPOINT)
    fun sendVCode(
        @Body sendVCodeRequestResource: SendVCodeRequestResource
    ): Call<APIResponse<VCode>>

    /**
     * Only the request resource travels to the server. The outcome comes back as
     * VerifyVCodeResponseResource inside the envelope, rather than as a bare flag.
     */
    @POST(APIConstants.VERIFY_CODE_ENDPOINT)
    fun verifyVCode(
        @Body verifyVCodeRequestResource: VerifyVCodeRequestResource
    ): Call<APIResponse<VerifyVCodeResponseResource>>

    /**
     * Sends the APIError model itself as the body instead of a dedicated request resource. The
     * payload is typed Any because no response model is declared for it.
     */
    @POST(APIConstants.REPORT_ERROR_ENDPOINT)
    fun reportError(
        @Body apiError: APIError
    ): Call<APIResponse<Any>>

    /**
     * Decodes the active release returned by the server into AppInfo; the request resource is the
     * only input.
     */
    @POST(APIConstants.GET_APPV_ENDPOINT)
    fun getAppVersion(
        @Body getAppInfoRequestResource: GetAppInfoRequestResource
    ): Call<APIResponse<AppInfo>>
    //endregion

    //region Rate Categories & Branches
    @POST(APIConstants.GET_BRANCHES_ENDPOINT)
    fun getAllBranches(
        @Body getAllBranchesRequestResource: GetAllBranchesRequestResource
    ): Call<APIResponse<ArrayList<Branch>>>

    /**
     * The payload is decoded straight into an ArrayList of RateCategory, as it is for branches
     * above, so callers read the list from the envelope without a wrapper resource.
     */
    @POST(APIConstants.GET_ALL_RATE_CATEGORIES_ENDPOINT)
    fun getAllRateCategories(
        @Body rcRequestResource: RCRequestResource
    ): Call<APIResponse<ArrayList<RateCategory>>>
    //endregion

    //region Dashboard
    @POST(APIConstants.GET_TOTALS_ENDPOINT)
    fun getTotals(
        @Body getTotalsRequestResource: GetTotalsRequestResource
    ): Call<APIResponse<Total>>
    //endregion

    //region Subscriptions
    @POST(APIConstants.ADD_SINGLE_REF_ENDPOINT)
    fun addSingleRef(
        @Body addRefRequestResource: AddRefRequestResource
    ): Call<APIResponse<Subscription>>

    /**
     * Unlike addSingleRef, which returns one Subscription, the bulk add decodes into its own
     * AddBulkRefsResponseResource.
     */
    @POST(APIConstants.ADD_BULK_REF_ENDPOINT)
    fun addBulkRefs(
        @Body addBulkRefsRequestResource: AddBulkRefsRequestResource
    ): Call<APIResponse<AddBulkRefsResponseResource>>

    /**
     * Returns the same Subscription payload type as addSingleRef, so an added and an updated
     * reference decode alike.
     */
    @POST(APIConstants.UPDATE_REF_ENDPOINT)
    fun updateSingleRef(
        @Body updateRefRequestResource: UpdateRefRequestResource
    ): Call<APIResponse<Subscription>>

    /**
     * The response payload is typed Any, so a caller can read only the envelope, not a typed
     * result.
     */
    @POST(APIConstants.DELETE_SINGLE_SUB_ENDPOINT)
    fun removeSingleSubscription(
        @Body rSubscriptionRequestResource: RSubscriptionRequestResource
    ): Call<APIResponse<Any>>

    /**
     * Returns the list used for the relation-degree choices tied to subscriptions, decoded into
     * RelationDegree items.
     */
    @POST(APIConstants.GET_RELATION_DEGREES_ENDPOINT)
    fun getRelationDegrees(
        @Body getRDRequestResource: GetRDRequestResource
    ): Call<APIResponse<ArrayList<RelationDegree>>>
    //endregion

    //region Calculate Consumption
    @POST(APIConstants.CALCULATE_CONSUMPTION_ENDPOINT)
    fun calculateRateConsumption(
        @Body ctRequestResource: CTRequestResource
    ): Call<APIResponse<CTResponseResource>>

    /**
     * Uses a different route and different request and response types from
     * calculateRateConsumption, so the two calculations cannot share a request object.
     */
    @POST(APIConstants.CALCULATE_CURRENT_CONSUMPTION_ENDPOINT)
    fun calculateCurrentConsumption(
        @Body cCurrentRequestResource: CCurrentRequestResource
    ): Call<APIResponse<CCurrentResponseResource>>
    //endregion

    //region Bills & Account Statement
    @POST(APIConstants.GET_BILLS_ENDPOINT)
    fun getAllBills(
        @Body getBillsRequestResource: GetBillsRequestResource
    ): Call<APIResponse<GetBillsResponseResource>>

    /**
     * Posts to the AccountStatement route and decodes into GetASResponseResource, a separate type
     * from the bills response.
     */
    @POST(APIConstants.GET_ACCOUNT_STATEMENT_ENDPOINT)
    fun getAccountStatement(
        @Body getASRequestResource: GetASRequestResource
    ): Call<APIResponse<GetASResponseResource>>

    /**
     * Takes the same GetBillsRequestResource and returns the same response type as getAllBills.
     * Only the route differs, so a caller can switch to this forced refresh without building a
     * different request.
     */
    @POST(APIConstants.FORCE_GET_BILLS_ENDPOINT)
    fun forceGetAllBills(
        @Body getBillsRequestResource: GetBillsRequestResource
    ): Call<APIResponse<GetBillsResponseResource>>
    //endregion

    //region Payment
    @POST(APIConstants.PAY_BILLS_ENDPOINT)
    fun payBills(
        @Body payBillsRequestResource: PayBillsRequestResource
    ): Call<APIResponse<PayBillsResponseResource>>

    /**
     * Takes and returns the GetRN resource types and posts to the CalculateBills header-bills
     * route, although it sits in the payment region.
     */
    @POST(APIConstants.GET_REFERENCE_NUMBER_INFO_ENDPOINT)
    fun getRSInfo(
        @Body getRNRequestResource: GetRNRequestResource
    ): Call<APIResponse<GetRNResponseResource>>
    //endregion

    //region Payment Record
    @POST(APIConstants.PAYMENT_RECORD_ENDPOINT)
    fun getPaymentRecord(
        @Body getPaymentRecordRequestResource: GetPaymentRecordRequestResource
    ): Call<APIResponse<ArrayList<PaymentRecord>>>
    //endregion

    //region Request Status
    @POST(APIConstants.REQUEST_STATUS_ENDPOINT)
    fun requestStatus(
        @Body requestStatusRequestResource: RequestStatusRequestResource
    ): Call<APIResponse<RequestStatusResponseResource>>
    //endregion

    //region Notifications
    @POST(APIConstants.GET_ALL_NOTIFICATIONS_ENDPOINT)
    fun getAllNotifications(
        @Body getNotificationsRequestResource: GetNotificationsRequestResource
    ): Call<APIResponse<ArrayList<Notification>>>

    /**
     * Deletes one notification chosen by its request resource. Like the delete-all call below, it
     * decodes the payload only as Any.
     */
    @POST(APIConstants.DELETE_NOTIFICATION_ENDPOINT)
    fun removeSingleNotification(
        @Body deleteNotificationRequestResource: DeleteNotificationRequestResource
    ): Call<APIResponse<Any>>

    /**
     * Has its own request resource rather than a list of ids, and its payload is typed Any like
     * the single delete.
     */
    @POST(APIConstants.DELETE_ALL_NOTIFICATION_ENDPOINT)
    fun removeAllNotifications(
        @Body deleteAllNotificationsRequestResource: DeleteAllNotificationsRequestResource
    ): Call<APIResponse<Any>>
    //endregion

    //region Address Linking
    @POST(APIConstants.LINK_ADDRESS_ENDPOINT)
    fun linkAddress(
        @Body linkAddressRequestResource: LinkAddressRequestResource
    ): Call<APIResponse<Address>>

    /**
     * Unlike linkAddress, which decodes the linked Address, the bulk variant's payload is typed
     * Any.
     */
    @POST(APIConstants.LINK_ADDRESS_BULK_ENDPOINT)
    fun bulkLinkAddress(
        @Body linkAddressBulkRequestResource: LinkAddressBulkRequestResource
    ): Call<APIResponse<Any>>
    //endregion

    //region Notifier
    @POST(APIConstants.REGISTER_DEVICE_ENDPOINT)
    fun registerDeviceInfo(
        @Body registerDeviceInfoRequestResource: RegisterDeviceInfoRequestResource
    ): Call<APIResponse<Any>>
    //endregion

    //region Change Complaints
    @POST(APIConstants.REQUEST_COMPLAINTS_ENDPOINT)
    fun requestComplaint(
        @Body requestComplaintsRequestResource: RequestComplaintsRequestResource
    ): Call<APIResponse<RequestComplaintsResponseResource>>

    @Multipart
    @POST(APIConstants.SUBMIT_SMR_ENDPOINT)
    fun submitSMR(
        @PartMap data: HashMap<String, RequestBody>,
        @Part requestFile: MultipartBody.Part?,
        @Part oldMeterImageFile: MultipartBody.Part?
    ): Call<APIResponse<SubmitSMRResponseResource>>

    /**
     * Same parameters and response type as submitSMR; only the route differs, so callers build the
     * parts the same way for a saved reading.
     */
    @Multipart
    @POST(APIConstants.SUBMIT_SAVED_SMR_ENDPOINT)
    fun submitSavedSMR(
        @PartMap data: HashMap<String, RequestBody>,
        @Part requestFile: MultipartBody.Part?,
        @Part oldMeterImageFile: MultipartBody.Part?
    ): Call<APIResponse<SubmitSMRResponseResource>>
    //endregion

    //region SMRAs & SMRRNs
    @POST(APIConstants.GET_SMRRNS_ENDPOINT)
    fun getAllSMRRNs(
        @Body getSMRRNRsRequestResource: GetSMRRNRsRequestResource
    ): Call<APIResponse<ArrayList<SMRRN>>>

    /**
     * Posts to the AllMetersReads route, and the list decodes into SMRRNArchive rather than the
     * SMRRN type used by getAllSMRRNs.
     */
    @POST(APIConstants.GET_SMRA_ENDPOINT)
    fun getSMRAs(
        @Body getSMRAsRequestResource: GetSMRAsRequestResource
    ): Call<APIResponse<ArrayList<SMRRNArchive>>>
    //endregion

    //region Complaints
    @POST(APIConstants.GET_COMPLAINTS_RECORD_ENDPOINT)
    fun getComplaintsRecord(
        @Body getComplaintsRecordRequestResource: GetComplaintsRecordRequestResource
    ): Call<APIResponse<GetComplaintsRecordResponseResource>>

    /**
     * Submitting, updating and validating complaints each use their own request and response
     * resource pair, so none of these calls can reuse another's objects.
     */
    @POST(APIConstants.ADD_COMPLAINTS_ENDPOINT)
    fun submitComplaints(
        @Body submitComplaintsRequestResource: SubmitComplaintsRequestResource
    ): Call<APIResponse<SubmitComplaintsResponseResource>>

    /**
     * Posts to the UpdateComplaintStatus route and decodes into UpdateComplaintsResponseResource.
     */
    @POST(APIConstants.UPDATE_COMPLAINTS_ENDPOINT)
    fun updateComplaints(
        @Body updateComplaintsRequestResource: UpdateComplaintsRequestResource
    ): Call<APIResponse<UpdateComplaintsResponseResource>>

    /**
     * Posts to the ValidateComplaint route with its own request and response types, separate from
     * the submit call above.
     */
    @POST(APIConstants.VALIDATE_COMPLAINTS_ENDPOINT)
    fun validateComplaints(
        @Body validateComplaintsRequestResource: ValidateComplaintsRequestResource
    ): Call<APIResponse<ValidateComplaintsResponseResource>>
    //endregion

    //region Complaints Lookups
    @POST(APIConstants.GET_PROVINCES_ENDPOINT)
    fun getProvinces(): Call<APIResponse<ArrayList<Province>>>

    @POST(APIConstants.GET_AREAS_ENDPOINT)
    fun getAreas(
        @Body getAreasRequestResource: GetAreasRequestResource
    ): Call<APIResponse<ArrayList<Area>>>

    /**
     * Decodes the lookup list directly into Street items inside the envelope.
     */
    @POST(APIConstants.GET_STREETS_ENDPOINT)
    fun getStreets(
        @Body getStreetsRequestResource: GetStreetsRequestResource
    ): Call<APIResponse<ArrayList<Street>>>

    /**
     * Same pattern as the other lookups: one request resource in, an ArrayList of Neighborhood
     * out.
     */
    @POST(APIConstants.GET_NEIGHBORHOODS_ENDPOINT)
    fun getNeighborhoods(
        @Body getNeighborhoodsRequestResource: GetNeighborhoodsRequestResource
    ): Call<APIResponse<ArrayList<Neighborhood>>>
    //endregion

}
