/*
 * Turns three broadcast actions (incoming call, pick-up, decline) into React Native JS events.
 * getFilter supplies the matching IntentFilter for registering the receiver, and onReceive
 * dispatches on the intent action to one handler per action. Each handler builds a WritableMap,
 * either from the JSON in the "data" extra or from the "call_id" int, and passes it to emit with a
 * fixed JS event name. The React context comes from the constructor or setContext, and emit drops
 * the event when that context is missing or its bridge is not active.
 */
package com.sollazo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.sollazo.utils.ArgumentUtils;

import javax.annotation.Nullable;

public class SipBroadcastReceiver extends BroadcastReceiver
{
	public static final String EVENT_INCOMING_CALL = "com.mts.smartintercom.event.incoming_call";
	public static final String EVENT_PICK_UP = "com.mts.smartintercom.event.pick_up";
	public static final String EVENT_DECLINE_CALL = "com.mts.smartintercom.event.decline_call";
	private static final String TAG = SipBroadcastReceiver.class.getSimpleName();

	private ReactApplicationContext context;
	
	/**
	 * With this constructor context stays null, so every event is only logged until setContext is
	 * called.
	 */
	public SipBroadcastReceiver()
	{
	
	}
	
	public SipBroadcastReceiver(ReactApplicationContext context)
	{
		this.context = context;
	}
	
	public IntentFilter getFilter()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(EVENT_INCOMING_CALL);
		intentFilter.addAction(EVENT_PICK_UP);
		intentFilter.addAction(EVENT_DECLINE_CALL);
		return intentFilter;
	}
	
	public void setContext(ReactApplicationContext context)
	{
		this.context = context;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Actions other than the three cases fall through the switch and do nothing.
		switch(action)
		{
			case EVENT_INCOMING_CALL:
				handleEmitIncomingCall(context, intent);
				break;
			case EVENT_PICK_UP:
				handlePickUpCall(context, intent);
				break;
			case EVENT_DECLINE_CALL:
				handleDeclineCall(context, intent);
				break;
		}
	}
	
	private void handleDeclineCall(Context context, Intent intent)
	{
		WritableMap params = new WritableNativeMap();
		// A missing "call_id" extra is sent to JS as -1.
		params.putInt("call_id", intent.getIntExtra("call_id", -1));
		emit("intercom.event.decline_call", params);
	}

	private void handleEmitIncomingCall(Context context, Intent intent)
	{
		// Without a "data" extra nothing is emitted, not even an empty map.
		if (intent != null && intent.hasExtra("data"))
		{
			WritableMap writableMap = ArgumentUtils.fromJson(intent.getStringExtra("data"));
			emit("intercom.event.incoming_call", writableMap);
		}
	}
	
	private void handlePickUpCall(Context context, Intent intent)
	{
		if (intent != null && intent.hasExtra("data"))
		{
			WritableMap writableMap = ArgumentUtils.fromJson(intent.getStringExtra("data"));
			emit("intercom.action.pick_up", writableMap);
		}
	}
	
	private void emit(String eventName, @Nullable Object params)
	{
		Log.d(TAG, "emit " + eventName + " / " + params);
		// The event is dropped rather than queued, so JS only sees broadcasts that arrive while
		// its instance is running.
		if (context != null && context.hasActiveCatalystInstance())
		{
			context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
		}
	}
}
