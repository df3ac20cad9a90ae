// Stand-in for Google Play services location (play-services-location): the answer of a passed settings check.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
