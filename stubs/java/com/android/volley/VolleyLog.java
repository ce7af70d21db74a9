/* Stand-in for Volley's VolleyLog (see Request). */
package com.android.volley;

import android.util.Log;

import java.util.Locale;

public class VolleyLog {

    public static void d(String format, Object... args) {
        Log.d("Volley", String.format(Locale.US, format, args));
    }
}
