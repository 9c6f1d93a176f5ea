/*
 * Android service that briefly enters the foreground and relays a wrapped intent to start another
 * service. On Android O and later, onCreate registers a notification channel and calls
 * startForeground with a notification built from the app's launcher icon, and setup failures are
 * swallowed. onStartCommand then takes the nested intent from EXTRA_INTENT, starts it (as a
 * foreground-service start on O and later), leaves the foreground and stops itself.
 */
package com.pellano.ReactNativePjSip;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class ForegroundRunner extends Service {

    private static final String TAG = "ForegroundRunner";

    public ForegroundRunner() {}

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                final String CHANNEL_ID = "background_sip_process";
                // IMPORTANCE_NONE keeps the channel's notifications from being shown to the user.
                NotificationChannel channel = new NotificationChannel(
                        CHANNEL_ID,
                        "Sample App",
                        NotificationManager.IMPORTANCE_NONE
                );
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);

                PackageManager pm = getApplicationContext().getPackageManager();
                Resources res = pm.getResourcesForApplication(getApplicationContext().getPackageName());
                // The launcher icon is looked up by name in the app's own resources at run time
                // rather than through a generated R class.
                final int iconResourceId = res.getIdentifier("ic_launcher", "mipmap", getApplicationContext().getPackageName());

                Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                        .setContentTitle("Sample App")
                        .setSmallIcon(iconResourceId)
                        .setLargeIcon(BitmapFactory.decodeResource(res, iconResourceId))
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setContentText("Приложение выполняется в фоне")
                        .build();

                // startForeground needs a non-zero notification id, so 1 is used.
                startForeground(1, notification);

            } catch (Exception e) {
                // Failures while setting up the foreground notification are ignored
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service to relay arrives as a Parcelable extra under EXTRA_INTENT.
        Intent nestedIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);

        Log.d(TAG, "onStartCommand");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O onward, a service started from the background must use startForegroundService
            // and then call startForeground itself.
            getApplicationContext().startForegroundService(nestedIntent);
        } else {
            getApplicationContext().startService(nestedIntent);
        }
        stopForeground(true);
        stopSelf();

        // Once stopped, the system does not recreate this relay service on its own.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
