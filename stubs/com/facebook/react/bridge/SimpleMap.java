// Stand-in for React Native, which cannot run here (see README): only what this project calls.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

/**
 * The plain Java map that stands for a JS object on either side of the bridge.
 */
public class SimpleMap implements WritableMap {

    private final HashMap<String, Object> mValues = new HashMap<>();

    public SimpleMap() {
    }

    public SimpleMap(Map<String, ?> values) {
        mValues.putAll(values);
    }

    @Override
    public String getString(String name) {
        return (String) mValues.get(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) mValues.get(name);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(mValues);
    }

    @Override
    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
