/*
 * Shows the notifications screen: onCreate sets the layout, keeps the activity as its context,
 * then calls hookWidgets to write the toolbar title.
 */
package com.bi.JEPCO.activities.notification

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity

class NotificationsActivity : BaseActivity(), View.OnClickListener {
    lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notifications)
        mContext = this
        hookWidgets()
    }

    /**
     * Must run after setContentView, since findViewById looks up the toolbar title in that layout.
     */
    private fun hookWidgets() {
        (findViewById<View>(R.id.toolbar_txt_title) as TextView).text = getString(R.string.notifications)
    }

    override fun onClick(view: View) {

    }


}
