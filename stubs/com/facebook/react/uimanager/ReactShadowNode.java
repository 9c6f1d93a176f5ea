// Stand-in for React Native's com.facebook.react.uimanager.ReactShadowNode: the layout node of a
// native view. Named only in ViewManager's type; no view here has one.
package com.facebook.react.uimanager;

public interface ReactShadowNode<T extends ReactShadowNode> {
}
