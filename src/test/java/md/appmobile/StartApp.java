package md.appmobile;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PluginEntry;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/**
 * The app's start under Robolectric (README): resolves the launcher from the manifest, starts it and
 * prints the activity, the page its web view loaded and the plugins that config.xml registered.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        CordovaActivity activity = startLauncher().get();
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println("Web view: " + lastLoadedUrl());
        ArrayList<PluginEntry> plugins = ReflectionHelpers.getField(activity, "pluginEntries");
        for (PluginEntry plugin : plugins) {
            System.out.println("Plugin:   " + plugin.service + " -> " + plugin.pluginClass);
        }
    }
}
