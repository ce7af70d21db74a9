/* Stand-in for Volley's JsonObjectRequest (see com.android.volley.Request): sends the JSON body, if any, and parses the answer as a JSON object. */
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class JsonObjectRequest extends Request<JSONObject> {

    private final JSONObject mJsonRequest;

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mJsonRequest = jsonRequest;
    }

    @Override
    protected byte[] getBody() {
        return mJsonRequest == null ? null : mJsonRequest.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    protected JSONObject parseResponse(String body) throws Exception {
        // The text arrives already decoded as UTF-8, whereas Volley's JsonObjectRequest takes the
        // charset from the response headers.
        return new JSONObject(body);
    }
}
