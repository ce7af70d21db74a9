/*
 * Exercises the Tracker Cordova plugin and LocationUpdatesService together. It covers starting and
 * stopping the tracker, GPS fixes simulated through the shadow LocationManager, the upload request
 * to a LocalServer, the local broadcast of each new location and the state kept in shared
 * preferences. setUp grants fine location, sets device id 123, sends a sticky battery broadcast
 * and starts the launcher, so the service is bound before each test.
 */
package md.appmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import md.appmobile.plugin.tracker.LocationUpdatesService;
import md.appmobile.plugin.tracker.TrackerUtils;

public class TrackerTest extends AppTest {

    /**
     * Prefix of the tracker's preference keys, completed as KEY + "TRACKER_STATE", KEY +
     * "N_DEVICE_ID" and so on.
     */
    private static final String KEY = "md.appmobile.plugin.tracker.SHAREDPREFERENCES_KEY_";
    private final List<Intent> newLocations = new ArrayList<>();
    /**
     * Each fix adds 10000 ms, so the first fix is stamped 1700000010000 and later ones follow 10 s
     * apart.
     */
    private long time = 1700000000000L;

    @Before
    public void setUp() throws Exception {
        // The collection is static on the service and would otherwise keep values from an earlier
        // test.
        LocationUpdatesService.registrosMedios.clear();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        setDeviceId("123");
        // Level 40 on a scale of 50 is what the upload reports as BATT=80.0.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50));
        startLauncher();
        // Collects every new-location broadcast so that tests can check both what was sent and
        // what was not.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                newLocations.add(intent);
            }
        }, new IntentFilter("md.appmobile.plugin.tracker.ACTION_BROADCAST_NEW_LOCATION"));
    }

    private void setDeviceId(String id) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(KEY + "N_DEVICE_ID", id).commit();
    }

    /**
     * The plugin result's message string, for example "START" or "STOP".
     */
    private String answer(String action) throws Exception {
        return execute("Tracker", action, new JSONArray()).getStrMessage();
    }

    private LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The platform reports a fix. */
    private Location fix(double lat, double lon, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(accuracy);
        location.setTime(time += 10000);
        location.setSpeed(5f);
        shadowOf(locationManager()).simulateLocation(location);
        // Idling lets the service's location listener run before the test asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
        return location;
    }

    /**
     * No request within 500 ms counts as nothing sent.
     */
    private static void assertNothingSent(LocalServer server) throws InterruptedException {
        assertNull(server.requests.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void acceptedFixIsUploadedBroadcastAndStored() throws Exception {
        try (LocalServer server = new LocalServer()) {
            assertEquals("START", answer("startTracker"));
            assertEquals("START", TrackerUtils.getLastLocationProperty(app, KEY + "TRACKER_STATE"));
            fix(40.5, -3.25, 20f);

            String uri = server.take().uri;
            // The query starts with latitude and longitude as given. ACC repeats the fix accuracy
            // and AID the device id.
            assertTrue(uri, uri.startsWith("/webapi/tracker2?LAT=40.5&LON=-3.25&"));
            for (String param : new String[]{"ACC=20.0", "BATT=80.0", "AID=123", "STA=DE", "velC=5.0", "INTER=10000", "prive=0"}) {
                assertTrue(uri, uri.contains("&" + param));
            }
            assertEquals(40.5, ((Location) newLocations.get(0).getParcelableExtra(
                    "md.appmobile.plugin.tracker.EXTRA_LOCATION")).getLatitude(), 0);
            assertEquals("40.5", TrackerUtils.getLastLocationProperty(app, KEY + "LAST_LOCATION_LATITUDE"));
            assertEquals("-3.25", TrackerUtils.getLastLocationProperty(app, KEY + "LAST_LOCATION_LONGITUDE"));
        }
    }

    @Test
    public void inaccurateFixOrNonNumericDeviceIdSendsNothing() throws Exception {
        try (LocalServer server = new LocalServer()) {
            answer("startTracker");
            // Accuracy 151 m is rejected while 20 m is accepted, so nothing is uploaded.
            fix(40.5, -3.25, 151f);
            assertNothingSent(server);

            // With the non-numeric id "abc", an accurate fix is neither uploaded nor broadcast.
            setDeviceId("abc");
            answer("startTracker");
            fix(40.5, -3.25, 20f);
            assertNothingSent(server);
            assertTrue(newLocations.isEmpty());
        }
    }

    @Test
    public void withoutPermissionTheTrackerStaysStopped() throws Exception {
        // With the permission denied, the stored state remains STOP after a start.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        answer("startTracker");
        assertEquals("STOP", TrackerUtils.getLastLocationProperty(app, KEY + "TRACKER_STATE"));
    }

    @Test
    public void stopActionsAndTheNotificationStopTheTracker() throws Exception {
        try (LocalServer server = new LocalServer()) {
            for (String stop : new String[]{"stopTracker", "stopTrackerLogin"}) {
                answer("startTracker");
                // Starting twice still yields exactly one request per fix.
                answer("startTracker");
                fix(40.5, -3.25, 20f);
                server.take();
                assertNothingSent(server);
                assertEquals("STOP", answer(stop));
                assertEquals("STOP", TrackerUtils.getLastLocationProperty(app, KEY + "TRACKER_STATE"));
                // Stopping leaves no location listener registered, so a later fix sends nothing.
                assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
                fix(40.5, -3.25, 20f);
                assertNothingSent(server);
            }

            // The app is closed; the service goes on and its notification's remove action stops it.
            answer("startTracker");
            fix(40.5, -3.25, 20f);
            server.take();
            // The activity is gone, but MainActivity's static service reference and the service's
            // notification remain.
            launcher.pause().stop().destroy();
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = shadowOf(notifications).getAllNotifications().get(0);
            // The second action of the tracker notification is its remove action, and its intent
            // is delivered straight to onStartCommand.
            Intent remove = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
            service.onStartCommand(remove, 0, 1);
            assertEquals("STOP", TrackerUtils.getLastLocationProperty(app, KEY + "TRACKER_STATE"));
            assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
            fix(40.6, -3.25, 20f);
            assertNothingSent(server);
        }
    }

    @Test
    public void wifiOnlyUploadWaitsForWifi() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // With wifi-only sending on and a mobile network active, the fix is held back.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autosend_wifionly", true).commit();
        try (LocalServer server = new LocalServer()) {
            answer("startTracker");
            fix(40.5, -3.25, 20f);
            assertNothingSent(server);

            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            // After switching to wifi, the connectivity broadcast makes the service send the held
            // fix.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertTrue(server.take().uri.contains("LAT=40.5"));
        }
    }

    @Test
    public void initializeAnswersAndAnUnknownActionIsRefused() throws Exception {
        CordovaPlugin tracker = pluginManager(launcher.get()).getPlugin("Tracker");
        assertEquals(PluginResult.Status.OK.ordinal(), execute("Tracker", "initializeTracker", new JSONArray()).getStatus());
        // execute returns false for an action it does not know. The callback is passed as null
        // because the unknown action sends no answer.
        assertFalse(tracker.execute("otra", new JSONArray(), null));
    }
}
