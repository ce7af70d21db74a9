/*
 * Starts the app as a device would, checking three things. The Application subclass is created
 * with its job manager and event bus. The launcher activity is built with the plugins declared for
 * Cordova. The boot broadcast starts MainActivity only when the startonbootup preference is set.
 */
package md.appmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;

import de.greenrobot.event.EventBus;

public class AppStartTest extends AppTest {

    @Test
    public void launcherOpensTheStartPageWithThePluginsOfConfigXml() throws Exception {
        assertTrue(app instanceof AppSettings);
        assertNotNull(AppSettings.GetJobManager());
        assertNotNull(EventBus.getDefault());

        // startLauncher binds a real LocationUpdatesService and builds the manifest's launcher
        // activity through setup.
        CordovaActivity activity = startLauncher().get();
        assertTrue(activity instanceof MainActivity);
        PluginManager plugins = pluginManager(activity);
        assertNotNull(plugins.getPlugin("Tracker"));
        assertNotNull(plugins.getPlugin("XYZ"));
        assertNotNull(plugins.getPlugin("FCMPlugin"));
        assertEquals("https://localhost/index.html", lastLoadedUrl());
    }

    @Test
    public void bootStartsMainActivityWhenAskedTo() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        app.sendBroadcast(boot);
        // Idling the main looper runs the boot handling before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Without the preference, no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        // commit writes synchronously, so the next broadcast sees the value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("startonbootup", true).commit();
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With this model the start is delayed: nothing has started after 11 seconds, but
        // MainActivity has started after 12.
        ShadowBuild.setModel("fleet790");
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
