package com.bi.JEPCO.helpers

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Rows can be swiped away to either side (which suits both layout directions); the user of this
 * class decides in onSwiped what removing a row means. Rows cannot be dragged to a new place.
 * The context is taken as the callers pass it; nothing here needs it.
 */
abstract class SwipeToDeleteCallbackHelper(context: Context) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false
}
