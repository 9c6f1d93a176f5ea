/*
 * Receives Firebase Cloud Messaging callbacks and routes them to the React Native side and to
 * local handlers. On a new token, the token goes to JavaScript, and it is also sent to the server
 * with the stored user id when account settings exist. Every incoming message is first mirrored to
 * JavaScript as an "FCMIncomingMessage" event. Messages with a notification block are then shown
 * through RNNotificationManager, while data-only messages go to a newly built NotificationHandler.
 */
package com.sollazo.service;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sollazo.dto.AccountSettings;
import com.sollazo.notification.NotificationDto;
import com.sollazo.notification.RNNotificationManager;
import com.sollazo.service.notification.NotificationHandler;
import com.sollazo.service.notification.handler.DataNotificationHandler;
import com.sollazo.service.notification.handler.MissedCallNotificationHandler;
import com.sollazo.service.notification.handler.RemoteLogNotificationHandler;
import com.sollazo.service.notification.handler.WakeUpNotificationHandler;
import com.sollazo.tasks.UpdateFCMToken;
import com.sollazo.utils.ReactHelper;
import com.sollazo.utils.RequestUtils;
import com.sollazo.utils.SharedPrefs;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class MessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The event is sent before the account check, so JavaScript learns the new token even when
        // no account is saved.
        ReactHelper.getInstance().sendEvent("FCMTokenUpdate", token);
        AccountSettings accountSettings = SharedPrefs.getAccountSettings(getApplicationContext());
        // Without saved account settings there is no user id to attach the token to, so the server
        // update is skipped.
        if (accountSettings == null) {
            return;
        }

        UpdateFCMToken updateFCMToken = new UpdateFCMToken(new RequestUtils(getApplicationContext()));
        updateFCMToken.execute(accountSettings.getUserId(), token);
    }

    /**
     * A new handler with four registered handlers in a fixed order is built for each data message;
     * how that order is used is decided inside NotificationHandler.
     */
    private NotificationHandler createNotificationHandler() {
        NotificationHandler handler = new NotificationHandler();
        Context context = getApplicationContext();
        handler.register(new WakeUpNotificationHandler(context));
        handler.register(new RemoteLogNotificationHandler());
        handler.register(new MissedCallNotificationHandler(context));
        handler.register(new DataNotificationHandler(context));
        return handler;
    }

    @Override
    public void onMessageReceived(@NotNull RemoteMessage remoteMessage) {
        // This runs for every message, before the branch, so JavaScript sees notification and
        // data-only messages alike.
        notifyAboutNewMessage(remoteMessage);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Only data-only messages reach the handler chain; a message carrying a notification block
        // is displayed and its data map is not dispatched.
        if (notification == null) {
            Map<String, String> data = remoteMessage.getData();
            NotificationHandler notificationHandler = createNotificationHandler();
            notificationHandler.handle(data);
        } else {
            sendNotification(notification.getTitle(), notification.getBody());
        }
    }

    /**
     * Builds {data: {...}, notification: {title, body}}; for example a data-only message {alias:
     * "x"} yields {"data":{"alias":"x"},"notification":{}}, since the notification map stays
     * empty.
     */
    private void notifyAboutNewMessage(RemoteMessage remoteMessage) {
        WritableMap notificationMap = Arguments.createMap();
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            notificationMap.putString("title", notification.getTitle());
            notificationMap.putString("body", notification.getBody());
        }

        WritableMap dataMap = Arguments.createMap();
        Map<String, String> data = remoteMessage.getData();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                dataMap.putString(entry.getKey(), entry.getValue());
            }
        }

        WritableMap resultMap = Arguments.createMap();
        resultMap.putMap("data", dataMap);
        resultMap.putMap("notification", notificationMap);
        ReactHelper.getInstance().sendEvent("FCMIncomingMessage", resultMap);
    }

    /**
     * Title or body may be null when the incoming notification lacks them; they are passed through
     * unchanged to a fresh RNNotificationManager.
     */
    private void sendNotification(String title, String messageBody) {
        NotificationDto dto = new NotificationDto();
        dto.setBody(messageBody);
        dto.setTitle(title);

        RNNotificationManager notificationManager = new RNNotificationManager(getApplicationContext());
        notificationManager.sendNotification(dto);
    }
}
