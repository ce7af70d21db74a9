/* Stand-in for Volley's AuthFailureError (see com.android.volley.Request): the server answered 401 or 403. */
package com.android.volley.error;

public class AuthFailureError extends VolleyError {

    public AuthFailureError(String message) {
        super(message);
    }
}
