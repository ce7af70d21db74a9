/* Stand-in for Volley's NoConnectionError (see com.android.volley.Request): no connection could be made. */
package com.android.volley.error;

public class NoConnectionError extends NetworkError {

    public NoConnectionError(String message) {
        super(message);
    }
}
