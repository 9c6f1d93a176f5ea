/*
 * Runs in the background and, while it is alive, listens for call status through the Grandstream
 * call API, sending each handset hook change to the React Native JavaScript side as a
 * "grandstream.handset_change" event that carries the off-hook flag. The listener is registered in
 * onCreate and removed in onDestroy. It is kept in a field so that the same callback can be
 * removed later. Line status changes are only logged.
 */
package com.belrofen.grandstream;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.gs.common.core.ApiUninitializedException;
import com.gs.phone.api.call.BaseCallApi;
import com.gs.phone.entity.BaseLine;
import com.gs.phone.listener.CallStatusListener;

import java.util.List;

public class PhoneStatusService extends Service {
  private static final String TAG = "PhoneStatusService";
  /**
   * Holds the listener from onCreate to onDestroy, because removal needs the same callback object
   * that was registered; it is set to null after removal.
   */
  private CallStatusListener mHookListener;

  public PhoneStatusService() {
  }

  @Override
  public void onCreate() {
    Log.d(TAG, "onCreate");
    super.onCreate();
    // Errors such as ApiUninitializedException are logged and not rethrown, so the service still
    // starts even if the call API is not ready.
    try {
      startMonitorHandsetChange();
    } catch (Exception e) {
      Log.d(TAG, e.getMessage());
    }
  }

  @Override
  public void onDestroy() {
    Log.d(TAG, "onDestroy");
    super.onDestroy();
    try {
      stopMonitorHandsetChange();
    } catch (Exception e) {
      Log.d(TAG, e.getMessage());
    }
  }

  private void startMonitorHandsetChange() throws ApiUninitializedException {
      mHookListener = new MyHookStatusListener();
      BaseCallApi.addStatusListener("com.belrofen.grandstream.MonitorHandset", mHookListener.callback, 1024,false);
  }

  private void stopMonitorHandsetChange() {
      BaseCallApi.removeStatusListener(mHookListener.callback);
      mHookListener.destroy();
      mHookListener = null;
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  private class MyHookStatusListener extends CallStatusListener {
    public void onHookEventChanged(int device, boolean isOffHook) {
      Log.i(TAG, "device " + device + ", isOffHook " + isOffHook);
      sendJsEvent(isOffHook);
    }

    public void onLineStatusChanged(int notifyType, BaseLine lineInfo, List<BaseLine> lineInfos) {
      Log.i(TAG, "notifyType " + notifyType);
      Log.i(TAG, "lineInfo " + lineInfo);
    }

    // rn methods
    private void sendJsEvent(Boolean isOffHook) {
      // The cast works only if the app's Application class implements ReactApplication; otherwise
      // a ClassCastException is thrown inside the listener callback.
      ReactNativeHost rnHost = ((ReactApplication) getApplication()).getReactNativeHost();
      ReactInstanceManager rnManager = rnHost.getReactInstanceManager();
      ReactContext reactContext = rnManager == null ? null : rnManager.getCurrentReactContext();
      // Until the JavaScript side has loaded there is no React context, so the event is dropped,
      // not queued.
      if (reactContext == null) {
        return;
      }

      reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit("grandstream.handset_change", isOffHook);
    }
  }
}
