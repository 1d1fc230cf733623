/*
 * Registers a native module named "RNReactNativePnChart" that holds its React application context
 * but declares no methods callable from JavaScript.
 */
package com.belvonia;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class RNReactNativePnChartModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    public RNReactNativePnChartModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "RNReactNativePnChart";
    }
}
