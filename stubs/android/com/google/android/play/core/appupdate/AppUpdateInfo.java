// Stand-in for Play Core 1.x app update (com.google.android.play.core.appupdate): the Play Store is not here, so no update is available.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.AppUpdateAvailability;

public class AppUpdateInfo {
    AppUpdateInfo() {
    }

    public int updateAvailability() { return AppUpdateAvailability.UPDATE_NOT_AVAILABLE; }
}
