// Stand-in for React Native, which cannot run here (see README): only what this project calls.
package com.facebook.react.jstasks;

import com.facebook.react.bridge.WritableMap;

/**
 * One JS task: its registered key, its arguments, its timeout in ms and whether it may run while
 * the app is in the foreground.
 */
public class HeadlessJsTaskConfig {

    private final String mTaskKey;
    private final WritableMap mData;
    private final long mTimeout;
    private final boolean mAllowedInForeground;

    public HeadlessJsTaskConfig(String taskKey, WritableMap data, long timeout, boolean allowedInForeground) {
        mTaskKey = taskKey;
        mData = data;
        mTimeout = timeout;
        mAllowedInForeground = allowedInForeground;
    }

    public String getTaskKey() {
        return mTaskKey;
    }

    public WritableMap getData() {
        return mData;
    }

    public long getTimeout() {
        return mTimeout;
    }

    public boolean isAllowedInForeground() {
        return mAllowedInForeground;
    }
}
