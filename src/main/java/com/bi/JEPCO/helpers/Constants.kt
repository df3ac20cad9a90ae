/*
 * Declares compile-time string and integer constants shared across the app. Because they are const
 * val, each value is inlined where it is used, so code compiled against an old value keeps it
 * until rebuilt.
 */
package com.bi.JEPCO.helpers

object Constants {

    const val PREFS_NAME = "LG.JEPCO.PREFS"

    /**
     * These strings act as keys; KEY_USER, KEY_SELECTED_F_NUMBER and KEY_LANGUAGE are the keys
     * Globals and LayoutDirectionHelper hand to PrefsHelper, so changing a string changes where
     * that value is stored and read.
     */
    const val KEY_URL = "url"
    const val KEY_USER = "user"
    const val KEY_MY_LOCATION = "my_location"
    const val KEY_TAB_INDEX = "tab_index"
    const val KEY_MNUMBER = "mnumber"
    const val KEY_FROM_REGISTER = "from_main"
    const val KEY_FROM_TO_PRESENT = "from_present"
    const val KEY_FROM_DIALOG = "from_dialog"
    const val KEY_LEVEL = "welcomed"
    const val KEY_LANGUAGE = "language"
    const val KEY_TOKEN = "token"
    const val KEY_AUTH_TOKEN = "auth_token"
    const val KEY_REF_INDEX = "ref_index"
    const val KEY_REF = "ref"
    const val KEY_WHICH = "which"
    const val KEY_REFS = "refs"
    const val KEY_UR = "ur"
    const val KEY_SMRFNA = "smrfna"
    const val KEY_RSA = "rsa"
    const val KEY_PAYMENTS  = "payments"
    const val KEY_PAYMENT  = "payment"
    const val KEY_BILL  = "bill"
    const val KEY_SG = "sg"
    const val KEY_C_CODE = "ccode"
    const val KEY_T_NUMBER = "t_number"
    const val KEY_F_NUMBER = "f_number"
    const val KEY_SELECTED_F_NUMBER = "selected_f_number"
    const val KEY_ADDRESS  = "address"
    const val KEY_COMPLAINT  = "complaints_response"
    const val KEY_NOTI_ID = "noti_id"
    const val KEY_IS_AS = "is_as"

    /**
     * Plain integer codes, compared by value wherever they are received.
     */
    const val UPDATE_REQUEST_CODE = 101
    const val START_UPDATE_INFO_C_ID = 102
    const val START_READINGS_C_ID = 103
    const val MY_P_REQUEST_CODE_M = 100

    /* request codes */
    const val KEY_CHECK_SETTINGS_CODE = 1
    const val KEY_PAYMENT_CODE = 111
    const val KEY_UPDATE_REF = 111
    const val KEY_LINK_ADDRESSES_CODE = 444
    const val KEY_LOCATION_PERMISSION_CODE = 118
    const val KEY_PLACE_AUTOCOMPLETE_REQUEST_CODE = 119
    const val KEY_PICK_MY_LOC_CODE = 120

    /**
     * Expected character count for a mobile number.
     */
    const val MOBILE_NUMBER_LENGTH = 9
    const val CHANNEL_NAME = "jepco_b_service"
    const val CHANNEL_ID = "jepco_channel_id"
}
