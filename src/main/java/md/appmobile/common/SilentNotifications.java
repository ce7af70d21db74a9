/*
 * Answers push requests for device log files: a request carries a millisecond timestamp and a
 * type, the matching day's log under external storage is zipped and posted as multipart form data,
 * and the request is kept as a row in a local SQLite table until the server accepts it.
 * processFCMSilentNotification builds the file names, records the row and hands the zip to
 * uploadFile, whose success callback deletes the zip, its day folder and the row. All methods
 * share one static database handle opened when the class is first loaded.
 * sendPendingSilentNotifications replays every stored row through the same path, and
 * deleteOldSilentNotifications drops rows registered more than 30 days earlier; the table must
 * exist, via initializeDDBBSilentNotifications, before those queries run.
 */
package md.appmobile.common;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.NetworkError;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.ParseError;
import com.android.volley.error.ServerError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import md.appmobile.AppSettings;
import md.appmobile.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SilentNotifications {

    private static final String TAG = "SilentNotifications";

    /**
     * Endpoint that every upload started by processFCMSilentNotification posts to.
     */
    public static final String MOVILDATA_LOGS_URL = "https://logs-server.example/md.appmobile.webapi/Log";
    /**
     * The L on the first factor makes the whole product long: 30*24*60*60*1000 is 2,592,000,000,
     * above the int maximum of 2,147,483,647, so int arithmetic would overflow.
     */
    private static final long TIEMPO_NOTIFICACIONES_SILENCIOSAS_ANTIGUAS_EN_MILISEGUNDOS = 30L*24*60*60*1000; //30dias

    private static String DB_SILENT_NOTIFICATIONS_PATH = Environment.getDataDirectory() +"/data/md.appmobile/databases/SilentNotifications.db";
    /**
     * Opened once at class load with CREATE_IF_NECESSARY and shared by every insert, delete and
     * query in this class.
     */
    private static final SQLiteDatabase dbSilentNotifications = SQLiteDatabase.openDatabase(DB_SILENT_NOTIFICATIONS_PATH, null, SQLiteDatabase.CREATE_IF_NECESSARY);

    /**
     * Rows are keyed by (nFecha, nTipo), see initializeDDBBSilentNotifications.
     */
    private static final String DB_TABLE_PENDING_NOTITIFICATIONS = "PendingNotifications";


    // Procesa una notificación silenciosa recibida por FCM: comprime y envía el fichero de logs pedido
    public static void processFCMSilentNotification(Bundle data) throws Exception{
        // Expects string values for nFecha, nOrigen and nTipo in the Bundle, and writes sFile and
        // nFechaRegistro back into that same Bundle before storing it.
        LogUtil.writeToFile(TAG + "_processFCMSilentNotification()");
        final String sImei = AppSettings.getIMEI();
        String sFichero="";
        String sFicheroZip;
        Long nFecha;
        Integer nMes;
        Integer nAnio;
        Integer nDia;
        String sMes;
        String sDia;
        Integer nOrigen;
        Integer nTipo;

        // nFecha must be epoch milliseconds as text; a missing key gives null and parseLong throws
        // NumberFormatException before anything is zipped or stored.
        nFecha = Long.parseLong(data.getString("nFecha"));

        //Convertimos la fecha de Unix a fecha normal
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance uses the device's default time zone, so the chosen day is the local
        // date of the timestamp, not the UTC date.
        calendar.setTimeInMillis(nFecha);

        nAnio = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so +1 gives 1..12.
        nMes = calendar.get(Calendar.MONTH) + 1;
        nDia = calendar.get(Calendar.DAY_OF_MONTH);

        // Zero padding keeps the date key at yyyyMMdd: month 3 gives "03", month 12 stays "12";
        // the day below is padded the same way.
        if(nMes < 10)
            sMes = "0" + Integer.toString(nMes);
        else
            sMes = Integer.toString(nMes);

        if(nDia < 10)
            sDia = "0" + Integer.toString(nDia);
        else
            sDia = Integer.toString(nDia);

        // A missing or non-numeric origin or type throws NumberFormatException here.
        nOrigen = Integer.parseInt(data.getString("nOrigen"));
        nTipo = Integer.parseInt(data.getString("nTipo"));

        LogUtil.writeToFile(TAG + "_processFCMSilentNotification()->nFecha="+nFecha+",nTipo="+nTipo+",nOrigen="+nOrigen);

        // Any other origin falls through: the method returns without zipping, storing or
        // uploading.
        if(nOrigen == 100) //Are silent
        {

            LogUtil.writeToFile(TAG + "_processFCMSilentNotification()->LA NOTIFICACIÓN ES SILENCIOSA -> nOrigen: " + nOrigen);

            //MFLEET
            if(nTipo == 101)
            {
                LogUtil.writeToFile(TAG + "_processFCMSilentNotification()->PEDIDO FICHERO DE MFLEET");
                // Example: year Y, month 3, day 9 gives Y + "03" + "09" + ".txt".
                sFichero = nAnio + sMes + sDia + ".txt";
                sFicheroZip = sImei + ".zip";
            }
            //TRACKER
            else if(nTipo == 102)
            {
                LogUtil.writeToFile(TAG + "_processFCMSilentNotification()->PEDIDO FICHERO DE TRACKER");
                // Same date key with a tracker_ prefix and a .log extension, zipped under a
                // separate name so both types can coexist for one day.
                sFichero = "tracker_" + nAnio + sMes + sDia + ".log";
                sFicheroZip = sImei + "_tracker.zip";
            }
            else if(nTipo == 103)
            {
                LogUtil.writeToFile(TAG + "_processFCMSilentNotification()->SOLICITADO PING");
                // Type 103 is only logged; no file, no row and no upload.
                return;
            }
            else{
                // From sendPendingSilentNotifications this is logged and the loop moves on to the
                // next row.
                throw new IllegalArgumentException("_processFCMSilentNotification()->IllegalArgumentException->nTipo: " + nTipo);
            }

            LogUtil.writeToFile(TAG + "_processFCMSilentNotification()->NOMBRE FICHERO PEDIDO: " + sFichero);

            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/logs/" + sFichero;

            //Comprimimos los ficheros de logs
            String fFiles[] = new String[1];
            fFiles[0] = filePath;

            //Comprobar que existe el fichero
            File file = new File(fFiles[0]);
            // No row is stored when the log is absent, so a fresh request for a missing day is not
            // retried; a replayed row whose log has vanished fails here on each pass until
            // deleteOldSilentNotifications removes it.
            if(false == file.exists()) {
                LogUtil.writeToFile(TAG + "_processFCMSilentNotification()->No existe el archivo '" + fFiles[0] + "'");
                throw new Exception("_processFCMSilentNotification()->No existe el archivo '" + fFiles[0] + "'");
            }
            LogUtil.writeToFile(TAG + "_processFCMSilentNotification()->Seleccionado '" + fFiles[0] + "' para enviar");

            // Cada día pedido tiene su carpeta, así una subida pendiente no envía ni borra el zip de otro día
            String sZipFile = Environment.getExternalStorageDirectory() + "/logs/" + nAnio + sMes + sDia + "/" + sFicheroZip;

            // The zip is rebuilt on every pass, replays included; a false result stops the method
            // before any row or upload.
            if (!ZipManager.zip(fFiles, sZipFile)) {
                LogUtil.writeToFile(TAG + "_processFCMSilentNotification()->NO SE HA PODIDO COMPRIMIR EL FICHERO CORRECTAMENTE: " + fFiles[0]);
                throw new Exception("_processFCMSilentNotification()->NO SE HA PODIDO COMPRIMIR EL FICHERO CORRECTAMENTE: " + fFiles[0]);
            }

            //Enviamos los ficheros zip con logs
            JSONObject param = new JSONObject();
            try {
                param.put("sUUID", sImei);
                param.put("Fichero", sFicheroZip);
                param.put("sAccion", "u");
                param.put("sFechaANSI", (nAnio + sMes + sDia));


                String sFile = "";
                // Strips the extension: "tracker_" + yyyyMMdd + ".log" becomes "tracker_" +
                // yyyyMMdd; this key is what deleteSilentNotification matches after a successful
                // upload.
                int dotIndex = sFichero.lastIndexOf('.');
                if(dotIndex > 0)
                    sFile = sFichero.substring(0, dotIndex);
                else
                {
                    LogUtil.writeToFile(TAG + "_processFCMSilentNotification()->Error al obtener el nombre del fichero de logs sFile: " + sFile);
                    return;
                }

                // The table is created if needed on every call, so the very first request can be
                // stored; on failure nothing is uploaded and no exception reaches the caller.
                if(initializeDDBBSilentNotifications())
                {
                    LogUtil.writeToFile(TAG + "_processFCMSilentNotification()->sFile: " + sFile);

                    // Written into the caller's Bundle because insertSilentNotification reads all
                    // five values from it.
                    data.putString("sFile", sFile);

                    // This time is only persisted on the first insert; replays take the
                    // existing-row branch and keep the stored value, so the 30-day age counts from
                    // first receipt.
                    Long nFechaRegistro = new Date().getTime();
                    data.putString("nFechaRegistro", Long.toString(nFechaRegistro));

                    LogUtil.writeToFile(TAG + "_processFCMSilentNotification()->nFechaRegistro: " + nFechaRegistro);

                    // The match is on exact milliseconds plus type, so two requests for the same
                    // day with different timestamps become two rows sharing one sFile.
                    if(!checkIfExistPendingNotification(data))
                    {
                        // A failed insert skips the upload, so nothing is sent that has no row to
                        // clear.
                        if(insertSilentNotification(data)) {
                            LogUtil.writeToFile(TAG + "_processFCMSilentNotification()->Notificación insertada correctamente en la tabla PendingNotifications");

                            //Enviamos los ficheros zip con logs
                            try
                            {
                                // Upload errors are only logged; the row stays for
                                // sendPendingSilentNotifications to retry.
                                uploadFile(AppSettings.getInstance(), MOVILDATA_LOGS_URL, sZipFile, param, sFile);

                            } catch (Exception e) {
                                LogUtil.writeToFile(TAG + "_processFCMSilentNotification()->Exception enviando el fichero zipFile="+sZipFile+",sFile="+sFile+": " + e.toString());
                            }
                        }
                        else
                        {
                            LogUtil.writeToFile(TAG + "_processFCMSilentNotification()->Error al insertar registro en la tabla PendingNotifications");
                        }
                    }
                    else
                    {
                        // An existing row means a replay or a repeated push; the zip is sent again
                        // without touching the row or its registration time.
                        LogUtil.writeToFile(TAG + "_processFCMSilentNotification()->El registro ya existe en la tabla PendingNotifications");

                        //Enviamos los ficheros zip con logs
                        try
                        {
                            uploadFile(AppSettings.getInstance(), MOVILDATA_LOGS_URL, sZipFile, param, sFile);

                        } catch (Exception e) {
                            LogUtil.writeToFile(TAG + "_processFCMSilentNotification()->Exception enviando el fichero zipFile="+sZipFile+",sFile="+sFile+": " + e.toString());
                        }
                    }
                }
                else
                {
                    LogUtil.writeToFile(TAG + "_processFCMSilentNotification()->Error al crear BBDD SilentNotifications");
                }

            } catch (JSONException e) {
                LogUtil.writeToFile(TAG + "_processFCMSilentNotification()->JSONException->No se ha podido enviar el fichero " + fFiles[0]);
                throw new Exception("_processFCMSilentNotification()->JSONException->No se ha podido enviar el fichero " + fFiles[0] + ": " + e.getMessage());
            }
            catch (Exception e)
            {
                LogUtil.writeToFile(TAG + "_processFCMSilentNotification()->Exception->No se ha podido enviar el fichero " + fFiles[0]);
                throw new Exception("_processFCMSilentNotification()->Exception->No se ha podido enviar el fichero " + fFiles[0] + ": " + e.getMessage());
            }
        }
    }

    /**
     * Queues a multipart POST with each params entry as a string field and the file under the
     * field name "file"; it returns once the request is queued, so the outcome is only known in
     * the listeners. If the file does not exist it returns without sending or throwing, and any
     * pending row stays.
     */
    public static void uploadFile(Context context, String sUrl, final String filePath, JSONObject params, final String sFile) throws Exception{
        LogUtil.writeToFile(TAG + "_uploadFile()");
        File fileUpload = new File(filePath);
        if (fileUpload.exists()) {

            SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, sUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    //Comprobar que se ha enviado y borrar
                    File fileDel = new File(filePath);
                    // The zip goes first, then its day folder; File.delete on a directory succeeds
                    // only when it is empty, so a day holding both zip types keeps its folder
                    // until the second upload succeeds.
                    fileDel.delete();
                    fileDel.getParentFile().delete();

                    LogUtil.writeToFile(TAG + "_uploadFile()->onResponse()->archivo '" + filePath + "' enviado y borrado.");
                    // Removes every row with this sFile, i.e. all stored requests of that type for
                    // that day, whatever their timestamps.
                    deleteSilentNotification(sFile);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    LogUtil.writeToFile(TAG + "_uploadFile()->onErrorResponse()->No se ha podido enviar archivo '" + filePath + "'. Error: " + error.getMessage());
                    // No branch deletes anything, so the zip and the row stay for a later replay;
                    // timeouts and missing connections get only the generic log line above.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                    } else if (error instanceof AuthFailureError) {
                        LogUtil.writeToFile(TAG + "_uploadFile()->onErrorResponse()->AuthFailureError");
                    } else if (error instanceof ServerError) {
                        LogUtil.writeToFile(TAG + "_uploadFile()->onErrorResponse()->ServerError");
                    } else if (error instanceof NetworkError) {
                        LogUtil.writeToFile(TAG + "_uploadFile()->NetworkError()->NetworkError");
                    } else if (error instanceof ParseError) {
                        LogUtil.writeToFile(TAG + "_uploadFile()->NetworkError()->ParseError");
                    }
                }
            });
            try {
                // Each value is sent as its toString() text.
                Iterator<String> i = params.keys();
                //Añadir el resto de parámetros de la llamada
                while (i.hasNext()) {
                    String key = i.next();
                    Object value = params.get(key);
                    smr.addStringParam(key, value.toString());
                }
            } catch (JSONException e) {
                LogUtil.writeToFile(TAG + "_uploadFile()->JSONException: " + e.getMessage());
                throw new Exception("_uploadFile()->JSONException: " + e.getMessage());
            }
            catch (Exception e)
            {
                LogUtil.writeToFile(TAG + "_uploadFile()->Exception: " + e.getMessage());
                throw new Exception("_uploadFile()->Exception: " + e.getMessage());
            }

            //Añadir el archivo
            smr.addFile("file", filePath);

            // Queued on the app-wide Volley queue; the listeners above run when Volley delivers
            // the result.
            AppSettings.getInstance().getRequestQueue().add(smr);
        }
    }

    /**
     * Returns true when the table was created or already existed, false if the statement failed.
     */
    public static boolean initializeDDBBSilentNotifications()
    {
        LogUtil.writeToFile(TAG + "_initializeDDBBSilentNotifications()");

        // Creates the database file at the shared path if missing, then closes this second handle;
        // the table itself is created through the static handle.
        SQLiteDatabase.openOrCreateDatabase(DB_SILENT_NOTIFICATIONS_PATH, null).close();

        try
        {
            // nFecha and nTipo form the key, so inserting the same pair twice fails;
            // nFechaRegistro is declared text.
            dbSilentNotifications.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE_PENDING_NOTITIFICATIONS + " " +
                    "(nFecha integer NOT NULL," +
                    "nTipo integer NOT NULL, " +
                    "nOrigen integer NOT NULL, " +
                    "sFile text NOT NULL, " +
                    "nFechaRegistro text NOT NULL, " +
                    "PRIMARY KEY (nFecha, nTipo));");

            LogUtil.writeToFile(TAG + "_initializeDDBBSilentNotifications()->Creada la tabla " + DB_TABLE_PENDING_NOTITIFICATIONS + " correctamente o la tabla ya existía.");
            return true;
        }
        catch (SQLException e)
        {
            LogUtil.writeToFile(TAG + "_initializeDDBBSilentNotifications()->SQLException creando la tabla " + DB_TABLE_PENDING_NOTITIFICATIONS + ": " + e.toString());
        }
        catch (Exception e)
        {
            LogUtil.writeToFile(TAG + "_initializeDDBBSilentNotifications()->Exception creando la tabla " + DB_TABLE_PENDING_NOTITIFICATIONS + ": " + e.toString());
        }

        return false;
    }

    /**
     * Returns false, after logging, when the statement fails, including on a duplicate (nFecha,
     * nTipo) key.
     */
    private static boolean insertSilentNotification(Bundle data)
    {
        LogUtil.writeToFile(TAG + "_insertSilentNotification()");

        String nFecha = data.getString("nFecha");
        String nTipo = data.getString("nTipo");
        String nOrigen = data.getString("nOrigen");
        String sFile = data.getString("sFile");
        String nFechaRegistro = data.getString("nFechaRegistro");

        // Numeric values are spliced unquoted and sFile in single quotes; the numeric registration
        // time goes into a text column, where SQLite stores its text form.
        String sQuery = "INSERT INTO " + DB_TABLE_PENDING_NOTITIFICATIONS + "(nFecha, nTipo, nOrigen, sFile, nFechaRegistro) VALUES (" + nFecha + "," + nTipo + "," + nOrigen + ",'" + sFile + "'," + nFechaRegistro + ");";

        try {
            dbSilentNotifications.execSQL(sQuery);
            LogUtil.writeToFile(TAG + "_insertSilentNotification()->Inserción de datos en la tabla " + DB_TABLE_PENDING_NOTITIFICATIONS + " correcta. nFecha="+nFecha+",nTipo="+nTipo+",nOrigen="+nOrigen);
            return true;
        }
        catch (SQLException e)
        {
            LogUtil.writeToFile(TAG + "_insertSilentNotification()->SQLException insertando en la tabla " + DB_TABLE_PENDING_NOTITIFICATIONS + ". nFecha="+nFecha+",nTipo="+nTipo+",nOrigen="+nOrigen+": " + e.toString());
        }
        catch (Exception e)
        {
            LogUtil.writeToFile(TAG + "_insertSilentNotification()->Exception insertando en la tabla " + DB_TABLE_PENDING_NOTITIFICATIONS + ". nFecha="+nFecha+",nTipo="+nTipo+",nOrigen="+nOrigen+": " + e.toString());
        }

        return false;
    }

    /**
     * Returns true even when no row matched.
     */
    private static boolean deleteSilentNotification(String sFile)
    {
        LogUtil.writeToFile(TAG + "_deleteSilentNotification()");

        // Matches by sFile rather than by key, which is why one success clears every row for that
        // day and type.
        String sQuery = "DELETE FROM " + DB_TABLE_PENDING_NOTITIFICATIONS + " WHERE sFile = '" + sFile + "'";

        try {
            dbSilentNotifications.execSQL(sQuery);
            LogUtil.writeToFile(TAG + "_deleteSilentNotification()->Borrado registro en la tabla " + DB_TABLE_PENDING_NOTITIFICATIONS + " correcta. sFile="+sFile);
            return true;
        }
        catch (SQLException e)
        {
            LogUtil.writeToFile(TAG + "_deleteSilentNotification()->SQLException borrando en la tabla " + DB_TABLE_PENDING_NOTITIFICATIONS + ". sFile="+sFile+": " + e.toString());
        }
        catch (Exception e)
        {
            LogUtil.writeToFile(TAG + "_deleteSilentNotification()->Exception borrando en la tabla " + DB_TABLE_PENDING_NOTITIFICATIONS + ". sFile="+sFile+": " + e.toString());
        }

        return false;
    }

    /**
     * Returns true even when nothing was old enough to delete.
     */
    public static boolean deleteOldSilentNotifications()
    {
        LogUtil.writeToFile(TAG + "_deleteOldSilentNotifications()");

        Long currentTimeMS = new Date().getTime();
        // SQLite turns the text nFechaRegistro into a number for the subtraction; a row registered
        // 31 days ago differs by 2,678,400,000 ms, above 2,592,000,000, and is deleted, while one
        // from 29 days ago is kept.
        String sQuery = "DELETE FROM " + DB_TABLE_PENDING_NOTITIFICATIONS + " WHERE ((" + currentTimeMS + " - nFechaRegistro ) > " + TIEMPO_NOTIFICACIONES_SILENCIOSAS_ANTIGUAS_EN_MILISEGUNDOS + ")";

        try {
            dbSilentNotifications.execSQL(sQuery);
            LogUtil.writeToFile(TAG + "_deleteOldSilentNotifications()->Borrados registros antigüos de la tabla " + DB_TABLE_PENDING_NOTITIFICATIONS);
            return true;
        }
        catch (SQLException e)
        {
            LogUtil.writeToFile(TAG + "_deleteOldSilentNotifications()->SQLException borrando registro antigüos de la tabla " + DB_TABLE_PENDING_NOTITIFICATIONS + ": " + e.toString());
        }
        catch (Exception e)
        {
            LogUtil.writeToFile(TAG + "_deleteOldSilentNotifications()->Exception borrando registros antigüos de la tabla " + DB_TABLE_PENDING_NOTITIFICATIONS + ": " + e.toString());
        }

        return false;
    }

    /**
     * Replays each stored request through processFCMSilentNotification, which finds the row
     * already present and only re-uploads.
     */
    public static void sendPendingSilentNotifications()
    {
        LogUtil.writeToFile(TAG + "_sendPendingSilentNotifications()");

        // One Bundle is reused: each row's four values overwrite the previous row's, and
        // processFCMSilentNotification sets sFile and nFechaRegistro again itself.
        Bundle bundle = new Bundle();
        Cursor c = dbSilentNotifications.rawQuery("SELECT * FROM " + DB_TABLE_PENDING_NOTITIFICATIONS, null);

        LogUtil.writeToFile(TAG + "_sendPendingSilentNotifications()->Número de notificaciones pendientes: " + c.getCount());

        if (c.moveToFirst()) {
            //Recorremos el cursor hasta que no haya más registros
            do {
                // Indexes 0..3 follow the column order of the CREATE TABLE statement.
                bundle.putString("nFecha", c.getString(0));
                bundle.putString("nTipo", c.getString(1));
                bundle.putString("nOrigen", c.getString(2));
                bundle.putString("sFile", c.getString(3));

                LogUtil.writeToFile(TAG + "_sendPendingSilentNotifications()->Vamos a enviar: " + bundle.toString());

                try
                {
                    // Each row's failure is logged and the loop continues; uploads finish later,
                    // so rows are not deleted while the cursor is being read.
                    processFCMSilentNotification(bundle);
                }
                catch (IllegalAccessException e)
                {
                    LogUtil.writeToFile(TAG + "_sendPendingSilentNotifications()->IllegalAccessException: " + e.toString());
                }
                catch (Exception e)
                {
                    LogUtil.writeToFile(TAG + "_sendPendingSilentNotifications()->Exception: " + e.toString());
                }
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * True when a row with the same exact nFecha and nTipo exists; the values are passed as bound
     * arguments.
     */
    public static boolean checkIfExistPendingNotification(Bundle data)
    {
        boolean exists = false;

        LogUtil.writeToFile(TAG + "_checkIfExistPendingNotification()");

        String[] whereArgs = new String[2];
        whereArgs[0] = data.getString("nFecha");
        whereArgs[1] = data.getString("nTipo");

        Cursor c = dbSilentNotifications.rawQuery("SELECT * FROM " + DB_TABLE_PENDING_NOTITIFICATIONS + " WHERE nFecha = ? AND nTipo = ?;",whereArgs);

        LogUtil.writeToFile(TAG + "_checkIfExistPendingNotification()->COUNT: " + c.getCount());

        if(c.getCount() > 0)
        {
            exists = true;
        }

        c.close();

        return exists;
    }

    /**
     * Writes each stored row, registration time included, to the log file and returns nothing.
     */
    public static void selectAll()
    {
        LogUtil.writeToFile(TAG + "_selectAll()");

        Bundle b;

        b = new Bundle();

        Cursor c = dbSilentNotifications.rawQuery("SELECT * FROM " + DB_TABLE_PENDING_NOTITIFICATIONS, null);

        LogUtil.writeToFile(TAG + "_selectAll()->COUNT: " + c.getCount());

        if (c.moveToFirst()) {
            //Recorremos el cursor hasta que no haya más registros
            do {
                try {
                    b.putString("nFecha", c.getString(0));
                    b.putString("nTipo", c.getString(1));
                    b.putString("nOrigen", c.getString(2));
                    b.putString("sFile", c.getString(3));
                    b.putString("nFechaRegistro", c.getString(4));

                    LogUtil.writeToFile(TAG + "_selectAll()->Registro: " + b.toString());
                }
                catch (Exception e)
                {
                    LogUtil.writeToFile(TAG + "_selectAll()->Exception: " + e.toString());
                }
            } while (c.moveToNext());
        }
        c.close();
    }
}
