/* Stand-in for Volley's NetworkError (see com.android.volley.Request): the connection failed. */
package com.android.volley.error;

public class NetworkError extends VolleyError {

    public NetworkError(String message) {
        super(message);
    }
}
