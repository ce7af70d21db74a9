/* Stand-in for Volley's ParseError (see com.android.volley.Request): the answer could not be parsed. */
package com.android.volley.error;

public class ParseError extends VolleyError {

    public ParseError(String message) {
        super(message);
    }
}
