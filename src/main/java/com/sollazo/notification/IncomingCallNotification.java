/*
 * Builds, shows and cancels the notification for an incoming or accepted call. The constructor
 * first registers two silent channels: a high-importance public one and a low-importance secret
 * one. buildIncomingCallNotification picks one of them and attaches a custom layout whose decline
 * and pick-up buttons start service PendingIntents. buildAcceptedCallNotification uses the low
 * channel and adds a decline action. The caller builds the Notification and passes it to show.
 * Both show and cancel use one fixed id, so each show replaces whatever call notification is
 * currently posted.
 */
package com.sollazo.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.sollazo.R;
import com.sollazo.service.CallNotificationIntentService;
import com.sollazo.service.IncomingCallService;

public class IncomingCallNotification {
    private static final String TAG = IncomingCallNotification.class.getSimpleName();

    /**
     * Shared by show and cancel, so the incoming and accepted notifications never appear side by
     * side.
     */
    public static final int INCOMING_CALL_NOTIFICATION_ID = 555;
    private static String PUBLIC_CHANNEL_ID = "incoming_call";
    private static String IMPORTANT_CHANNEL_NAME = "Входящие вызовы";
    private static String SECRET_CHANNEL_ID = "tip_notification";
    private static String SECRET_CHANNEL_NAME = "Уведомления о вызове";
    /**
     * Read only when a builder method runs, so setTitle must come before building for the title to
     * appear.
     */
    private String mTitle = "";

    private NotificationManager mNotificationManager;
    /**
     * Each channel-creation method reassigns this field in turn, so after construction it holds
     * the low-importance channel.
     */
    private NotificationChannel mNotificationChannel;

    private Context mContext;

    /**
     * Both channels are registered here, so they already exist when a builder posts to them on
     * Android O and later.
     */
    public IncomingCallNotification(Context context) {
        this.mContext = context;
        createImportantNotificationChannel();
        createSecretNotificationChannel();
    }

    /**
     * Affects only notifications built after this call.
     */
    public IncomingCallNotification setTitle(String title) {
        mTitle = title;
        return this;
    }

    /**
     * isImportant selects the high-importance channel with max priority and public lock-screen
     * visibility. Otherwise it selects the low-importance channel with min priority and private
     * visibility. The heads-up view is added only when the call is important and the screen is not
     * locked. The method throws if the package's own resources cannot be loaded.
     */
    public NotificationCompat.Builder buildIncomingCallNotification(Intent intent, boolean isScreenLocked, boolean isImportant) throws PackageManager.NameNotFoundException {
        // The pick-up intent is built from the caller's intent, while the decline intent does not
        // depend on it.
        Intent dismissIntent = CallNotificationIntentService.createDeclineIntent(mContext);
        Intent pickupIntent = CallNotificationIntentService.createPickUpIntent(mContext, intent);

        // Request codes 1, 3 and 4 keep the three PendingIntents distinct, and FLAG_UPDATE_CURRENT
        // refreshes the extras of any matching PendingIntent that already exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent dismissPendingIntent = PendingIntent.getService(mContext, 3, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pickupPendingIntent = PendingIntent.getService(mContext, 4, pickupIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Looked up by name in the app's own resources, giving 0 if no such mipmap exists.
        // getResourcesForApplication is the call that can throw NameNotFoundException.
        int notificationImageIcon = mContext.getPackageManager()
                .getResourcesForApplication(mContext.getPackageName())
                .getIdentifier("ic_launcher", "mipmap", mContext.getPackageName());

        String channelId = PUBLIC_CHANNEL_ID;
        int visibility;
        int priority;

        if (!isImportant) {
            channelId = SECRET_CHANNEL_ID;
            priority = NotificationCompat.PRIORITY_MIN;
            visibility = NotificationCompat.VISIBILITY_PRIVATE;
        } else {
            priority = NotificationCompat.PRIORITY_MAX;
            visibility = NotificationCompat.VISIBILITY_PUBLIC;
        }

        // The tap and full-screen intents are the same activity PendingIntent. On Android O and
        // later the channel importance overrides setPriority, and setSound(null) keeps the
        // notification silent on older versions, where channels do not exist.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(R.drawable.logo_eye)
                .setBadgeIconType(notificationImageIcon)
                .setPriority(priority)
                .setVisibility(visibility)
                .setSound(null)
                .setOngoing(true)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setContentIntent(pendingIntent)
                .setFullScreenIntent(pendingIntent, true);

        // The same layout, title and button bindings serve both the collapsed and expanded views.
        RemoteViews contentViews = new RemoteViews(mContext.getPackageName(), R.layout.call_notification_full);
        contentViews.setOnClickPendingIntent(R.id.decline_call, dismissPendingIntent);
        contentViews.setOnClickPendingIntent(R.id.pickup_call, pickupPendingIntent);
        contentViews.setTextViewText(R.id.call_title, mTitle);

        builder.setCustomBigContentView(contentViews);
        builder.setCustomContentView(contentViews);

        if (!isScreenLocked && isImportant) {
            RemoteViews contentHeadUpViews = new RemoteViews(mContext.getPackageName(), R.layout.call_notification_full);
            contentHeadUpViews.setOnClickPendingIntent(R.id.decline_call, dismissPendingIntent);
            contentHeadUpViews.setOnClickPendingIntent(R.id.pickup_call, pickupPendingIntent);
            contentHeadUpViews.setTextViewText(R.id.call_title, mTitle);

            builder.setCustomHeadsUpContentView(contentHeadUpViews);
        }

        return builder;
    }

