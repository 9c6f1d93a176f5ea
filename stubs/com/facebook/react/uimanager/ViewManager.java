// Stand-in for React Native's com.facebook.react.uimanager.ViewManager: makes a native view that
// JS can place. The app's packages provide none, so it has no members.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C extends ReactShadowNode> {
}
