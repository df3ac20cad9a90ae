// Stand-in for Places SDK (com.google.android.libraries.places): the search intent, and the place or error read back from its result (extras "lat"/"lng", or "status" text).
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    public static final class IntentBuilder {
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public IntentBuilder setCountry(String country) { return this; }

        public Intent build(Context context) { return new Intent(context, AutocompleteActivity.class); }
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return new Place(new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0)));
    }

    public static Status getStatusFromIntent(Intent intent) {
        // Always gives code ERROR with the "status" extra, while the Places SDK returns whatever
        // Status the search screen stored.
        return new Status(CommonStatusCodes.ERROR, intent.getStringExtra("status"));
    }
}
