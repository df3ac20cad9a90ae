/*
 * Keeps favourites in the favourites table and maps its rows to Favourite objects. Each call takes
 * a database from DatabaseHandler. Writers close the database afterwards, and readers close only
 * their cursor. Activity classes are stored by name and reloaded with Class.forName when read, so
 * a class name that no longer loads makes the read throw ClassNotFoundException.
 */
package com.bi.JEPCO.database.doa.imp

import android.content.ContentValues

import com.bi.JEPCO.database.DatabaseHandler
import com.bi.JEPCO.database.doa.FavouriteDoa
import com.bi.JEPCO.models.Favourite

class FavouriteDoaImp : FavouriteDoa {

    /**
     * Writes every column except id, which SQLite assigns. Returns the new id, or -1 on failure.
     */
    override fun saveFavourite(favourite: Favourite): Long {
        val db = DatabaseHandler.writableDatabase
        val values = ContentValues()
        values.put("title", favourite.title)
        values.put("icon", favourite.icon)
        values.put("type", favourite.type)
        values.put("a_class", favourite.activityClass?.name)
        values.put("s_type", favourite.serviceType)
        values.put("seq_type", favourite.sequenceType)

        val newRow = db.insert("favourites", null, values)

        db.close()
        return newRow
    }

    /**
     * Returns true as soon as the cursor has a first row, so an empty table gives false.
     */
    override fun isFavouritesNotEmpty(): Boolean {
        var isFavouritesNotEmpty = false

        val db = DatabaseHandler.readableDatabase
        val cursor = db.query("favourites", null, null, null, null, null, null)
        if (cursor.moveToFirst()) {
            isFavouritesNotEmpty = true
        }

        cursor.close()

        return isFavouritesNotEmpty
    }

    /**
     * The count stays 0 for an empty table and otherwise takes the cursor's row total. For
     * example, three rows give 3.
     */
    override fun getFavouritesCount(): Int {
        var favouritesCount = 0

        val db = DatabaseHandler.readableDatabase
        val cursor = db.query("favourites", null, null, null, null, null, null)
        if (cursor.moveToFirst()) {
            favouritesCount = cursor.count
        }

        cursor.close()

        return favouritesCount
    }

    @Throws(ClassNotFoundException::class)
    override fun getAllFavourites(): ArrayList<Favourite> {
        val favourites = ArrayList<Favourite>()
        val db = DatabaseHandler.readableDatabase
        val cursor = db.query("favourites", null, null, null, null, null, null)

        // Columns are read by position in the order of the favourites table.
        // The cursor is closed also when a stored class no longer loads.
        try {
            if (cursor.moveToFirst()) {
                do {
                    // In the favourites layout a_class is at index 4, one lower than in
                    // app_services because this table has no icon_white column.
                    val activityClass = cursor.getString(4)
                    favourites.add(Favourite(
                            cursor.getString(0).toLong(),
                            cursor.getInt(1),
                            cursor.getInt(2),
                            cursor.getInt(3),
                            if (activityClass != null) Class.forName(activityClass) else null,
                            cursor.getInt(5),
                            cursor.getInt(6)
                    ))
                } while (cursor.moveToNext())
            }
        } finally {
            cursor.close()
        }

        return favourites
    }

    @Throws(ClassNotFoundException::class)
    override fun getFavouriteByTitle(title: Int): Favourite? {
        var favourite: Favourite? = null

        val db = DatabaseHandler.readableDatabase
        // When several rows share a title, only the first row returned is used. No match yields
        // null.
        val cursor = db.query(
                "favourites", null, "title" +
                "=?", arrayOf(title.toString()), null, null, null)

        // The cursor is closed also when a stored class no longer loads.
        try {
            if (cursor.moveToFirst()) {
                val activityClass = cursor.getString(4)
                favourite = Favourite(
                        cursor.getString(0).toLong(),
                        cursor.getInt(1),
                        cursor.getInt(2),
                        cursor.getInt(3),
                        if (activityClass != null) Class.forName(activityClass) else null,
                        cursor.getInt(5),
                        cursor.getInt(6)
                )
            }
        } finally {
            cursor.close()
        }

        return favourite
    }

    override fun deleteFavouriteById(id: Long) {
        val db = DatabaseHandler.writableDatabase
        // The column's INTEGER affinity converts the quoted id text to a number before comparing,
        // so id 7 matches row 7.
        db.execSQL("DELETE FROM favourites WHERE id = '" + id + "'")
        db.close()
    }

    override fun deleteAllFavourites() {
        val db = DatabaseHandler.writableDatabase
        // Removes all rows. AUTOINCREMENT still remembers the highest id, so later inserts
        // continue numbering from there.
        db.execSQL("DELETE FROM favourites")
        db.close()
    }


}
