package com.bi.JEPCO.database.doa.imp

import android.content.ContentValues
import android.database.DatabaseUtils

import com.bi.JEPCO.database.DatabaseHandler
import com.bi.JEPCO.database.doa.SMRReadingDoa
import com.bi.JEPCO.models.SMRReading

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Handles Database operations related to [SMRReading] table
 */
class SMRReadingDoaImp : SMRReadingDoa {

    /**
     * Save a new [SMRReading] to the database
     *
     * @param smrReading The SMRReading object
     * @return The inserted item row ID
     */
    override fun saveSMRR(smrReading: SMRReading): Long {
        val db = DatabaseHandler.writableDatabase
        val values = ContentValues().apply {
            put("alias", smrReading.alias)
            put("file_number", smrReading.fileNumber)
            put("mobile_number", smrReading.mobileNumber)
            put("device_id", smrReading.deviceId)
            put("meter_number", smrReading.meterNumber)
            put("meter_type", smrReading.meterType)
            put("order_read_date", smrReading.orderReadDate)
            put("scan_date", smrReading.scanDate)
            put("first_read_number", smrReading.firstReadNumber)
            put("second_read_number", smrReading.secondReadNumber)
            // Only the path string is stored, so the image file itself has to remain at that
            // location for later reads.
            put("first_image_read", smrReading.firstImageRead?.absolutePath)
            put("second_image_read", smrReading.secondImageRead?.absolutePath)
            put("first_verified", smrReading.firstMeteReadVerified)
            put("second_verified", smrReading.secondMeteReadVerified)
            // Minute precision only: the pattern gives a 16-character value such as four-digit
            // year, month, day, hour and minute. Locale.ENGLISH keeps the digits ASCII whatever
            // the device locale is.
            put(
                "saved_date",
                SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
                    .format(System.currentTimeMillis())
            )
        }
        // insert returns -1 instead of throwing when the row cannot be written, and that -1 is
        // passed straight back to the caller.
        val res = db.insert("ssmr_readings", null, values)
        db.close()
        return res
    }

    /**
     * Checks whether the database is not empty
     *
     * @return a boolean indicates whether there at least on item in database
     */
    override fun isSMRRsNotEmpty(): Boolean =
        DatabaseUtils.queryNumEntries(
            DatabaseHandler.readableDatabase,
            "ssmr_readings"
        ) > 0

    /**
     * Gets the number of items stored in the database
     *
     * @return the number of SMRReadings saved
     */
    override fun getAllSMRRsCount(): Int = DatabaseUtils.queryNumEntries(
        DatabaseHandler.readableDatabase,
        "ssmr_readings"
    ).toInt()

