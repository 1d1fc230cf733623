// Stand-in for React Native, which cannot run here (see README): only what this project calls.
package com.facebook.react.bridge;

import javax.annotation.Nullable;

public interface Promise {

    void resolve(@Nullable Object value);

    void reject(String code, String message);
}
