// Stand-in for the Grandstream phone SDK's com.gs.phone.service.BasePhoneService: the service the
// phone's system calls with handset and line events. The device isn't here; a run plays an event by
// calling the hook method on the service. The base does nothing with the events itself.
package com.gs.phone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BasePhoneService extends Service {

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /** The phone's own handset went off hook (true) or back on hook (false). */
  public void onHookEvent(boolean offhook) {
  }

  /** The same for a handset on the EHS (wireless headset) port. */
  public void onEHSHookEvent(boolean offhook) {
  }

  /** A line changed state, for the given reason. */
  public void onLineStateChanged(int state, int reason) {
  }
}
