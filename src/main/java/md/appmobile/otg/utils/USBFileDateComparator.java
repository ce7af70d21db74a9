package md.appmobile.otg.utils;

import com.github.mjdev.libaums.fs.UsbFile;

import java.util.Comparator;

/**
 * Ordena los ficheros del USB por fecha de modificación, el más reciente primero
 */
public class USBFileDateComparator implements Comparator<UsbFile> {

    @Override
    public int compare(UsbFile file1, UsbFile file2) {
        return Long.compare(file2.lastModified(), file1.lastModified());
    }
}
