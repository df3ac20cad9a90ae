// Stand-in for Play Core 1.x app update (com.google.android.play.core.appupdate): answers "no update available".
package com.google.android.play.core.appupdate;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {
    AppUpdateManager() {
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() { return new Task<>(new AppUpdateInfo(), null); }

    // No update is ever available, so no flow starts.
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) { return false; }
}
