// Stand-in for React Native, which cannot run here (see README): only what this project calls.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Pair;

import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A React instance's context. It holds the instance's native modules and view managers by name,
 * as JS finds them, and keeps what would reach JS, device events and headless tasks, in the order
 * sent, for the caller that plays the JS side.
 */
public class ReactContext extends ContextWrapper {

    private final Map<String, NativeModule> mNativeModules;
    private final Map<String, ViewManager> mViewManagers;
    private final List<Pair<String, Object>> mEmittedEvents;
    private final List<HeadlessJsTaskConfig> mHeadlessTasks;
    private Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
        mNativeModules = new LinkedHashMap<>();
        mViewManagers = new LinkedHashMap<>();
        mEmittedEvents = new ArrayList<>();
        mHeadlessTasks = new ArrayList<>();
    }

    /**
     * A context over another base that shares the given instance's modules, views and JS queue.
     */
    protected ReactContext(Context base, ReactContext instance) {
        super(base);
        mNativeModules = instance.mNativeModules;
        mViewManagers = instance.mViewManagers;
        mEmittedEvents = instance.mEmittedEvents;
        mHeadlessTasks = instance.mHeadlessTasks;
        mCurrentActivity = instance.mCurrentActivity;
    }

    public Map<String, NativeModule> getNativeModules() {
        return mNativeModules;
    }

    public Map<String, ViewManager> getViewManagers() {
        return mViewManagers;
    }

    public synchronized List<Pair<String, Object>> getEmittedEvents() {
        return new ArrayList<>(mEmittedEvents);
    }

    public synchronized List<HeadlessJsTaskConfig> getHeadlessTasks() {
        return new ArrayList<>(mHeadlessTasks);
    }

    public synchronized void startHeadlessTask(HeadlessJsTaskConfig taskConfig) {
        mHeadlessTasks.add(taskConfig);
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsInterface) {
        // Unlike React Native, which proxies any JS module interface, this stub offers only the
        // device event emitter and throws for others.
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("no JS module " + jsInterface.getName());
        }
        return (T) (DeviceEventManagerModule.RCTDeviceEventEmitter) (eventName, data) -> {
            synchronized (ReactContext.this) {
                // Kept for the caller instead of reaching JS, so no listener runs.
                mEmittedEvents.add(new Pair<>(eventName, data));
            }
        };
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
    }

    public void onHostDestroy(Activity activity) {
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
    }
}