    /**
     * Does not use mTitle, and shows fixed app-name and call text from string resources. Tapping
     * it opens the activity from the caller's intent. The decline action sends the
     * "pjsip.decline_call" action to IncomingCallService.
     */
    public NotificationCompat.Builder buildAcceptedCallNotification(Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent declineIntent = new Intent(mContext, IncomingCallService.class);
        declineIntent.setAction("pjsip.decline_call");
        PendingIntent declineCallPendingIntent = PendingIntent.getService(mContext, 1, declineIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // An icon id of 0 adds the action without an icon.
        NotificationCompat.Action declineCallAction = new NotificationCompat.Action.Builder(
                0,
                mContext.getResources().getString(R.string.notification_decline_call),
                declineCallPendingIntent
        ).build();

        // Posted on the low-importance channel, so on Android O and later it appears without
        // heads-up or sound, and PRIORITY_DEFAULT matters only below O.
        return new NotificationCompat.Builder(mContext, SECRET_CHANNEL_ID)
                .setContentTitle(mContext.getResources().getString(R.string.app_name))
                .setContentText(mContext.getResources().getString(R.string.notification_call_incoming_call))
                .setSmallIcon(R.drawable.logo_eye)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOngoing(true)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setContentIntent(pendingIntent)
                .addAction(declineCallAction);
    }

    /**
     * The NotificationManager is fetched fresh on each call instead of the cached field. Reusing
     * INCOMING_CALL_NOTIFICATION_ID means posting an accepted-call notification replaces the
     * incoming-call one.
     */
    public void show(Notification notification) {
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(INCOMING_CALL_NOTIFICATION_ID, notification);
    }

    /**
     * Метод закрывает уведомление о входящем вызове.
     */
    public void cancel() {
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes whichever notification currently holds the shared id, and does nothing if none
        // is shown.
        notificationManager.cancel(IncomingCallNotification.INCOMING_CALL_NOTIFICATION_ID);
    }

    /**
     * Метод возвращает текущий NotificationManager или создает новый
     */
    private NotificationManager getNotificationManager(Context context) {
        // Caches the manager on first use, so the context argument matters only on that first
        // call.
        if (mNotificationManager == null)
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return mNotificationManager;
    }

    /**
     * Метод создает {@link NotificationChannel} для уведомлений о важных событиях.
     */
    private void createImportantNotificationChannel() {
        // Channels exist only from API 26 on, so older versions skip this and rely on the
        // builder's priority.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        mNotificationChannel = new NotificationChannel(PUBLIC_CHANNEL_ID, IMPORTANT_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        mNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        mNotificationChannel.setSound(null, null);
        getNotificationManager(mContext).createNotificationChannel(mNotificationChannel);
    }

    /**
     * Метод создает {@link NotificationChannel} для секретных уведомлений.
     */
    private void createSecretNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        mNotificationChannel = new NotificationChannel(SECRET_CHANNEL_ID, SECRET_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
        // VISIBILITY_SECRET hides the notification on a secure lock screen, and IMPORTANCE_LOW
        // means it makes no sound and shows no heads-up.
        mNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        mNotificationChannel.setSound(null, null);
        getNotificationManager(mContext).createNotificationChannel(mNotificationChannel);
    }
}
