// Stand-in for the Grandstream phone SDK's com.gs.phone.api.call.BaseCallApi: call status listeners
// registered with the phone. It keeps the registered listeners; the handset isn't here, so a run
// plays a hook event with notifyHookEvent, which reaches every kept listener.
package com.gs.phone.api.call;

import com.gs.common.client.ApiClient;
import com.gs.common.core.ApiUninitializedException;
import com.gs.phone.listener.CallStatusListener;

import java.util.ArrayList;
import java.util.List;

public class BaseCallApi {
  private static final String API_NAME = "BaseCallApi";
  private static final List<Registration> registrations = new ArrayList<>();

  /** One registered listener with what it was registered with. */
  public static class Registration {
    public final String name;
    public final CallStatusListener.Callback callback;
    public final int eventMask;
    public final boolean flag;

    Registration(String name, CallStatusListener.Callback callback, int eventMask, boolean flag) {
      this.name = name;
      this.callback = callback;
      this.eventMask = eventMask;
      this.flag = flag;
    }
  }

  /**
   * Needs a built ApiClient that added "BaseCallApi". The mask and the flag are kept as given;
   * every hook event reaches every listener.
   */
  public static void addStatusListener(String name, CallStatusListener.Callback callback, int eventMask,
                                       boolean flag) throws ApiUninitializedException {
    ApiClient client = ApiClient.getCurrent();
    if (client == null || !client.hasApi(API_NAME)) {
      throw new ApiUninitializedException(API_NAME);
    }
    registrations.add(new Registration(name, callback, eventMask, flag));
  }

  public static void removeStatusListener(CallStatusListener.Callback callback) {
    for (int i = registrations.size() - 1; i >= 0; i--) {
      if (registrations.get(i).callback == callback) {
        registrations.remove(i);
      }
    }
  }

  public static List<Registration> getStatusListeners() {
    return new ArrayList<>(registrations);
  }

  /** The device's part: a handset of `device` went off hook (true) or on hook (false). */
  public static void notifyHookEvent(int device, boolean isOffHook) {
    for (Registration registration : new ArrayList<>(registrations)) {
      registration.callback.onHookEventChanged(device, isOffHook);
    }
  }
}
