/*
 * Describes one app service: Int title and icon values, type codes, an optional class to open and
 * a mutable favorite flag. The companion holds the app_services table name and one column key for
 * each field.
 */
package com.bi.JEPCO.models

class AppService(
    val id: Long,
    @get:JvmName("title") val title: Int,
    val icon: Int,
    @get:JvmName("iconWhite") val iconWhite: Int,
    val type: Int,
    @get:JvmName("activityClass") val activityClass: Class<*>?,
    @get:JvmName("serviceType") val serviceType: Int?,
    @get:JvmName("sequenceType") val sequenceType: Int,
    var isFavorite: Boolean
) {
    /**
     * The getters are renamed by JvmName, so these functions compile to getTitle and the like
     * without a JVM signature clash; Java sees both title() and getTitle().
     */
    fun getTitle() = title
    fun getIconWhite() = iconWhite
    fun getActivityClass() = activityClass
    fun getServiceType() = serviceType
    fun getSequenceType() = sequenceType

    companion object {
        const val TABLE_NAME = "app_services"
        const val KEY_ID = "id"
        const val KEY_TITLE = "title"
        const val KEY_ICON = "icon"
        const val KEY_ICON_WHITE = "icon_white"
        const val KEY_TYPE = "type"
        const val KEY_CLASS = "a_class"
        const val KEY_S_TYPE = "s_type"
        const val KEY_SEQ_TYPE = "seq_type"
        const val KEY_IS_FAV = "is_fav"
    }
}
