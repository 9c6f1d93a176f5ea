package com.sollazo.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.sollazo.R;
import com.sollazo.ext.ExtensionKt;
import com.sollazo.ui.MainActivity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posts the notifications that JS and push messages ask for. Each one gets its own id, so a new
 * notification never replaces an earlier one. A tap opens MainActivity with the route in the
 * "routeName" extra and its params in the "routeParams" bundle.
 */
public class RNNotificationManager {
    public static final String EXTRA_ROUTE_NAME = "routeName";
    public static final String EXTRA_ROUTE_PARAMS = "routeParams";

    /**
     * The channel id is this prefix followed by NotificationDto.channelId.
     */
    private static final String CHANNEL_ID_PREFIX = "notifications_";
    private static final String CHANNEL_NAME = "Уведомления";

    /** The last id posted: each notification takes the next, so none replaces another. */
    private static final AtomicInteger sLastId = new AtomicInteger((int) System.currentTimeMillis());

    private final Context mContext;

    public RNNotificationManager(Context context) {
        mContext = context;
    }

    public void sendNotification(NotificationDto dto) {
        int notificationId = sLastId.incrementAndGet();
        int priority = getPriority(dto.getPriority());
        String channelId = CHANNEL_ID_PREFIX + dto.getChannelId();
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(notificationManager, channelId, priority);

        // An unknown or missing small icon falls back to the app's notification icon: a
        // notification without one is refused.
        int smallIcon = getIconId(dto.getSmallIcon());
        if (smallIcon == 0) {
            smallIcon = R.drawable.logo_eye;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId)
                .setContentTitle(dto.getTitle())
                .setContentText(dto.getBody())
                .setSmallIcon(smallIcon)
                .setPriority(priority)
                .setAutoCancel(true)
                .setContentIntent(createContentIntent(dto, notificationId));

        int largeIcon = getIconId(dto.getLargeIcon());
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), largeIcon));
        }
        if (dto.getGroup() != null) {
            builder.setGroup(dto.getGroup());
        }

        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * The notification id is the request code, so each notification keeps its own route extras.
     */
    private PendingIntent createContentIntent(NotificationDto dto, int notificationId) {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (dto.getTargetRoute() != null) {
            intent.putExtra(EXTRA_ROUTE_NAME, dto.getTargetRoute());
        }
        if (dto.getRouteParams() != null) {
            intent.putExtra(EXTRA_ROUTE_PARAMS, ExtensionKt.toBundle(dto.getRouteParams(), new Bundle()));
        }
        return PendingIntent.getActivity(mContext, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Looks the name up as a drawable, then as a mipmap. 0 when there is no name or no such
     * resource.
     */
    private int getIconId(String name) {
        if (name == null) {
            return 0;
        }
        String packageName = mContext.getPackageName();
        int id = mContext.getResources().getIdentifier(name, "drawable", packageName);
        if (id == 0) {
            id = mContext.getResources().getIdentifier(name, "mipmap", packageName);
        }
        return id;
    }

    private int getPriority(String priority) {
        if (priority == null) {
            return NotificationCompat.PRIORITY_DEFAULT;
        }
        switch (priority) {
            case "max":
                return NotificationCompat.PRIORITY_MAX;
            case "high":
                return NotificationCompat.PRIORITY_HIGH;
            case "low":
                return NotificationCompat.PRIORITY_LOW;
            case "min":
                return NotificationCompat.PRIORITY_MIN;
            default:
                return NotificationCompat.PRIORITY_DEFAULT;
        }
    }

    /**
     * Channels exist from API 26. A channel keeps the importance it was first created with, so the
     * first notification on a channel decides it.
     */
    private void createChannel(NotificationManager notificationManager, String channelId, int priority) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        int importance;
        if (priority >= NotificationCompat.PRIORITY_HIGH) {
            importance = NotificationManager.IMPORTANCE_HIGH;
        } else if (priority == NotificationCompat.PRIORITY_DEFAULT) {
            importance = NotificationManager.IMPORTANCE_DEFAULT;
        } else if (priority == NotificationCompat.PRIORITY_LOW) {
            importance = NotificationManager.IMPORTANCE_LOW;
        } else {
            importance = NotificationManager.IMPORTANCE_MIN;
        }
        notificationManager.createNotificationChannel(new NotificationChannel(channelId, CHANNEL_NAME, importance));
    }
}
