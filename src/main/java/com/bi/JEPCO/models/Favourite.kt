/*
 * A favourite entry, with the database table and column names it maps to. Title and icon are Int
 * ids, and activityClass and serviceType may be null.
 */
package com.bi.JEPCO.models

class Favourite(val id: Long, val title: Int, val icon: Int, val type: Int, val activityClass: Class<*>?, val serviceType: Int?, val sequenceType: Int) {

    companion object {
        const val TABLE_NAME = "favourites"

        const val KEY_ID = "id"
        const val KEY_TITLE = "title"
        const val KEY_ICON = "icon"
        const val KEY_TYPE = "type"
        const val KEY_CLASS = "a_class"
        const val KEY_S_TYPE = "s_type"
        const val KEY_SEQ_TYPE = "seq_type"
    }

}
