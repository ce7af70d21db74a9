/*
 * Decodes a JSON search result into WayPoint objects and hands them to the subclass through
 * onResult. Empty data, or data lacking "input" or "results", is reported as RC_UNKNOWN_ERROR with
 * a null input and null results.
 */
package com.brilabex.sdk.remoteapi.callback;

import android.text.TextUtils;
import android.util.Log;

import com.brilabex.sdk.remoteapi.model.WayPoint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OnSearchListener extends SdkCallbackBase {

    public static final int RC_OK = 0;
    public static final int RC_UNKNOWN_ERROR = -1;

    @Override
    void triggerCallback(String data) {
        if(TextUtils.isEmpty(data)) {
            Log.e(OnSearchListener.class.getName(), "Error while triggering callback. Data is " + (null == data ? "null." : "empty."));
            onError();
            return;
        }

        try {
            JSONObject jData = new JSONObject(data);
            String input = jData.getString("input");
            JSONArray jArray = jData.getJSONArray("results");
            int count = jArray.length();
            ArrayList<WayPoint> waypoints = new ArrayList<>(count);

            // An item missing "addr", "x" or "y" is skipped on its own and the rest still arrive
            // with RC_OK; an empty "results" array yields an empty list with RC_OK.
            for(int i = 0; i < count; i++) {
                try {
                    JSONObject jItem = jArray.getJSONObject(i);
                    String name = jItem.getString("addr");
                    int x = jItem.getInt("x");
                    int y = jItem.getInt("y");
                    WayPoint wp = new WayPoint(name, x, y);
                    waypoints.add(wp);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            onResult(input, waypoints, RC_OK);
        } catch (JSONException ex) {
            ex.printStackTrace();

            onError();
        }
    }

    private void onError() {
        onResult(null, null, RC_UNKNOWN_ERROR);
    }

    /**
     * Called once per triggerCallback call, on the thread that delivered the data.
     */
    public abstract void onResult(String inputStr, ArrayList<WayPoint> results, int resultCode);
}
