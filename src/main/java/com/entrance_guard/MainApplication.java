/*
 * Process-wide singleton that other code reaches through getInstance. It holds the React Native
 * host, the preferences helper and whichever main and widget activities are open. getInstance
 * returns null until onCreate has run.
 */
package com.entrance_guard;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.belvonia.RNReactNativePnChartPackage;
import com.calnoto.UmPushHelper;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.raltalix.BusinessReactPackage;

import appwidget.MultipleAppWidgetActivity;
import appwidget.SingleAppWidgetActivity;

import common.HLog;
import common.PreferencesUtil;

import java.util.Arrays;
import java.util.List;

/**
 * The React application: its React Native host lists the app's own package and the chart package.
 */
public class MainApplication extends Application implements ReactApplication {

    /**
     * Assigned in onCreate, so it is only set once the application exists.
     */
    private static MainApplication instance;

    /**
     * The open main screen and widget configure activities, set by each while it runs.
     */
    public MainActivity mMainActivity;
    public MultipleAppWidgetActivity mMultipleAppWidgetActivity;
    public SingleAppWidgetActivity mSingleAppWidgetActivity;

    public PreferencesUtil preferencesUtil;

    /**
     * Set by UmengPushUtils.isRunningForeground.
     */
    public boolean appForeceground;

    public boolean hasCancelUpgrade;

    /**
     * Each listed package contributes its native modules to the React instance this host builds.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new BusinessReactPackage(),
                    new RNReactNativePnChartPackage());
        }
    };

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before the following init calls, so any code they reach can already use
        // getInstance.
        instance = this;
        preferencesUtil = new PreferencesUtil(this);
        HLog.init("entrance_guard", this);
        // Push is set up with the key and secret read from string resources.
        UmPushHelper.init(getString(R.string.umeng_app_key), getString(R.string.umeng_message_secret));
    }

    /**
     * Asks the application context for the Wi-Fi service.
     */
    public WifiManager getWifiManager() {
        return (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
