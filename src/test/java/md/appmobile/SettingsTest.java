/*
 * Exercises the app's settings helpers under Robolectric. It covers preference getters with and
 * without stored values, the shared request queue, and the settings intent with and without an
 * activity to receive it. It also covers the choice of navigator package and the alert dialog
 * fragment. Values are written to the default SharedPreferences, and the shadow package manager
 * stands in for installed apps.
 */
package md.appmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    @Test
    public void preferenceGettersFallBackToTheirDefaults() {
        // Nothing is stored yet, so each getter returns its default.
        assertFalse(AppSettings.shouldStartLoggingOnBootup());
        assertFalse(AppSettings.getBShowAlwaysMess());
        assertEquals("Google Maps", AppSettings.getDefaultNavigator());
        assertFalse(AppSettings.shouldAutoSendOnWifiOnly());
        assertEquals("", AppSettings.getNDeviceId());
        assertEquals("", AppSettings.getIMEI());

        // getIMEI afterwards returns the value stored under the N_DEVICE_ID key.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("startonbootup", true).putBoolean("bShowAlwaysMess", true)
                .putString("defaultNavigator", "Otro").putBoolean("autosend_wifionly", true)
                .putString("md.appmobile.plugin.tracker.SHAREDPREFERENCES_KEY_N_DEVICE_ID", "987").commit();
        assertTrue(AppSettings.shouldStartLoggingOnBootup());
        assertTrue(AppSettings.getBShowAlwaysMess());
        assertEquals("Otro", AppSettings.getDefaultNavigator());
        assertTrue(AppSettings.shouldAutoSendOnWifiOnly());
        assertEquals("987", AppSettings.getIMEI());
    }

    @Test
    public void settingIntentAndRequestQueue() {
        AppSettings settings = AppSettings.getInstance();
        // Repeated calls hand back the same queue object.
        assertSame(settings.getRequestQueue(), settings.getRequestQueue());

        // checkActivities makes startActivity throw ActivityNotFoundException when nothing
        // matches; the code turns that into a toast whose text begins with the exception name,
        // visible once the looper runs.
        shadowOf(app).checkActivities(true);
        settings.sendShowSettingIntent("x");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ActivityNotFoundException"));

        ComponentName garmin = new ComponentName("com.garmin.settings", "com.garmin.settings.Settings");
        IntentFilter filter = new IntentFilter("com.garmin.action.SETTINGS");
        filter.addCategory("com.garmin.intent.category.SUB_SETTINGS");
        // Implicit activity starts add CATEGORY_DEFAULT, so the filter needs it besides the action
        // and the sub-settings category to resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(garmin);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(garmin, filter);
        settings.sendShowSettingIntent("x");
        // With a matching activity the intent starts and carries the requested sub-menu as the
        // subMenu extra.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.garmin.action.SETTINGS", started.getAction());
        assertEquals("x", started.getStringExtra("subMenu"));
    }

    @Test
    public void navigatorIsTheInstalledBrilabexApp() throws Exception {
        // With neither package installed the getter falls back to the first name; once the second
        // package is installed, that one is returned.
        assertEquals("com.brilabex.truck", BrilabexSettings.getBrilabexNavigator());
        PackageInfo fleet = new PackageInfo();
        fleet.packageName = "com.brilabex.fleet.app";
        shadowOf(app.getPackageManager()).installPackage(fleet);
        assertEquals("com.brilabex.fleet.app", BrilabexSettings.getBrilabexNavigator());
    }

    @Test
    public void alertDialogShowsTheTextAndClosesWithItsButton() throws Exception {
        FragmentManager fragments = ((AppCompatActivity) startLauncher().get()).getSupportFragmentManager();
        // show commits the fragment asynchronously, so the looper must idle before the fragment
        // and its dialog can be found.
        AppCompatMaterialAlertDialog.getInstance("texto").show(fragments, "alert");
        shadowOf(Looper.getMainLooper()).idle();
        AppCompatMaterialAlertDialog fragment = (AppCompatMaterialAlertDialog) fragments.findFragmentByTag("alert");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("texto", ((TextView) dialog.findViewById(R.id.tv_my_textview)).getText().toString());
        assertNotNull((CheckBox) dialog.findViewById(R.id.cb_my_checkbox));
        assertEquals("Aviso", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Ver", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancelar", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // The positive button dismisses the dialog; the idle lets the fragment removal commit,
        // after which the tag finds nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(fragments.findFragmentByTag("alert"));
    }
}
