// Stand-in for React Native, which cannot run here (see README): only what this project calls.
package com.facebook.react.bridge;

import android.content.Context;

/**
 * The React instance's context over the application context.
 */
public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
