// Stand-in for Google Maps SDK (play-services-maps): a marker on the map.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private final String title;
    private boolean draggable;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() { return position; }

    // Not called by the app: lets a run move a marker before calling onMarkerDragEnd, as a drag does.
    public void setPosition(LatLng latLng) { position = latLng; }

    public String getTitle() { return title; }

    public boolean isDraggable() { return draggable; }

    public void setDraggable(boolean draggable) { this.draggable = draggable; }
}
