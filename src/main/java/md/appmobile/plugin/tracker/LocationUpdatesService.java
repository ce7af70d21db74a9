/*
 * Runs an Android service that receives high-accuracy fused location updates. For each fix that
 * passes an accuracy check and a device-id check, it queues an upload job, saves the fix to shared
 * preferences, broadcasts it locally and refreshes the ongoing notification. Clients bind through
 * LocalBinder and call requestLocationUpdates or removeLocationUpdates. While a client is bound
 * the service leaves the foreground, and on unbind it returns to the foreground if the stored
 * tracker state is START. The static nDeviceId, set when updates are requested, gates every upload
 * made in onNewLocation.
 */
package md.appmobile.plugin.tracker;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.path.android.jobqueue.JobManager;

import java.util.LinkedList;

import md.appmobile.AppSettings;
import md.appmobile.LogUtil;
import md.appmobile.MainActivity;
import md.appmobile.R;
import md.appmobile.plugin.tracker.speed.CalcularMedia;
import md.appmobile.plugin.tracker.speed.RegistroMedio;

public class LocationUpdatesService extends Service {

    private static final String TAG = LocationUpdatesService.class.getSimpleName();

    public static LinkedList<RegistroMedio> registrosMedios = new LinkedList<RegistroMedio>();
    /**
     * Device id sent with each upload. requestLocationUpdates fills it, and onNewLocation skips
     * any fix unless the id is non-empty, is not "No disponible" and contains only digits.
     */
    public static String nDeviceId = "";

    private final IBinder mBinder = new LocalBinder();

    private LocationRequest mLocationRequest;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    private Handler mServiceHandler;
    /**
     * Latest fix received, stored before the accuracy check, so rejected fixes also end up here.
     * getNotification turns it into the notification text, and it is still null until the first
     * update arrives.
     */
    private Location mLocation;
    /**
     * Set by onConfigurationChanged and cleared by onBind and onRebind. While it is true, onUnbind
     * does not move the service back into the foreground.
     */
    private boolean mChangingConfiguration = false;
    private NotificationManager mNotificationManager;

