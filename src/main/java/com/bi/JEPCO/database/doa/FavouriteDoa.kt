/*
 * Declares storage operations for favourites rows, covering insert, counting, listing, lookup by
 * title and deletion.
 */
package com.bi.JEPCO.database.doa

import com.bi.JEPCO.models.Favourite

interface FavouriteDoa {

    fun saveFavourite(favourite: Favourite): Long
    fun isFavouritesNotEmpty(): Boolean
    fun getFavouritesCount(): Int
    /**
     * Reading rebuilds the stored class names, and a name that no longer loads throws.
     */
    @Throws(ClassNotFoundException::class)
    fun getAllFavourites(): ArrayList<Favourite>
    @Throws(ClassNotFoundException::class)
    fun getFavouriteByTitle(title: Int): Favourite?
    fun deleteFavouriteById(id: Long)
    fun deleteAllFavourites()

}
