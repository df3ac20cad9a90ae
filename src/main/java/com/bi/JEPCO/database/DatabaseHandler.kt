/*
 * Opens the app's single SQLite database and defines its three tables. The helper is one
 * process-wide object built from the application context, so every DAO gets its connections from
 * the same place through writableDatabase and readableDatabase. On first open, onCreate builds the
 * tables. When DATABASE_VERSION rises, onUpgrade drops the tables and rebuilds them, losing all
 * rows.
 */
package com.bi.JEPCO.database

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.bi.JEPCO.MyApplication

/**
 * The object is initialised on first access, so MyApplication.mContext must already be set by
 * then.
 */
object DatabaseHandler : SQLiteOpenHelper(MyApplication.mContext, DBConstants.DATABASE_NAME, null, DBConstants.DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {

        db.execSQL("CREATE TABLE ssmr_readings(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "alias TEXT," +
                "file_number TEXT," +
                "mobile_number TEXT," +
                "device_id TEXT," +
                "meter_number TEXT," +
                "meter_type TEXT," +
                "order_read_date TEXT," +
                "scan_date TEXT," +
                "first_read_number TEXT," +
                "second_read_number TEXT," +
                "first_image_read TEXT," +
                "second_image_read TEXT," +
                "first_verified INTEGER," +
                "second_verified INTEGER," +
                "saved_date TEXT)")

        // AppServiceDoaImp reads these columns by index, so their order is fixed: id 0, title 1,
        // icon 2, icon_white 3, type 4, a_class 5, s_type 6, seq_type 7, is_fav 8.
        db.execSQL("CREATE TABLE app_services(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title INTEGER," +
                "icon INTEGER," +
                "icon_white INTEGER," +
                "type INTEGER," +
                "a_class TEXT," +
                "s_type INTEGER," +
                "seq_type INTEGER," +
                "is_fav INTEGER)")

        // This is the app_services layout without icon_white and is_fav, so a_class sits at index
        // 4 and seq_type at index 6.
        db.execSQL("CREATE TABLE favourites(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title INTEGER," +
                "icon INTEGER," +
                "type INTEGER," +
                "a_class TEXT," +
                "s_type INTEGER," +
                "seq_type INTEGER)")

    }

    // Upgrades discard all stored data and recreate the schema.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS ssmr_readings")
        db.execSQL("DROP TABLE IF EXISTS app_services")
        db.execSQL("DROP TABLE IF EXISTS favourites")
        onCreate(db)
    }

}
