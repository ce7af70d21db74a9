/*
 * Checks how MyFirebaseMessagingService handles pushes against a LocalServer and the app's SQLite
 * databases. A text message is notified, acknowledged and stored, and it is handed to the web
 * layer once the launcher starts. An order is recorded once. A tapped notification reaches the web
 * layer marked as tapped. setUp fixes the device id at 123 and empties Messages and Procesadas, so
 * each test starts with no stored message or order.
 */
package md.appmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dravalor.scaffolder.plugin.FCMPlugin;
import com.dravalor.scaffolder.plugin.FCMPluginActivity;
import com.dravalor.scaffolder.plugin.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;

public class FcmTest extends AppTest {

    /**
     * The app's databases under Robolectric's data directory, which the tests read and clear
     * directly.
     */
    private final String databases = Environment.getDataDirectory() + "/data/md.appmobile/databases/";
    private MyFirebaseMessagingService messaging;

    @Before
    public void setUp() {
        // This id shows up as sUUID in the acknowledgement URI.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("md.appmobile.plugin.tracker.SHAREDPREFERENCES_KEY_N_DEVICE_ID", "123").commit();
        delete("messages.db", "Messages");
        delete("ordenes.db", "Procesadas");
        messaging = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    private void delete(String database, String table) {
        // Without the create flag, openDatabase fails if the database file does not exist yet.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databases + database, null, SQLiteDatabase.OPEN_READWRITE);
        db.delete(table, null, null);
        db.close();
    }

    /**
     * Returns the first row's columns as strings, or null when the query finds no row. A null
     * result serves as an absence check, and [0] of a count(*) query serves as a count.
     */
    private String[] row(String database, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databases + database, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, null)) {
            String[] values = c.moveToFirst() ? new String[c.getColumnCount()] : null;
            for (int i = 0; values != null && i < values.length; i++) {
                values[i] = c.getString(i);
            }
            return values;
        } finally {
            db.close();
        }
    }

    /**
     * Arguments alternate key, value, so message("a", "1") gives data {a=1}. An odd count runs
     * past the end of the array.
     */
    private static RemoteMessage message(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(data);
    }

    /**
     * bPrimerPlano "true" is what ends up stored as "1" in the Messages row.
     */
    private static RemoteMessage textMessage(String notId) {
        return message("nOrigen", "1", "nTipo", "11", "notId", notId, "nSentido", "1", "dFechaAlta", "20240101",
                "bPrimerPlano", "true", "title", "Aviso", "message", "Hola");
    }

    /**
     * Ten rounds of a 50 ms sleep plus a main-looper idle give background work about half a
     * second, for cases where there is no request to wait for.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void messageWhileClosedIsNotifiedAcknowledgedStoredAndHandedOn() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.body = "{\"nRdo\":0,\"sRdo\":\"OK\"}";
            // No activity has been started yet, so this is the app-closed path.
            messaging.onMessageReceived(textMessage("42"));

            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("Hola", shadowOf(notification).getContentText());
            assertEquals(FCMPluginActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

            assertEquals("/webapi/Message?sUUID=123&nIdMensaje=42&sAccion=AR", server.take().uri);
            // The row is written after the acknowledgement, so the test polls for it instead of
            // reading it at once.
            LocalServer.waitFor(() -> row("messages.db", "SELECT sOperador, bPrimerPlano FROM Messages WHERE id=42") != null);
            String[] stored = row("messages.db", "SELECT sOperador, bPrimerPlano, sMensaje FROM Messages WHERE id=42");
            assertEquals("Base", stored[0]);
            assertEquals("1", stored[1]);
            assertEquals("Hola", stored[2]);

            // The message already stored must reach the web view once the launcher starts.
            startLauncher();
            String js = lastLoadedUrl();
            assertTrue(js, js.startsWith("javascript:FCMPlugin.onNotificationReceived({"));
            assertTrue(js, js.contains("\"notId\":\"42\""));

            // The same notId again must not be acknowledged a second time.
            messaging.onMessageReceived(textMessage("42"));
            assertNull(server.requests.poll(500, TimeUnit.MILLISECONDS));

            // With nRdo 1 in the answer, message 43 is not stored. settle() waits because nothing
            // else signals that the handling has finished.
            server.body = "{\"nRdo\":1,\"sRdo\":\"KO\"}";
            messaging.onMessageReceived(textMessage("43"));
            server.take();
            settle();
            assertNull(row("messages.db", "SELECT id FROM Messages WHERE id=43"));

            // A message without nOrigen gets no acknowledgement request at all.
            messaging.onMessageReceived(message("title", "Aviso", "message", "Sin origen"));
            assertNull(server.requests.poll(300, TimeUnit.MILLISECONDS));
        }
    }

    @Test
    public void orderIsRecordedAndHandedOn() throws Exception {
        startLauncher();
        RemoteMessage order = message("nOrigen", "32", "nCaso", "1", "o", "{\"nFechaEstadoActual\":1700000000000}");
        messaging.onMessageReceived(order);
        assertEquals("1", row("ordenes.db", "SELECT count(*) FROM Procesadas WHERE nFechaEstadoActual=1700000000000")[0]);
        String js = lastLoadedUrl();
        assertTrue(js.contains("\"nCaso\":\"1\""));

        // A repeated order leaves one row, and the web view is not told to load anything new.
        messaging.onMessageReceived(order);
        assertEquals("1", row("ordenes.db", "SELECT count(*) FROM Procesadas")[0]);
        assertEquals(js, lastLoadedUrl());

        // An order whose "o" is not JSON is not recorded.
        messaging.onMessageReceived(message("nOrigen", "32", "nCaso", "1", "o", "no json"));
        assertEquals("1", row("ordenes.db", "SELECT count(*) FROM Procesadas")[0]);
    }

    @Test
    public void tapHandsTheMessageOnMarkedAsTapped() throws Exception {
        startLauncher();
        // The foreground and background flags follow the launcher's resume and pause.
        assertTrue(FCMPlugin.isInForeground());
        launcher.pause();
        assertTrue(FCMPlugin.isInBackground());
        assertFalse(FCMPlugin.isInForeground());
        launcher.resume();

        Intent tap = new Intent(app, FCMPluginActivity.class).putExtra("notId", "5");
        // The tap activity finishes at once, starts MainActivity and hands on the payload with
        // wasTapped true.
        assertTrue(Robolectric.buildActivity(FCMPluginActivity.class, tap).setup().get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lastLoadedUrl().contains("\"wasTapped\":true"));

        launcher.pause().stop().destroy();
        // Once the launcher is destroyed, neither flag is set. A tap on notId 6 while closed is
        // delivered only when the launcher starts again.
        assertFalse(FCMPlugin.isInForeground() || FCMPlugin.isInBackground());
        Robolectric.buildActivity(FCMPluginActivity.class, tap.putExtra("notId", "6")).setup();
        startLauncher();
        String js = lastLoadedUrl();
        assertTrue(js, js.contains("\"wasTapped\":true") && js.contains("\"notId\":\"6\""));
    }
}
