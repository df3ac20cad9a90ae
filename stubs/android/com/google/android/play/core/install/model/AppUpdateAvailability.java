// Stand-in for Play Core 1.x install model (com.google.android.play.core.install.model): update availability values.
package com.google.android.play.core.install.model;

public final class AppUpdateAvailability {
    public static final int UPDATE_NOT_AVAILABLE = 1;
    public static final int UPDATE_AVAILABLE = 2;
}
