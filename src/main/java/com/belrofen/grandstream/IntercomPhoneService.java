package com.belrofen.grandstream;

import android.content.Intent;
import android.util.Log;

import com.gs.phone.service.BasePhoneService;

public class IntercomPhoneService extends BasePhoneService {
  static String TAG = "IntercomPhoneService";

  @Override
  public void onHookEvent(boolean offhook) {
    Log.d(TAG, "onHookEvent" + String.valueOf(offhook));
    super.onHookEvent(offhook);
    // Only the off-hook event opens the app; on-hook events just pass to the base service.
    if (offhook) {
      try {
        String applicationPackageName = getApplicationContext().getPackageName();
        String activityName = applicationPackageName + ".ui.MainActivity";

        // The activity is found by name, so it must be MainActivity in the ui package of the app.
        // If it is missing, the error is caught and only logged.
        Class<?> activityClass = Class.forName(activityName);
        Intent activityIntent = new Intent(getApplicationContext(), activityClass);
        // Starting an activity from a service context needs NEW_TASK, because there is no calling
        // activity task to join.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(activityIntent);
      } catch (Exception e) {
        Log.d(TAG, "Error on hook event " + e.getMessage());
      }
    }
    // android handset on off
  }

  @Override
  public void onEHSHookEvent(boolean offhook) {
    Log.d(TAG, "onEHSHookEvent");
    super.onEHSHookEvent(offhook);
    //EHS handset on off
  }

  @Override
  public void onLineStateChanged(int state, int reason) {
    Log.d(TAG, "onLineStateChanged");
    super.onLineStateChanged(state, reason);
    //Line state changed
  }
}
