/*
 * Checks the local notification paths. A NOTIFICATION_RECEIVED broadcast opens DialogActivity with
 * its texts. The dialog's buttons either hand the texts to MainActivity under NOTIFICATION_SHOW or
 * just close it. A "pushy.me" broadcast either notifies or opens the dialog, depending on whether
 * the app is in front and on a preference. MainActivity's side is judged by the JavaScript its web
 * view was last told to load.
 */
package md.appmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Collections;

public class NotificationTest extends AppTest {

    /**
     * Idling the main looper first lets queued broadcasts run and their activity starts be
     * recorded. The result is null when nothing was started.
     */
    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void notificationBroadcastOpensTheDialogWithItsTexts() {
        app.sendBroadcast(new Intent(Constants.NOTIFICATION_RECEIVED).putExtra("title", "T").putExtra("message", "M"));
        Intent dialog = nextStarted();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("T", dialog.getStringExtra("title"));
        assertEquals("M", dialog.getStringExtra("message"));

        // A broadcast with neither title nor message starts nothing.
        app.sendBroadcast(new Intent(Constants.NOTIFICATION_RECEIVED));
        assertNull(nextStarted());
    }

    @Test
    public void dialogButtonsHandTheNotificationToMainActivityOrClose() throws Exception {
        ShadowBuild.setModel("mdt720");
        Intent intent = new Intent(app, DialogActivity.class).putExtra("title", "T").putExtra("message", "M");
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        // A wake lock is held while the dialog shows and is released by the positive button.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent main = nextStarted();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Constants.NOTIFICATION_SHOW, main.getAction());
        assertEquals("T", main.getStringExtra("title"));
        assertEquals("M", main.getStringExtra("message"));
        assertTrue(activity.isFinishing());

        // A second dialog checks that the negative button only closes it.
        activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(nextStarted());
        assertTrue(activity.isFinishing());

        // Relaunching with the intent the dialog produced must give the web view
        // onNotificationReceived with those texts. A later intent passes its new texts the same
        // way.
        startLauncher(main);
        String js = lastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:FCMPlugin.onNotificationReceived({"));
        assertTrue(js, js.contains("\"title\":\"T\"") && js.contains("\"message\":\"M\""));
        launcher.newIntent(new Intent(main).putExtra("title", "T2").putExtra("message", "M2"));
        js = lastLoadedUrl();
        assertTrue(js, js.contains("\"title\":\"T2\"") && js.contains("\"message\":\"M2\""));

        launcher.pause().stop().destroy();
        startLauncher();
        // A plain launch loads only the launch page, with no notification script after it.
        assertEquals("https://localhost/index.html", lastLoadedUrl());
    }

    @Test
    public void pushyPushNotifiesWhenTheAppIsNotInFront() {
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // An empty process list makes the app count as not in front, so the push becomes a system
        // notification instead of a dialog.
        shadowOf(activityManager).setProcesses(Collections.emptyList());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        app.sendBroadcast(new Intent("pushy.me").putExtra("message", "Hola").putExtra("notId", "7"));
        assertNull(nextStarted());
        // The notification is found under tag "AppMobile" with the id taken from notId 7.
        Notification notification = shadowOf(notifications).getNotification("AppMobile", 7);
        assertEquals("AppMobile", shadowOf(notification).getContentTitle());
        assertEquals("Hola", shadowOf(notification).getContentText());

        // With bShowAlwaysMess set, the dialog opens even though the app is not in front.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("bShowAlwaysMess", true).commit();
        app.sendBroadcast(new Intent("pushy.me").putExtra("message", "Otra"));
        Intent dialog = nextStarted();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("Otra", dialog.getStringExtra("message"));

        notifications.cancelAll();
        // nOrigen 100 with nTipo 103 is a silent request: it produces neither a dialog nor a
        // notification.
        app.sendBroadcast(new Intent("pushy.me").putExtra("nOrigen", 100).putExtra("nTipo", 103).putExtra("nFecha", 1L));
        assertNull(nextStarted());
        assertEquals(0, shadowOf(notifications).size());
    }
}
