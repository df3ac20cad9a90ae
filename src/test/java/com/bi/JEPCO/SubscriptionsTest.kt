package com.bi.JEPCO

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bi.JEPCO.activities.accountmanagment.SubscriptionsManagementActivity
import com.bi.JEPCO.helpers.Constants
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.models.User
import com.bi.JEPCO.server.SubRec
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SubscriptionsTest : AppTest() {
    private val mobile = "962790000001"
    private val a = "0110203040501"
    private val b = "0120304050602"
    private val c = "0230405060703"

    @Before
    fun english() = PrefsHelper.setPrefsStringValue(app, "language", "en")

    private fun stored() = PrefsHelper.getPrefsObjectValue(app, Constants.KEY_USER, User::class.java) as User

    private fun dialog(id: Int): Dialog = until { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null } }

    private fun manage() = Robolectric.buildActivity(SubscriptionsManagementActivity::class.java).setup().get()

    /** The list's rows, laid out. */
    private fun rows(act: Activity, id: Int): List<RecyclerView.ViewHolder> {
        val rv = act.findViewById<RecyclerView>(id)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 5000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!! }
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun listShowsAllAndOnlyTheTappedOneIsCurrent() {
        server.state.subscriptions.add(SubRec(server.state.nextId(), mobile, c, "2024-01-01T00:00:00", false).apply { aliasName = "Farm" })
        signIn(mobile, a, b)
        val screen = manage()
        assertEquals(listOf("Farm", "Home 1", "Home 2"), rows(screen, R.id.rv_subs).map { text(it.itemView, R.id.tv_alias) })
        assertEquals("01/10203/040501", text(rows(screen, R.id.rv_subs)[1].itemView, R.id.tv_f_number))
        rows(screen, R.id.rv_subs)[1].itemView.performClick()
        rows(screen, R.id.rv_subs)[2].itemView.performClick()
        assertEquals(listOf(4, 0, 1), rows(screen, R.id.rv_subs).map { it.itemViewType })
        assertEquals(b, PrefsHelper.getPrefsStringValue(app, Constants.KEY_SELECTED_F_NUMBER, ""))
        assertEquals(listOf(false, false, true), stored().subscriptions!!.map { it.isCurrent })
    }
}
