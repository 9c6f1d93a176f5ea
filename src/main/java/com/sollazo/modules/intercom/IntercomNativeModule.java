/*
 * Bridges Android features to React Native JavaScript under the module name "IntercomNative". It
 * covers toasts and local notifications, account and intercom data in shared preferences, contact
 * creation, lookup and picking, and commands to the incoming-call and SMS-verification services.
 * It also handles home-screen widget pinning, shortcuts, metrics and version info. The constructor
 * gives the context to ReactHelper and registers a broadcast receiver and an activity-result
 * listener; the lifecycle callbacks register them again on resume, drop them on destroy and keep
 * the static isForeground flag current. The two methods that launch another activity park their
 * promise in a field, which the listener settles by matching the request code. Most calls that
 * change stored account, intercom, widget or blocking state then refresh the widgets through
 * IntercomWidgetManager.updateWidgets.
 */
package com.sollazo.modules.intercom;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sollazo.Logger;
import com.sollazo.R;
import com.sollazo.SettingsManager;
import com.sollazo.SipBroadcastReceiver;
import com.sollazo.di.Inject;
import com.sollazo.dto.AccountSettings;
import com.sollazo.loggy.LogLevel;
import com.sollazo.modules.analytic.Constants;
import com.sollazo.modules.analytic.MtsAnalytics;
import com.sollazo.modules.analytic.event.SelectContentEvent;
import com.sollazo.modules.crashlytic.ICrashlytic;
import com.sollazo.modules.tnps.metric.MetricManager;
import com.sollazo.modules.tnps.metric.metrics.Metric;
import com.sollazo.notification.NotificationDto;
import com.sollazo.notification.RNNotificationManager;
import com.sollazo.service.IncomingCallService;
import com.sollazo.sms.CodeVerifierService;
import com.sollazo.utils.AppSignatureHelper;
import com.sollazo.utils.MapUtil;
import com.sollazo.utils.MtsShortcutManager;
import com.sollazo.utils.ReactHelper;
import com.sollazo.utils.SharedPrefs;
import com.sollazo.widgets.intercomUnlock.IntercomWidgetBig;
import com.sollazo.widgets.intercomUnlock.IntercomWidgetManager;
import com.sollazo.widgets.intercomUnlock.IntercomWidgetMedium;
import com.sollazo.widgets.intercomUnlock.IntercomWidgetSmall;
import com.sollazo.widgets.intercomUnlock.WidgetConfigureActivity;
import com.sollazo.widgets.intercomUnlock.WidgetConfigureMedium;
import com.sollazo.widgets.intercomUnlock.WidgetConfigureSmall;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Implements LifecycleEventListener so the React context reports host resume, pause and destroy to
 * this module; the constructor registers it as that listener.
 */
