/*
 * React Native module exposed to JavaScript as "BuglyUploadLog". Apart from getName it declares no
 * methods here.
 */
package com.bugly;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Native module registered by BusinessReactPackage.
 */
public class BuglyUploadLog extends ReactContextBaseJavaModule {

    public BuglyUploadLog(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BuglyUploadLog";
    }
}
