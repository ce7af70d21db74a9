/*
 * Reports network connectivity to the job queue library and pushes a connected or disconnected
 * flag to its listener whenever the system broadcasts a connectivity change. When AppSettings
 * enables auto-send on Wi-Fi only, a non-Wi-Fi network counts as disconnected.
 */
package md.appmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.path.android.jobqueue.network.NetworkEventProvider;
import com.path.android.jobqueue.network.NetworkUtil;

public class WifiNetworkUtil implements NetworkUtil, NetworkEventProvider {

	private Listener listener;
	
	public WifiNetworkUtil(Context context) {
		context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts that arrive before setListener is called are dropped.
				if(listener != null) {
					listener.onNetworkChange(isConnected(context));
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
		boolean autoSendOnWifiOnly = AppSettings.shouldAutoSendOnWifiOnly();
		// Starts true so that, with the Wi-Fi-only setting off, any connected or connecting
		// network type passes. Having no active network yields false in every case.
		boolean isWifi = true;
		if(autoSendOnWifiOnly && netInfo != null) {
			if(netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				isWifi = true;
			} else {
				isWifi = false;
			}
		}
        return (netInfo != null && netInfo.isConnectedOrConnecting() && isWifi);
	}

	@Override
	public void setListener(Listener listener) {
		this.listener = listener;
	}
}
