/*
 * Launches MainActivity after boot, but only for an ACTION_BOOT_COMPLETED broadcast while
 * AppSettings reports that start-on-boot is enabled. Devices whose Build.MODEL matches one of the
 * listed models, or whose manufacturer is "Topicon", get the launch deferred by 12 seconds on a
 * Handler. Every other device, including one whose model is null, "unknown" or empty, gets
 * MainActivity started at once from the receiver's own context. Any other action, or a disabled
 * setting, does nothing.
 */
package md.appmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

/**
 * Arranca la aplicación al iniciar el dispositivo
 */
public class StartupReceiver extends BroadcastReceiver {
    // Contants
    static final String TAG = StartupReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive()");
        String strModelDevice;
        try {
            String strLlamada = intent.getAction();
            // The setting is read before the action is checked, so it is evaluated and logged for
            // every broadcast this receiver gets.
            boolean bStartOnBootUp = AppSettings.shouldStartLoggingOnBootup();
            Log.e(TAG, "onReceive() -> ¿Arrancar con S.O.? " + bStartOnBootUp);

            // A null action makes equals throw; the catch below logs it and nothing is launched.
            if ((strLlamada.equals(Intent.ACTION_BOOT_COMPLETED)) && bStartOnBootUp) {
                // Obtenemos el modelo del dispositivo
                strModelDevice = Build.MODEL;
                if (strModelDevice != null && !strModelDevice.equals("unknown") && !strModelDevice.equals("")) {
                    // The comparisons are exact and case-sensitive: "MDT840" would not match
                    // "mdt840" and would take the immediate-launch branch.
                    if (strModelDevice.equals("fleet790") || strModelDevice.equals("mdt840") || strModelDevice.equals("mdt750") || strModelDevice.equals("mdt740") || strModelDevice.equals("mdt720") || strModelDevice.equals("A33") || strModelDevice.equals("mdt520") || strModelDevice.equals("mdt520") || Build.MANUFACTURER.equals("Topicon")) {
                        Log.e(TAG, "onReceive() -> ES GARMIN O TOPICON");

                        // Arranque diferido
                        Handler mHandler = new Handler();
                        // The runnable runs 12000 ms (12 s) after onReceive has returned. It
                        // therefore starts the activity from AppSettings.getInstance() instead of
                        // the receiver's context, and goAsync keeps the broadcast, and so the
                        // process, alive until then.
                        final PendingResult pendingResult = goAsync();
                        // The no-argument Handler binds to the looper of the calling thread;
                        // onReceive runs on the main thread, so run() executes there.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Mostrar en log
                                Log.e(TAG, "onReceive() -> run()");

                                // Intent de salida
                                Intent myIntent = new Intent(AppSettings.getInstance(), MainActivity.class);
                                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                AppSettings.getInstance().startActivity(myIntent);
                                // Calling finish only after startActivity ends the async broadcast
                                // once the launch has been attempted.
                                pendingResult.finish();
                            }
                        }, 12000L);
                    } else {
                        Log.e(TAG, "onReceive() -> NO ES GARMIN NI TOPICON");

                        // Intent de salida
                        Intent myIntent = new Intent(context, MainActivity.class);
                        // Without NEW_TASK, startActivity from a non-activity context throws,
                        // which would land in the catch block.
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(myIntent);
                    }
                } else {
                    Log.e(TAG, "onReceive() -> NO PODEMOS SABER EL TIPO DE DISPSOITIVO");

                    // Intent de salida
                    Intent myIntent = new Intent(context, MainActivity.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(myIntent);
                }
            }
        } catch (Exception ex) {
            // This only covers the synchronous path; an exception inside the delayed run() happens
            // after onReceive has returned and is not caught here.
            Log.e(TAG, "Problema al arrancar -> Exception: " + ex.toString());
        }
    }
}
