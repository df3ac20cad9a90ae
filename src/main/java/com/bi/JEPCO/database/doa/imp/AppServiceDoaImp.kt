/*
 * Stores app service entries in the app_services table and reads them back as AppService objects.
 * Every method gets a database from the shared DatabaseHandler. Writers close the database when
 * done, while readers close only their cursor. The activity class is kept as its fully qualified
 * name and reloaded with Class.forName. The favorite flag is kept as 1 or 0, and the favorite
 * queries filter on that value.
 */
package com.bi.JEPCO.database.doa.imp

import android.content.ContentValues
import android.database.DatabaseUtils

import com.bi.JEPCO.database.DatabaseHandler
import com.bi.JEPCO.database.doa.AppServiceDoa
import com.bi.JEPCO.models.AppService

class AppServiceDoaImp : AppServiceDoa {

    /**
     * Returns the new row id, or -1 if SQLite rejects the insert.
     */
    override fun saveAppService(appService: AppService): Long {
        val db = DatabaseHandler.writableDatabase
        val values = ContentValues()
        values.put("title", appService.title)
        values.put("icon", appService.icon)
        values.put("icon_white", appService.iconWhite)
        values.put("type", appService.type)
        // A null class stores NULL, which the readers turn back into a null class.
        values.put("a_class", appService.activityClass?.name)
        values.put("s_type", appService.serviceType)
        values.put("seq_type", appService.sequenceType)
        // The Boolean is stored as 1 or 0, and the readers compare index 8 with 1.
        values.put("is_fav", appService.isFavorite)

        val newRow = db.insert("app_services", null, values)

        db.close()
        return newRow
    }

    override fun getAllAppServices(): ArrayList<AppService> {
        val appServices = ArrayList<AppService>()
        val db = DatabaseHandler.readableDatabase

        // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
        val cursor = db.query("app_services", null, null, null, null, null, null)

        // Columns are read by position in the order of the app_services table.
        // The cursor is closed also when a stored class no longer loads.
        try {
            if (cursor.moveToFirst()) {
                do {
                    val activityClass = cursor.getString(5)
                    appServices.add(AppService(
                            cursor.getString(0).toLong(),
                            cursor.getInt(1),
                            cursor.getInt(2),
                            cursor.getInt(3),
                            cursor.getInt(4),
                            if (activityClass != null) Class.forName(activityClass) else null,
                            cursor.getInt(6),
                            cursor.getInt(7),
                            cursor.getInt(8) == 1
                    ))
                } while (cursor.moveToNext())
            }
        } finally {
            cursor.close()
        }

        return appServices
    }

    override fun getAllFavoriteAppServices(): ArrayList<AppService> {
        val appServices = ArrayList<AppService>()
        val db = DatabaseHandler.readableDatabase

        // This matches rows saved with the flag true. The bound text "1" is converted by the
        // column's INTEGER affinity, so it compares equal to a stored 1.
        val isFavoriteClause = "is_fav=?"
        val isFavoriteArgs = arrayOf("1")
        val cursor = db.query("app_services", null, isFavoriteClause, isFavoriteArgs, null, null, null)

        // The cursor is closed also when a stored class no longer loads.
        try {
            if (cursor.moveToFirst()) {
                do {
                    val activityClass = cursor.getString(5)
                    appServices.add(AppService(
                            cursor.getString(0).toLong(),
                            cursor.getInt(1),
                            cursor.getInt(2),
                            cursor.getInt(3),
                            cursor.getInt(4),
                            if (activityClass != null) Class.forName(activityClass) else null,
                            cursor.getInt(6),
                            cursor.getInt(7),
                            cursor.getInt(8) == 1
                    ))
                } while (cursor.moveToNext())
            }
        } finally {
            cursor.close()
        }

        return appServices
    }

    /**
     * Counts favorite rows by running the full favorite query and taking the cursor's row count.
     */
    override fun getAllFavoriteCount(): Int {

        var appServicesCount: Int

        val db = DatabaseHandler.readableDatabase

        val isFavoriteClause = "is_fav=?"
        val isFavoriteArgs = arrayOf("1")
        val cursor = db.query("app_services", null, isFavoriteClause, isFavoriteArgs, null, null, null)

        appServicesCount = cursor.count

        cursor.close()

        return appServicesCount
    }

    /**
     * Returns true when at least one row with this title is flagged as a favorite. For example,
     * title 5 stored only with is_fav 0 gives false.
     */
    override fun isTitleFavorite(title: Int): Boolean {
        val db = DatabaseHandler.readableDatabase

        val titleClause = "title=? AND is_fav=?"
        val titleArgs = arrayOf(title.toString(), "1")
        val cursor = db.query("app_services", null, titleClause, titleArgs, null, null, null)

        val isFavourite = cursor.moveToFirst()

        cursor.close()

        return isFavourite
    }

    /**
     * Returns only the title column of favorite rows, in query order. Duplicates remain if several
     * favorite rows share a title.
     */
    override fun getAllFavoriteTitles(): ArrayList<Int> {
        val titles = ArrayList<Int>()
        val db = DatabaseHandler.readableDatabase

        val columns = arrayOf("title")
        val isFavoriteClause = "is_fav=?"
        val isFavoriteArgs = arrayOf("1")
        val cursor = db.query("app_services", columns, isFavoriteClause, isFavoriteArgs, null, null, null)

        if (cursor.moveToFirst()) {
            do {
                titles.add(cursor.getInt(0))
            } while (cursor.moveToNext())
        }

        cursor.close()

        return titles
    }

    /**
     * Rows are matched by title, not by id, so every row with that title receives these values.
     * The result is the number of rows changed, which is 0 when no title matches.
     */
    override fun updateAppService(appService: AppService): Long {
        val db = DatabaseHandler.writableDatabase
        val values = ContentValues()
        values.put("title", appService.title)
        values.put("icon", appService.icon)
        values.put("icon_white", appService.iconWhite)
        values.put("type", appService.type)
        values.put("a_class", appService.activityClass?.name)
        values.put("s_type", appService.serviceType)
        values.put("seq_type", appService.sequenceType)
        values.put("is_fav", appService.isFavorite)

        val whereClause = "title = ?"
        val result = db.update("app_services", values, whereClause, arrayOf(appService.title.toString())).toLong()

        db.close()

        return result
    }

    /**
     * Empties app_services. Because of AUTOINCREMENT, new ids continue from the highest id used
     * and do not restart at 1.
     */
    override fun deleteAllAppService() {
        val db = DatabaseHandler.writableDatabase
        db.delete("app_services", null, null)
        db.close()
    }

    /**
     * DatabaseUtils.queryNumEntries returns the row total without building any AppService objects.
     */
    override fun isAppServicesNotEmpty(): Boolean {
        val db = DatabaseHandler.readableDatabase
        val numEntries = DatabaseUtils.queryNumEntries(db, "app_services")
        return numEntries > 0
    }

}
