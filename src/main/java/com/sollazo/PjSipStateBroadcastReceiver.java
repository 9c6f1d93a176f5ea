package com.sollazo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sollazo.service.IncomingCallService;

/**
 * Passes what the SIP stack broadcasts on to IncomingCallService: the same action, with the
 * stack's JSON in the "data" extra.
 */
public class PjSipStateBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * The stack's actions that IncomingCallService handles.
	 */
	public IntentFilter getFilter()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(IncomingCallService.ACTION_SIP_STARTED);
		intentFilter.addAction(IncomingCallService.EVENT_REGISTRATION_CHANGED);
		intentFilter.addAction(IncomingCallService.EVENT_INCOMING_CALL);
		intentFilter.addAction(IncomingCallService.EVENT_CALL_CHANGED);
		intentFilter.addAction(IncomingCallService.EVENT_CALL_TERMINATED);
		return intentFilter;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent service = new Intent(context, IncomingCallService.class);
		service.setAction(intent.getAction());
		service.putExtra("data", intent.getStringExtra("data"));
		context.startService(service);
	}
}
