/*
 * Handles incoming Firebase data messages for the app. onMessageReceived copies the payload into a
 * Bundle of strings. Origin "100" goes to SilentNotifications; any other origin may show a system
 * notification and then goes to processFCMNotification. Message-type origins are checked against
 * the Messages table, acknowledged to the web API with Volley, and stored and forwarded to
 * FCMPlugin only when the server answers nRdo 0. Order origins (32, 512, 16384) are checked
 * against the Procesadas table before being recorded and forwarded. Both SQLite connections are
 * static and shared by every instance and callback.
 */
package com.dravalor.scaffolder.plugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import md.appmobile.AppSettings;
import md.appmobile.Constants;
import md.appmobile.DialogActivity;
import md.appmobile.LogUtil;
import md.appmobile.R;
import md.appmobile.common.SilentNotifications;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService 
{
    private static final String TAG = "MyFirebaseMessagingService";

    /**
     * Base of the acknowledgement request; processFCMNotification appends sUUID, nIdMensaje and
     * sAccion=AR.
     */
    public static final String MOVILDATA_MESSAGES_URL = "https://appmobile.example/webapi/Message";
    /**
     * On API 26 and later the same id both creates the channel and is set on each notification, so
     * the two must stay equal.
     */
    public static final String FCM_CHANNEL_ID = "mfleet_channel";
	public static final String FCM_CHANNEL_NAME = "MFLEET";
    
    /**
     * Both databases open once at class load and are shared by all instances. AppSettings creates
     * the Messages and Procesadas tables at the app's start.
     */
    private static String DB_MESSAGES_PATH = Environment.getDataDirectory()+"/data/md.appmobile/databases/messages.db";
    /**
     * Opened during class initialization, so a failure here is thrown when the class is first
     * used, not inside any method's try block.
     */
    private static final  SQLiteDatabase dbMessages=SQLiteDatabase.openDatabase(DB_MESSAGES_PATH, null, SQLiteDatabase.CREATE_IF_NECESSARY);

    private static String DB_ORDENES_PATH = Environment.getDataDirectory()+"/data/md.appmobile/databases/ordenes.db";
    /**
     * Public, so code outside this class can use the same orders connection.
     */
    public static final  SQLiteDatabase dbOrdenes=SQLiteDatabase.openDatabase(DB_ORDENES_PATH, null, SQLiteDatabase.CREATE_IF_NECESSARY);
    
    /**
     * Reassigned on every sendNotification call; no state carries over between messages.
     */
    private NotificationManager mNotificationManager;  
	private NotificationChannel mChannel;

	@Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
		// Every field starts as an empty string, so extras never holds null for them. sOperador is
		// never read from the payload and later becomes "Base".
		String nOrigen = "", message = "", notId = "", nTipo = "", nSentido = "", dFechaAlta = "", sOperador = "", bPrimerPlano = "",
				sO = "", title = "", sIdConductor = "", nCaso = "";
		Boolean bShowAlwaysMess;
		Bundle extras = new Bundle();
		// Snapshots of the plugin's state at arrival, stored in extras as "true" or "false".
		String gForeground = String.valueOf(FCMPlugin.isInForeground());
		String gBackground = String.valueOf(FCMPlugin.isInBackground());
		Random r = new Random();
		// A value from 0 to 999999, used as the notification id and the PendingIntent request
		// code, so a second message (say 482113 after 7730) does not replace the first
		// notification or its intent.
		int nIdRandom = r.nextInt(1000000);
		String nFecha = "";
		
		// Each key is copied only when present, so an absent key keeps its empty default. The
		// payload key "o" lands in sO.
		if (remoteMessage.getData() != null)
		{
			if (remoteMessage.getData().get("title") != null)
			{
				title = remoteMessage.getData().get("title");
            }
			
			if (remoteMessage.getData().get("message") != null)
			{
				message = remoteMessage.getData().get("message");
			}
			
			if (remoteMessage.getData().get("nOrigen") != null)
			{
				nOrigen = remoteMessage.getData().get("nOrigen");
			}
			
			if (remoteMessage.getData().get("notId") != null)
			{
                notId = remoteMessage.getData().get("notId");
			}
			
			if (remoteMessage.getData().get("nTipo")  != null)
			{
                nTipo = remoteMessage.getData().get("nTipo");
			}
			
			if (remoteMessage.getData().get("nSentido") != null)
			{
                nSentido = remoteMessage.getData().get("nSentido");
			}
			
			if (remoteMessage.getData().get("dFechaAlta") != null)
			{
                dFechaAlta = remoteMessage.getData().get("dFechaAlta");
			}
			
			if (remoteMessage.getData().get("bPrimerPlano") != null)
			{
                bPrimerPlano = remoteMessage.getData().get("bPrimerPlano");
			}
			
			if (remoteMessage.getData().get("o") != null)
			{
				sO = remoteMessage.getData().get("o");
			}

			if (remoteMessage.getData().get("sIdConductor") != null)
			{
				sIdConductor = remoteMessage.getData().get("sIdConductor");
			}
            
			if (remoteMessage.getData().get("nCaso") != null)
			{
                nCaso = remoteMessage.getData().get("nCaso");
			}
			
			if (remoteMessage.getData().get("nFecha") != null)
			{
				nFecha = remoteMessage.getData().get("nFecha");
			}
        }
		
        // This Bundle is the single carrier passed to sendNotification, SilentNotifications,
        // processFCMNotification and, last, FCMPlugin.sendPushPayload.
        extras.putString("title", title);
        extras.putString("message", message);
        extras.putString("nOrigen", nOrigen);
        extras.putString("notId", notId);
        extras.putString("nTipo", nTipo);
        extras.putString("nSentido", nSentido);
        extras.putString("dFechaAlta", dFechaAlta);
        extras.putString("sOperador", sOperador);
        extras.putString("bPrimerPlano", bPrimerPlano);
        extras.putString("o", sO);
        extras.putString("sIdConductor", sIdConductor);
        extras.putString("nCaso", nCaso);
        extras.putString("gForeground", gForeground);
        extras.putString("gBackground", gBackground);
        extras.putString("nIdRandom", String.valueOf(nIdRandom));
		
        // Read again for each message, so a change to the setting applies to the next delivery.
        bShowAlwaysMess = AppSettings.getBShowAlwaysMess();
		
		LogUtil.writeToFile(TAG + "_onMessageReceived()->bShowAlwaysMess: " + Boolean.toString(bShowAlwaysMess));
		
        // No mostrar notificación si nOrigen = 100
        if(nOrigen.equals("100"))
        {
			// Only the silent path receives nFecha. It is an empty string when the payload lacks
			// it.
			if(nFecha != null)
			{
				extras.putString("nFecha", nFecha);
			}
			
        	// On this path nothing is shown, and neither the Messages nor the Procesadas table is
        	// touched.
        	try 
            {
        		SilentNotifications.processFCMSilentNotification(extras);
			} 
            catch (IllegalAccessException e) 
            {
				LogUtil.writeToFile(TAG + "_onMessageReceived()->IllegalAccessException: " + e.toString());
			} 
            catch (Exception e)
            {
				LogUtil.writeToFile(TAG + "_onMessageReceived()->Exception: " + e.toString());
			}
        }
        else
        {
            // Both alternatives require the app not to be in the foreground, so the test reduces
            // to !isInForeground(). For example, foreground=false and background=true shows the
            // notification and logs "segundo plano". Foreground=true skips it, but processing
            // below still runs.
            if(((!FCMPlugin.isInForeground()) && (FCMPlugin.isInBackground())) || ((!FCMPlugin.isInForeground()) && (!FCMPlugin.isInBackground())))
        	{
                sendNotification(title, message, extras);
                if((!FCMPlugin.isInForeground()) && (FCMPlugin.isInBackground()))
                    LogUtil.writeToFile(TAG + "_onMessageReceived()->MFLEET EN SEGUNDO PLANO");
                if((!FCMPlugin.isInForeground()) && (!FCMPlugin.isInBackground()))
                    LogUtil.writeToFile(TAG + "_onMessageReceived()->MFLEET CERRADA");
                if(bShowAlwaysMess)
                {
					// Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK.
					// REORDER_TO_FRONT brings an existing DialogActivity forward instead of
					// stacking another. Only title and message are passed to it.
					Intent myIntent = new Intent(this, DialogActivity.class);
					myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
					myIntent.setAction(Constants.NOTIFICATION_RECEIVED);
					myIntent.putExtra("title", title);
					myIntent.putExtra("message", message);
					startActivity(myIntent);
                }
            }
            else
            	LogUtil.writeToFile(TAG + "_onMessageReceived()->MFLEET EN PRIMER PLANO");


            /**
             * Tratamiento de notificaciones
             * 1) Mensajes
             * 2) Órdenes
             * A payload whose numbers do not parse (nOrigen, nTipo, notId, nSentido, nCaso) is
             * logged and dropped.
             */
            try
            {
                // Runs for every non-silent message, whether or not a notification was shown.
                processFCMNotification(extras);
            }
            catch (NumberFormatException e)
            {
                LogUtil.writeToFile(TAG + "_onMessageReceived()->NumberFormatException: " + e.toString());
            }
        }
    }
    
    private void sendNotification(String title, String messageBody, Bundle data) 
    {
        LogUtil.writeToFile(TAG + "_sendNotification()");
        // Always parses, because onMessageReceived stores a decimal integer under this key.
        int nIdRandom = Integer.valueOf(data.getString("nIdRandom"));

        	
        Intent resultIntent = new Intent(this, FCMPluginActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every value in data was stored as a string, so getString recovers each one.
        // FCMPluginActivity receives the whole payload when the user taps the notification.
        for (String key : data.keySet()) 
        {
            resultIntent.putExtra(key, data.getString(key));
        }
        
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Since each request code is distinct, separate notifications keep separate extras.
        // FLAG_ONE_SHOT lets each intent be sent only once.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, nIdRandom /* Request code */, resultIntent, PendingIntent.FLAG_ONE_SHOT);                

        // API 26 introduced notification channels. Below it, the compat builder is used and no
        // channel is needed.
        if (Build.VERSION.SDK_INT >= 26)
        {
			int importance = NotificationManager.IMPORTANCE_HIGH;
				
			// Built on every call. createNotificationChannel with an existing id does not add a
			// second channel.
			mChannel = new NotificationChannel(FCM_CHANNEL_ID, FCM_CHANNEL_NAME, importance);
	            
			mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				
			Notification notification = new Notification.Builder(this)
            	.setContentTitle(title)
                .setContentText(messageBody)
                .setSmallIcon(R.drawable.icon_transparent)
                .setChannelId(FCM_CHANNEL_ID)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(resultPendingIntent)
                .build();

			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The channel must exist before notify, or a notification naming it is not shown.
			mNotificationManager.createNotificationChannel(mChannel);
			mNotificationManager.notify(nIdRandom, notification);
        }
        else
        {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Only the pre-26 path sets a large icon.
            Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.icon);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(R.drawable.icon_transparent);
            notificationBuilder.setLargeIcon(icon)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(resultPendingIntent);
            mNotificationManager.notify(nIdRandom, notificationBuilder.build() );
        }
    }

    
    /*
     * Método para verificar si el mensaaje ya existe en la base de datos o no.
     * Si existe, se ignora.
     * 
     */
	private static boolean checkIfMessageExists(Bundle extras)
	{
    	LogUtil.writeToFile(TAG + "_checkIfMessageExists()");
		// nTipo and notId must parse as integers. The parse sits outside the try, so a
		// NumberFormatException, for example on an empty value, reaches onMessageReceived.
		Integer iNtipo = Integer.parseInt(extras.getString("nTipo"));
        long count = 0;
        
        // Only types 11, 13, 15 and 16 are looked up. Any other type, such as 12, keeps count at 0
        // and is always treated as new.
        if((iNtipo == 11) || (iNtipo == 13) || (iNtipo == 15) || (iNtipo == 16))
        {
        	// Also parsed outside the try, so a non-numeric notId reaches onMessageReceived as a
        	// NumberFormatException.
        	Integer iNotId = Integer.parseInt(extras.getString("notId"));
 						
			try
			{
			    // iNotId is an Integer, so the id is spliced into the query as a numeric literal.
			    // On an SQL error count stays 0 and the message counts as new.
			    SQLiteStatement s = dbMessages.compileStatement("SELECT count(*) FROM Messages where id=" + iNotId + "; ");
			    count = s.simpleQueryForLong();
			    s.close();
			} 
			catch (SQLException e) 
			{
				LogUtil.writeToFile(TAG + "_checkIfMessageExists()->SQLException " +
			    		"BUSCANDO EN LA BASE DE DATOS MESSAGES: " + e.toString());
			}
			catch (Exception e) 
			{
				LogUtil.writeToFile(TAG + "_checkIfMessageExists()->SQLException " +
			    		"BUSCANDO EN LA BASE DE DATOS MESSAGES: " + e.toString());
			}	
        }

		return (count != 0);

	}
	
	/**
	 * Assumes the Bundle built by onMessageReceived. A non-numeric nOrigen, nTipo, notId or
	 * nSentido throws NumberFormatException up to that caller.
	 */
	private static void processFCMNotification(Bundle extras)
	{
		String sIMEI;
	    
		Integer nOrigen = Integer.parseInt(extras.getString("nOrigen"));
		// Los orígenes 32, 512 y 16384 no son notificaciones de tipo mensaje
		if((nOrigen != 32) && (nOrigen != 512) && (nOrigen != 16384))
		{
		    Boolean bExists = checkIfMessageExists(extras);
		    // Procesamiento de la notificación, es decir, notificación tipo mensaje
			if(!bExists)
			{
				Integer iNtipo = Integer.parseInt(extras.getString("nTipo"));
				Integer iNotId = Integer.parseInt(extras.getString("notId"));
									
				// Never null here, because onMessageReceived defaults "o" to an empty string.
				String sO = extras.getString("o");
				// An empty "o" becomes null, which sqlArgs binds as SQL NULL.
				if(sO.equals(""))
					sO = null;
				Integer iNSentido = Integer.parseInt(extras.getString("nSentido"));
				String sMensajes = extras.getString("message");
				String sFechaAlta = extras.getString("dFechaAlta");
				String sOperador = extras.getString("sOperador");
				if ((sOperador == null) || (sOperador.equals("")))
					sOperador = "Base";
				String sPrimerPlano = extras.getString("bPrimerPlano");
				Integer iPrimerPlano = 0;
				// Case-insensitive, so "TRUE" and "True" also store 1. Any other text, including
				// empty, stores 0.
				if(sPrimerPlano.toLowerCase().equals("true"))
					iPrimerPlano = 1;
									
				try
				{ 
				    // Inside the try: if the IMEI cannot be read, the failure is logged and the
				    // message is neither acknowledged nor stored.
				    sIMEI = AppSettings.getIMEI();
					String sql;
					// Numbers are concatenated in place, and each Java null becomes the text null,
					// which SQLite reads as NULL. The four placeholders match sMensaje,
					// sPosiciones, dFechaAlta and sOperador, in the order of sqlArgs below, so "o"
					// is stored in sPosiciones. OR REPLACE overwrites a row with the same id.
					sql = "INSERT or replace INTO Messages (id, nTipo, nSentido, sMensaje, "
						    + "sPosiciones, dFechaSalida, dFechaEntrega, dFechaLectura, "
						    + "dFechaRespuesta, dFechaDispMovil, dFechaAlta, sOperador, bPrimerPlano, "
						    + "nFecha, sFoto) VALUES ("
							+ iNotId + "," + iNtipo + "," + iNSentido + ","
							+ "?," + "?,"
							+ null + "," + null + "," + null + "," + null + "," + null + ","
							+ "?," + "?," + iPrimerPlano + "," + null + "," + null + ");";
					// Los textos recibidos se enlazan como parámetros
					final Object[] sqlArgs = new Object[] { sMensajes, sO, sFechaAlta, sOperador };
    									
					// The acknowledgement goes out before anything is stored. The row is written
					// only inside the success callback.
					final String url = MOVILDATA_MESSAGES_URL + "?sUUID=" + sIMEI + "&nIdMensaje=" + iNotId.toString() + "&sAccion=AR";
		
					// The listeners run after this method has returned, which is why sql and
					// sqlArgs are final and extras is captured unchanged.
					JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,  null, new Response.Listener<JSONObject>()
					{
						@Override
						public void onResponse(JSONObject json)
                        {
							try
							{
							    // A missing nRdo or sRdo throws JSONException, which is logged and
							    // leaves the message unsaved.
							    int nRdo = json.getInt("nRdo");
								json.getString("sRdo");
		                    
								// Any nonzero result, such as 1, leaves the message unsaved and
								// not forwarded. A later delivery with the same notId therefore
								// passes checkIfMessageExists again.
								if (nRdo == 0)
								{
								    try
								    { 
									    // Insert first, then forward. If the insert throws,
									    // sendPushPayload is skipped.
									    dbMessages.execSQL(sql, sqlArgs);
									    LogUtil.writeToFile(TAG + "INSERCCIÓN EN TABLA MESSAGES CORRECTA");
									    // Enviamos push
									    FCMPlugin.sendPushPayload(extras);
								    } 
								    catch (SQLException e) 
								    {
								    	LogUtil.writeToFile(TAG + "SQLException INSERTANDO EN " +
								    			"LA BASE DE DATOS MESSAGES: " + e.toString());
								    }
								    catch (Exception e) 
								    {
									    LogUtil.writeToFile(TAG + "Exception INSERTANDO EN " +
											    "LA BASE DE DATOS MESSAGES: " + e.toString());
								    }
								}
							}
							catch (JSONException e)
							{
							    LogUtil.writeToFile(TAG + "JSONException ENVIANDO AR AL SERVIDOR: " + e.toString());
							}
						}
					}, new Response.ErrorListener() 
					{
						@Override
						public void onErrorResponse(VolleyError error) 
						{
						    // Failures are only logged. Nothing is stored, so a redelivery of the
						    // same message is processed again.
						    VolleyLog.d(TAG,  " -> sendRequest() -> ErrorListener() -> onErrorResponse() -> ERROR: " + error.getMessage());
						}
					});
					
			        AppSettings.getInstance().addToRequestQueue(jsonObjectRequest); 
				}
				catch (Exception e) 
				{
					LogUtil.writeToFile(TAG + "_processFCMNotification()->Exception obteniendo IMEI: " + e.toString());
				}
			} 
		    else
		    	LogUtil.writeToFile(TAG + "_processFCMNotification()->LA NOTIFICACIÓN NO ES DE TIPO MENSAJE O YA EXISTE MENSAJE");
		}
		else
		{
			LogUtil.writeToFile(TAG + "_processFCMNotification()->La notificación no es de tipo mensaje->nOrigen: " + nOrigen);
			
			// Must hold a JSON object. The empty default makes the constructor throw
			// JSONException, which is logged below.
			String sO = extras.getString("o");
	    
			try 
			{
				JSONObject jsonObject = new JSONObject(sO);	
				// The Procesadas key pairs a value taken from the order's text ("o"), the same in
				// every delivery of that order, with the order's timestamp. The nIdRandom picked in
				// onMessageReceived changes with each delivery, so it cannot find a repeated order.
				int nIdRandom = sO.hashCode();
				// A non-numeric nCaso is not caught by the JSONException handler here and goes up
				// to onMessageReceived.
				Integer nCaso = Integer.parseInt(extras.getString("nCaso"));
				long nFechaEstadoActual;
				
				// The timestamp key depends on the case. For example, nCaso 4 reads
				// nFechaAlertaUTC, while nCaso 2 reads nFechaEstadoActual. A missing key throws
				// JSONException.
				if(nCaso == 4)
				{
					LogUtil.writeToFile(TAG + "Caso 4");
					nFechaEstadoActual = jsonObject.getLong("nFechaAlertaUTC");
				}
				else
				{
					nFechaEstadoActual = jsonObject.getLong("nFechaEstadoActual");
				}
				
				// Si no se ha procesado se procesa.
				boolean bProcessed = checkIfOrderAlreadyProcessed(nIdRandom, nFechaEstadoActual);
				// The check only counts rows with bProcesada=1, which the insert below writes, so a
				// repeated delivery of the same order is found and ignored.
				if(!bProcessed)
				{
					LogUtil.writeToFile(TAG + "_processFCMNotification()->La orden no se encuentra en tabla Procesadas y no se ha procesado, " +
							"es necesario tratarla.");
									
					// Both key values are numbers spliced into the SQL. OR REPLACE makes a second
					// insert of the same pair overwrite the row rather than fail.
					String sql = "INSERT OR REPLACE INTO Procesadas (nIdRandom, " +
			    					"nFechaEstadoActual, bProcesada) VALUES " +
			    					"(" + nIdRandom + "," + nFechaEstadoActual + ",1);";
		    							
					try
					{ 
						// The row is written before forwarding. If the write throws, the payload
						// is not forwarded and the next delivery of the order is treated as new.
						dbOrdenes.execSQL(sql);
						LogUtil.writeToFile(TAG + "_processFCMNotification()->Inserción de datos en la tabla Procesadas correcta.");
									
						FCMPlugin.sendPushPayload(extras);
														
					} 
					catch (SQLException e) 
					{
						LogUtil.writeToFile(TAG + "_processFCMNotification()->SQLException insertando en la tabla Procesadas: " + e.toString());
					}
					catch (Exception e)
					{
						LogUtil.writeToFile(TAG + "_processFCMNotification()->Exception insertando en la tabla Procesadas " + e.toString());
					}
				}
				// Está procesada, no hacemos nada más.
				else
					LogUtil.writeToFile(TAG + "_processFCMNotification()->La orden ya se encuentra en tabla Procesadas y está procesada, se ignora.");
			} 
			catch (JSONException e) 
			{
				LogUtil.writeToFile(TAG + "_onMessageReceived()->JSONException recuperando nIdRandom y nFechaEstadoActual de la tabla Procesadas: " + e.toString());
			}    
		}
	}

	/*
     * Método para verificar si la orden ya ha sido procesado en la base de datos o no.
     * Si existe, se ignorará dicha orden.
     * 
     */
	public static boolean checkIfOrderAlreadyProcessed(int nIdRandom, long nFechaEstadoActual) 
	{
		LogUtil.writeToFile(TAG + "_checkIfOrderAlreadyProcessed()");
		
		long count = 0;

		try 
		{
		    // Both arguments are numeric, so they are spliced in as literals without quoting.
		    SQLiteStatement s = dbOrdenes.compileStatement("SELECT count(*) FROM Procesadas " +
		    		"where nIdRandom=" + nIdRandom + 
		    		" AND nFechaEstadoActual=" + nFechaEstadoActual +
		    		" AND bProcesada=1; ");
		    count = s.simpleQueryForLong();
		    s.close();
		}
		catch (SQLException e) 
		{
			LogUtil.writeToFile(TAG + "_checkIfOrderAlreadyProcessed()->SQLException obteniendo órdenes por nIdRandom y nFechaEstadoActual " +
		    		"de la tabla Procesadas: " + e.toString());
		}
		catch (Exception e) 
		{
			LogUtil.writeToFile(TAG + "_checkIfOrderAlreadyProcessed()->Exception obteniendo órdenes por nIdRandom y nFechaEstadoActual " +
		    		"de la tabla Procesadas: " + e.toString());
		}
		
		// After an SQL error count stays 0, so the order is treated as unprocessed and handled
		// again.
		return (count != 0);
	}



}
