package md.appmobile.plugin.tracker;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * Utilidades del tracker: propiedades guardadas, texto de la notificación, batería y número de serie
 */
public class TrackerUtils {

    public static void setLastLocationProperty(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Una propiedad nunca guardada se lee como ""
     */
    public static String getLastLocationProperty(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static String getLocationText(Location location) {
        return location == null ? "Ubicación desconocida" : "(" + location.getLatitude() + ", " + location.getLongitude() + ")";
    }

    /**
     * Porcentaje de batería según el último aviso de batería del sistema, -1 si no lo hay
     */
    public static float getBatteryLevel(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent == null) {
            return -1f;
        }
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return (level * 100f) / scale;
    }

    @SuppressWarnings("deprecation")
    public static String getBuildSerial() {
        return Build.SERIAL;
    }
}
