// Stand-in for React Native, which cannot run here (see README): only what this project calls.
package com.facebook.react.common;

import java.util.HashMap;

public class MapBuilder {

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<>();
    }
}
