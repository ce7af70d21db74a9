/*
 * Receives a broadcast and, when its action equals Constants.NOTIFICATION_RECEIVED, relays the
 * "title" and "message" extras to DialogActivity by starting it with that same action. Exceptions
 * thrown inside the try block are logged and swallowed, so the receiver returns normally.
 */
package md.appmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class EventBroadcastReceiver extends BroadcastReceiver {
    // Constants
    private static final String CLASS_NAME = "+EBReceiver+";

    public EventBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intentData) {
        Log.e(CLASS_NAME, "+++ACTION: " + intentData.getAction().toString());

        try {
            Log.e(CLASS_NAME, "Arrancado correctamente");

            // Recuperamos los parámetros de la llamada
            Bundle extras = intentData.getExtras();
            String strLlamada = intentData.getAction();
            // If the broadcast carries no extras, getExtras returns null and this call throws, so
            // the catch block logs it and no dialog is shown.
            String strTitle = extras.getString("title");
            String strMessage = extras.getString("message");

            if (strLlamada.equals(Constants.NOTIFICATION_RECEIVED)) {
                Log.e(CLASS_NAME, "NOTIFICACIÓN RECIBIDA");

                // Intent de salida
                Intent myIntent = new Intent(context, DialogActivity.class);

                // NEW_TASK is required to start an activity from a receiver's context;
                // REORDER_TO_FRONT brings an existing DialogActivity forward instead of stacking
                // another.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                myIntent.setAction(Constants.NOTIFICATION_RECEIVED);
                myIntent.putExtra("title", strTitle);
                myIntent.putExtra("message", strMessage);
                context.startActivity(myIntent);
            }
        } catch (Exception ex) {
            Log.e(CLASS_NAME, "Problema al arrancar");
            Log.e(CLASS_NAME, "ERROR:" + ex.toString());
        }
    }
}
