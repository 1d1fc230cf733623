/*
 * Gathers the app's own native modules so React Native can register them. Each module is built
 * with the application context and returned in a new list. No custom view managers are supplied.
 */
package com.raltalix;

import appwidget.AppWidgetReactModule;

import com.bugly.BuglyUploadLog;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.evdavex.XiaomiUpgradeModule;
import com.raltalix.module.AndroidReactModule;
import com.raltalix.module.MEspTouchManager;
import com.raltalix.module.PowerStatisticAlarmModule;
import com.calnoto.UmengPushModule;

import java.util.ArrayList;
import java.util.List;

public class BusinessReactPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Modules are added in this fixed order, and each call builds new instances, so every request
    // gets its own set.
    List<NativeModule> list = new ArrayList<>();
    list.add(new AndroidReactModule(reactContext));
    list.add(new MEspTouchManager(reactContext));
    list.add(new XiaomiUpgradeModule(reactContext));
    list.add(new UmengPushModule(reactContext));
    list.add(new BuglyUploadLog(reactContext));
    list.add(new PowerStatisticAlarmModule(reactContext));
    list.add(new AppWidgetReactModule(reactContext));
    return list;
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // Returns an empty list rather than null, so this package adds no views.
    return new ArrayList<>();
  }
}
