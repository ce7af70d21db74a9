package md.appmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.dravalor.scaffolder.plugin.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;

import md.appmobile.common.SilentNotifications;

public class SilentLogTest extends AppTest {

    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
    private final File logs = new File(Environment.getExternalStorageDirectory(), "logs");
    private final File trackerLog = new File(logs, "tracker_" + today + ".log");
    private final File trackerZip = new File(logs, today + "/123_tracker.zip");
    private final String pendingPath = Environment.getDataDirectory() + "/data/md.appmobile/databases/SilentNotifications.db";

    @Before
    public void setUp() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("md.appmobile.plugin.tracker.SHAREDPREFERENCES_KEY_N_DEVICE_ID", "123").commit();
        SilentNotifications.initializeDDBBSilentNotifications();
        execSQL("DELETE FROM PendingNotifications");
    }

    private void execSQL(String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(pendingPath, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql);
        db.close();
    }

    private long pendingRows() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(pendingPath, null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, "PendingNotifications");
        } finally {
            db.close();
        }
    }

    private static Bundle silent(String nTipo, long nFecha) {
        Bundle data = new Bundle();
        data.putString("nOrigen", "100");
        data.putString("nTipo", nTipo);
        data.putString("nFecha", String.valueOf(nFecha));
        return data;
    }

    /** The file part of a multipart body, read as a zip: the name of its one entry. */
    private static String zippedName(LocalServer.Received upload) throws Exception {
        int start = upload.text().indexOf("PK\u0003\u0004");
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload.body, start, upload.body.length - start))) {
            return zip.getNextEntry().getName();
        }
    }

    private static void assertPart(LocalServer.Received upload, String name, String value) {
        assertTrue(upload.text(), upload.text().contains("name=\"" + name + "\"\r\n\r\n" + value + "\r\n"));
    }

    @Test
    public void logLinesAreEncryptedPiecesThatThePrivateKeyReads() throws Exception {
        trackerLog.delete();
        String longMessage = "x".repeat(500);
        LogUtil.writeToFile("corto");
        LogUtil.writeToFile(longMessage);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        byte[] key = Base64.getDecoder().decode(new String(getClass().getResourceAsStream("/log_private_key.b64").readAllBytes()).trim());
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
        List<String> lines = Files.readAllLines(trackerLog.toPath());
        assertEquals(5, lines.size());
        String[] plain = new String[5];
        for (int i = 0; i < 5; i++) {
            plain[i] = new String(cipher.doFinal(Base64.getDecoder().decode(lines.get(i))), StandardCharsets.UTF_8);
        }
        assertTrue(plain[0], plain[0].matches("\\d\\d:\\d\\d:\\d\\d - Nueva sesión\n"));
        assertTrue(plain[1], plain[1].matches("\\d\\d:\\d\\d:\\d\\d - corto"));
        assertTrue(plain[2].matches("\\d\\d:\\d\\d:\\d\\d - x{211}"));
        assertEquals("x".repeat(211), plain[3]);
        assertEquals("x".repeat(78), plain[4]);
    }

    @Test
    public void trackerLogRequestIsZippedUploadedAndCleanedUp() throws Exception {
        LogUtil.writeToFile("línea");
        try (LocalServer server = new LocalServer()) {
            Robolectric.setupService(MyFirebaseMessagingService.class)
                    .onMessageReceived(new RemoteMessage(silent("102", System.currentTimeMillis())));

            LocalServer.Received upload = server.take();
            assertEquals("POST", upload.method);
            assertEquals("/md.appmobile.webapi/Log", upload.uri);
            assertPart(upload, "sUUID", "123");
            assertPart(upload, "Fichero", "123_tracker.zip");
            assertPart(upload, "sAccion", "u");
            assertPart(upload, "sFechaANSI", today);
            assertEquals(trackerLog.getName(), zippedName(upload));
            LocalServer.waitFor(() -> !trackerZip.getParentFile().exists());
            assertEquals(0, pendingRows());
        }
    }

    @Test
    public void failedUploadIsSentAgainAtTheNextStartUnlessItIsOld() throws Exception {
        LogUtil.writeToFile("línea");
        long yesterday = System.currentTimeMillis() - 24L * 60 * 60 * 1000;
        File yesterdayLog = new File(logs, "tracker_" + new SimpleDateFormat("yyyyMMdd").format(new Date(yesterday)) + ".log");
        Files.writeString(yesterdayLog.toPath(), "ayer");
        try (LocalServer server = new LocalServer()) {
            server.status = 500;
            SilentNotifications.processFCMSilentNotification(silent("102", yesterday));
            SilentNotifications.processFCMSilentNotification(silent("102", System.currentTimeMillis()));
            server.take();
            server.take();
            Thread.sleep(200);
            assertEquals(2, pendingRows());

            server.status = 200;
            startLauncher();
            LocalServer.Received first = server.take();
            assertEquals("/md.appmobile.webapi/Log", first.uri);
            assertEquals(Set.of(yesterdayLog.getName(), trackerLog.getName()), Set.of(zippedName(first), zippedName(server.take())));
            LocalServer.waitFor(() -> pendingRows() == 0);

            server.status = 500;
            SilentNotifications.processFCMSilentNotification(silent("102", System.currentTimeMillis()));
            server.take();
            execSQL("UPDATE PendingNotifications SET nFechaRegistro = " + (System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000));
            launcher.pause().stop().destroy();
            startLauncher();
            assertEquals(0, pendingRows());
            assertNull(server.requests.poll(300, TimeUnit.MILLISECONDS));
        }
    }

    @Test
    public void otherRequestTypes() throws Exception {
        try (LocalServer server = new LocalServer()) {
            logs.mkdirs();
            Files.writeString(new File(logs, today + ".txt").toPath(), "mfleet");
            SilentNotifications.processFCMSilentNotification(silent("101", System.currentTimeMillis()));
            LocalServer.Received upload = server.take();
            assertPart(upload, "Fichero", "123.zip");
            assertEquals(today + ".txt", zippedName(upload));

            SilentNotifications.processFCMSilentNotification(silent("103", System.currentTimeMillis()));
            assertThrows(IllegalArgumentException.class,
                    () -> SilentNotifications.processFCMSilentNotification(silent("104", System.currentTimeMillis())));
            assertThrows(Exception.class, () -> SilentNotifications.processFCMSilentNotification(silent("102", 978307200000L)));
            assertNull(server.requests.poll(300, TimeUnit.MILLISECONDS));
            assertFalse(trackerZip.exists());
        }
    }
}
