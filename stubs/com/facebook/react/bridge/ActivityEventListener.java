// Stand-in for React Native's com.facebook.react.bridge.ActivityEventListener: receives the host
// activity's activity results (see ReactContext).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public interface ActivityEventListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
