/*
 * Application subclass that holds process-wide services and settings behind static accessors. The
 * constructor records the instance, and onCreate, which the system runs before any activity,
 * receiver or service, stores the application context. It then installs the default EventBus with
 * no-subscriber logging and events off, builds the JobManager, loads the default SharedPreferences
 * and creates the message and order tables. The static getters read prefs and context set in
 * onCreate, so calling them before it finds null. The class also lazily builds a shared Volley
 * request queue, opens a settings screen by intent, and picks a device identifier by API level.
 */
package md.appmobile;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;

import de.greenrobot.event.EventBus;

import java.io.File;

import md.appmobile.plugin.tracker.TrackerConstants;

public class AppSettings extends Application {
    public static final String TAG = AppSettings.class.getSimpleName();

    private RequestQueue mRequestQueue;
    private static SharedPreferences prefs;
    static private JobManager jobManager;
    /**
     * Set in the constructor, so getInstance works even before onCreate has run.
     */
    private static AppSettings instance;
    private static Context context;

    public static JobManager GetJobManager(){
        return jobManager;
    }

    public AppSettings() {
        super();
        instance = this;
    }

    public static AppSettings getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        EventBus.builder()
                .logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false)
                .installDefaultEventBus();

        // CREAR JOBMANAGER
        Configuration config = new Configuration.Builder(getInstance())
                .networkUtil(new WifiNetworkUtil(getInstance()))
                .consumerKeepAlive(60)
                .minConsumerCount(2)
                .build();
        jobManager = new JobManager(this, config);

        // CARGAR PREFS
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // CREAR TABLAS DE MENSAJES Y ÓRDENES, que un receptor o un servicio puede usar antes que
        // cualquier actividad
        createDataBases();
    }

    /**
     * mkdirs makes sure the directory exists before openOrCreateDatabase, which cannot create
     * missing parents, and CREATE TABLE IF NOT EXISTS makes repeated launches harmless. Each
     * database is closed right after its table is ensured.
     */
    private static void createDataBases() {
        String strPathDatabases = Environment.getDataDirectory() + "/data/md.appmobile/databases/";
        new File(strPathDatabases).mkdirs();

        SQLiteDatabase dbMessages = SQLiteDatabase.openOrCreateDatabase(strPathDatabases + "messages.db", null);
        dbMessages.execSQL("CREATE TABLE IF NOT EXISTS Messages (id integer PRIMARY KEY, nTipo integer, nSentido integer, "
                + "sMensaje text, sPosiciones text, dFechaSalida text, dFechaEntrega text, dFechaLectura text, "
                + "dFechaRespuesta text, dFechaDispMovil text, dFechaAlta text, sOperador text, bPrimerPlano integer, "
                + "nFecha integer, sFoto text);");
        dbMessages.close();

        SQLiteDatabase dbOrdenes = SQLiteDatabase.openOrCreateDatabase(strPathDatabases + "ordenes.db", null);
        // The composite key allows one row per (nIdRandom, nFechaEstadoActual) pair, so inserting
        // the same pair twice conflicts.
        dbOrdenes.execSQL("CREATE TABLE IF NOT EXISTS Procesadas (nIdRandom integer NOT NULL, "
                + "nFechaEstadoActual integer NOT NULL, bProcesada integer, PRIMARY KEY (nIdRandom, nFechaEstadoActual));");
        dbOrdenes.close();
    }

    /**
     * Each preference getter returns its default when the key was never stored, here false.
     */
    public static boolean shouldStartLoggingOnBootup() {
        return prefs.getBoolean("startonbootup", false);
    }

    public static Context getAppContext() {
        return context;
    }

    public static boolean getBShowAlwaysMess() {
        return prefs.getBoolean("bShowAlwaysMess", false);
    }

    public static String getDefaultNavigator() {
        return prefs.getString("defaultNavigator", "Google Maps");
    }

    public static boolean shouldAutoSendOnWifiOnly() {
        return prefs.getBoolean("autosend_wifionly", false);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context rather than from an activity.
     */
    public void sendShowSettingIntent(String Argument) {
        Intent settingIntent = new Intent("com.garmin.action.SETTINGS");
        settingIntent.addCategory("com.garmin.intent.category.SUB_SETTINGS");
        settingIntent.putExtra("subMenu", Argument);
        settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startMyActivityIntent(settingIntent);
    }

    /**
     * A failure to start is not propagated. Missing activity, permission denial or any other
     * exception each shows a short toast and is logged.
     */
    private void startMyActivityIntent(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "ActivityNotFoundException:\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e("AppSettings.java", "startMyActivityIntent(): activity not found", ex);
        } catch (SecurityException ex) {
            Toast.makeText(this, "SecurityException:\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e("AppSettings.java", "startMyActivityIntent(): permission denial", ex);
        } catch (Exception ex) {
            Toast.makeText(this, "Exception:\n" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e("AppSettings.java", "startMyActivityIntent(): exception", ex);
        }
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // set the default tag
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public static String getNDeviceId() {
        // Returns an empty string when no id has been stored.
        return prefs.getString(TrackerConstants.SHAREDPREFERENCES_KEY_N_DEVICE_ID, "");
    }

    public static String getIMEI() {
        String imei = "";
        // Above API 28 the stored id from preferences is used. At 28 or lower TelephonyInfo is
        // asked, and a NullPointerException is logged and leaves the result as "".
        if (Build.VERSION.SDK_INT > 28) {
            LogUtil.writeToFile(TAG + "_getIMEI()->sUUID DESDE PREFERENCIAS: " + getNDeviceId());
            imei = getNDeviceId();
        } else {
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(AppSettings.getInstance());
            try {
                imei = telephonyInfo.getImsiSIM1();
            } catch (NullPointerException e) {
                LogUtil.writeToFile(TAG + "_getIMEI()->ERROR NO SE HA PODIDO OBTENER EL IMEI DESDE TelephonyInfo: " + e.toString());
            }
            LogUtil.writeToFile(TAG + "_getIMEI()->IMEI COMO SIEMPRE: " + imei);
        }
        return imei;
    }

}
