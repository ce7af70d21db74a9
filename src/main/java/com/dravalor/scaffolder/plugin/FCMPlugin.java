package com.dravalor.scaffolder.plugin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

import md.appmobile.LogUtil;

/**
 * Cordova plugin that knows whether the app is in front and hands push payloads to the web view.
 */
public class FCMPlugin extends CordovaPlugin {

    private static final String TAG = "FCMPlugin";
    private static final String JS_CALLBACK = "FCMPlugin.onNotificationReceived";

    private static CordovaWebView gWebView;
    private static Bundle lastPush;
    private static boolean inForeground = false;
    private static boolean inBackground = false;

    @Override
    protected void pluginInitialize() {
        LogUtil.writeToFile(TAG + "_pluginInitialize()");
        gWebView = webView;
        // A payload that arrived while the app was closed is handed on now.
        if (lastPush != null) {
            sendPushPayload(lastPush);
            lastPush = null;
        }
    }

    @Override
    public void onResume(boolean multitasking) {
        inForeground = true;
        inBackground = false;
    }

    @Override
    public void onPause(boolean multitasking) {
        inForeground = false;
        inBackground = true;
    }

    @Override
    public void onDestroy() {
        inForeground = false;
        inBackground = false;
        gWebView = null;
    }

    public static boolean isInForeground() {
        return inForeground;
    }

    public static boolean isInBackground() {
        return inBackground;
    }

    /**
     * Calls the web layer's FCMPlugin.onNotificationReceived with the payload as a JSON object; with no
     * web view yet the payload waits for the plugin to be initialized.
     */
    public static void sendPushPayload(Bundle payload) {
        LogUtil.writeToFile(TAG + "_sendPushPayload()");
        final CordovaWebView webView = gWebView;
        if (webView == null) {
            lastPush = payload;
            return;
        }
        try {
            JSONObject json = new JSONObject();
            for (String key : payload.keySet()) {
                json.put(key, payload.get(key));
            }
            final String js = "javascript:" + JS_CALLBACK + "(" + json.toString() + ")";
            // Posted, so that it runs on the main thread after the page that is being loaded.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(js);
                }
            });
        } catch (JSONException e) {
            LogUtil.writeToFile(TAG + "_sendPushPayload()->JSONException: " + e.toString());
        }
    }
}
