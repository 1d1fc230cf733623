/*
 * Hosts the "entrance_guard" React component and records itself on MainApplication while it is
 * alive. Each callback left in its public fields is invoked once with the outcome and then
 * cleared. Permission results are matched by request codes 10001 and 10003, and the location
 * settings screen by 10002. A wait for the mApSSID access point is answered by the Wi-Fi receiver,
 * which is registered in onCreate and removed in onDestroy.
 */
package com.entrance_guard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Callback;

/**
 * The launcher activity; it answers the permission, location-service and AP-mode requests that
 * AndroidReactModule leaves on it.
 */
public class MainActivity extends ReactActivity {

    private String TAG = getClass().getSimpleName();

    /**
     * These callbacks are one-shot: the handler that answers one sets it back to null, so a late
     * or repeated result finds nothing to call and is ignored.
     */
    public Callback mLocationPermissionCallback;
    public Callback mLocationServiceCallback;
    public Callback mPermissionCallback;

    /**
     * The device access point that startApModeTask is joining, and whom to tell once joined.
     */
    public String mApSSID;
    public Callback mApCallback;

    /**
     * Acts only while an AP join is pending and the new network state is connected.
     */
    private final BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (mApSSID == null || mApCallback == null || networkInfo == null || !networkInfo.isConnected()) {
                return;
            }
            // The SSID is read from WifiManager, not from the broadcast, and it may come wrapped
            // in quotes.
            String ssid = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
            Log.i(TAG, "wifi connected to " + ssid + ", waiting for " + mApSSID);
            // Android reports a UTF-8 SSID wrapped in double quotes, so for an mApSSID of MyAp
            // both MyAp and "MyAp" match.
            if (mApSSID.equals(ssid) || ("\"" + mApSSID + "\"").equals(ssid)) {
                // Both fields are copied and cleared before the call, so a further connect
                // broadcast cannot answer the same wait twice.
                Callback callback = mApCallback;
                String apSSID = mApSSID;
                mApCallback = null;
                mApSSID = null;
                callback.invoke(1, apSSID);
            }
        }
    };

    @Override
    protected String getMainComponentName() {
        return "entrance_guard";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Other code reaches this activity through this field to leave its callbacks here.
        MainApplication.getInstance().mMainActivity = this;
        registerReceiver(mWifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mWifiReceiver);
        // The field is cleared only if a newer MainActivity has not already replaced it.
        if (MainApplication.getInstance().mMainActivity == this) {
            MainApplication.getInstance().mMainActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array counts as refused, and otherwise every entry must be granted, so
        // [GRANTED, DENIED] gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        Log.i(TAG, "onRequestPermissionsResult requestCode:" + requestCode + ",granted:" + granted);
        // Only the callback that matches the request code is answered, and other codes reach no
        // callback here.
        if (requestCode == 10001 && mLocationPermissionCallback != null) {
            mLocationPermissionCallback.invoke(granted);
            mLocationPermissionCallback = null;
        } else if (requestCode == 10003 && mPermissionCallback != null) {
            mPermissionCallback.invoke(granted);
            mPermissionCallback = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10002 && mLocationServiceCallback != null) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Location counts as on when either the GPS or the network provider is enabled;
            // resultCode is not consulted.
            boolean hasService = locationManager != null
                    && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
            Log.i(TAG, "onActivityResult location service:" + hasService);
            mLocationServiceCallback.invoke(hasService);
            mLocationServiceCallback = null;
        }
    }
}
