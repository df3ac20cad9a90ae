/*
 * Declares a service with no behavior of its own; onBind throws UnsupportedOperationException for
 * any bind.
 */
package com.bi.JEPCO.services

import android.app.Service
import android.content.Intent
import android.os.IBinder

class MyFirebaseInstanceIdService : Service() {
    override fun onBind(intent: Intent?): IBinder {
        throw UnsupportedOperationException("Not yet implemented")
    }
}
