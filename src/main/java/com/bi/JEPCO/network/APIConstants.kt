/*
 * Holds the relative paths of the server routes the app calls, grouped by feature. The values are
 * compile-time constants so APIInterface can pass them as Retrofit @POST annotation arguments,
 * where each path is resolved against the Retrofit instance's base URL.
 */
package com.bi.JEPCO.network

/**
 * No path starts with a slash, so Retrofit appends each one to the base URL's path rather than
 * replacing it; adding a leading slash would drop any path segment the base URL carries.
 */
object APIConstants {

    // Profile
    const val GET_PROFILE_ENDPOINT = "CustomerInfo/GetCustomerInfoData"
    const val UPDATE_ENDPOINT = "CustomerInfo/UpdateCustomerInfo"
    const val REGISTER_ENDPOINT = "CustomerInfo/AddCustomerInfo"

    // Auth and others
    const val GET_TOKEN_ENDPOINT = "LoginController/Login"
    const val SEND_VCODE_ENDPOINT = "SmsVerifications/SendSmsCode"
    const val VERIFY_CODE_ENDPOINT = "SmsVerifications/SmsVerification"
    const val REPORT_ERROR_ENDPOINT = "ErrorLogs/AddErrorLog"
    const val GET_APPV_ENDPOINT = "MobileRelease/ActiveMobileReleaseByType"

    // Branches and Rate Categories
    const val GET_BRANCHES_ENDPOINT = "Branches/AllBranches"
    const val GET_ALL_RATE_CATEGORIES_ENDPOINT = "RateCategory/GetAllRateCategory"

    // Dashboard
    const val GET_TOTALS_ENDPOINT = "Dashboard/GetDashboard"

    // Subscriptions
    const val ADD_SINGLE_REF_ENDPOINT = "CustomerInformationDetails/AddCustomerInformationDetails"
    const val ADD_BULK_REF_ENDPOINT = "CustomerInformationDetails/AddBulkCustomerInformationDetails"
    const val UPDATE_REF_ENDPOINT = "CustomerInformationDetails/UpdateCustomerInformationDetails"
    /**
     * Removal is sent as a POST like the other routes in this object; none of the constants here
     * is paired with a DELETE verb.
     */
    const val DELETE_SINGLE_SUB_ENDPOINT = "CustomerInformationDetails/RemoveCustomerInformationDetail"
    const val GET_RELATION_DEGREES_ENDPOINT = "CustomerInformationDetails/AllMeterOwnerRelatives"

    // Consumption calculation
    const val CALCULATE_CONSUMPTION_ENDPOINT = "CalculateBills/CalculateConsumption"
    const val CALCULATE_CURRENT_CONSUMPTION_ENDPOINT = "CalculateBills/CalculateCurrentConsump"

    // Bills and account statement
    const val GET_BILLS_ENDPOINT = "MobileBills/GetBills"
    const val GET_ACCOUNT_STATEMENT_ENDPOINT = "MobileBills/AccountStatement"
    /**
     * Used by forceGetAllBills with the same request and response types as GET_BILLS_ENDPOINT, so
     * only the route differs between a normal and a forced bill fetch.
     */
    const val FORCE_GET_BILLS_ENDPOINT = "MobileBills/RefreshForGetsBills"

    // Payment
    const val PAY_BILLS_ENDPOINT = "PaymentOrderHeaders/ReturnPaymentSummary"
    /**
     * This path sits under the CalculateBills controller even though it is grouped with payment;
     * APIInterface.getRSInfo posts to it.
     */
    const val GET_REFERENCE_NUMBER_INFO_ENDPOINT = "CalculateBills/GetHeaderBills"

    // Payment record
    const val PAYMENT_RECORD_ENDPOINT = "PaymentOrderHeaders/LogPayment"

    // Request status
    const val REQUEST_STATUS_ENDPOINT = "Orders/OrderStatus"

    // Notifications
    const val GET_ALL_NOTIFICATIONS_ENDPOINT = "Notification/AllNotification"
    const val DELETE_NOTIFICATION_ENDPOINT = "Notification/DeleteNotification"
    const val DELETE_ALL_NOTIFICATION_ENDPOINT = "Notification/DeleteAllNotification"

    // Address linking
    const val LINK_ADDRESS_ENDPOINT = "FileNumberAddresses/AddFileNumberAddresses"
    const val LINK_ADDRESS_BULK_ENDPOINT = "FileNumberAddresses/AddBulkFileNumberAddresses"

    // Notifier
    const val REGISTER_DEVICE_ENDPOINT = "CustomerDeviceInfo/AddCustomerDeviceInfo"
    const val UPDATE_DEVICE_ENDPOINT = "CustomerDeviceInfo/UpdateCustomerDeviceInfo"

    // Change requests
    const val REQUEST_COMPLAINTS_ENDPOINT = "Complaints/RequestComplaint"

    // SMRAs & SMRRNs
    const val GET_SMRRNS_ENDPOINT = "MetersRead/MetersReadeToRead"
    const val GET_SMRA_ENDPOINT = "MetersRead/AllMetersReads"
    const val SUBMIT_SMR_ENDPOINT = "MetersRead/AddMetersReads"
    /**
     * Both meter-read submit paths are called as multipart uploads in APIInterface, not with a
     * single request body.
     */
    const val SUBMIT_SAVED_SMR_ENDPOINT = "MetersRead/AddSavedMetersReads"

    // Complaints
    const val GET_COMPLAINTS_RECORD_ENDPOINT = "Complaints/ComplaintByID"
    const val ADD_COMPLAINTS_ENDPOINT = "Complaints/AddComplaint"
    const val UPDATE_COMPLAINTS_ENDPOINT = "Complaints/UpdateComplaintStatus"
    const val VALIDATE_COMPLAINTS_ENDPOINT = "Complaints/ValidateComplaint"

    // Complaints Lookups
    const val GET_PROVINCES_ENDPOINT = "Complaints/GetCallCenterProviance"
    /**
     * Each character of these strings becomes part of the request URL, so any edit to a path
     * changes which server route is reached.
     */
    const val GET_AREAS_ENDPOINT = "Complaints/GetCallCenterAreas"
    const val GET_STREETS_ENDPOINT = "Complaints/GetCallCenterStreets"
    const val GET_NEIGHBORHOODS_ENDPOINT = "Complaints/GetCallCenterNeighborhood"
}
