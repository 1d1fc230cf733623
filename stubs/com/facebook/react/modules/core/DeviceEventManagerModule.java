// Stand-in for React Native, which cannot run here (see README): only what this project calls.
package com.facebook.react.modules.core;

import javax.annotation.Nullable;

public class DeviceEventManagerModule {

    /**
     * JS's device event emitter; an event goes to every JS listener of its name.
     */
    public interface RCTDeviceEventEmitter {

        void emit(String eventName, @Nullable Object data);
    }
}
