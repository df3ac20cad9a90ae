// Stand-in for Play Core 1.x install model (com.google.android.play.core.install.model): update type values.
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    public static final int IMMEDIATE = 1;
}
