/*
 * Wraps one private SharedPreferences file behind typed getters and setters, and stores objects as
 * Gson JSON strings. Setters use apply, so the in-memory value changes at once while the disk
 * write happens in the background.
 */
package com.bi.JEPCO.helpers

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

object PrefsHelper {

    private var prefs: SharedPreferences? = null

    /**
     * Caches the instance from the first caller's context, and later contexts are ignored.
     */
    private fun getPrefs(mContext: Context): SharedPreferences {
        if (prefs == null)
            prefs = mContext.getSharedPreferences("LG.JEPCO.PREFS", Context.MODE_PRIVATE)
        return prefs!!
    }

    fun getPrefsStringValue(mContext: Context, key: String, defValue: String): String {
        return getPrefs(mContext).getString(key, defValue)!!
    }

    fun getPrefsIntValue(mContext: Context, key: String?, defValue: Int): Int {
        return getPrefs(mContext).getInt(key, defValue)
    }

    fun getPrefsBooleanValue(mContext: Context, key: String?, defValue: Boolean): Boolean {
        return getPrefs(mContext).getBoolean(key, defValue)
    }

    fun setPrefsStringValue(mContext: Context, key: String?, value: String?) {
        getPrefs(mContext).edit().putString(key, value).apply()
    }

    fun setPrefsIntValue(mContext: Context, key: String?, value: Int){
        getPrefs(mContext).edit().putInt(key, value).apply()
    }

    fun setPrefsBooleanValue(mContext: Context, key: String?, value: Boolean) {
        getPrefs(mContext).edit().putBoolean(key, value).apply()
    }

    fun setPrefsObjectValue(mContext: Context, key: String?, value: Any?) {
        val gson = Gson()
        // A null value is written as the JSON text "null".
        val json: String = gson.toJson(value)
        getPrefs(mContext).edit().putString(key, json).apply()
    }

    fun getPrefsObjectValue(mContext: Context, key: String?, objectClass: Class<*>): Any? {
        // A missing key gives null JSON, which Gson turns into a null result, and callers must
        // cast the returned Any? to objectClass.
        val json = getPrefs(mContext).getString(key, null)
        val gson = Gson()
        return gson.fromJson(json, objectClass)
    }
}
