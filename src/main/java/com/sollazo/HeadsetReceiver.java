package com.sollazo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Tells its callback when a wired headset is plugged in or out. Other actions the receiver is
 * registered for are ignored. ACTION_HEADSET_PLUG is sticky, so registering it reports the current
 * state at once.
 */
public class HeadsetReceiver extends BroadcastReceiver
{
	private final AudioManager mAudioManager;
	private final HeadsetCallback mCallback;

	public HeadsetReceiver(Context context, HeadsetCallback callback)
	{
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mCallback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()))
		{
			// "state" is 1 when plugged in, 0 when unplugged.
			mCallback.headsetConnected(intent.getIntExtra("state", 0) == 1);
		}
	}

	public boolean headsetIsConnected()
	{
		return mAudioManager.isWiredHeadsetOn();
	}

	public interface HeadsetCallback
	{
		void headsetConnected(boolean connected);
	}
}
