/*
 * Hosts the Cordova web app and binds LocationUpdatesService so that the static tracker methods
 * can drive it from plugin code. onCreate resends pending silent notifications, binds the service,
 * loads the launch page and then passes a NOTIFICATION_SHOW intent's extras to FCMPlugin.
 * onNewIntent does the same for each later intent. The service reference is static and is set only
 * in onServiceConnected, so every tracker call returns false until the first bind has completed.
 */
package md.appmobile;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.dravalor.scaffolder.plugin.FCMPlugin;
import com.google.android.gms.common.api.ApiException;

import org.apache.cordova.CordovaActivity;

import md.appmobile.common.SilentNotifications;
import md.appmobile.plugin.tracker.LocationUpdatesService;
import md.appmobile.plugin.tracker.TrackerConstants;
import md.appmobile.plugin.tracker.TrackerUtils;

/**
 * Actividad principal: muestra la aplicación web de Cordova y enlaza el servicio de ubicación
 */
public class MainActivity extends CordovaActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    // Servicio de ubicación, null hasta el primer enlace. Se conserva al desenlazar, pues el servicio
    // sigue en marcha y su notificación aún debe poder detener el tracker.
    private static LocationUpdatesService mService = null;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.writeToFile(TAG + "_onServiceConnected()");
            // The cast works only because the binder is the LocationUpdatesService's own
            // LocalBinder running in this process, which hands back the service object itself.
            mService = ((LocationUpdatesService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.writeToFile(TAG + "_onServiceDisconnected()");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reenviamos los ficheros de logs pendientes
        if (SilentNotifications.initializeDDBBSilentNotifications()) {
            // Old entries are deleted before sending, so only the ones still recent enough are
            // retried.
            SilentNotifications.deleteOldSilentNotifications();
            SilentNotifications.sendPendingSilentNotifications();
        }

        // BIND_AUTO_CREATE creates the service if it isn't running. The connection arrives later
        // on the main thread, so mService is still null when onCreate returns.
        bindService(new Intent(this, LocationUpdatesService.class), mServiceConnection, Context.BIND_AUTO_CREATE);

        loadUrl(launchUrl);
        // Covers a launch that DialogActivity started. The launch page is loaded first, and the
        // notification payload follows it.
        showNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showNotification(intent);
    }

    // DialogActivity abre esta actividad con NOTIFICATION_SHOW: la notificación pasa a la capa web
    private static void showNotification(Intent intent) {
        if (Constants.NOTIFICATION_SHOW.equals(intent.getAction())) {
            FCMPlugin.sendPushPayload(intent.getExtras());
        }
    }

    @Override
    public void onDestroy() {
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    /**
     * A true result means only that the request reached the service. Without location permission,
     * the stored tracker state still stays STOP.
     */
    public static boolean startTracker() {
        LogUtil.writeToFile(TAG + "_startTracker()");
        if (mService == null) {
            return false;
        }
        mService.requestLocationUpdates();
        return true;
    }

    public static boolean stopTracker() {
        LogUtil.writeToFile(TAG + "_stopTracker()");
        if (mService == null) {
            return false;
        }
        // STOP is stored before the updates are removed, so the state is recorded even when
        // removeLocationUpdates throws an ApiException, which is only logged.
        TrackerUtils.setLastLocationProperty(mService, TrackerConstants.SHAREDPREFERENCES_KEY_TRACKER_STATE, "STOP");
        try {
            mService.removeLocationUpdates();
        } catch (ApiException e) {
            LogUtil.writeToFile(TAG + "_stopTracker()->ApiException: " + e.toString());
        }
        // The notification is removed whether or not removing the updates succeeded.
        LocationUpdatesService.removeNotification();
        return true;
    }

    public static boolean stopTrackerRestart() {
        return stopTracker();
    }
}
