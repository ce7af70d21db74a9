/*
 * Static helpers returning the device's Settings.Secure ANDROID_ID and TrackerUtils' battery
 * percentage unchanged.
 */
package md.appmobile.plugin.tracker;

import android.content.Context;
import android.provider.Settings;

public class Utilities {

    public static String GetAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static float GetBatteryLevel(Context context) {
        return TrackerUtils.getBatteryLevel(context);
    }
}
