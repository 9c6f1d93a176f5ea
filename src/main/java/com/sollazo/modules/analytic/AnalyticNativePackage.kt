/*
 * Registers the analytics bridge with React Native. The package supplies one AnalyticNativeModule
 * per React context and no view managers.
 */
package com.sollazo.modules.analytic

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import java.util.Collections

class AnalyticNativePackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        return mutableListOf(AnalyticNativeModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> {
        // The empty list means this package adds no native UI components.
        return Collections.emptyList()
    }
}
