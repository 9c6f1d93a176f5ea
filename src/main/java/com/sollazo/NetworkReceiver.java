package com.sollazo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.sollazo.service.IncomingCallService;
import com.sollazo.utils.NetworkUtils;

/**
 * Tells a running IncomingCallService when the connection is lost, so it can end the active call.
 * A service that is not running is not started for it.
 */
public class NetworkReceiver extends BroadcastReceiver
{
	public IntentFilter getFilter()
	{
		return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (!NetworkUtils.isOnline(context) && IncomingCallService.isStarted)
		{
			Intent service = new Intent(context, IncomingCallService.class);
			service.setAction(IncomingCallService.ACTION_NO_INTERNET);
			context.startService(service);
		}
	}
}
