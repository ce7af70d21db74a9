package md.appmobile;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brilabex.sdk.remoteapi.Api;

import java.util.ArrayList;
import java.util.List;

/**
 * Maneja la carga de la configuración
 */

public class BrilabexSettings {
    // Contants
    public static final String CLASS_NAME = "AppSettings";
    public static int timeOut = 30000;
    public String STRING_BACKBUTTON = "com.brilabex.truck://back_button|md.appmobile";

    public static final String PACKAGE_NAVIFLEET = "md.appmobile";
    public static final String PACKAGE_SIGYC = "com.brilabex.truck";
    public static final String SERVICE_SIGYC = "com.brilabex.truck.BrilabexService";
    public static final String ITINERARY_NAME = "Nombre Ruta";

    public static Api mApi;
    public static ArrayList<String> aRoutes;

    /**
     * Returns the first installed package, in the package manager's order, whose name contains
     * "com.brilabex.fleet" or "com.brilabex.truck". A fleet package is not preferred over a truck
     * package listed earlier. With no match it returns PACKAGE_SIGYC.
     */
    public static String getBrilabexNavigator() {
        PackageManager pm = AppSettings.getAppContext().getPackageManager();
        String packNavigator = PACKAGE_SIGYC;
        List<ApplicationInfo> lstPackages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : lstPackages) {
            // contains() also matches longer package names that include this text.
            if (packageInfo.packageName.contains("com.brilabex.fleet")) {
                packNavigator = packageInfo.packageName;
                break;
            } else if (packageInfo.packageName.contains("com.brilabex.truck")) {
                packNavigator = packageInfo.packageName;
                break;
            }
        }
        return packNavigator;
    }

}
