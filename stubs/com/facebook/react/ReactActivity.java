// Stand-in for React Native, which cannot run here (see README): only what this project calls.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;

/**
 * Starts the application's React instance and shows the root view that the JS component would
 * fill; while resumed it is the context's current activity.
 */
public abstract class ReactActivity extends Activity {

    private ReactContext mReactContext;

    protected abstract String getMainComponentName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReactContext = ((ReactApplication) getApplication()).getReactNativeHost()
                .getReactInstanceManager().createReactContext();
        Log.i("ReactActivity", "root view for component " + getMainComponentName());
        // Stays empty, whereas React Native renders the named component into a ReactRootView.
        setContentView(new FrameLayout(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mReactContext.onHostResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mReactContext.onHostDestroy(this);
    }
}
