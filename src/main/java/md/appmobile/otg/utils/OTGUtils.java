/*
 * Static helpers for USB file handling: app folder paths on external storage, recursive deletion,
 * mass-storage detection, MIME lookup and date-based file names.
 */
package md.appmobile.otg.utils;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Rutas y utilidades de la librería OTG
 */
public class OTGUtils {

    // Carpeta de la aplicación y su caché
    public static final String MFLEET_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mfleet";
    public static final File FILE_MFLEET_PATH = new File(MFLEET_PATH);
    /**
     * The cache folder lies inside the mfleet folder; neither folder is created here.
     */
    public static final File FILE_MFLEET_CACHE_PATH = new File(FILE_MFLEET_PATH, "cache");

    /**
     * Elimina el directorio con su contenido
     */
    public static boolean deleteDir(File dir) {
        // listFiles returns null for a plain file or an unreadable folder, so the recursion ends
        // there and only delete is tried.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        // Only the top-level result is returned; a child that could not be deleted makes this
        // delete fail on the still non-empty folder.
        return dir.delete();
    }

    public static boolean isMassStorageDevice(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
                return true;
            }
        }
        return false;
    }

    public static String getMimetype(File file) {
        // A name without an extension gives an empty extension and a null MIME type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }

    /**
     * Nombre de fichero a partir de la fecha, p. ej. 20240131_235959
     */
    public static String millisecondsToNameString(long milliseconds) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(milliseconds));
    }
}
