// Stand-in for Places SDK (com.google.android.libraries.places): nothing to set up, as there is no place service here.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    public static void initialize(Context context, String apiKey) {
    }

    // The app ignores the client, so none is made.
    public static void createClient(Context context) {
    }
}
