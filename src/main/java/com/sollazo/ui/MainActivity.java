/*
 * Hosts the React Native UI and bridges Android launch data into it. onCreate starts orientation
 * tracking, the splash screen and a network receiver, and onDestroy tears the receiver and
 * listener down again. onResume resumes and launches the object from
 * Inject.INSTANCE.provideTnps(), and onStop stops it. The nested delegate turns the launching
 * intent's extras (call, pick-up flag, notification route) into initial props for JS, while later
 * notification intents reach JS as a route-change event. While a call is ringing, the volume keys
 * stop the ringtone through IncomingCallService.
 */
package com.sollazo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.sollazo.NetworkReceiver;
import com.sollazo.di.Inject;
import com.sollazo.modules.intercom.IntercomNativeModule;
import com.sollazo.notification.RNNotificationManager;
import com.sollazo.service.IncomingCallService;
import com.sollazo.utils.ReactHelper;
import com.sollazo.utils.ScreenUtils;
import com.sollazo.utils.orientation.FixedOrientationHandler;
import com.sollazo.utils.orientation.OrientationEventListenerRestriction;

import javax.annotation.Nullable;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {
    private static final String TAG = "MainActivity";

    /**
     * Key for bundle data to pass info in js side for specific call
     */
    public static final String CALL_KEY = "call";

    /**
     * Key for info about whether the call was picked up
     */
    public static final String PICK_UP_CALL = "pick_up_call";


    public static final int PERMISSION_REQ_CODE = 1234;
    /**
     * Package-private wake lock. onPause releases it only when it is set and currently held.
     */
    PowerManager.WakeLock wl;
    
    /**
     * Created and registered at most once in onCreate, then unregistered and cleared in onDestroy,
     * so each registration is paired with one unregistration.
     */
    NetworkReceiver mNetworkReceiver;
    private OrientationEventListenerRestriction mOrientationEventListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation events are enabled only when the listener can detect orientation, while
        // onDestroy disables the listener either way.
        mOrientationEventListener = new OrientationEventListenerRestriction(this);
        mOrientationEventListener.setOrientationHandler(new FixedOrientationHandler(this));
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
        SplashScreen.show(this); // Connecting(From react-native-splash-screen)

        if (mNetworkReceiver == null) {
            mNetworkReceiver = new NetworkReceiver();
            registerReceiver(mNetworkReceiver, mNetworkReceiver.getFilter());
        }
    }
    
    /**
     * A notification's tap while the app runs (singleTask) comes here: JS gets its route as an
     * event, under the launch props' keys.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent instead of the one the activity
        // was launched with.
        setIntent(intent);
        if (intent.hasExtra(RNNotificationManager.EXTRA_ROUTE_NAME)) {
            WritableMap route = Arguments.createMap();
            route.putString(RNNotificationManager.EXTRA_ROUTE_NAME, intent.getStringExtra(RNNotificationManager.EXTRA_ROUTE_NAME));
            Bundle params = intent.getBundleExtra(RNNotificationManager.EXTRA_ROUTE_PARAMS);
            // When the params bundle is missing, the map still gets the params key, with a null
            // value.
            route.putMap(RNNotificationManager.EXTRA_ROUTE_PARAMS, params == null ? null : Arguments.fromBundle(params));
            // Only a route name triggers an event here, so other extras such as the call key are
            // ignored for intents that arrive after launch.
            ReactHelper.getInstance().sendEvent(IntercomNativeModule.EVENT_CHANGE_ROUTE, route);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resume runs before launch on every onResume, including the first one after onCreate.
        Inject.INSTANCE.provideTnps().resume();
        Inject.INSTANCE.provideTnps().launch();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stopping is tied to onStop, not onPause, so the object keeps running while the activity
        // is only paused.
        Inject.INSTANCE.provideTnps().stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The isHeld check matters because releasing a WakeLock that is not held throws.
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }

        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
            mOrientationEventListener = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for the permission request are not passed on to the React activity
        if (requestCode != PERMISSION_REQ_CODE) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys are intercepted only while IncomingCallService reports a ringing call; otherwise
        // every key takes the default dispatch.
        if (IncomingCallService.isIncomingCall) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    // Both the down and the up event of one press reach here, so the service
                    // receives this action twice per press. Returning true consumes the key, so
                    // the volume does not change.
                    Intent service = new Intent(getApplicationContext(), IncomingCallService.class);
                    service.setAction("pjsip.stop_ringtone");
                    startService(service);
                    return true;
                default:
                    // do nothing
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "sollaZo";
    }

    /**
     * Returns the instance of the {@link ReactActivityDelegate}.
     */
    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // A custom delegate replaces the default one so that launch extras become the root
        // component's initial props.
        return new MainActivityDelegate(this, getMainComponentName());
    }

    /**
     * Copies selected launch-intent extras into initial props before the base delegate starts
     * React, and returns them from getLaunchOptions.
     */
    public static class MainActivityDelegate extends ReactActivityDelegate {
        @Nullable
        private final ReactActivity mActivity;
        private Bundle mInitialProps = null;

        public MainActivityDelegate(ReactActivity activity, @Nullable String mainComponentName) {
            super(activity, mainComponentName);
            mActivity = activity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The intent is read before super.onCreate, because the base delegate asks
            // getLaunchOptions for props while it creates the React root.
            Intent intent = mActivity.getIntent();
            Bundle bundle = null;
            if (intent != null) {
                bundle = intent.getExtras();
            } else {
                Log.d(TAG, "intent is null");
            }

            // Without extras the initial props stay null. Otherwise they are non-null, even when
            // none of the keys is present.
            if (bundle != null) {
                mInitialProps = new Bundle();

                if (bundle.containsKey(CALL_KEY)) {
                    // A call extra also makes the activity show over the lock screen.
                    ScreenUtils.showActivityOnLockScreen(mActivity);
                    mInitialProps.putString(CALL_KEY, bundle.getString(CALL_KEY));

                }
                
                // containsKey keeps the prop absent when the extra is missing, rather than turning
                // it into getBoolean's default of false.
                if (bundle.containsKey(PICK_UP_CALL)) {
                    mInitialProps.putBoolean(PICK_UP_CALL, bundle.getBoolean(PICK_UP_CALL));
                }

                // A notification's tap (RNNotificationManager) carries the route JS opens.
                if (bundle.containsKey(RNNotificationManager.EXTRA_ROUTE_NAME)) {
                    mInitialProps.putString(RNNotificationManager.EXTRA_ROUTE_NAME, bundle.getString(RNNotificationManager.EXTRA_ROUTE_NAME));
                    // Params are copied as a bundle and may be null, whereas onNewIntent converts
                    // them into a map.
                    mInitialProps.putBundle(RNNotificationManager.EXTRA_ROUTE_PARAMS, bundle.getBundle(RNNotificationManager.EXTRA_ROUTE_PARAMS));
                }
            }
            
            // This call must stay last so that mInitialProps is filled before React reads it.
            super.onCreate(savedInstanceState);
        }

        @Override
        protected Bundle getLaunchOptions() {
            // Returns null when the launch intent had no extras, so JS then gets no initial props.
            return mInitialProps;
        }
    }
}
