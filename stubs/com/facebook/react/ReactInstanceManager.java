// Stand-in for React Native, which cannot run here (see README): only what this project calls.
package com.facebook.react;

import android.app.Application;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/**
 * The running React instance: its context holds every native module and view manager that the
 * packages create. No JS runtime is started; callers playing the JS side use the context.
 */
public class ReactInstanceManager {

    private static final String TAG = "ReactInstanceManager";

    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private ReactApplicationContext mCurrentReactContext;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = packages;
    }

    /**
     * Null until the instance has been started by createReactContext.
     */
    public synchronized ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    /**
     * Starts the instance once; later calls return the running context.
     */
    public synchronized ReactContext createReactContext() {
        if (mCurrentReactContext == null) {
            ReactApplicationContext reactContext = new ReactApplicationContext(mApplication);
            for (ReactPackage reactPackage : mPackages) {
                for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                    // A repeated name silently replaces the earlier module, whereas React Native
                    // throws unless that module may override.
                    reactContext.getNativeModules().put(module.getName(), module);
                }
                for (ViewManager viewManager : reactPackage.createViewManagers(reactContext)) {
                    reactContext.getViewManagers().put(viewManager.getName(), viewManager);
                }
            }
            Log.i(TAG, "modules: " + reactContext.getNativeModules().keySet()
                    + ", view managers: " + reactContext.getViewManagers().keySet());
            mCurrentReactContext = reactContext;
        }
        return mCurrentReactContext;
    }
}
