/*
 * Robolectric tests for the OTG file picker screen, run against a real FAT32 disk image. The stick
 * helper builds the image on the host with mkfs.vfat and mtools. The open helper attaches that
 * image as a USB device, starts the activity and replays the permission broadcast. The tests then
 * check which files the list shows and in what order, what a click and a long click produce, and
 * how the screen behaves when the stick is pulled, holds nothing listable, or permission is
 * refused.
 */
package md.appmobile.otg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.github.mjdev.libaums.fs.UsbFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import md.appmobile.AppTest;
import md.appmobile.R;
import md.appmobile.otg.utils.OTGUtils;
import usbstick.UsbStick;

/**
 * Registering UsbStick as a shadow lets the attached device read its sectors from the image file,
 * whose RandomAccessFile UsbStick keeps in the static field "image".
 */
@Config(shadows = UsbStick.class)
public class OtgScannerTest extends AppTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private UsbDevice device;
    private OTGMainActivity activity;

    /**
     * Runs a host tool in dir and fails the test on a nonzero exit, using the tool's merged output
     * as the failure message.
     */
    private static void run(File dir, String... command) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
        // Makes mtools skip its sanity checks on the raw image.
        builder.environment().put("MTOOLS_SKIP_CHECK", "1");
        Process process = builder.start();
        // Reading all output before waitFor keeps the tool from stalling on a full pipe.
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
    }

    /** A 64 MiB stick: an MBR with one FAT32 partition from 1 MiB on, holding the given files. */
    private File stick(String... files) throws Exception {
        File dir = folder.newFolder();
        File image = new File(dir, "stick.img");
        try (RandomAccessFile disk = new RandomAccessFile(image, "rw")) {
            // 64 << 20 is 67108864 bytes, or 64 MiB.
            disk.setLength(64 << 20);
            byte[] mbr = new byte[512];
            mbr[446 + 4] = 0x0c;
            mbr[446 + 9] = 0x08;                    // first sector 2048
            mbr[446 + 13] = (byte) 0xf8;
            mbr[446 + 14] = 0x01;                   // 129024 sectors
            mbr[510] = 0x55;
            mbr[511] = (byte) 0xaa;
            disk.write(mbr);
        }
        // 63 * 1024 one-KiB blocks is 63 MiB, which equals 129024 sectors of 512 bytes. Starting
        // at 1 MiB, the filesystem ends exactly at the 64 MiB end of the image.
        run(dir, "mkfs.vfat", "-F", "32", "-s", "1", "--offset", "2048", image.getPath(), String.valueOf(63 * 1024));
        for (int i = 0; i < files.length; i++) {
            File file = new File(dir, new File(files[i]).getName());
            Files.writeString(file.toPath(), "contenido de " + files[i]);
            // Each argument gets a modification time one hour later than the one before, so later
            // arguments count as newer.
            file.setLastModified(1700000000000L + i * 3600_000L);
            if (files[i].contains("/")) {
                // The clash option s skips the directory when it already exists, so several files
                // can share a folder.
                run(dir, "mmd", "-D", "s", "-i", image.getPath() + "@@1M", "::/" + new File(files[i]).getParent());
            }
            // The -m flag keeps the host modification time, which the newest-first order depends
            // on.
            run(dir, "mcopy", "-m", "-i", image.getPath() + "@@1M", file.getPath(), "::/" + files[i]);
        }
        return image;
    }

    /** Plugs the stick in, opens the screen and plays the system's answer to its permission request. */
    private ListView open(File image, boolean granted) throws Exception {
        device = UsbStick.attach(app, image);
        activity = Robolectric.buildActivity(OTGMainActivity.class).setup().get();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, granted);
        app.sendBroadcast(new Intent("md.appmobile.otg.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        // Idling the main looper delivers the broadcast, and whatever it sets off, before the list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.list);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Returns an empty list when no adapter has been set, as after a refused permission.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((UsbFile) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void listsPicturesAndDocumentsNewestFirstAndOpensOrReturnsThem() throws Exception {
        // Expected result: notes.txt is left out, Scan.PDF is kept despite its upper-case
        // extension, and the order is by time, so the fourth file comes first and carpeta/old.jpg
        // comes last.
        ListView list = open(stick("carpeta/old.jpg", "photo.jpg", "notes.txt", "Scan.PDF"), true);
        assertEquals(List.of("Scan.PDF", "photo.jpg", "old.jpg"), names(list));
        Object firstScan = list.getAdapter();
        ((ViewGroup) list.getParent()).getChildAt(0).performClick();
        assertNotSame(firstScan, list.getAdapter());
        assertEquals(List.of("Scan.PDF", "photo.jpg", "old.jpg"), names(list));

        shadowOf(list).performItemClick(0);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File cached = new File(view.getData().getPath());
        assertEquals(new File(OTGUtils.FILE_MFLEET_CACHE_PATH, "Scan.PDF"), cached);
        assertEquals("contenido de Scan.PDF", Files.readString(cached.toPath()));

        // Position 1 is photo.jpg. The result name follows the pattern of 8 digits, an underscore,
        // 6 digits and .jpg.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String name = result.getStringExtra("name");
        assertTrue(name, name.matches("\\d{8}_\\d{6}\\.jpg"));
        assertEquals(new File(OTGUtils.FILE_MFLEET_PATH, name).getPath(), result.getStringExtra("file_path"));
        assertEquals("contenido de photo.jpg", Files.readString(new File(result.getStringExtra("file_path")).toPath()));
    }

    @Test
    public void fileOfAPulledStickIsNeitherOpenedNorReturned() throws Exception {
        ListView list = open(stick("photo.jpg"), true);
        ((RandomAccessFile) ReflectionHelpers.getStaticField(UsbStick.class, "image")).close();

        shadowOf(list).performItemClick(0);
        assertNull(shadowOf(app).getNextStartedActivity());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertFalse(activity.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void emptyStickShowsTheEmptyTextAndDeniedPermissionLeavesTheListEmpty() throws Exception {
        open(stick("notes.txt"), true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty).getVisibility());

        // A second image is opened on a new activity, and this time permission is refused.
        ListView list = open(stick("photo.jpg"), false);
        assertTrue(names(list).isEmpty());
    }
}
