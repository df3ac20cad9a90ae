package com.bi.JEPCO.database.doa

import com.bi.JEPCO.models.AppService

/**
 * Persists app_services rows. Title acts as the key for updates and favourite lookups.
 */
interface AppServiceDoa{

    fun saveAppService(appService: AppService): Long
    fun getAllAppServices(): ArrayList<AppService>
    fun getAllFavoriteAppServices(): ArrayList<AppService>
    fun getAllFavoriteCount(): Int
    fun isTitleFavorite(title: Int): Boolean
    fun getAllFavoriteTitles(): ArrayList<Int>
    fun updateAppService(appService: AppService): Long
    fun deleteAllAppService()
    fun isAppServicesNotEmpty(): Boolean

}
