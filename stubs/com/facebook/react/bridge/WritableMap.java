// Stand-in for React Native, which cannot run here (see README): only what this project calls.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {

    void putString(String key, String value);
}
