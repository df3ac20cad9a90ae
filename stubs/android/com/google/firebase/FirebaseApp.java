// Stand-in for Firebase (firebase-common): nothing to set up without Google's servers.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) { return INSTANCE; }
}
