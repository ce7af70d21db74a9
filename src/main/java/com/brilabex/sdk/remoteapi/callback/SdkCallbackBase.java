/*
 * Package-private triggerCallback means only classes in this package, such as OnSearchListener,
 * can implement it.
 */
package com.brilabex.sdk.remoteapi.callback;

public abstract class SdkCallbackBase {

    abstract void triggerCallback(String data);

}
