/*
 * Checks that launching MainActivity registers the expected native modules in a fixed order and a
 * single view manager, and binds the activity to both the React context and the application. It
 * also checks that AndroidReactModule answers permission and location-service questions through
 * that activity. Permission requests are expected with request codes 10001 for location and 10003
 * for a named permission, and the location settings screen with 10002. Each test feeds results
 * back with the same codes through onRequestPermissionsResult or receiveResult. Answers are read
 * from one shared list, in the order the callbacks fire.
 */
package com.entrance_guard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.raltalix.module.AndroidReactModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private MainActivity activity;
    private AndroidReactModule module;
    private final List<Object> answers = new ArrayList<>();
    /**
     * Only the first callback argument is kept, so each answer is a single value such as true or
     * false.
     */
    private final Callback callback = args -> answers.add(args[0]);

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactContext reactContext = MainApplication.getInstance().getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        module = (AndroidReactModule) reactContext.getNativeModules().get("AndroidReactModule");
    }

    @Test
    public void mainActivityStartsEveryModuleOfBothPackages() {
        ReactContext reactContext = MainApplication.getInstance().getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
        // keySet is compared as a list, so registering the same modules in another order fails
        // this check.
        assertEquals(Arrays.asList("AndroidReactModule", "MEspTouchManager", "XiaoEvdaVex", "UmengPush",
                "BuglyUploadLog", "PowerStatisticAlarmModule", "AppWidgetReactModule", "RNReactNativePnChart"),
                new ArrayList<>(reactContext.getNativeModules().keySet()));
        assertEquals(Arrays.asList("PNChartView"), new ArrayList<>(reactContext.getViewManagers().keySet()));
        assertSame(activity, reactContext.getCurrentActivity());
        // The activity is also expected in the application's mMainActivity field, not only in the
        // React context.
        assertSame(activity, MainApplication.getInstance().mMainActivity);
    }

    @Test
    public void locationPermissionIsAnsweredThroughRequest10001() {
        module.getLocationPermission(callback);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10001, request.requestCode);
        // Feeding back a denial under 10001 is expected to answer false.
        activity.onRequestPermissionsResult(10001, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        // Once ACCESS_COARSE_LOCATION is granted, the second call answers true without any result
        // being fed back, which gives [false, true].
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        module.getLocationPermission(callback);
        assertEquals(Arrays.asList(false, true), answers);
    }

    @Test
    public void anyPermissionIsAnsweredThroughRequest10003() {
        module.getPermission(Manifest.permission.ACCESS_FINE_LOCATION, callback);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(10003, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // A grant fed back under 10003 answers true.
        activity.onRequestPermissionsResult(10003, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(true), answers);
    }

    @Test
    public void locationServiceIsAnsweredAtOnceWhenOnElseAfterTheSettings() {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        module.getLocationService(callback);
        // With both providers off, no answer is given yet; instead the location settings screen is
        // started for result.
        assertEquals(0, answers.size());
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(10002, settings.requestCode);

        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // With the network provider on, returning from settings gives the first true. The next
        // call answers true at once and starts no settings screen, hence the final null.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        module.getLocationService(callback);
        assertEquals(Arrays.asList(true, true), answers);
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }
}
