// Stand-in for the Grandstream phone SDK's com.gs.phone.listener.CallStatusListener: subclasses
// override the events they want; `callback` is what gets registered with BaseCallApi. After
// destroy() the callback no longer reaches this listener.
package com.gs.phone.listener;

import com.gs.phone.entity.BaseLine;

import java.util.List;

public class CallStatusListener {
  public final Callback callback = new Callback(this);

  /** A handset of the given device went off hook (true) or on hook (false). */
  public void onHookEventChanged(int device, boolean isOffHook) {
  }

  public void onLineStatusChanged(int notifyType, BaseLine lineInfo, List<BaseLine> lineInfos) {
  }

  public void destroy() {
    callback.listener = null;
  }

  public static class Callback {
    private CallStatusListener listener;

    Callback(CallStatusListener listener) {
      this.listener = listener;
    }

    public void onHookEventChanged(int device, boolean isOffHook) {
      if (listener != null) {
        listener.onHookEventChanged(device, isOffHook);
      }
    }
  }
}
