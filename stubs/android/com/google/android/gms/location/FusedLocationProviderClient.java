// Stand-in for Google Play services location (play-services-location): reports Android's LocationManager last known fix at the request's interval.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, Runnable> stops = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Unlike the real client, which delivers fresh fixes, this repeats the newest last-known fix
     * of three providers, once at once and then every interval, even when it has not changed.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        Handler handler = new Handler(looper);
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                Location newest = null;
                for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER}) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
                }
                if (newest != null) callback.onLocationResult(new LocationResult(Collections.singletonList(newest)));
                handler.postDelayed(this, request.interval);
            }
        };
        stops.put(callback, () -> handler.removeCallbacks(tick));
        handler.post(tick);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Runnable stop = stops.remove(callback);
        if (stop != null) stop.run();
        return Tasks.forResult(null);
    }
}
