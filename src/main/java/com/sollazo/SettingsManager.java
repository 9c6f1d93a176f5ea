package com.sollazo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens system settings pages for the app.
 */
public class SettingsManager
{
	/**
	 * Opens the app's page in the system settings (its permissions, notifications, battery use).
	 * Throws ActivityNotFoundException if the device has no such page.
	 */
	public static void openAppAdditionalSettings(Context context)
	{
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null));
		// The context may be an application context, which can only start a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
