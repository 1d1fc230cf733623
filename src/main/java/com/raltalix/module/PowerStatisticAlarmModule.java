/*
 * React Native module exposed to JavaScript as "PowerStatisticAlarmModule". Apart from getName it
 * declares no methods here.
 */
package com.raltalix.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Native module registered by BusinessReactPackage.
 */
public class PowerStatisticAlarmModule extends ReactContextBaseJavaModule {

    public PowerStatisticAlarmModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PowerStatisticAlarmModule";
    }
}
