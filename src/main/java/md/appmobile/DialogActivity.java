/*
 * Announces an incoming notification with a dialog the user must answer and, on confirmation,
 * opens MainActivity with the notification's title and message. onCreate reads the extras. On
 * certain device models and manufacturers it also disables the keyguard and takes a wake lock that
 * turns the screen on. onResume then shows the dialog only if extras were present, and both
 * buttons release the lock, dismiss the dialog and finish the activity.
 */
package md.appmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

public class DialogActivity extends Activity {

    private static final String TAG = DialogActivity.class.getSimpleName();
    /**
     * Never reset after onCreate, so every resume of the same instance shows a fresh dialog.
     */
    boolean notificationReceived = false;
    String message;
    String title;
    PowerManager.WakeLock wakeLock = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // Any non-null extras bundle counts as a received notification; its title and message are
        // handed on to MainActivity.
        if (b != null) {
            LogUtil.writeToFile(TAG + "_onCreate()->Notificación recibida y bundle != null");
            notificationReceived = true;
            title = b.getString("title");
            message = b.getString("message");
        }

        // Exact, case-sensitive string matches on Build.MODEL and Build.MANUFACTURER decide which
        // devices get the screen wake-up.
        if (Build.MODEL.equals("fleet790")
                || Build.MANUFACTURER.equals("Garmin")
                || Build.MODEL.equals("mdt720")
                || Build.MODEL.equals("mdt740")
                || Build.MODEL.equals("A33")
                || Build.MODEL.equals("mdt520")
                || Build.MANUFACTURER.equals("Topicon")) {
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardManager.KeyguardLock kl = km.newKeyguardLock("MyKeyguardLock");
            kl.disableKeyguard();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            //noinspection deprecation
            this.wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
            // Acquired without a timeout, so the lock is released only by the dialog buttons
            // below.
            this.wakeLock.acquire();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (notificationReceived) {
            showDialog(title, message);
        }
    }

    private void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DialogActivity.this);
        // The dialog shows a fixed message. The title and message are only forwarded to
        // MainActivity.
        builder.setMessage("NUEVA NOTIFICACIÓN RECIBIDA")
                .setCancelable(false)
                .setPositiveButton(R.string.some_dialog_title_btn_positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            LogUtil.writeToFile(TAG + "_showDialog()->onClick()->VER");
                            Intent myIntent = new Intent(DialogActivity.this, MainActivity.class);
                            // NEW_TASK lets MainActivity start in its own task while this activity
                            // finishes right after.
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            myIntent.setAction(Constants.NOTIFICATION_SHOW);
                            myIntent.putExtra("title", title);
                            myIntent.putExtra("message", message);
                            startActivity(myIntent);
                            dialog.dismiss();
                        } catch (Exception ex) {
                            LogUtil.writeToFile(TAG + "_showDialog()->Exception: " + ex.toString());
                        }
                        // Runs even if starting MainActivity throws, so the prompt always closes and
                        // the wake lock taken in onCreate is released.
                        if (wakeLock != null) {
                            wakeLock.release();
                        }
                        dialog.dismiss();
                        DialogActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.some_dialog_title_btn_negative, new DialogInterface.OnClickListener() {
                    // Cancelling releases the lock and closes the prompt without opening
                    // MainActivity.
                    public void onClick(DialogInterface dialog, int id) {
                        LogUtil.writeToFile(TAG + "_showDialog()->onClick()->CANCELAR");
                        if (wakeLock != null) {
                            wakeLock.release();
                        }
                        dialog.dismiss();
                        DialogActivity.this.finish();
                    }
                });
        AlertDialog alert = builder.create();
        // Together with setCancelable(false) and setFinishOnTouchOutside(false), this means only
        // the two buttons can close the prompt.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

}
