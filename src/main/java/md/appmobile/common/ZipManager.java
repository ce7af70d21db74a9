package md.appmobile.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Comprime ficheros en un zip
 */
public class ZipManager {

    /**
     * Escribe los ficheros en el zip, cada uno con su nombre, creando su carpeta; false si alguno no
     * se puede leer o el zip no se puede escribir
     */
    public static boolean zip(String[] files, String zipFile) {
        new File(zipFile).getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (String file : files) {
                try (FileInputStream in = new FileInputStream(file)) {
                    out.putNextEntry(new ZipEntry(new File(file).getName()));
                    in.transferTo(out);
                    out.closeEntry();
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
