// Stand-in for Play Core 1.x app update (com.google.android.play.core.appupdate): makes the update manager.
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) { return new AppUpdateManager(); }
}
