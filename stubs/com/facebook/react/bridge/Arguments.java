// Stand-in for React Native, which cannot run here (see README): only what this project calls.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class Arguments {

    public static WritableMap createMap() {
        return new SimpleMap();
    }

    /**
     * Copies the bundle's values; a nested bundle becomes a nested map.
     */
    public static WritableMap fromBundle(Bundle bundle) {
        Map<String, Object> values = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Any value type is kept here, whereas React Native throws on types it cannot convert.
            values.put(key, value instanceof Bundle ? fromBundle((Bundle) value) : value);
        }
        return new SimpleMap(values);
    }
}
