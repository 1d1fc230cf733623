// Stand-in for React Native, which cannot run here (see README): only what this project calls.
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
