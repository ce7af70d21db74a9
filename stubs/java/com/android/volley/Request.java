/*
 * Stand-in for the Volley variant that the app is written against (errors in com.android.volley.error,
 * requests in com.android.volley.request), which no reachable registry serves. Only the members the
 * app calls. A request really goes out over HTTP(S) with java.net; RequestQueue runs it off the main
 * thread and answers on the main thread.
 */
package com.android.volley;

import com.android.volley.error.AuthFailureError;
import com.android.volley.error.NetworkError;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.ParseError;
import com.android.volley.error.ServerError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    /**
     * One fixed timeout for connecting and for reading, with no retry; Volley takes timeouts and
     * retries from the request's RetryPolicy.
     */
    private static final int TIMEOUT_MS = 10000;

    private final int mMethod;
    private final String mUrl;
    private final Response.Listener<T> mListener;
    private final Response.ErrorListener mErrorListener;
    /**
     * setTag stores this field and no code shown here reads it, so a tag cancels nothing; in
     * Volley, RequestQueue.cancelAll(tag) cancels the requests carrying that tag.
     */
    private Object mTag;

    protected Request(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        mMethod = method;
        mUrl = url;
        mListener = listener;
        mErrorListener = errorListener;
    }

    public Request<?> setTag(Object tag) {
        mTag = tag;
        return this;
    }

    /** The body to send, or null for none. */
    protected abstract byte[] getBody() throws IOException;

    protected abstract String getBodyContentType();

    protected abstract T parseResponse(String body) throws Exception;

    /** Sends the request on the calling thread and returns the parsed answer. */
    T perform() throws VolleyError {
        String text;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(mMethod == Method.POST ? "POST" : "GET");
            byte[] body = getBody();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", getBodyContentType());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            if (status == 401 || status == 403) {
                throw new AuthFailureError("HTTP " + status);
            }
            if (status >= 400) {
                throw new ServerError("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                text = bytes.toString(StandardCharsets.UTF_8);
            }
        } catch (SocketTimeoutException e) {
            throw new TimeoutError(e.toString());
        } catch (UnknownHostException | ConnectException e) {
            throw new NoConnectionError(e.toString());
        } catch (IOException e) {
            throw new NetworkError(e.toString());
        }
        try {
            return parseResponse(text);
        } catch (Exception e) {
            throw new ParseError(e.toString());
        }
    }

    void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    void deliverError(VolleyError error) {
        mErrorListener.onErrorResponse(error);
    }
}
