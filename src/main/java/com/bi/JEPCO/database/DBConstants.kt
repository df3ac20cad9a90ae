/*
 * Names the SQLite database file and its schema version for DatabaseHandler.
 */
package com.bi.JEPCO.database

object DBConstants {

    /**
     * Raising this number runs onUpgrade, which erases every stored table.
     */
    const val DATABASE_VERSION = 3
    const val DATABASE_NAME = "jepcoDB"

}
