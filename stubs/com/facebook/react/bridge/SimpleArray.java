// Stand-in for React Native, which cannot run here (see README): only what this project calls.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * The plain Java list that stands for a JS array on either side of the bridge.
 */
public class SimpleArray implements ReadableArray {

    private final List<Object> mValues;

    public SimpleArray(List<?> values) {
        mValues = new ArrayList<>(values);
    }

    @Override
    public int size() {
        return mValues.size();
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) mValues.get(index);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