    //*******************************************************************//
    //***************************** INICIO ****************************//
    //*******************************************************************//
    @Override
    public void onCreate() {

        LogUtil.writeToFile(TAG + "_onCreate()");

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Only the newest fix of each LocationResult batch is passed to onNewLocation, so earlier
        // fixes in the same batch are never uploaded.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                LogUtil.writeToFile(TAG + "_onLocationResult()");
                onNewLocation(locationResult.getLastLocation());
            }
        };

        // The request must exist before requestLocationUpdates runs, since that call passes
        // mLocationRequest straight to the fused client.
        createLocationRequest();

        // The thread's looper is quit in onDestroy, so the thread lives exactly as long as the
        // service.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();

        mServiceHandler = new Handler(handlerThread.getLooper());
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from API 26. This one must be created before getNotification posts
        // with the same CHANNEL_ID, or the foreground notification would have no channel. Low
        // importance with sound, lights and vibration off keeps each refresh silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            CharSequence name = getString(R.string.txt_tracker);

            NotificationChannel mChannel = new NotificationChannel(TrackerConstants.CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);

            mChannel.setSound(null, null);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        LogUtil.writeToFile(TAG + "_onStartCommand()");

        try {

            // The service enters the foreground before the intent is read, so even a stop request
            // briefly shows the notification. Any failure is only logged.
            startForeground(TrackerConstants.NOTIFICATION_ID, getNotification());

            handleIntent(intent);

        } catch (Throwable throwable) {

            LogUtil.writeToFile(TAG + "_onStartCommand)->Throwable: " + throwable.toString());
        }

        // START_STICKY lets the system restart the service after it is killed. The restart arrives
        // with a null intent, which handleIntent treats as a normal start.
        return START_STICKY;
    }

    private void handleIntent(Intent intent) {

        LogUtil.writeToFile(TAG + "_handleIntent()");

        try {

            boolean startedFromNotification = false;

            // A null intent or one without extras counts as a plain start, so
            // startedFromNotification stays false.
            if ((intent != null) && (intent.getExtras() != null)) {

                startedFromNotification = intent.getBooleanExtra(TrackerConstants.EXTRA_STARTED_FROM_NOTIFICATION, false);

            } else {

                LogUtil.writeToFile(TAG + "_handleIntent()->intent o extras a null");
            }

            LogUtil.writeToFile(TAG + "_handleIntent()->EXTRA_STARTED_FROM_NOTIFICATION: " + startedFromNotification);

            if (startedFromNotification) {

                LogUtil.writeToFile(TAG + "_handleIntent()->DEBEMOS DESREGISTRAR EVENTOS, DETENER SERVICIO Y CANCELAR NOTIFICACIONES");

                // The broadcast is sent synchronously, so local receivers run before
                // MainActivity.stopTracker tears the tracker down.
                Intent intentLocationServiceStoppedFromStatusBar = new Intent(TrackerConstants.ACTION_BROADCAST_TRACKER_STOPPED_FROM_NOTIFICATION_BAR);
                LocalBroadcastManager.getInstance(this).sendBroadcastSync(intentLocationServiceStoppedFromStatusBar);

                MainActivity.stopTracker();

            } else {

                LogUtil.writeToFile(TAG + "_handleIntent()->RELANZAMOS EL SERVICIO");
                // Posts the foreground notification again with the current fix text.
                // onStartCommand has already done this once.
                startForeground(TrackerConstants.NOTIFICATION_ID, getNotification());
            }

        } catch (Throwable throwable) {

            LogUtil.writeToFile(TAG + "_handleIntent()->Throwable: " + throwable.toString());
        }
    }

    //*******************************************************************//
    //**************************** DETENER ****************************//
    //*******************************************************************//
    @Override
    public void onDestroy() {

        LogUtil.writeToFile(TAG + "_onDestroy()");
        // Stops the handler thread created in onCreate. Without this, the thread would outlive the
        // service.
        mServiceHandler.getLooper().quit();
        super.onDestroy();
    }

    //*******************************************************************//
    //**************************** REGISTRAR **************************//
    //*******************************************************************//
    public void requestLocationUpdates() {

        LogUtil.writeToFile(TAG + "_requestLocationUpdates()");

        // Takes the stored device id first. If that is null or empty, it falls back to the Android
        // id from Utilities.
        nDeviceId = AppSettings.getNDeviceId();

        if (nDeviceId == null || nDeviceId.equals("")) {

            nDeviceId = Utilities.GetAndroidId(AppSettings.getInstance());
        }

        LogUtil.writeToFile(TAG + "_requestLocationUpdates()->nDeviceId: " + nDeviceId);

        // Actualizamos el estado del Tracker a START
        TrackerUtils.setLastLocationProperty(this, TrackerConstants.SHAREDPREFERENCES_KEY_TRACKER_STATE, "START");
        // Starting the service explicitly keeps it alive after clients unbind. onStartCommand then
        // puts it in the foreground.
        startService(new Intent(getApplicationContext(), LocationUpdatesService.class));

        try {

            // Updates arrive on the looper of the calling thread, not on mServiceHandler's thread.
            // If location permission is missing, the stored state is switched back to STOP so
            // onUnbind will not promote the service.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
            LogUtil.writeToFile(TAG + "_requestLocationUpdates()->REGISTRANDO EVENTOS DE UBICACIÓN");

        } catch (SecurityException securityException) {

            TrackerUtils.setLastLocationProperty(this, TrackerConstants.SHAREDPREFERENCES_KEY_TRACKER_STATE, "STOP");
            LogUtil.writeToFile(TAG + "_requestLocationUpdates()->SecurityException->FALTA PERMISO ACCESS_FINE_LOCATION: " + securityException.toString());
        }
    }

    //*******************************************************************//
    //**************************** DESREGISTRAR ***********************//
    //*******************************************************************//
    public void removeLocationUpdates() throws ApiException {

        LogUtil.writeToFile(TAG + "_removeLocationUpdates()");

        try {

            // stopSelf still runs when the client is null, so the started service ends either way.
            if (mFusedLocationClient != null) {

                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                LogUtil.writeToFile(TAG + "_removeLocationUpdates()->DESREGISTRADOS EVENTOS");
            }

            LogUtil.writeToFile(TAG + "_removeLocationUpdates()->DETENIDO SERVICIO");
            stopSelf();

        } catch (SecurityException securityException) {

            // When removal fails for lack of permission, the state is written as START. onUnbind
            // then still sees an active tracker and restores the foreground notification.
            TrackerUtils.setLastLocationProperty(this, TrackerConstants.SHAREDPREFERENCES_KEY_TRACKER_STATE, "START");
            LogUtil.writeToFile(TAG + "_removeLocationUpdates()->SecurityException->FALTA PERMISO ACCESS_FINE_LOCATION: " + securityException.toString());

        } catch (IllegalArgumentException illegalArgumentException) {

            LogUtil.writeToFile(TAG + "_removeLocationUpdates()->IllegalArgumentException->NO SE PUEDE DESREGISTRAR SERVICIO " + illegalArgumentException.toString());

        } catch (Throwable throwable) {

            LogUtil.writeToFile(TAG + "_removeLocationUpdates()->Throwable: " + throwable.toString());
        }
    }

    //*******************************************************************//
    //**************************** NOTIFICACION ***********************//
    //*******************************************************************//
    private Notification getNotification() {

        // The intent is delivered back to onStartCommand with EXTRA_STARTED_FROM_NOTIFICATION set
        // to true, which handleIntent reads as a stop request. FLAG_UPDATE_CURRENT refreshes the
        // extras of any existing pending intent with request code 0.
        Intent intent = new Intent(this, LocationUpdatesService.class);
        CharSequence text = TrackerUtils.getLocationText(mLocation);
        intent.putExtra(TrackerConstants.EXTRA_STARTED_FROM_NOTIFICATION, true);

        PendingIntent servicePendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent activityPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);

        // The notification has two actions: one opens MainActivity and one sends the stop intent
        // above. The text and ticker come from mLocation, so each call shows the most recent fix.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .addAction(R.drawable.icon_transparent, getString(R.string.launch_activity), activityPendingIntent)
                .setAutoCancel(true)
                .addAction(R.drawable.ic_action_remove, getString(R.string.remove_location_updates), servicePendingIntent)
                .setContentText(text)
                .setContentTitle(AppSettings.getAppContext().getString(R.string.new_location))
                .setPriority(Notification.PRIORITY_LOW)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSmallIcon(R.drawable.icon_tracker)
                .setTicker(text)
                .setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            builder.setChannelId(TrackerConstants.CHANNEL_ID);
        }

        return builder.build();
    }

    //*******************************************************************//
    //******************* CUANDO SE OBTIENE UNA NUEVA UBICACIÓN *********//
    //*******************************************************************//
    private boolean onNewLocation(Location location) {

        // Returns false when accuracy is too poor or the device id fails its checks, and true once
        // the upload is queued and the fix has been broadcast. The location callback ignores this
        // value.
        LogUtil.writeToFile(TAG + "_onNewLocation()->NUEVA UBICACIÓN: " + location.getLatitude() + "," + location.getLongitude());
        mLocation = location;

        // getAccuracy is a radius in metres, so larger values are worse. For example, a maximum of
        // 50 would reject a 120 m fix and accept a 30 m one.
        if (mLocation.getAccuracy() > TrackerConstants.LOCATION_MAXIMUM_ACCURACY) {

            LogUtil.writeToFile("_onNewLocation()->MALA PRECISIÓN: " + mLocation.getAccuracy() + " m");
            return false;

        } else {

            float currentBatteryLevel = Utilities.GetBatteryLevel(AppSettings.getInstance());

            // Empty is checked separately because isNumeric returns true for an empty string. For
            // example, "12345" passes and "a12" is rejected.
            if (nDeviceId != null && !nDeviceId.equals("") && !nDeviceId.equals("No disponible") && isNumeric(nDeviceId)) {

                JobManager jobManager = AppSettings.GetJobManager();

                String state = "DE";
                String probability = "100.0";
                String intervaltemp = String.valueOf(TrackerConstants.LOCATION_SERVICE_UPDATE_INTERVAL_IN_MILLISECONDS);
                String prive = String.valueOf(TrackerUtils.getLastLocationProperty(AppSettings.getInstance(),
                        TrackerConstants.SHAREDPREFERENCES_KEY_USER_STATE));

                // Replaces an unset user state with "0". The equals checks catch both an empty
                // value and the text "null" that String.valueOf can produce.
                if (prive.equals("") || prive.equals("null") || prive == null) {

                    prive = "0";
                }

                // The average is taken before this fix is added by addRegistroMedio. It replaces
                // the record's speed only when the fix itself reports no speed.
                float velocidadMedia = CalcularMedia.getVelocidadMediaNPosiciones(mLocation);
                RegistroMedio registroMedio = new RegistroMedio();

                registroMedio.tiempoMS = mLocation.getTime();
                registroMedio.latitud = mLocation.getLatitude();
                registroMedio.longitud = mLocation.getLongitude();
                registroMedio.velocidad = mLocation.getSpeed();

                if (!mLocation.hasSpeed()) {

                    LogUtil.writeToFile(TAG + "_onNewLocation()->NO TIENE VELOCIDAD: " + mLocation.getTime() + " | " + mLocation.getLatitude() + " | " + mLocation.getLongitude());
                    registroMedio.velocidad = velocidadMedia;
                }

                CalcularMedia.addRegistroMedio(registroMedio);

                // The upload goes through the job manager's background queue, so no network work
                // runs in this callback. The fix, battery level, device id, state, probability,
                // interval and user state are all passed to CustomUrlJob with the URL template.
                jobManager.addJobInBackground(new CustomUrlJob("https://tracker-api.example/webapi/tracker2?LAT=%LAT&LON=%LON&SAT=%SAT&DESC=%DESC&ALT=%ALT&SPD=%SPD&ACC=%ACC&DIR=%DIR&PROV=%PROV&TIME=%TIME&BATT=%BATT&AID=%AID&SER=%SER&STA=%STA&PROB=%PROB&INTER=%INTER&prive=%prive&velC=%velC", location, "", 0, currentBatteryLevel, nDeviceId, state, probability, intervaltemp, prive));

                // Notificamos a la capa de presentación para que actualice la IU
                Intent intent = new Intent(TrackerConstants.ACTION_BROADCAST_NEW_LOCATION);

                // This first broadcast carries only the Location under EXTRA_LOCATION.
                intent.putExtra(TrackerConstants.EXTRA_LOCATION, mLocation);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

                // Re-posting under the same NOTIFICATION_ID replaces the existing notification, so
                // its text shows this fix.
                mNotificationManager.notify(TrackerConstants.NOTIFICATION_ID, getNotification());

                // Each field of the fix is saved as a string, so the last accepted position can be
                // read back after the service stops.
                TrackerUtils.setLastLocationProperty(AppSettings.getInstance(), TrackerConstants.SHAREDPREFERENCES_KEY_LAST_LOCATION_LATITUDE, Double.toString(mLocation.getLatitude()));
                TrackerUtils.setLastLocationProperty(AppSettings.getInstance(), TrackerConstants.SHAREDPREFERENCES_KEY_LAST_LOCATION_LONGITUDE, Double.toString(mLocation.getLongitude()));
                TrackerUtils.setLastLocationProperty(AppSettings.getInstance(), TrackerConstants.SHAREDPREFERENCES_KEY_LAST_LOCATION_ACCURACY, Double.toString(mLocation.getAccuracy()));
                TrackerUtils.setLastLocationProperty(AppSettings.getInstance(), TrackerConstants.SHAREDPREFERENCES_KEY_LAST_LOCATION_SPEED, Double.toString(mLocation.getSpeed()));
                TrackerUtils.setLastLocationProperty(AppSettings.getInstance(), TrackerConstants.SHAREDPREFERENCES_KEY_LAST_LOCATION_PROVIDER, mLocation.getProvider());
                TrackerUtils.setLastLocationProperty(AppSettings.getInstance(), TrackerConstants.SHAREDPREFERENCES_KEY_LAST_LOCATION_TIME, Long.toString(mLocation.getTime()));
                TrackerUtils.setLastLocationProperty(AppSettings.getInstance(), TrackerConstants.SHAREDPREFERENCES_KEY_LAST_LOCATION_BEARING, Double.toString(mLocation.getBearing()));
                TrackerUtils.setLastLocationProperty(AppSettings.getInstance(), TrackerConstants.SHAREDPREFERENCES_KEY_LAST_LOCATION_ALTITUDE, Double.toString(mLocation.getAltitude()));

                // Copies the fix into string fields. Altitude accuracy, description and satellites
                // are left empty, and state and probability match the values sent in the upload.
                Bundle b = new Bundle();

                b.putString("accuracy", String.valueOf(mLocation.getAccuracy()));
                b.putString("altitude", String.valueOf(mLocation.getAltitude()));
                b.putString("altitudeAccuracy", "");
                b.putString("heading", String.valueOf(mLocation.getBearing()));
                b.putString("latitude", String.valueOf(mLocation.getLatitude()));
                b.putString("longitude", String.valueOf(mLocation.getLongitude()));
                b.putString("speed", String.valueOf(mLocation.getSpeed()));
                b.putString("aid", AppSettings.getIMEI());
                b.putString("battery", Float.toString(TrackerUtils.getBatteryLevel(this)));
                b.putString("description", "");
                b.putString("interval", String.valueOf(TrackerConstants.LOCATION_SERVICE_UPDATE_INTERVAL_IN_MILLISECONDS));
                b.putString("provider", mLocation.getProvider());
                b.putString("satellites", "");
                b.putString("serial", TrackerUtils.getBuildSerial());
                b.putString("timestamp", String.valueOf(mLocation.getTime()));
                b.putString("state", "DE");
                b.putString("probability", "100.0");
                intent.putExtras(b);

                // The same intent is broadcast a second time, now carrying the bundle. Receivers
                // of ACTION_BROADCAST_NEW_LOCATION therefore get two deliveries for each accepted
                // fix.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                return true;

            } else {

                LogUtil.writeToFile("_onNewLocation()->NO TENEMOS IMEI VÁLIDO");
                return false;
            }
        }
    }

    /**
     * Static, so callers can clear the notification without a service instance. It uses the
     * application context and cancels by NOTIFICATION_ID, and any failure is only logged.
     */
    public static void removeNotification() {

        try {

            NotificationManager notificationManager = (NotificationManager) AppSettings.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(TrackerConstants.NOTIFICATION_ID);

            LogUtil.writeToFile(TAG + "_removeNotification()->CANCELADAS NOTIFICACIONES");

        } catch (RuntimeException runtimeException) {

            LogUtil.writeToFile(TAG + "_removeNotification()->RuntimeException: " + runtimeException.toString());

        } catch (Exception exception) {

            LogUtil.writeToFile(TAG + "_removeNotification()->Exception: " + exception.toString());

        } catch (Throwable throwable) {

            LogUtil.writeToFile(TAG + "_removeNotification()->Throwable: " + throwable.toString());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        mChangingConfiguration = true;
    }

    //*******************************************************************//
    //************************* PARA CLIENTES *************************//
    //*******************************************************************//
    @Override
    public IBinder onBind(Intent intent) {

        LogUtil.writeToFile(TAG + "_onBind()");

        // A bound client is in the foreground, so the notification is removed (true) and the
        // configuration flag is reset for the next unbind.
        stopForeground(true);
        mChangingConfiguration = false;

        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {

        LogUtil.writeToFile(TAG + "_onRebind()->DETENIENDO FOREGROUND SERVICE");
        stopForeground(true);
        mChangingConfiguration = false;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {

        LogUtil.writeToFile(TAG + "_onUnbind()");

        // The service returns to the foreground only when no configuration change is under way and
        // the tracker state stored in preferences is START.
        if (!mChangingConfiguration && TrackerUtils.getLastLocationProperty(this, TrackerConstants.SHAREDPREFERENCES_KEY_TRACKER_STATE).equals("START")) {

            LogUtil.writeToFile(TAG + "_onUnbind()->INICIANDO FOREGROUND SERVICE");
            startForeground(TrackerConstants.NOTIFICATION_ID, getNotification());
        }

        // Returning true makes the system call onRebind, rather than onBind, when a client binds
        // again.
        return true;
    }

    /**
     * Gives clients in the same process a direct reference to the running service, through which
     * they call requestLocationUpdates and removeLocationUpdates.
     */
    public class LocalBinder extends Binder {

        public LocationUpdatesService getService() {

            return LocationUpdatesService.this;
        }
    }

    private void createLocationRequest() {

        // Asks for high-accuracy fixes at the regular interval, but accepts them as often as the
        // fastest interval when other requests supply them.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(TrackerConstants.LOCATION_SERVICE_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(TrackerConstants.LOCATION_SERVICE_FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Scans the running services for this class name and reports true only if that entry is marked
     * foreground.
     */
    public boolean serviceIsRunningInForeground(Context context) {

        boolean running = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);


        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            if (getClass().getName().equals(service.service.getClassName())) {

                if (service.foreground) {

                    running = true;
                }
            }
        }

        return running;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        LogUtil.writeToFile(TAG + "_onTaskRemoved()");
    }

    @Override
    public void onTrimMemory(int memoryLevel) {

        LogUtil.writeToFile(TAG + "_onTrimMemory()");
    }

    @Override
    public void onLowMemory() {

        LogUtil.writeToFile(TAG + "_onLowMemory()");
        super.onLowMemory();
    }

    /**
     * Returns false for null and true for an empty string. Character.isDigit also accepts
     * non-ASCII Unicode digits, so such strings count as numeric.
     */
    public static boolean isNumeric(String str) {

        if (str == null) {

            return false;
        }

        int sz = str.length();

        for (int i = 0; i < sz; i++) {

            if (Character.isDigit(str.charAt(i)) == false) {

                return false;
            }
        }

        return true;
    }
}
