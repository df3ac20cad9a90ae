// Stand-in for Google Maps SDK (play-services-maps): what a new marker gets.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;

    public MarkerOptions position(LatLng latLng) { position = latLng; return this; }

    public MarkerOptions title(String title) { this.title = title; return this; }

    public MarkerOptions icon(BitmapDescriptor icon) { return this; }
}
