/* Stand-in for Volley's TimeoutError (see com.android.volley.Request): the server did not answer in time. */
package com.android.volley.error;

public class TimeoutError extends VolleyError {

    public TimeoutError(String message) {
        super(message);
    }
}
