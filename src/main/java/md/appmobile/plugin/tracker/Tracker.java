/*
 * Cordova plugin that maps four JavaScript action names onto the tracker controls in MainActivity
 * and reports each outcome through the callback context. Start and stop answer "START" or "STOP"
 * on success and an error message when the MainActivity call returns false. Exceptions are logged
 * and sent back as a JSON object with an "error" field. An unknown action makes execute return
 * false, which Cordova reports as an invalid action.
 */
package md.appmobile.plugin.tracker;

import md.appmobile.LogUtil;
import md.appmobile.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tracker extends CordovaPlugin {

    private static final String TAG = Tracker.class.getSimpleName();

    private static final String ACTION_INITIALIZE_TRACKER = "initializeTracker";
    private static final String ACTION_START_TRACKER = "startTracker";
    private static final String ACTION_STOP_TRACKER = "stopTracker";
    private static final String ACTION_STOP_TRACKER_LOGIN = "stopTrackerLogin";

    //*******************************************************************//
    //**************************** INICIALIZAMOS EL TRACKER ***********//
    //*******************************************************************//
    private boolean initializeTracker() {

        LogUtil.writeToFile(TAG + "_initializeTracker()");
        return true;
    }

    //*******************************************************************//
    //**************************** EJECUTAMOS UNA ACCIÓN ****************//
    //*******************************************************************//
    @Override
    public boolean execute(String action, final JSONArray data, final CallbackContext callbackContext) throws JSONException {

        // Becomes false on every failure path, so the value returned to Cordova matches whether an
        // error was sent.
        boolean result = true;
        JSONObject jsonResult = new JSONObject();

        if (ACTION_INITIALIZE_TRACKER.equals(action)) {

            try {

                if (!initializeTracker()) {

                    result = false;

                } else {

                    callbackContext.success();
                }

            } catch (Exception exception) {

                LogUtil.writeToFile(TAG + "_execute()->ACTION_INITIALIZE_TRACKER->Exception: " + exception.toString());

                // The exception text goes back to JavaScript under "error", so callers can tell a
                // thrown failure from a plain false result.
                jsonResult.put("error", exception.toString());
                callbackContext.error(jsonResult);
                result = false;
            }

        } else if (ACTION_START_TRACKER.equals(action)) {

            try {

                // MainActivity.startTracker does the actual start. A false result is reported as
                // an error string, not as JSON.
                if (MainActivity.startTracker()) {

                    callbackContext.success("START");

                } else {

                    callbackContext.error("NO SE HA PODIDO INICIAR EL TRACKER");
                    result = false;
                }

            } catch (Exception exception) {

                LogUtil.writeToFile(TAG + "_execute()->ACTION_START_TRACKER->Exception: " + exception.toString());

                jsonResult.put("error", exception.toString());
                callbackContext.error(jsonResult);
                result = false;
            }

        } else if (ACTION_STOP_TRACKER.equals(action)) {

            try {

                // The same stop path runs when the user taps the notification's stop action.
                if (MainActivity.stopTracker()) {

                    callbackContext.success("STOP");

                } else {

                    callbackContext.error("NO SE HA PODIDO DETENER EL TRACKER");
                    result = false;
                }

            } catch (Exception exception) {

                LogUtil.writeToFile(TAG + "_execute()->ACTION_STOP_TRACKER->Exception: " + exception.toString());

                jsonResult.put("error", exception.toString());
                callbackContext.error(jsonResult);
                result = false;
            }

        } else if (ACTION_STOP_TRACKER_LOGIN.equals(action)) {

            try {

                // Uses stopTrackerRestart instead of stopTracker but answers with the same "STOP"
                // text, so JavaScript cannot tell the two stop actions apart by their result.
                if (MainActivity.stopTrackerRestart()) {

                    callbackContext.success("STOP");

                } else {

                    callbackContext.error("NO SE HA PODIDO DETENER EL TRACKER");
                    result = false;
                }

            } catch (Exception exception) {

                LogUtil.writeToFile(TAG + "_execute()->ACTION_STOP_TRACKER_LOGIN->Exception: " + exception.toString());

                jsonResult.put("error", exception.toString());
                callbackContext.error(jsonResult);
                result = false;
            }

        } else {

            // No callback is sent here. Returning false leaves Cordova to report the unknown
            // action.
            result = false;
        }

        return result;
    }
}