public class IntercomNativeModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    private static final String TAG = "IntercomNativeModule";

    /**
     * Static so other classes can read it without a module instance. onHostResume sets it to true
     * only when a current activity exists, and onHostPause and onHostDestroy set it to false.
     */
    public static boolean isForeground = false;
    /**
     * Event names for the JavaScript side; within this class only EVENT_FCM_TOKEN_UPDATE is
     * actually sent, by getFCMToken.
     */
    public static final String EVENT_FCM_TOKEN_UPDATE = "FCMTokenUpdate";
    public static final String EVENT_FCM_NOTIFICATION = "FCMIncomingMessage";
    public static final String EVENT_CHANGE_ROUTE = "FCMChangeRoute";

    /**
     * Request codes passed to startActivityForResult; mActivityEventListener uses them to tell the
     * contact editor's result from the contact picker's, so the two values must stay distinct.
     */
    private static final int CREATE_CONTACT_REQUEST = 1001;
    private static final int SEARCH_CONTACT_REQUEST = 1002;
    /**
     * Error codes given as the first argument of Promise.reject, which JavaScript sees as the code
     * of the rejected error.
     */
    private static final String E_SEARCH_CONTACT_CANCELLED = "E_SEARCH_CONTACT_CANCELLED";
    private static final String E_FAILED_SEARCH_CONTACT = "E_FAILED_SEARCH_CONTACT";
    private static final String E_NEW_CONTACT_CANCELLED = "E_NEW_CONTACT_CANCELLED";
    private static final String E_FAILED_OPEN_NEW_CONTACT = "E_FAILED_OPEN_NEW_CONTACT";
    private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
    private static final String E_FAILED_CONTACT_CREATE = "E_FAILED_CONTACT_CREATE";
    private static final String E_WIDGET_PIN_ERROR = "E_WIDGET_PIN_ERROR";

    /**
     * Widget sizes accepted by pinWidgetOnMainScreen. Only 1 and 2 are matched explicitly; every
     * other value, including 3, keeps the big widget defaults.
     */
    private static final int WIDGET_SMALL = 1;
    private static final int WIDGET_MEDIUM = 2;
    private static final int WIDGET_BIG = 3;

    /**
     * Obtained from the DI container when the instance is created, before the constructor body
     * runs, so it is ready for every bridge method.
     */
    private ICrashlytic mCrashlytic = Inject.INSTANCE.provideCrashlytic();

    /**
     * Stays null until registerReceiver creates it and is set back to null by unregisterReceiver,
     * so the null check tells whether a receiver is currently registered.
     */
    private SipBroadcastReceiver mIntercomBroadcastReceiver;
    private final ReactApplicationContext reactContext;

    /**
     * ReactHelper receives the context first so that later sendEvent calls, including the one in
     * getFCMToken, have a context to emit through. The value returned by getToken here is
     * discarded.
     */
    public IntercomNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;

        ReactHelper.getInstance().setReactContext(reactContext);
        reactContext.addLifecycleEventListener(this);
        FirebaseInstanceId.getInstance().getToken();
        reactContext.addActivityEventListener(mActivityEventListener);
        registerReceiver();
    }

    /**
     * Creates and registers the receiver only once. A later call, such as the one in onHostResume,
     * only gives the existing receiver the context again, so the same receiver is never registered
     * twice.
     */
    private void registerReceiver() {
        if (mIntercomBroadcastReceiver == null) {
            mIntercomBroadcastReceiver = new SipBroadcastReceiver(reactContext);
            reactContext.registerReceiver(mIntercomBroadcastReceiver, mIntercomBroadcastReceiver.getFilter());
        } else {
            mIntercomBroadcastReceiver.setContext(reactContext);
        }
    }

    /**
     * Unregistering a receiver that is not registered throws, so the exception is logged instead
     * of crashing teardown. The field is cleared afterwards, so a later registerReceiver registers
     * a new receiver.
     */
    private void unregisterReceiver() {
        if (mIntercomBroadcastReceiver != null) {
            try {
                reactContext.unregisterReceiver(mIntercomBroadcastReceiver);
            } catch (Exception e) {
                Log.e(TAG, "unregisterReceiver: " + e.getMessage());
            }
            mIntercomBroadcastReceiver = null;
        }
    }

    /**
     * The duration is passed straight to Toast, so JavaScript must send Toast.LENGTH_SHORT (0) or
     * Toast.LENGTH_LONG (1).
     */
    @ReactMethod
    public void show(String message, int duration) {
        Toast.makeText(getReactApplicationContext(), message, duration).show();
    }

    @Override
    public String getName() {
        // The name JavaScript uses to look the module up in NativeModules.
        return "IntercomNative";
    }

    /**
     * Emits the current token as an FCMTokenUpdate event, so JavaScript can receive it through a
     * listener as well as through the return value. The token is null while Firebase has not yet
     * produced one.
     */
    @ReactMethod
    public String getFCMToken() {
        ReactHelper.getInstance().sendEvent(EVENT_FCM_TOKEN_UPDATE, FirebaseInstanceId.getInstance().getToken());
        return FirebaseInstanceId.getInstance().getToken();
    }

    @ReactMethod
    public void sendNotification(ReadableMap map) {
        Log.d(TAG, "send notification");
        NotificationDto dto = new NotificationDto();
        dto.setTitle(map.getString("title"));
        dto.setBody(map.getString("body"));
        if (map.hasKey("smallIcon"))
            dto.setSmallIcon(map.getString("smallIcon"));
        if (map.hasKey("channelId"))
            dto.setChannelId(map.getInt("channelId"));
        if (map.hasKey("largeIcon"))
            dto.setLargeIcon(map.getString("largeIcon"));
        if (map.hasKey("priority"))
            dto.setPriority(map.getString("priority"));
        if (map.hasKey("routeName"))
            dto.setTargetRoute(map.getString("routeName"));
        if (map.hasKey("routeParams"))
            dto.setRouteParams(MapUtil.toMap(map.getMap("routeParams")));

        // Each call creates a new RNNotificationManager around the application context.
        new RNNotificationManager(getReactApplicationContext())
                .sendNotification(dto);
    }

    @ReactMethod
    public void cancelAllNotifications() {
        // reactContext is final and is set in the constructor, so this check passes whenever the
        // module was built with a context.
        if (reactContext != null) {
            NotificationManager notificationManager =
                    (NotificationManager) reactContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }

    }

    @ReactMethod
    public void saveAccountsSettings(ReadableMap map) {
        AccountSettings settings = new AccountSettings();
        settings.setUserId(map.getString("userId"));
        settings.setToken(map.getString("token"));
        settings.setDomain(map.getString("domain"));
        settings.setUsername(map.getString("username"));
        settings.setPassword(map.getString("password"));
        mCrashlytic.setUserId(settings.getUserId());
        mCrashlytic.setSipNumber(settings.getUsername());
        mCrashlytic.setCustomKey("domain", settings.getDomain());
        Logger.INSTANCE.setUserId(settings.getUserId());
        // "phone" is optional. Without the key, phone stays "" and the next check skips
        // setPhoneNumber, so the stored TNPS number is not replaced by an empty string.
        String phone = "";
        if (map.hasKey("phone")) {
            phone = map.getString("phone");
        }

        if (!phone.equals("")) {
            Inject.INSTANCE.provideTnps().setPhoneNumber(phone);
        }

        SharedPrefs.setAccountSettings(getReactApplicationContext(), settings);
        IntercomWidgetManager.updateWidgets(getReactApplicationContext());
    }

    @ReactMethod
    public void logException(String message) {
        mCrashlytic.logCustomMessage(message);
    }

    @ReactMethod
    public void logMessage(String tag, String message) {
        Logger.INSTANCE.log(LogLevel.INFO, tag,  message);
    }

    @ReactMethod
    public void clearAccountSettings() {
        // Storing null removes the account; the widget refresh that follows then sees no account.
        SharedPrefs.setAccountSettings(getReactApplicationContext(), null);
        IntercomWidgetManager.updateWidgets(getReactApplicationContext());
    }

    @ReactMethod
    public void openNewContactIntent(ReadableMap map, Promise newContactPromise) {
        Activity currentActivity = getCurrentActivity();

        if (currentActivity == null) {
            newContactPromise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
            return;
        }

        // Store the promise to resolve when the contact editor returns
        mNewContactPromise = newContactPromise;

        try {
            // EXTRA_FORCE_CREATE opens the editor for a new contact even if the number already matches
            // one. The "tel" URI carries the number being looked up.
            Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT);
            Uri uri = Uri.fromParts("tel", map.getString("phone"), null);
            intent.setData(uri);
            intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE,true);
            intent.putExtra(ContactsContract.Intents.Insert.NAME, map.getString("name"));
            intent.putExtra(ContactsContract.Intents.Insert.PHONE,map.getString("phone"));
            // Asks the contacts editor to finish once the contact is saved, so control and the
            // result come back to this app instead of staying on the contact's screen.
            intent.putExtra("finishActivityOnSaveCompleted", true);
            currentActivity.startActivityForResult(intent, CREATE_CONTACT_REQUEST);
        } catch (Exception e) {
            mNewContactPromise.reject(E_FAILED_OPEN_NEW_CONTACT, e.getMessage());
            mNewContactPromise = null;
        }
    }

    @ReactMethod
    public void createNewContact(ReadableMap contact, Promise promise) {
        Activity currentActivity = getCurrentActivity();

        if (currentActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
            return;
        }
        ArrayList<ContentProviderOperation> op_list = new ArrayList<>();
        // Taken while the list is still empty, so it is 0: the index of the raw-contact insert
        // that the following back-references point to.
        int contactIdx = op_list.size();
        op_list.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());
        op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, contactIdx)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getString("name")).build());
        op_list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, contactIdx)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getString("phone"))
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
        // decodeResource returns null when the drawable cannot be decoded; the photo row is then
        // skipped and the contact is saved without a picture.
        Bitmap bitmap = BitmapFactory.decodeResource(reactContext.getResources(), R.drawable.intercom_contact);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (bitmap != null) {
            // PNG is lossless, so Bitmap.compress ignores the quality value of 100. The encoded
            // bytes are stored in the PHOTO column, and IS_SUPER_PRIMARY marks this photo as the
            // contact's main one.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            op_list.add(ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, contactIdx)
                    .withValue(ContactsContract.CommonDataKinds.Photo.IS_SUPER_PRIMARY, 1)
                    .withValue(ContactsContract.CommonDataKinds.Photo.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray())
                    .build());
            try {
                stream.flush();
            } catch (IOException e) {
                promise.reject(E_FAILED_CONTACT_CREATE, reactContext.getString(R.string.contacts_error_image_save));
                e.printStackTrace();
            }
        }
        try {
            // Both checked exceptions of applyBatch are caught below and turned into rejections
            // that carry the localized error text followed by the exception message.
            reactContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, op_list);
            promise.resolve(true);
        } catch (RemoteException e) {
            promise.reject(E_FAILED_CONTACT_CREATE, reactContext.getString(R.string.contacts_save_error) + e.getMessage());
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            promise.reject(E_FAILED_CONTACT_CREATE, reactContext.getString(R.string.contacts_save_error) + e.getMessage());
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void searchContactByPhone(String phone, Promise searchContactPromise) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phone));

        String[] projection = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME
        };
        try {
            Cursor cursor = reactContext.getContentResolver().query(uri, projection, null, null, null);
            boolean exist = cursor.getCount() > 0;
            cursor.close();
            searchContactPromise.resolve(exist);
        } catch (Exception e) {
            Log.d(TAG, "searchContactByPhone: " + e.getMessage());
            searchContactPromise.reject(E_ACTIVITY_DOES_NOT_EXIST, e.getMessage());
        }
    }

    @ReactMethod
    public void openSearchContact(Promise searchContactPromise) {
        Activity currentActivity = getCurrentActivity();

        if (currentActivity == null) {
            searchContactPromise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
            return;
        }

        // Store the promise to resolve/reject when picker returns data
        mSearchContactPromise = searchContactPromise;

        try {
            Intent intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
            intent.setType(Phone.CONTENT_TYPE);
            currentActivity.startActivityForResult(intent, SEARCH_CONTACT_REQUEST);
        } catch (Exception e) {
            mSearchContactPromise.reject(E_FAILED_SEARCH_CONTACT, e.getMessage());
            mSearchContactPromise = null;
        }
    }

    @ReactMethod
    public void ignoreCall() {
        Intent serviceIntent =
                new Intent(getReactApplicationContext(), IncomingCallService.class);
        serviceIntent.setAction("pjsip.ignore_call");
        Context context = getReactApplicationContext();
        if (context != null) {
            context.startService(serviceIntent);
        }
    }

    @ReactMethod
    public void declineCall() {
        Intent serviceIntent =
                new Intent(getReactApplicationContext(), IncomingCallService.class);
        serviceIntent.setAction("pjsip.mark_as_declined");
        Context context = getReactApplicationContext();
        if (context != null) {
            context.startService(serviceIntent);
        }
    }

    @ReactMethod
    public void startListenSms() {
        ReactApplicationContext context = getReactApplicationContext();
        if (context != null) {
            CodeVerifierService.startActionVerify(context);
        }
    }

    @ReactMethod
    public void stopListenSms() {
        ReactApplicationContext context = getReactApplicationContext();
        if (context != null) {
            CodeVerifierService.stopActionVerify(context);
        }
    }

    @ReactMethod
    public void saveIntercoms(String intercoms) {
        SharedPrefs.saveIntercoms(getReactApplicationContext(), intercoms);
        IntercomWidgetManager.updateWidgets(getReactApplicationContext());
    }

    @ReactMethod
    public void getWidgetSettings(Promise promise) {
        Map<String, Boolean> widgetSettings = SharedPrefs.getWidgetSettings(getReactApplicationContext());
        WritableMap map = new WritableNativeMap();
        for (Map.Entry<String, Boolean> entry : widgetSettings.entrySet()) {
            map.putBoolean(entry.getKey(), entry.getValue());
        }
        promise.resolve(map);
    }

    @ReactMethod
    public void saveWidgetSettings(String key, Boolean isVisible) {
        Map<String, Boolean> widgetSettings = SharedPrefs.getWidgetSettings(getReactApplicationContext());
        widgetSettings.put(key, isVisible);
        SharedPrefs.saveWidgetSettings(getReactApplicationContext(), widgetSettings);
        IntercomWidgetManager.updateWidgets(getReactApplicationContext());
    }

    @ReactMethod
    public void setCompanyIsBlocked(Boolean isBlocked) {
        Boolean currentValue = SharedPrefs.companyIsBlocked(getReactApplicationContext());
        SharedPrefs.setCompanyIsBlocked(getReactApplicationContext(), isBlocked);
        if (!currentValue.equals(isBlocked)) {
            IntercomWidgetManager.updateWidgets(getReactApplicationContext());
        }
    }

    @ReactMethod
    public void getAppSignature(Promise promise) {
        AppSignatureHelper helper = new AppSignatureHelper(getReactApplicationContext());
        promise.resolve(helper.getAppSignatures().get(0));
    }

    @ReactMethod
    public void isPackageInstalled(String packagename, Promise promise) {
        PackageManager packageManager = getReactApplicationContext().getPackageManager();
        try {
            packageManager.getPackageInfo(packagename, 0);
            promise.resolve(true);
        } catch (PackageManager.NameNotFoundException e) {
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void isPinWidgetSupported(Promise promise) {
        Context context = getReactApplicationContext();
        if (context == null) {
            promise.resolve(false);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppWidgetManager appWidgetManager = (AppWidgetManager) context.getSystemService(Context.APPWIDGET_SERVICE);
            promise.resolve(appWidgetManager.isRequestPinAppWidgetSupported());
        } else {
            promise.resolve(false);
        }
    }

    /**
     * Not a bridge method. It counts placed instances of all three widget providers and returns
     * true when the sum is positive. For example, 0 small, 1 medium and 0 big gives 1 > 0, so the
     * result is true. With no context it returns true, which makes pinWidgetOnMainScreen refuse to
     * pin.
     */
    public boolean isWidgetAdded() {
        Context context = getReactApplicationContext();
        if (context == null) {
            return true;
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getReactApplicationContext());

        int[] smallWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, IntercomWidgetSmall.class));
        int[] mediumWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, IntercomWidgetMedium.class));
        int[] bigWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, IntercomWidgetBig.class));

        return (smallWidgetIds.length + mediumWidgetIds.length + bigWidgetIds.length) > 0;
    }

    @ReactMethod
    public void pinWidgetOnMainScreen(int type, Promise promise) {
        Context context = getReactApplicationContext();
        if (context == null) {
            promise.reject(E_WIDGET_PIN_ERROR, "Error on add the widget");
            return;
        }

        if (isWidgetAdded()) {
            promise.reject(E_WIDGET_PIN_ERROR, "Виджет уже добавлен");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Class widgetClass = IntercomWidgetBig.class;
            Class configureClass = WidgetConfigureActivity.class;
            switch (type) {
                case WIDGET_SMALL:
                    widgetClass = IntercomWidgetSmall.class;
                    configureClass = WidgetConfigureSmall.class;
                    break;
                case WIDGET_MEDIUM:
                    widgetClass = IntercomWidgetMedium.class;
                    configureClass = WidgetConfigureMedium.class;
                    break;
            }
            AppWidgetManager appWidgetManager = (AppWidgetManager) context.getSystemService(Context.APPWIDGET_SERVICE);
            ComponentName myProvider = new ComponentName(context, widgetClass);
            if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                // Opens the widget configuration screen once the widget has been pinned
                Intent resultValue = new Intent(context, configureClass);
                resultValue.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Request code 0 with FLAG_UPDATE_CURRENT means an existing pending intent for the
                // same configure activity is reused, with its extras replaced by this one.
                PendingIntent successCallback = PendingIntent.getActivity(context, 0, resultValue, PendingIntent.FLAG_UPDATE_CURRENT);
                appWidgetManager.requestPinAppWidget(myProvider, null, successCallback);
                promise.resolve(true);
                return;
            }
        }
        promise.reject(E_WIDGET_PIN_ERROR, "Adding widgets not support");
    }

    @ReactMethod
    public void updateShortcuts(Promise promise) {
        ReactApplicationContext context = getReactApplicationContext();
        if (context == null) {
            promise.reject(E_WIDGET_PIN_ERROR, "Error on add the widget");
            return;
        }
        MtsShortcutManager.INSTANCE.updateShortcuts(context);
        promise.resolve(true);
    }

    @ReactMethod
    public void openAdditionalSettings() {
        ReactApplicationContext context = getReactApplicationContext();
        if (context == null) {
            return;
        }
        try {
            SettingsManager.openAppAdditionalSettings(context);
        } catch (Exception e) {
            Log.e(TAG, "Error occurred: " + e.getMessage());
        }
    }

    @ReactMethod
    public void registerEvent(String eventCode) {
        Inject.INSTANCE.provideTnps().registerEvent(eventCode);
    }

    @ReactMethod
    public void isOpenDoorMetricFinished(Promise promise) {
        Metric metric = MetricManager.INSTANCE.getMetric("door_open_count");
        if (metric != null) {
            promise.resolve(metric.isReady());
        } else {
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void incrementOpenDoorsMetricCounter() {
        Metric metric = MetricManager.INSTANCE.getMetric("door_open_count");
        if (metric != null) {
            metric.increment();
        }
    }

    @ReactMethod
    public void registerOpenDoorEvent() {
        registerEvent("event_6a1a5b20-15b9-4f6f-8804-567e08a565e5");
        MtsAnalytics.logEvent(SelectContentEvent.create(Constants.TNPS_METRIC_OPEN_DOOR));
    }

    @ReactMethod
    public void clearOpenDoorsMetric() {
        Metric metric = MetricManager.INSTANCE.getMetric("door_open_count");
        if (metric != null) {
            metric.clear();
        }
    }

    @ReactMethod
    public void getVersionInfo(Promise promise) {
        PackageInfo pInfo = null;
        try {
            pInfo = reactContext.getPackageManager().getPackageInfo(reactContext.getPackageName(), 0);
            WritableMap versionDto = new WritableNativeMap();
            versionDto.putInt("versionCode", pInfo.versionCode);
            versionDto.putString("versionName", pInfo.versionName);
            promise.resolve(versionDto);
        } catch (Exception e) {
            Log.d(TAG, "Error: " + e.getMessage());
            promise.reject("0", e.getMessage());
        }
    }

    @Override
    public void onHostResume() {
        Log.d(TAG, "onHostResume");
        // A host made after onHostDestroy takes the receiver and the activity listener again.
        registerReceiver();
        reactContext.addActivityEventListener(mActivityEventListener);
        Activity activity = reactContext.getCurrentActivity();
        if (activity == null) return;
        isForeground = true;
    }

    @Override
    public void onHostPause() {
        // Marks the app as in the background as soon as the host pauses, before any destroy.
        Log.d(TAG, "onHostPause");
        isForeground = false;
    }

    @Override
    public void onHostDestroy() {
        Log.d(TAG, "onHostDestroy");
        // Unregisters the receiver and drops the activity listener until the next host resumes.
        // Until then, picker and editor results no longer reach any stored promise.
        unregisterReceiver();
        isForeground = false;
        if (reactContext != null) {
            reactContext.removeActivityEventListener(mActivityEventListener);
        }
    }

    /**
     * Each field holds at most one pending promise at a time. openSearchContact and
     * openNewContactIntent write them, and mActivityEventListener reads them when the launched
     * activity returns.
     */
    private Promise mSearchContactPromise;
    private Promise mNewContactPromise;

    /**
     * Receives activity results for the whole React context, so results with other request codes
     * fall through both branches untouched.
     */
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            if (requestCode == CREATE_CONTACT_REQUEST) {
                // On RESULT_OK the promise resolves true; any other result code rejects it. The
                // field is cleared in both cases, so a later result cannot settle the same promise
                // again.
                if (mNewContactPromise != null && resultCode == Activity.RESULT_OK) {
                    mNewContactPromise.resolve(true);
                } else if (mNewContactPromise != null) {
                    mNewContactPromise.reject(E_NEW_CONTACT_CANCELLED, "");
                }
                mNewContactPromise = null;
            } else if (requestCode == SEARCH_CONTACT_REQUEST) {
                // RESULT_OK means a phone row was picked, and its URI in data is queried for three
                // columns. Any other code, such as the user backing out, rejects with
                // E_SEARCH_CONTACT_CANCELLED.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Uri contactData = data.getData();
                        String[] projection = {
                                Phone.NUMBER,
                                Phone.DISPLAY_NAME_PRIMARY,
                                Phone.DISPLAY_NAME_ALTERNATIVE
                        };

                        Cursor cursor = getCurrentActivity().getContentResolver().query(contactData, projection, null, null, null);
                        try {
                            // With zero rows the stored promise is rejected and the method
                            // returns. The finally block still closes the cursor.
                            if (cursor.getCount() == 0) {
                                mSearchContactPromise.reject(E_FAILED_SEARCH_CONTACT, "");
                                return;
                            } else {
                                cursor.moveToFirst();
                                // These fixed indexes follow the order of the projection above: 0
                                // is NUMBER, 1 is DISPLAY_NAME_PRIMARY and 2 is
                                // DISPLAY_NAME_ALTERNATIVE. Reordering the projection requires
                                // changing them.
                                int phoneIndex = 0;
                                int displayNameIndex = 1;
                                int displayNameAlternativeIndex = 2;
                                String phone = cursor.getString(phoneIndex);
                                String displayName = cursor.getString(displayNameIndex);
                                String displayNameAlternative = cursor.getString(displayNameAlternativeIndex);

                                // JavaScript receives an object with the keys phone, displayName
                                // and displayNameAlternative, taken from the first row only.
                                WritableMap contact = new WritableNativeMap();
                                contact.putString("phone", phone);
                                contact.putString("displayName", displayName);
                                contact.putString("displayNameAlternative", displayNameAlternative);

                                Log.d(TAG, "phone: " + phone + ", displayName: " + displayName + ", displayName2: " + displayNameAlternative);
                                mSearchContactPromise.resolve(contact);
                            }
                        } finally {
                            cursor.close();
                        }
                        break;
                    default:
                        mSearchContactPromise.reject(E_SEARCH_CONTACT_CANCELLED, "");
                        break;
                }
            }
        }
    };
}
