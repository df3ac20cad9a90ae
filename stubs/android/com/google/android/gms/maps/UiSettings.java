// Stand-in for Google Maps SDK (play-services-maps): the map's UI switches, kept as set.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean zoomControls;
    private boolean scrollGestures = true;

    public boolean isZoomControlsEnabled() { return zoomControls; }

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }

    public boolean isScrollGesturesEnabled() { return scrollGestures; }

    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }
}