    /**
     * Gets all the items saved in database
     *
     * @return An arraylist of [SMRReading] objects
     */
    override fun getAllSMRRs(): ArrayList<SMRReading> {
        val db = DatabaseHandler.readableDatabase
        val smrReadings = arrayListOf<SMRReading>()
        val cursor = db.query(
            "ssmr_readings",
            null, null, null, null,
            null, null
        )
        // When the table is empty, moveToFirst is false and an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                // Column positions 0 to 15 follow the table's declared column order, because the
                // query passes a null projection and so returns every column. Reordering or
                // inserting a column in the schema shifts every index read here and in the other
                // lookups.
                val firstImage =
                    cursor.getString(11)?.let { File(it) }
                val secondImage =
                    cursor.getString(12)?.let { File(it) }
                // getInt reads a NULL column as 0, so a missing flag counts as unverified.
                val firstReadVerified = cursor.getInt(13)
                // The second flag stays null when none was stored (readings without net
                // metering); a stored 0 reads back as false.
                val secondReadVerified =
                    cursor.getInt(14)
                // Column 0 is the row id stored as text and parsed with toLong, so a non-numeric
                // value there would throw.
                smrReadings.add(
                    SMRReading(
                        cursor.getString(0).toLong(),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8),
                        cursor.getString(9),
                        cursor.getString(10),
                        firstImage,
                        secondImage,
                        firstReadVerified == 1,
                        if (cursor.isNull(14)) null else secondReadVerified == 1,
                        cursor.getString(15)
                    )
                )
            } while (cursor.moveToNext())
        }
        cursor.close()
        return smrReadings
    }

    /**
     * Finds an item by row ID
     *
     * @param id The row ID needed
     * @return The [SMRReading] with the specified id
     */
    override fun getSMRRById(id: Long): SMRReading? {
        val db = DatabaseHandler.readableDatabase
        var smrReading: SMRReading? = null
        val cursor = db.query(
            "ssmr_readings",
            null, "id=?", arrayOf(id.toString()), null,
            null, null
        )
        // Only the first matching row is mapped; with no match the method returns null.
        if (cursor.moveToFirst()) {
            val firstImage =
                cursor.getString(11)?.let { File(it) }
            val secondImage =
                cursor.getString(12)?.let { File(it) }
            val firstReadVerified = cursor.getInt(13)
            val secondReadVerified = cursor.getInt(14)
            smrReading = SMRReading(
                cursor.getString(0).toLong(),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getString(5),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getString(8),
                cursor.getString(9),
                cursor.getString(10),
                firstImage,
                secondImage,
                firstReadVerified == 1,
                if (cursor.isNull(14)) null else secondReadVerified == 1,
                cursor.getString(15)
            )
        }
        cursor.close()
        return smrReading
    }

    /**
     * Finds an item by file number (account number)
     *
     * @param fileNo The file number needed
     * @return The [SMRReading] with the specified file number
     */
    override fun getSMRRByFileNo(fileNo: String): SMRReading? {
        val db = DatabaseHandler.readableDatabase
        var smrReading: SMRReading? = null
        // Several rows can share a file number, and with no ORDER BY the row returned among them
        // is not fixed.
        val cursor = db.query(
            "ssmr_readings",
            null, "file_number=?", arrayOf(fileNo), null, null, null
        )
        if (cursor.moveToFirst()) {
            val firstImage =
                cursor.getString(11)?.let { File(it) }
            val secondImage =
                cursor.getString(12)?.let { File(it) }
            val firstReadVerified = cursor.getInt(13)
            val secondReadVerified = cursor.getInt(14)
            smrReading = SMRReading(
                cursor.getString(0).toLong(),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getString(5),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getString(8),
                cursor.getString(9),
                cursor.getString(10),
                firstImage,
                secondImage,
                firstReadVerified == 1,
                if (cursor.isNull(14)) null else secondReadVerified == 1,
                cursor.getString(15)
            )
        }
        cursor.close()
        return smrReading
    }

    /**
     * Finds an item [SMRReading] by order read date (ORD)
     *
     * @param ord The ORD value needed
     * @return The [SMRReading] with the specified ORD
     */
    override fun getSMRRByORD(ord: String): SMRReading? {
        val db = DatabaseHandler.readableDatabase
        var smrReading: SMRReading? = null
        // The date is matched as an exact string, so a value formatted differently from the stored
        // one finds nothing.
        val cursor = db.query(
            "ssmr_readings", null,
            "order_read_date=?", arrayOf(ord), null, null, null
        )
        if (cursor.moveToFirst()) {
            val firstImage =
                cursor.getString(11)?.let { File(it) }
            val secondImage =
                cursor.getString(12)?.let { File(it) }
            val firstReadVerified = cursor.getInt(13)
            val secondReadVerified = cursor.getInt(14)
            smrReading = SMRReading(
                cursor.getString(0).toLong(),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getString(5),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getString(8),
                cursor.getString(9),
                cursor.getString(10),
                firstImage,
                secondImage,
                firstReadVerified == 1,
                if (cursor.isNull(14)) null else secondReadVerified == 1,
                cursor.getString(15)
            )
        }
        cursor.close()
        return smrReading
    }

    /**
     * Deletes an item with the passed id
     *
     * @param id The item's row id needed to be removed
     */
    override fun deleteSMRRById(id: Long) {
        val db = DatabaseHandler.writableDatabase
        // When no row has this id the statement deletes nothing and reports nothing.
        db.execSQL("DELETE FROM ssmr_readings " +
                "WHERE id = '$id'")
        db.close()
    }

    /**
     * Deletes all items
     */
    override fun deleteAllSMRRs() {
        val db = DatabaseHandler.writableDatabase
        // This removes every row but only the rows; the image files whose paths were stored stay
        // on disk.
        db.execSQL("DELETE FROM ssmr_readings")
        db.close()
    }
}
