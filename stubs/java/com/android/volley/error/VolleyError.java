/* Stand-in for Volley's VolleyError (see com.android.volley.Request): the base of the error kinds. */
package com.android.volley.error;

public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }
}
