// Stand-in for Places SDK (com.google.android.libraries.places): the search screen the intent names; a run answers for it with a result.
package com.google.android.libraries.places.widget;

import android.app.Activity;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;
}
