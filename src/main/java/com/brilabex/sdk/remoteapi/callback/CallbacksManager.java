/*
 * Matches incoming callback strings of the form data?id with SdkCallbackBase listeners registered
 * under the same id, whichever arrives first. If the data comes first, processCallback parks it in
 * mCallbacks until add supplies a listener. If the listener comes first, add parks a weak
 * reference in mListeners until processCallback delivers to it. An entry is removed once
 * delivered, and both maps are touched only while holding mDataLock.
 */
package com.brilabex.sdk.remoteapi.callback;

import android.util.SparseArray;

import java.lang.ref.WeakReference;

public class CallbacksManager {

    private static CallbacksManager sInstance = null;
    /**
     * Weak references keep a waiting listener from staying reachable; if one is collected before
     * its data arrives, that data is dropped and the stale entry stays.
     */
    private SparseArray<WeakReference<SdkCallbackBase>> mListeners;
    private SparseArray<String> mCallbacks;
    private Object mDataLock;

    private CallbacksManager() {
        super();

        mListeners = new SparseArray<>();
        mCallbacks = new SparseArray<>();
        mDataLock = new Object();
    }

    public static synchronized CallbacksManager getInstance() {
        if(null == sInstance) {
            sInstance = new CallbacksManager();
        }

        return sInstance;
    }

    public void add(int id, SdkCallbackBase callback) {
        synchronized (mDataLock) {
            String data = mCallbacks.get(id);
            if(null != data) {
                // The callback runs while mDataLock is held.
                callback.triggerCallback(data);

                mCallbacks.remove(id);
            } else {
                // store listener
                WeakReference<SdkCallbackBase> ref = new WeakReference<>(callback);

                mListeners.put(id, ref);
            }
        }
    }

    public synchronized void processCallback(String data) {

        // callback has following pattern. data?xx where xx = callback id
        int pos = data.lastIndexOf('?');
        // lastIndexOf lets the data itself contain '?': "a?b?7" gives data "a?b" and id 7. A
        // string with no '?' is ignored.
        if(-1 != pos) {

            int callbackId;
            try {
                String substr = data.substring(pos + 1);
                callbackId = Integer.parseInt(substr);

                // Negative ids are dropped, and a non-numeric id such as "x?abc" fails parsing and
                // returns silently.
                if(0 > callbackId) {
                    return;
                }
            } catch (Exception ex) {
                return;
            }

            // trigger callback
            synchronized (mDataLock) {
                String cbData = data.substring(0, pos);
                WeakReference<SdkCallbackBase> weak = mListeners.get(callbackId);
                if(null != weak) {
                    SdkCallbackBase callback = weak.get();
                    if(null != callback) {
                        callback.triggerCallback(cbData);

                        mListeners.remove(callbackId);
                    }
                } else {
                    // No listener yet, so the data is parked for a later add with this id. A
                    // second string for the same id before that add overwrites it.
                    mCallbacks.put(callbackId, cbData);
                }
            }
        }
    }
}
