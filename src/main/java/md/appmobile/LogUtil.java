/*
 * Appends timestamped lines to a per-day file under logs/ on external storage, passing the text
 * through RSAEncryptator.encryptRSAToString in fixed-size chunks. writeToFile builds the day's
 * path and calls createFileOnDevice when that file is missing, which creates the directory and
 * writes an encrypted session header. It then reopens the file in append mode and writes the
 * message. Each call opens and closes its own writer through the shared static field out, and
 * exceptions are caught and discarded, so callers never learn of a failed write.
 */
package md.appmobile;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import md.appmobile.common.RSAEncryptator;

/**
 * Permite registrar en un fichero
 */
public class LogUtil {
    // Contants
    private static final String TAG = LogUtil.class.getSimpleName();
    private static final boolean B_DEBUG_MODE = false;
    /**
     * Reassigned by every write call and closed before the call returns on the normal path.
     */
    public static BufferedWriter out;
    // Tamaño de fragmento para encriptar
    private static final int MAX_ENCRPYT_BUFFER_SIZE = 211;
    // Indica si se deben encriptar los datos
    private static final boolean bEncryptMessage = true;

    /**
     * Crea el fichero en el dispositivo
     */
    public static void createFileOnDevice() throws IOException {
        try {
            File root = Environment.getExternalStorageDirectory();
            // When external storage is not writable, nothing is created and no error is reported.
            if (root.canWrite()) {
                // Obtenemos la hora actual
                Calendar nuevoCal = Calendar.getInstance();
                Date nuevoDate = nuevoCal.getTime();
                SimpleDateFormat fechaFormato = new SimpleDateFormat("HH:mm:ss");
                String strTime = fechaFormato.format(nuevoDate);
                fechaFormato = new SimpleDateFormat("yyyyMMdd");
                String strDate = fechaFormato.format(nuevoDate);

                // Ruta del fichero a crear
                String strPathFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/logs/";
                String strFileName = "tracker_" + strDate + ".log";

                // The logs directory is created only here, so writeToFile relies on this method
                // running before the day's first append.
                new File(strPathFile).mkdirs();
                File fichero = new File(strPathFile + strFileName);
                FileWriter fileWriter = new FileWriter(fichero, true);
                out = new BufferedWriter(fileWriter);

                // Escribimos
                out.write(getEncryptedMessage(strTime + " - " + "Nueva sesión" + "\n"));

                // Cerramos
                out.close();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Escribe el mensaje en un fichero en el dispositivo
     *
     * @param message Mensaje
     */
    public static void writeToFile(String message, boolean bEncryptMessage) {
        try {
            File root = Environment.getExternalStorageDirectory();
            if (root.canWrite()) {
                // Obtenemos la hora actual
                Calendar nuevoCal = Calendar.getInstance();
                Date nuevoDate = nuevoCal.getTime();
                SimpleDateFormat fechaFormato = new SimpleDateFormat("HH:mm:ss");
                String strTime = fechaFormato.format(nuevoDate);
                fechaFormato = new SimpleDateFormat("yyyyMMdd");
                String strDate = fechaFormato.format(nuevoDate);

                // Ruta del fichero a crear
                String strPathFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/logs/";
                String strFileName = "tracker_" + strDate + ".log";

                File fichero = new File(strPathFile + strFileName);
                // Only the file's absence is checked, so through this path the session header is
                // written once per daily file.
                if (!fichero.exists()) {
                    createFileOnDevice();
                }

                FileWriter filewriter = new FileWriter(fichero, true);
                out = new BufferedWriter(filewriter);
                // Escribimos
                if (message.length() > MAX_ENCRPYT_BUFFER_SIZE) {
                    int index = 0;
                    String strMessage = message.substring(index, Math.min(MAX_ENCRPYT_BUFFER_SIZE, message.length()));
                    String msgEncrypted = RSAEncryptator.encryptRSAToString(strTime + " - " + strMessage, bEncryptMessage) + "\n";
                    out.write(msgEncrypted);
                    index += MAX_ENCRPYT_BUFFER_SIZE;
                    while (index < message.length()) {
                        strMessage = message.substring(index, Math.min(index + MAX_ENCRPYT_BUFFER_SIZE, message.length()));
                        msgEncrypted = RSAEncryptator.encryptRSAToString(strMessage, bEncryptMessage) + "\n";
                        out.write(msgEncrypted);
                        index += MAX_ENCRPYT_BUFFER_SIZE;
                    }
                    // Cerramos
                    out.close();
                } else {
                    // Escribimos
                    out.write(RSAEncryptator.encryptRSAToString(strTime + " - " + message, bEncryptMessage) + "\n");

                    // Cerramos
                    out.close();
                }
            }
        } catch (IOException ex) {
        } catch (Exception ex) {
        }
    }

    /**
     * Escribe el mensaje en un fichero en el dispositivo
     *
     * @param message Mensaje
     */
    public static void writeToFile(String message) {
        // Passes the class-level flag, which is true.
        writeToFile(message, bEncryptMessage);
    }

    /**
     * Obtiene el mensaje encriptado
     *
     * @param message Mensaje de entrada
     * @return Mensaje encriptado
     */
    private static String getEncryptedMessage(String message) {
        String encryptedMessage = "";
        int index = 0;
        // An empty message yields an empty string, and every chunk, including a shorter last one,
        // ends with a newline.
        while (index < message.length()) {
            String strMessage = message.substring(index, Math.min(index + MAX_ENCRPYT_BUFFER_SIZE, message.length()));
            encryptedMessage += RSAEncryptator.encryptRSAToString(strMessage, bEncryptMessage) + "\n";
            index += MAX_ENCRPYT_BUFFER_SIZE;
        }
        return encryptedMessage;
    }
}
