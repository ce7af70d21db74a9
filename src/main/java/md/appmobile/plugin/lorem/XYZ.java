/*
 * Cordova plugin entry point that maps five action names sent from JavaScript onto the static
 * helpers in XYZUtils and reports each outcome through the CallbackContext. execute reads the
 * first argument up front, runs the helper matching the action, wraps its output in a JSONObject,
 * and sends either an OK result or an error. It returns true only when the action is known and its
 * helper produced a non-null result; an unknown action gets no callback at all.
 */
package md.appmobile.plugin.lorem;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XYZ extends CordovaPlugin {
    private static final String TAG = XYZ.class.getName();

    private static final String ACTION_ONE = "actionOne";
    private static final String ACTION_TWO = "actionTwo";
    private static final String ACTION_THREE = "actionThree";
    private static final String ACTION_FOUR = "actionFour";
    private static final String ACTION_FIVE = "actionFive";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        String[] actionOneResult = null;
        String singleResult;
        boolean toret = true;
        JSONObject responseJSON = new JSONObject();

        // Get the first parameter.
        String paramString = args.getString(0);

        if (ACTION_ONE.equals(action)) {
            try {
                actionOneResult = XYZUtils.actionOne();
                // The helper's array is read by position: elements 0, 1 and 2 become the keys one,
                // two and three.
                responseJSON.put("one", actionOneResult[0]);
                responseJSON.put("two", actionOneResult[1]);
                responseJSON.put("three", actionOneResult[2]);
            } catch (JSONException e) {
                responseJSON.put("error", e.toString());
                callbackContext.error(responseJSON);
                return false;
            }

            if (actionOneResult != null) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, responseJSON));
            } else {
                callbackContext.error(responseJSON);
                toret = false;
            }

        } else if (ACTION_TWO.equals(action)) {
            try {
                singleResult = XYZUtils.actionTwo(paramString);
                // If the helper returns null, org.json's put with a null value stores no key, so
                // the error branch below receives an empty object.
                responseJSON.put("result", singleResult);
            } catch (JSONException e) {
                responseJSON.put("error", e.toString());
                callbackContext.error(responseJSON);
                return false;
            }

            // Only null counts as failure here; an empty string still goes to success.
            if (singleResult != null) {
                callbackContext.success(responseJSON);
            } else {
                callbackContext.error(responseJSON);
                toret = false;
            }

        } else if (ACTION_THREE.equals(action)) {
            try {
                // ED.dT returns null when the text cannot be decrypted, which leads to the error
                // branch and a false return.
                singleResult = XYZUtils.actionThree(paramString);
                responseJSON.put("result", singleResult);
            } catch (JSONException e) {
                responseJSON.put("error", e.toString());
                callbackContext.error(responseJSON);
                return false;
            }

            if (singleResult != null) {
                callbackContext.success(responseJSON);
            } else {
                callbackContext.error(responseJSON);
                toret = false;
            }

        } else if (ACTION_FOUR.equals(action)) {
            try {
                singleResult = XYZUtils.actionFour();
                responseJSON.put("result", singleResult);
            } catch (JSONException e) {
                responseJSON.put("error", e.toString());
                callbackContext.error(responseJSON);
                return false;
            }

            if (singleResult != null) {
                callbackContext.success(responseJSON);
            } else {
                callbackContext.error(responseJSON);
                toret = false;
            }

        } else if (ACTION_FIVE.equals(action)) {
            try {
                singleResult = XYZUtils.actionFive();
                responseJSON.put("result", singleResult);
            } catch (JSONException e) {
                responseJSON.put("error", e.toString());
                callbackContext.error(responseJSON);
                return false;
            }

            if (singleResult != null) {
                // sendPluginResult with status OK delivers the payload the same way
                // success(responseJSON) does in the other branches.
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, responseJSON));
            } else {
                callbackContext.error(responseJSON);
                toret = false;
            }

        } else {
            // Returning false without any callback tells Cordova the action was not handled.
            toret = false;
        }

        return toret;
    }
}
