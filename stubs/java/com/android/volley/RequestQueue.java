/* Stand-in for Volley's RequestQueue (see Request): each request runs on a worker thread and answers on the main thread. */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

public class RequestQueue {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public <T> Request<T> add(final Request<T> request) {
        new Thread(() -> {
            try {
                T response = request.perform();
                mMainHandler.post(() -> request.deliverResponse(response));
            } catch (VolleyError error) {
                mMainHandler.post(() -> request.deliverError(error));
            }
        }).start();
        return request;
    }
}
