/*
 * Rings for an incoming call in the way the device ringer mode allows, and stops ringing on
 * demand. play reads the ringer mode: silent does nothing, vibrate starts a timer that buzzes for
 * 500 ms every 1500 ms, and any other mode plays the default ringtone. In that last case a second
 * timer checks once a second and restarts the ringtone when it has finished, so it loops. stop
 * cancels both timers and the ringtone. mRingtone and the two timers are shared between these
 * methods and the timer threads.
 */
package com.sollazo;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.Timer;
import java.util.TimerTask;

public class SmartRingtone
{
	private final Context mContext;
	private Ringtone mRingtone;

	private AudioManager audioManager;
	private Vibrator vibrator;
	private Timer timer;
	private Timer soundLoopTimer;

	public SmartRingtone(Context context)
	{
		mContext = context;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	private void vibrate()
	{
		// API 26 and later take a one-shot VibrationEffect; older versions use the plain duration
		// overload.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
		}
		else
		{
			vibrator.vibrate(500);
		}
	}

	public void startVibration()
	{
		if (!vibrator.hasVibrator())
			return;
		// Cancelling the previous timer first keeps at most one vibration loop running across
		// repeated calls.
		stopVibration();
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				vibrate();
			}
		}, 0, 1500);
	}
	
	public void stopVibration()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	public void play()
	{
		// Only a playing ringtone stops a repeat call, so in vibrate mode each call restarts the
		// vibration timer.
		if (mRingtone != null && mRingtone.isPlaying())
		{
			return;
		}

		if (mContext == null)
			return;

		switch (audioManager.getRingerMode())
		{
			case AudioManager.RINGER_MODE_SILENT:
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				startVibration();
				break;

			default:
			{
				Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				mRingtone = RingtoneManager.getRingtone(mContext, ringtoneUri);
				if (mRingtone == null)
					return;

				// These attributes play the sound as a ringtone on the ring stream, so the ring
				// volume applies.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					mRingtone.setAudioAttributes(
							new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setLegacyStreamType(AudioManager.STREAM_RING).build());
				}

				mRingtone.play();

				// Restart the ringtone whenever it stops, so it keeps looping
				if (soundLoopTimer != null)
					soundLoopTimer.cancel();
				soundLoopTimer = new Timer();
				soundLoopTimer.scheduleAtFixedRate(new TimerTask()
				{
					@Override
					public void run()
					{
						try
						{
							// stop sets mRingtone to null, so a tick that runs at that moment
							// finds null and does nothing.
							if (mRingtone != null && !mRingtone.isPlaying())
								mRingtone.play();
						}
						catch (Exception e)
						{

						}
					}
				}, 1000, 1000);

				break;
			}
		}
	}

	public void stop()
	{
		stopVibration();

		if (soundLoopTimer != null)
		{
			soundLoopTimer.cancel();
			soundLoopTimer = null;
		}

		if (mRingtone != null && mRingtone.isPlaying())
		{
			mRingtone.stop();
		}
		// Dropping the reference makes the next play look up the current default ringtone again.
		mRingtone = null;
	}
}
