/*
 * Groups the chart code so React Native can register it: one native module and the chart view
 * manager.
 */
package com.belvonia;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class RNReactNativePnChartPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new RNReactNativePnChartModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Each call builds a new manager instance.
        return Arrays.<ViewManager>asList(
          new RNReactNativePnChartManager()
        );
    }
}
