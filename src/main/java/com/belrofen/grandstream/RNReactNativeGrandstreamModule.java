/*
 * Native module that JavaScript sees as "RNReactNativeGrandstream". When it is constructed, it
 * sets up the Grandstream API client and then starts PhoneStatusService. If the SDK class is
 * missing from the device, the ClassNotFoundException is logged and nothing starts. The client is
 * built with the account, call, line, SMS and audio-route APIs before the service start is
 * scheduled, because the service registers its listener through the call API as soon as it is
 * created.
 */
package com.belrofen.grandstream;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.gs.common.client.ApiClient;

public class RNReactNativeGrandstreamModule extends ReactContextBaseJavaModule {
  public static String TAG = "RNReactNativeGrandstreamModule";
  private final ReactApplicationContext reactContext;

  public RNReactNativeGrandstreamModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    try {
      // Only start the service when the Grandstream SDK is on the device
      Class.forName("com.gs.common.client.ApiClient");
      startPhoneService();
    } catch (Exception e) {
      Log.d(TAG, "Error on start phone service: " + e.getMessage());
    }
  }

  private void startPhoneService() {
    ApiClient.builder.setContext(this.getReactApplicationContext())
      .addApi("BaseAccountApi")
      .addApi("BaseCallApi")
      .addApi("BaseLineApi")
      .addApi("SmsManagerApi")
      .addApi("AudioRouteApi")
      .build();

    // The service starts 500 ms after the client build, on the Looper of the thread running the
    // constructor, since new Handler() with no arguments binds to that thread.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        Intent phoneServiceIntent = new Intent(getReactApplicationContext(), PhoneStatusService.class);
        reactContext.startService(phoneServiceIntent);
      }
    }, 500);
  }

  private void stopPhoneService() {
    Intent phoneServiceIntent = new Intent(getReactApplicationContext(), PhoneStatusService.class);
    reactContext.stopService(phoneServiceIntent);
  }

  private void printSystemInfo() {
    String text = "";
    text += "VERSION.RELEASE {" + Build.VERSION.RELEASE
      + "}";
    text += "VERSION.INCREMENTAL {" + Build.VERSION.INCREMENTAL
      + "}";
    text += "VERSION.SDK {" + Build.VERSION.SDK
      + "}";
    text += "BOARD {" + Build.BOARD
      + "}";
    text += "BRAND {" + Build.BRAND
      + "}";
    text += "DEVICE {" + Build.DEVICE
      + "}";
    text += "FINGERPRINT {" + Build.FINGERPRINT
      + "}";
    text += "HOST {" + Build.HOST
      + "}";
    text += "ID {" + Build.ID
      + "}";
    text += "Display {" + Build.DISPLAY
      + "}";
    String result = TAG + ":" + text;
    System.out.println(result);
  }

  @Override
  public String getName() {
    // JavaScript finds the module under this name in NativeModules.
    return "RNReactNativeGrandstream";
  }

  @ReactMethod
  public void test() {
  }
}
