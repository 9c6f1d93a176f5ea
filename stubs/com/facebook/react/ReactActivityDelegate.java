// Stand-in for React Native's com.facebook.react.ReactActivityDelegate: starts the JS app in its
// activity and passes the activity's lifecycle to the ReactInstanceManager. There is no JS UI: an
// empty FrameLayout stands for the root view, and the app key and launch options (the JS app's
// initial props) are kept where a test can read them.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactActivityDelegate {
    private final Activity mActivity;
    private final String mMainComponentName;
    private String mLoadedAppKey;
    private Bundle mLoadedLaunchOptions;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected Bundle getLaunchOptions() {
        return null;
    }

    protected void onCreate(Bundle savedInstanceState) {
        loadApp(mMainComponentName);
    }

    protected void loadApp(String appKey) {
        getReactInstanceManager().createReactContextInBackground();
        mLoadedAppKey = appKey;
        mLoadedLaunchOptions = getLaunchOptions();
        mActivity.setContentView(new FrameLayout(mActivity));
    }

    /**
     * The JS app loadApp started, null before.
     */
    public String getLoadedAppKey() {
        return mLoadedAppKey;
    }

    /**
     * The launch options loadApp gave the JS app, null before (or if there were none).
     */
    public Bundle getLoadedLaunchOptions() {
        return mLoadedLaunchOptions;
    }

    protected void onResume() {
        getReactInstanceManager().onHostResume(mActivity);
    }

    protected void onPause() {
        getReactInstanceManager().onHostPause();
    }

    protected void onDestroy() {
        getReactInstanceManager().onHostDestroy();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getReactInstanceManager().onActivityResult(mActivity, requestCode, resultCode, data);
    }

    private ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) mActivity.getApplication()).getReactNativeHost().getReactInstanceManager();
    }
}
