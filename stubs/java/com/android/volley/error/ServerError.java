/* Stand-in for Volley's ServerError (see com.android.volley.Request): the server answered another 4xx or 5xx. */
package com.android.volley.error;

public class ServerError extends VolleyError {

    public ServerError(String message) {
        super(message);
    }
}
