package me.pushy.sdk;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

import md.appmobile.AppSettings;
import md.appmobile.Constants;
import md.appmobile.DialogActivity;
import md.appmobile.LogUtil;
import md.appmobile.R;
import md.appmobile.common.SilentNotifications;

/**
 * Receives Pushy push messages: silent ones are forwarded to {@link SilentNotifications},
 * the rest are shown as a notification and, if configured, as a dialog.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String sAppName = getAppName(context);
        Boolean bShowAlwaysMess = AppSettings.getBShowAlwaysMess();
        Boolean bIsAppOnForeground = isAppOnForeground(context);

        Integer nOrigen = 0;
        Integer nTipo = 0;
        Long nFecha = 0L;

        LogUtil.writeToFile("PushReceiver_onReceive()");

        // Pick out the message text from the incoming Intent
        String sMessageTitle = sAppName;
        String sMessageText = intent.getStringExtra("message");

        if (intent.getStringExtra("message") == null) {
            sMessageText = "";
        }

        nOrigen = intent.getIntExtra("nOrigen" , 0);
        nTipo   = intent.getIntExtra("nTipo" , 0);
        nFecha  = intent.getLongExtra("nFecha" , 0);

        Bundle extras = new Bundle();
        extras.putString("nOrigen", nOrigen.toString());
        extras.putString("nTipo", nTipo.toString());
        extras.putString("nFecha", nFecha.toString());

        // Si alguno de los 3 campos no está, la notificación se trata como no silenciosa
        if (nOrigen==0 || nTipo==0 || nFecha==0) {
            // Check if the application is in the foreground or background
            if (!bIsAppOnForeground) {
                int notId = 0;

                // Obtenemos el ID de la notificación
                if (intent.getStringExtra("notId") != null) {
                    try {
                        notId = Integer.parseInt(intent.getStringExtra("notId"));
                    } catch (NumberFormatException e) {
                        // No todas las notificaciones PUSHY tienen ID
                    }
                } else {
                    notId = intent.getIntExtra("notId", 0);
                }

                // Builds a notification
                Notification.Builder builder = new Notification.Builder(context)
                        .setAutoCancel(true)
                        .setContentTitle(sMessageTitle)
                        .setContentText(sMessageText)
                        .setVibrate(new long[]{0, 400, 250, 400})
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(getMainActivityPendingIntent(context))
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setPriority(Notification.PRIORITY_MAX);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setSmallIcon(R.drawable.icon_transparent);
                    builder.setColor(Color.argb(255, 0, 0, 235));     // set small icon color
                } else {
                    builder.setSmallIcon(context.getApplicationInfo().icon);     //set it as app icon in status bar
                }

                // Get an instance of the NotificationManager service
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Display the notification
                notificationManager.notify(sAppName, notId, builder.build());

            }

            Log.d("PUSHY", "bShowAlwaysMess: "+Boolean.toString(bShowAlwaysMess));

            // Show dialog popup if it's expected
            if (bShowAlwaysMess && !bIsAppOnForeground) {
                Intent myIntent = new Intent(context, DialogActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                myIntent.setAction(Constants.NOTIFICATION_RECEIVED);
                myIntent.putExtra("title", sMessageTitle);
                myIntent.putExtra("message", sMessageText);
                context.startActivity(myIntent);
            }
        } else {
            LogUtil.writeToFile("PushReceiver_onReceive() -> NOTIFICACIÓN SILENCIOSA -> nOrigen: " + nOrigen + ", nTipo: " + nTipo + ", nFecha: " + nFecha);
            try {
                SilentNotifications.processFCMSilentNotification(extras);
            } catch (IllegalAccessException e) {
                LogUtil.writeToFile("PushReceiver_onReceive()->IllegalAccessException: "+ e.toString());
            } catch (Exception e) {
                LogUtil.writeToFile("PushReceiver_onReceive()->Exception: "+ e.toString());
            }
        }
    }

    private static String getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    // Get the PendingIntent for the Main Activity.
    // This is used by the notification to bring the user to the Main Activity on click.
    private PendingIntent getMainActivityPendingIntent(Context context) {
        // Start the launch activity of the current app (the Main Activity class)
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationContext().getPackageName());
        // Set the flags so it resumes existing activity in the current task
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The PendingIntent to launch the activity
        return PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

        if (appProcesses == null) {
            return false;
        }

        final String packageName = context.getPackageName();

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }

}
