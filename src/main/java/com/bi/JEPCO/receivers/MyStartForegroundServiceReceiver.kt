/*
 * Reacts to the boot-completed broadcast by deciding whether ReadingsService should run after a
 * restart. It asks SMRReadingDoaImp whether any saved readings exist. If they do, it starts the
 * service, and if none remain, it stops it. Other broadcast actions are ignored.
 */
package com.bi.JEPCO.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import com.bi.JEPCO.database.doa.imp.SMRReadingDoaImp
import com.bi.JEPCO.services.ReadingsService

class MyStartForegroundServiceReceiver :BroadcastReceiver(){
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action ) {
            Intent.ACTION_BOOT_COMPLETED -> {
                // A fresh DAO instance is made on each broadcast, so the check reads the stored
                // readings at boot time.
                if (SMRReadingDoaImp().isSMRRsNotEmpty()) {
                    // From API 26 a background start must use startForegroundService, which
                    // obliges ReadingsService to call startForeground soon after.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.applicationContext.startForegroundService(
                            Intent(
                                context.applicationContext,
                                ReadingsService::class.java
                            )
                        )
                    } else {
                        context.applicationContext.startService(
                            Intent(
                                context.applicationContext,
                                ReadingsService::class.java
                            )
                        )
                    }
                }else{
                    // With no saved readings there is nothing to expire, so any running instance
                    // is stopped.
                    context.applicationContext.stopService(
                        Intent(
                            context.applicationContext,
                            ReadingsService::class.java
                        )
                    )
                }
            }
        }
    }


}
