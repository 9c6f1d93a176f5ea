/*
 * A short-lived screen, opened with an "intercomId" extra, that sends an unlock request for a
 * saved intercom and shows the result. onCreate checks three things in order: the network, the
 * saved blocked and authorized flags, and whether the id is among the intercoms stored in
 * SharedPrefs. Only a match starts IntercomUnlockAction and shows the door-open text; any other
 * case shows a warning. The screen closes on a tap on the result layout or five seconds after
 * onCreate, and onDestroy cancels that timer.
 */
package com.sollazo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.sollazo.dto.Intercom;
import com.sollazo.tasks.IntercomUnlockAction;
import com.sollazo.ui.MainActivity;
import com.sollazo.utils.NetworkUtils;
import com.sollazo.utils.RequestUtils;
import com.sollazo.utils.SharedPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UnlockDoorByShortcutActivity extends AppCompatActivity
{
	/**
	 * Created only at the end of onCreate and cancelled in onDestroy, so it cannot call finish
	 * after the screen is gone.
	 */
	Timer mTimer;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_operation_result);

		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// When offline, a toast is shown and the screen closes before any result is shown or any
		// request is sent.
		if (!NetworkUtils.isOnline(UnlockDoorByShortcutActivity.this))
		{
			Toast.makeText(UnlockDoorByShortcutActivity.this, getString(R.string.widget_error_message), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// A blocked company or an unauthorized user is sent to MainActivity instead of unlocking,
		// and this screen closes without the rest of its setup.
		if (SharedPrefs.companyIsBlocked(UnlockDoorByShortcutActivity.this) || !SharedPrefs.isAuthorized(UnlockDoorByShortcutActivity.this))
		{
			Intent intent = new Intent(UnlockDoorByShortcutActivity.this, MainActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			return;
		}

		TextView titleTextView = findViewById(R.id.tv_title);
		TextView dateTextView = findViewById(R.id.tv_datetime);

		// Prints 24-hour time followed by the day and the full month name, using the default
		// locale.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd MMMM");
		dateTextView.setText(sdf.format(new Date()));

		Bundle extras = getIntent().getExtras();
		Boolean isSucceeded = false;

		if (extras.containsKey("intercomId") && isIntercomExists(extras.getString("intercomId")))
		{
			titleTextView.setText(R.string.door_open_text);
			new IntercomUnlockAction(new RequestUtils(UnlockDoorByShortcutActivity.this)).execute(extras.getString("intercomId"));
			// The flag only means the id was found in the saved list. The screen shows success
			// without waiting for the request to finish.
			isSucceeded = true;
		}

		// This branch covers both a missing "intercomId" extra and an id that matches no saved
		// intercom.
		if (!isSucceeded)
		{
			titleTextView.setText(R.string.door_not_open_text);
			Drawable drawable = ContextCompat.getDrawable(UnlockDoorByShortcutActivity.this, R.drawable.ic_dialog_warn);
			((ImageView) findViewById(R.id.iv_type)).setImageDrawable(drawable);
			((TextView) findViewById(R.id.tv_description)).setText("Домофон не подключен");
		}

		findViewById(R.id.operation_result_layout).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// Closes the screen after 5000 ms if the user has not tapped it first.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				finish();
			}
		}, 5000);
	}

	/**
	 * Linear scan that compares ids with equals. It returns false for an empty saved list.
	 */
	private boolean isIntercomExists(String intercomId)
	{
		List<Intercom> intercoms = SharedPrefs.getIntercoms(UnlockDoorByShortcutActivity.this);
		for (Intercom i : intercoms)
			if (i.getId().equals(intercomId))
				return true;
		return false;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// The timer stays null when onCreate returned early (offline or the redirect).
		if (mTimer != null)
		{
			mTimer.cancel();
		}
	}
}
