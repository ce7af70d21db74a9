/*
 * Lazily created single instance wrapping the system TelephonyManager; getImsiSIM1 returns that
 * manager's getDeviceId value.
 */
package md.appmobile;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Identificadores de telefonía del dispositivo
 */
public class TelephonyInfo {

    private static TelephonyInfo telephonyInfo;
    private final TelephonyManager telephonyManager;

    private TelephonyInfo(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static TelephonyInfo getInstance(Context context) {
        // Built on the first call only, so the TelephonyManager comes from the first context
        // passed and later contexts are ignored.
        if (telephonyInfo == null) {
            telephonyInfo = new TelephonyInfo(context);
        }
        return telephonyInfo;
    }

    @SuppressWarnings("deprecation")
    public String getImsiSIM1() {
        return telephonyManager.getDeviceId();
    }
}
