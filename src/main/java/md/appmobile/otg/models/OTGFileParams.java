package md.appmobile.otg.models;

import com.github.mjdev.libaums.fs.UsbFile;

import java.io.File;

/**
 * Fichero del USB que se copia y fichero de destino
 */
public class OTGFileParams {
    public UsbFile from;
    public File to;
}
