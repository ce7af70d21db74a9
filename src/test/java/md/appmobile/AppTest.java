package md.appmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;
import md.appmobile.plugin.tracker.LocationUpdatesService;

/**
 * Base of the tests: the app as the manifest starts it, with the system's part (the binding of
 * LocationUpdatesService) played here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected LocationUpdatesService service;
    protected ActivityController<? extends CordovaActivity> launcher;

    /** The process ends after each test: AppSettings installs the default bus again in the next one. */
    @After
    public void endProcess() {
        if (launcher != null && !launcher.get().isDestroyed()) {
            launcher.pause().stop().destroy();
        }
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Starts the activity that the manifest names as launcher, its bind answered by a real service. */
    protected ActivityController<? extends CordovaActivity> startLauncher() throws Exception {
        return startLauncher(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity that the intent names, as startLauncher() does. */
    protected ActivityController<? extends CordovaActivity> startLauncher(Intent launch) throws Exception {
        service = Robolectric.setupService(LocationUpdatesService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationUpdatesService.class),
                service.onBind(new Intent(app, LocationUpdatesService.class)));
        Class<? extends CordovaActivity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(CordovaActivity.class);
        this.launcher = Robolectric.buildActivity(launcher, launch).setup();
        return this.launcher;
    }

    /** What the web view of the launcher was last told to load, once the main looper has run. */
    protected String lastLoadedUrl() {
        shadowOf(Looper.getMainLooper()).idle();
        CordovaWebView appView = ReflectionHelpers.getField(launcher.get(), "appView");
        return shadowOf((WebView) appView.getView()).getLastLoadedUrl();
    }

    /** A bridge call of the launcher's plugin: the answer it sends, null for none. */
    protected PluginResult execute(String service, String action, JSONArray args) throws JSONException {
        final PluginResult[] answer = new PluginResult[1];
        pluginManager(launcher.get()).getPlugin(service).execute(action, args, new CallbackContext("1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                answer[0] = result;
            }
        });
        return answer[0];
    }

    protected static PluginManager pluginManager(CordovaActivity activity) {
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        return appView.getPluginManager();
    }
}
