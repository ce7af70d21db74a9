package com.dravalor.scaffolder.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import md.appmobile.LogUtil;

/**
 * Opened by a tap on an FCM notification: hands the message on to the web layer and opens the app.
 */
public class FCMPluginActivity extends Activity {

    private static final String TAG = "FCMPluginActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.writeToFile(TAG + "_onCreate()");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            extras.putBoolean("wasTapped", true);
            FCMPlugin.sendPushPayload(extras);
        }

        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(launchIntent);
        finish();
    }
}
