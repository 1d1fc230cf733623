// Stand-in for React Native, which cannot run here (see README): only what this project calls.
package com.facebook.react;

public interface ReactApplication {

    ReactNativeHost getReactNativeHost();
}
