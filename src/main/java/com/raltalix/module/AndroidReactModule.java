/*
 * Exposes Android device services to JavaScript through the React Native bridge: toasts,
 * permission and location-service checks and requests, opening system settings, a Wi-Fi frequency
 * lookup, a stored vibration preference, and joining Wi-Fi networks. The check methods answer both
 * through a return value and an optional callback, and the request methods call them first before
 * asking the user. Requests that need the user's answer store the JavaScript callback on the
 * current MainActivity and go through its onRequestPermissionsResult or startActivityForResult
 * with request codes 10001 to 10003. Wi-Fi joining runs on background threads. ApModeTask scans
 * repeatedly for a device access point with a fixed name prefix and hands its callback to the
 * activity, while connectHomeWiFi enables a network that is already saved.
 */
package com.raltalix.module;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.entrance_guard.MainActivity;
import com.entrance_guard.MainApplication;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import common.PreferencesUtil;

import java.util.List;

public class AndroidReactModule extends ReactContextBaseJavaModule {

    /**
     * Resolved at run time from the class, so log lines are tagged AndroidReactModule; the inner
     * ApModeTask reads this outer field too, so its logs share the tag.
     */
    private String TAG = getClass().getSimpleName();

    public AndroidReactModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up under this exact string, so renaming it breaks every
        // bridge call site.
        return "AndroidReactModule";
    }

    @ReactMethod
    public void showToastShort(final String text) {
        Log.i(TAG, " " + " showToastShort(String text)");
        // The current activity is cast to MainActivity, so any other activity type would throw
        // ClassCastException; a null activity, as between screens, makes the call a silent no-op.
        MainActivity activity = (MainActivity) getCurrentActivity();
        if (activity == null) {
            return;
        }
        // The toast is tied to the activity rather than the application context, and the text is
        // shown exactly as given.
        Toast.makeText(activity, text, Toast.LENGTH_SHORT)
                .show();
    }

    @ReactMethod
    public void showToastLong(final String text) {
        Log.i(TAG, " " + " showToastShort(String text)");
        // Same path as showToastShort, differing only in the LENGTH_LONG duration.
        MainActivity activity = (MainActivity) getCurrentActivity();
        if (activity == null) {
            return;
        }
        Toast.makeText(activity, text, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * 获取手機的位置許可權
     * 后有无用户允许位置信息权限，invoke传参为一个boolean值
     */
    @ReactMethod
    public boolean hasLocationPermission(Callback callback) {
        Log.i(TAG, "hasLocationPermission(Callback callback)");
        // With no current activity this returns false without invoking the callback.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return false;
        }
        // Only coarse location is tested, matching the single permission getLocationPermission
        // requests.
        boolean hasLocationPermission = (ContextCompat.checkSelfPermission(
                activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
        Log.i(TAG, "has location permission:" + hasLocationPermission);
        // A null callback lets Java callers such as getLocationPermission use the return value
        // alone.
        if (callback != null)
            callback.invoke(hasLocationPermission);
        return hasLocationPermission;
    }

    /**
     * 檢查手機的位置許可權
     * 申请用户允许位置信息权限，invoke传参为一个boolean值
     */
    @ReactMethod
    public void getLocationPermission(final Callback callback) {
        Log.i(TAG, "getLocationPermission(Callback callback)");
        MainActivity activity = (MainActivity) getCurrentActivity();
        if (activity == null) {
            return;
        }
        // The callback is stored on the activity before either branch, because both branches end
        // in the activity's onRequestPermissionsResult, so it is already set when that handler
        // runs.
        activity.mLocationPermissionCallback = callback;
        final String[] permissions = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        // If permission is already granted, the dialog is skipped and the activity's result
        // handler is called directly with request code 10001 and an array holding
        // PERMISSION_GRANTED for each permission, the same shape a granted dialog answer has.
        // Otherwise the system request uses the same code, so both paths look alike to the
        // handler.
        if (hasLocationPermission(null)) {
            int[] permissionResults = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                permissionResults[i] = PackageManager.PERMISSION_GRANTED;
            }
            activity.onRequestPermissionsResult(10001,
                    permissions, permissionResults);
        } else {
            ActivityCompat.requestPermissions(activity, permissions,
                    10001);
        }

    }

    /**
     * 检查手机的位置功能
     * 申请用户开启位置信息功能，invoke传参为一个boolean值
     */
    @ReactMethod
    public void getLocationService(final Callback callback) {
        Log.i(TAG, "getLocationService(Callback callback)");
        MainActivity activity = (MainActivity) getCurrentActivity();
        if (activity == null) {
            return;
        }

        // When location is already on, the callback gets true at once and nothing is stored on the
        // activity. Otherwise the callback is left on the activity and the settings screen is
        // started for result with code 10002.
        if (hasLocationService(null)) {
            if (callback != null)
                callback.invoke(true);
        } else {
            activity.mLocationServiceCallback = callback;
            Log.i(TAG, "go to location service setting");
            // 转到手机设置界面，让用户有选择地开启定位服务
            Intent intent = new Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivityForResult(intent, 10002); // 设置完成后返回到原来的界面
        }

    }

    /**
     * 后有無開啟位置信息
     */
    @ReactMethod
    public boolean hasLocationService(Callback callback) {
        Log.i(TAG, "hasLocationService(Callback callback)");
        MainActivity activity = (MainActivity) getCurrentActivity();
        if (activity == null) {
            Log.i(TAG, "activity == null");
            return false;
        }

        // 得到LocationManager对象
        LocationManager locationManager = (LocationManager) activity
                .getSystemService(Context.LOCATION_SERVICE);
        // Like the null-activity case, this returns false without invoking the callback.
        if (locationManager == null) {
            Log.i(TAG, "locationManager == null");
            return false;
        }
        // 判断GPS是否开启
        boolean isGPS = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        // 判断network是否开启
        boolean isNetwork = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);


        // Below API 23 (M) the service counts as on whatever the providers say. From 23 on, either
        // the GPS or the network provider being enabled is enough. Example: on API 28 with GPS off
        // and network on, hasService is true.
        boolean hasService = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || isGPS
                || isNetwork;
        Log.i(TAG, "has location service:" + hasService);
        if (callback != null)
            callback.invoke(hasService);
        return hasService;
    }

    // 轉換頁面到wifi 設定頁面
    @ReactMethod
    public void switchWifi(final Callback callback) {
        // Uses the application context rather than the activity, so this works without a current
        // activity; starting an activity from a non-activity context is why both intents carry
        // FLAG_ACTIVITY_NEW_TASK.
        Context context = this.getReactApplicationContext();
        if (context == null) {
            return;
        }
        // Above API 10 the general settings screen opens, not a Wi-Fi-specific one; older releases
        // get the wireless settings screen.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            Intent intent = new Intent(
                    Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(
                    Settings.ACTION_WIRELESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
        // The callback fires with no arguments as soon as the screen is launched, not when the
        // user comes back.
        if (callback != null) {
            callback.invoke();
        }

    }

    /**
     * Holds the one task this module tracks; only startApModeTask sets it and only stopApModeTask
     * clears it.
     */
    private ApModeTask apModeTask = null;

    //停止ApModeTask
    @ReactMethod
    public void stopApModeTask(final Callback callback) {
        Log.i(TAG, "stopApModeTask(final Callback callback)");
        // The callback is invoked only when a task was running; with none, the call does nothing
        // and the callback is never answered.
        if (apModeTask != null) {
            // stopTask only raises a flag. The old thread ends at its next check of stopped, which
            // may come after up to a second of sleep or a blocking Wi-Fi call.
            apModeTask.stopTask();
            apModeTask = null;
            if (callback != null)
                callback.invoke();
        }
    }

    //开启ApModeTask
    @ReactMethod
    public void startApModeTask(final Callback callback) {
        Log.i(TAG, "startApModeTask(final Callback callback)");

        // Stopping first keeps at most one task referenced here, though a just-stopped thread may
        // still be finishing while the new one starts.
        stopApModeTask(null);

        apModeTask = new ApModeTask(callback);
        apModeTask.start();

    }

    /**
     * Background thread that scans for a device access point, writes a configuration for it and
     * asks the system to join it, retrying about once a second.
     */
    public class ApModeTask extends Thread {
        /**
         * Marked volatile so that a flag set by stopTask on the calling thread is seen by the loop
         * in run.
         */
        private volatile boolean stopped = false;
        /**
         * Counts loop passes. It is incremented at the top of every pass, including passes cut
         * short by continue, and it bounds the loop to 60 passes.
         */
        private int retryTime = 0;
        private Callback callback = null;

        public ApModeTask(Callback callback) {
            this.callback = callback;
        }

        public void stopTask() {
            this.stopped = true;
            Log.i(TAG, "apModeTask has stopped");
        }

        /**
         * Returns true if Wi-Fi was already on or setWifiEnabled accepted the request. An
         * exception is logged and still yields true, so the loop goes on to scan. On false, run
         * tries again on the next pass because wifiOpened stays false.
         */
        public boolean openWifi(WifiManager wifiManager) {
            boolean result = true;
            try {
                if (!wifiManager.isWifiEnabled()) {
                    result = wifiManager.setWifiEnabled(true);
                    Log.i(TAG, "open wifi:" + result);
                } else {
                    Log.i(TAG, "wifi has already enabled");
                }
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

        @Override
        public void run() {
            try {
                // Clears the activity's stored access point name and callback before any scan, so
                // nothing from an earlier run stays set while this one searches.
                MainApplication.getInstance().mMainActivity.mApSSID = null;
                MainApplication.getInstance().mMainActivity.mApCallback = null;
                WifiManager wifiManager = MainApplication.getInstance().getWifiManager();

                ScanResult apScanResult = null;
                boolean wifiOpened = false;
                do {
                    if (stopped) {
                        break;
                    }
                    // Post-increment means the check sees the old count. The body runs with
                    // retryTime 1 through 60, and the 61st check, with an old value of 60, ends
                    // the loop.
                    if (retryTime++ >= 60) {
                        break;
                    }
                    if (!wifiOpened) {
                        wifiOpened = openWifi(wifiManager);
                    }
                    if (stopped) {
                        break;
                    }

                    // startScan only requests a scan, and getScanResults returns whatever the
                    // system holds, possibly from an earlier scan. That is why empty or
                    // placeholder results are retried after a sleep.
                    wifiManager.startScan();

                    @SuppressLint("MissingPermission")
                    List<ScanResult> results = wifiManager
                            .getScanResults();
                    if (results != null && !results.isEmpty()) {
                        // A single entry with an all-zero BSSID is treated as an unusable scan.
                        // The loop retries it a second apart while retryTime is at most 20, then
                        // gives up for good.
                        if (results.size() == 1
                                && "00:00:00:00:00:00"
                                .equals(results.get(0).BSSID)) {
                            Log.i(TAG, "only \"00:00:00:00:00:00\"");
                            // continue skips the sleep at the bottom, so each retry sleeps first
                            // and a scan has time to finish.
                            if (retryTime <= 20) {
                                sleep(1000);
                                continue;
                            } else
                                break;
                        }

                        // Takes the first result whose SSID passes isIteadDevice; later matches in
                        // the same scan are ignored.
                        for (ScanResult scanResult : results) {
                            if (isIteadDevice(scanResult.SSID)) {
                                Log.i(TAG, "第" + retryTime + "次，已找到第一代设备");
                                apScanResult = scanResult;
                                break;
                            }
                        }
                        if (apScanResult == null) {
                            Log.i(TAG, "第" + retryTime + "次，未找到第一代设备");
                        } else {
                            // Builds a WPA configuration with a fixed pre-shared key. Its SSID
                            // comes back quoted, so the saved-network search below compares
                            // against wifiConfig.SSID rather than the raw scan SSID.
                            WifiConfiguration wifiConfig = getWifiConfiguration(
                                    apScanResult.SSID, "12345678",
                                    WifiCipherType.WIFICIPHER_WPA);

                            @SuppressLint("MissingPermission")
                            List<WifiConfiguration> configuredWifiConfigs = wifiManager.getConfiguredNetworks();

                            WifiConfiguration existingWifiConf = null;
                            // Looks for a saved network with the same quoted SSID so its existing
                            // entry can be reused instead of adding another.
                            if (configuredWifiConfigs != null
                                    && configuredWifiConfigs.size() > 0) {
                                for (WifiConfiguration configuredWifiConfig : configuredWifiConfigs) {
                                    if (configuredWifiConfig.SSID
                                            .equals(wifiConfig.SSID)) {
                                        existingWifiConf = configuredWifiConfig;
                                        break;
                                    }
                                }
                            }
                            // These stopped checks between Wi-Fi calls let stopTask end the task
                            // before it changes saved networks, not only at the top of the loop.
                            if (stopped) {
                                break;
                            }

                            // Below API 23 every saved network is disabled, leaving the access
                            // point as the only candidate to enable.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                @SuppressLint("MissingPermission")
                                List<WifiConfiguration> confs = wifiManager
                                        .getConfiguredNetworks();
                                if (confs != null && !confs.isEmpty()) {
                                    for (WifiConfiguration conf : confs) {
                                        wifiManager.disableNetwork(conf.networkId);
                                    }
                                }
                            }

                            if (stopped) {
                                break;
                            }

                            int netId;
                            // A new entry gets its id from addNetwork, which returns -1 on
                            // failure; that value is passed on to enableNetwork as is.
                            if (existingWifiConf == null) {
                                netId = wifiManager
                                        .addNetwork(wifiConfig);
                                Log.i(TAG, "第" + retryTime
                                        + "次，此设备WiFi之前未配置过，netId:" + netId);
                            } else {
                                // On API 23 and above the existing entry is replaced by the new
                                // configuration, whose networkId enableNetwork then takes.
                                netId = existingWifiConf.networkId;
                                // If removeNetwork fails, or below API 23, the old networkId is
                                // kept and the saved entry is enabled unchanged.
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && wifiManager.removeNetwork(netId)) {
                                    netId = wifiManager.addNetwork(wifiConfig);
                                }
                                Log.i(TAG, "第" + retryTime
                                        + "次，此设备WiFi之前已配置过，netId:" + netId);
                            }
                            // Name and callback are handed to the activity before enableNetwork.
                            // This task invokes the callback itself only when no device was ever
                            // found; once one is found, the activity holds it.
                            MainApplication.getInstance().mMainActivity.mApSSID = apScanResult.SSID;
                            MainApplication.getInstance().mMainActivity.mApCallback = callback;
                            // Passing true asks the system to disable other networks for this
                            // attempt. A true result only means the request was accepted, and the
                            // loop ends. On false the pass falls through to the one-second sleep
                            // and tries again.
                            boolean result = wifiManager
                                    .enableNetwork(netId, true);
                            if (result) {
                                Log.i(TAG, "第" + retryTime
                                        + "次，连接第一代设备WiFi成功");
                                break;
                            } else {
                                Log.i(TAG, "第" + retryTime
                                        + "次，连接第一代设备WiFi失败");
                            }

                        }
                    } else {
                        Log.i(TAG, "第" + retryTime + "次，results isEmpty");
                        // An empty or null scan is retried a second later while retryTime is at
                        // most 45, after which the loop ends with no device found.
                        if (retryTime <= 45) {
                            sleep(1000);
                            continue;
                        } else
                            break;
                    }
                    if (stopped) {
                        break;
                    }
                    sleep(1000);
                } while (true);

                // Reached when the retries run out, after a stop, or when a placeholder or empty
                // scan passes its limit. The callback gets 0 and null only when no device was ever
                // seen, stops included; a found device whose join kept failing gets no callback
                // here.
                if (apScanResult == null) {
                    Log.i(TAG, "最终未找到第一代设备");
                    if (callback != null) {
                        callback.invoke(0, null);
                    }
                }

            } catch (Exception e) {
                // Any exception, including InterruptedException from sleep, is logged and ends the
                // thread without invoking the callback.
                Log.e(TAG, Log.getStackTraceString(e));
            }

        }
    }

    //security type of a wifi network
    public enum WifiCipherType {
        /**
         * In this module only WIFICIPHER_WPA is passed. WIFICIPHER_INVALID falls to the default
         * branch of getWifiConfiguration, which leaves only the cleared sets and the SSID.
         */
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }

    /**
     * Matches a fixed six-character prefix and a trimmed length of 16, so ten characters follow
     * the prefix. The prefix test runs on the untrimmed SSID, so leading spaces make it fail. A
     * null SSID is rejected.
     */
    public boolean isIteadDevice(String ssid) {
        if (ssid == null) return false;
        return ssid.trim().length() == 16 && ssid.startsWith("ITEAD-");

    }

    /**
     * @param SSID     要连接的wifi的SSID
     * @param password 要连接的wifi的密码
     * @param Type     要连接的wifi的加密方式
     * @return 连接wifi的时候需要填写的WifiConfiguration对象
     */
    public WifiConfiguration getWifiConfiguration(String SSID, String password,
                                                  WifiCipherType Type) {
        // 初始化WifiConfiguration,必须的步骤
        WifiConfiguration config = new WifiConfiguration();
        // Every set is cleared before the cipher branch sets the bits it needs, so no constructor
        // defaults mix with them.
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        // SSID,以双引号开始并以双引号结尾
        config.SSID = "\"" + SSID + "\"";

        // Type must be non-null; switching on a null enum throws NullPointerException.
        switch (Type) {
            case WIFICIPHER_WEP://type WEP

                if (!TextUtils.isEmpty(password)) {
                    // A key that is valid hex of a WEP length is stored bare. Any other text is
                    // quoted so the system treats it as an ASCII key. Example: a 10-digit hex key
                    // stays bare, while a 5-letter word gets quotes.
                    if (isWifiWepKey(password)) {
                        config.wepKeys[0] = password;
                    } else {
                        config.wepKeys[0] = "\"" + password + "\"";
                    }
                }
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.wepTxKeyIndex = 0;

                break;
            case WIFICIPHER_WPA://type WPA
                // The passphrase is quoted, the form WifiConfiguration expects for an ASCII
                // pre-shared key.
                config.preSharedKey = "\"" + password + "\"";
                // hiddenSSID makes the system probe for the network by name, so joining does not
                // depend on the access point broadcasting it.
                config.hiddenSSID = true;
                // Both TKIP and CCMP are allowed as group and pairwise ciphers, so access points
                // using either one match.
                config.allowedAuthAlgorithms
                        .set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.TKIP);
                config.allowedKeyManagement
                        .set(WifiConfiguration.KeyMgmt.WPA_PSK);
                config.allowedPairwiseCiphers
                        .set(WifiConfiguration.PairwiseCipher.TKIP);
                config.allowedGroupCiphers
                        .set(WifiConfiguration.GroupCipher.CCMP);
                config.allowedPairwiseCiphers
                        .set(WifiConfiguration.PairwiseCipher.CCMP);

                config.status = WifiConfiguration.Status.ENABLED;

                break;
            case WIFICIPHER_NOPASS://not type
                // An open network uses key management NONE, with an empty first WEP key slot.
                config.wepKeys[0] = "";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.wepTxKeyIndex = 0;

                break;
            default:
                break;
        }
        return config;
    }

    public boolean isWifiWepKey(String wifiWepKey) {
        // The argument must be non-null. Example: 26 hex digits pass, while 26 characters
        // containing a g pass the length test but fail in isHex.
        int len = wifiWepKey.length();
        // WEP-40, WEP-104, and some vendors using 256-bit WEP (WEP-232?)
        if (len != 10 && len != 26 && len != 58) {
            return false;
        }
        return isHex(wifiWepKey);
    }

    private boolean isHex(String key) {

        // Walks from the end and stops at the first non-hex character, accepting both letter
        // cases. An empty string would return true, but isWifiWepKey never passes one.
        for (int i = key.length() - 1; i >= 0; i--) {
            char ch = key.charAt(i);
            if (!(ch >= '0' && ch <= '9' || ch >= 'A' && ch <= 'F' || ch >= 'a'
                    && ch <= 'f')) {
                return false;
            }
        }

        return true;
    }

    @ReactMethod
    public void connectHomeWiFi(final String homeSsid, final Callback callback) {

        // The application context is cast to MainApplication, whose getWifiManager supplies the
        // manager used on the worker thread.
        final MainApplication app = (MainApplication) getReactApplicationContext().getApplicationContext();

        // The work runs on a new thread. The callback must be non-null, because every path invokes
        // it exactly once unless an exception is thrown.
        new Thread() {
            @Override
            public void run() {
                Log.i(TAG, "start connect home ssid thread");
                WifiManager wifiManager = app.getWifiManager();
                // This scan is not awaited; only saved networks and the current connection are
                // used below.
                wifiManager.startScan();
                Log.i(TAG, "home ssid is:" + homeSsid);

                //check has already connected home ssid
                ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    Log.i(TAG, ",connectivityManager == null");
                    callback.invoke(false);
                    return;
                }
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // For the already-connected case, the active network must be Wi-Fi and its SSID
                // must match homeSsid ignoring case, either quoted, as getSSID usually reports it,
                // or bare. Example: homeSsid MyNet matches a reported "mynet" in quotes.
                if (activeNetInfo != null && wifiInfo != null) {
                    if (ConnectivityManager.TYPE_WIFI == activeNetInfo.getType()) {
                        String ssid = wifiInfo.getSSID();
                        Log.i(TAG, "connectted ssid is:" + ssid);
                        if (!TextUtils.isEmpty(ssid)) {
                            if (ssid.equalsIgnoreCase("\"" + homeSsid + "\"")
                                    || ssid.equalsIgnoreCase(homeSsid)) {
                                Log.i(TAG, " has already connect to home ssid ");
                                callback.invoke(true);
                                return;
                            }
                        }
                    }
                }

                //start connect home ssid
                boolean result = false;
                // Only a network already saved on the device can be joined. The first saved entry
                // whose SSID matches, quoted or bare and ignoring case, is enabled with other
                // networks disabled. The callback then gets whether the system accepted the
                // request, not whether the connection succeeded.
                List<WifiConfiguration> configuredWifiList = wifiManager.getConfiguredNetworks();
                if (configuredWifiList != null)
                    for (WifiConfiguration wifiConfiguration : configuredWifiList) {
                        // An empty homeSsid never matches, so nothing is enabled and the callback
                        // answers false.
                        if (!TextUtils.isEmpty(homeSsid)) {
                            if (("\"" + homeSsid + "\"").equalsIgnoreCase(wifiConfiguration.SSID)
                                    || homeSsid.toUpperCase().equalsIgnoreCase(wifiConfiguration.SSID)) {
                                Log.i(TAG, "try to mEnable home ssid:" + wifiConfiguration.SSID);

                                result = wifiManager.enableNetwork(wifiConfiguration.networkId, true);
                                break;
                            }
                        }
                    }
                Log.i(TAG, "try to mEnable home ssid,result is:" + result);
                callback.invoke(result);
            }
        }.start();

    }

    @ReactMethod
    public void isWifi5G(String selectSsid, final Callback callback) {
        Log.i(TAG, "isWifi5G(String selectSsid, final Callback callback)");
        if (callback == null) {
            Log.i(TAG, "isWifi5G callback == null");
            return;
        }

        Context context = this.getReactApplicationContext().getApplicationContext();
        if (context == null) {
            Log.i(TAG, "isWifi5G context == null");
            callback.invoke(false);
            return;
        }

        // Each missing piece below answers false, so the callback is always answered once it is
        // known to be non-null.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            Log.i(TAG, "isWifi5G wifiManager == null");
            callback.invoke(false);
            return;
        }

        // Reads the last scan results without starting a new scan, so the answer depends on
        // whatever scan the system or another call made earlier.
        List<ScanResult> results = wifiManager.getScanResults();
        if (results == null) {
            Log.i(TAG, "isWifi5G scanResults == null");
            callback.invoke(false);
            return;
        }

        // Only the first result whose SSID equals the trimmed selectSsid decides, and selectSsid
        // must be non-null. Its frequency in MHz is judged by its first digit: 5180 becomes "5180"
        // and answers true, while 2412 answers false. No match also answers false.
        for (ScanResult result : results) {
            if (result.SSID.equals(selectSsid.trim())) {
                int frequence = result.frequency;
                if (("" + frequence).startsWith("5")) {
                    Log.i(TAG, "isWifi5G true");
                    callback.invoke(true);
                } else {
                    Log.i(TAG, "isWifi5G false");
                    callback.invoke(false);
                }
                return;
            }

        }

        Log.i(TAG, "isWifi5G false");
        callback.invoke(false);


    }

    @ReactMethod
    public void initVibrateAble(boolean defaultValue) {

        // A new PreferencesUtil is built on each call and handed the value; no callback reports
        // completion.
        PreferencesUtil preferencesUtil = new PreferencesUtil(getReactApplicationContext());
        preferencesUtil.setVibrateAble(defaultValue);
    }

    /**
     * 检查权限
     */
    @ReactMethod
    public boolean hasPermission(String permission, final Callback callback) {
        Log.i(TAG, "hasPermission(String permission,"
                + "Callback callback)"
                + " permission:" + permission);
        // Unlike hasLocationPermission, a missing activity still answers the callback with false.
        Activity activity = getCurrentActivity();
        if (activity == null) {
            Log.i(TAG, "hasPermission(String permission,"
                    + "Callback callback)"
                    + " activity == null");
            if (callback != null) {
                callback.invoke(false);
            }
            return false;
        }

        // The permission string is passed through unchanged, and checkSelfPermission reports a
        // permission the app never declared as not granted.
        boolean hasPermission = (ContextCompat.checkSelfPermission(
                activity, permission)
                == PackageManager.PERMISSION_GRANTED);
        Log.i(TAG, "hasPermission(String permission,"
                + "Callback callback)"
                + " permission:" + permission
                + ",hasPermission:" + hasPermission);
        if (callback != null) {
            callback.invoke(hasPermission);
        }
        return hasPermission;
    }

    /**
     * 申请权限
     */
    @ReactMethod
    public void getPermission(String permission, final Callback callback) {
        Log.i(TAG, "getPermission(String permission,"
                + "Callback callback)"
                + " permission:" + permission);
        MainActivity activity = (MainActivity) getCurrentActivity();
        if (activity == null) {
            Log.i(TAG, "getPermission(String permission,"
                    + "Callback callback)"
                    + " activity == null");
            return;
        }

        // Same pattern as getLocationPermission, but with mPermissionCallback and request code
        // 10003, so the two flows reach the activity under different codes.
        activity.mPermissionCallback = callback;
        final String[] permissions = new String[]{
                permission

        };

        // A granted permission skips the dialog and sends an all-granted result to the handler.
        // Only one permission is ever requested, so the array has a single entry.
        if (hasPermission(permission, null)) {
            int[] permissionResults = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                permissionResults[i] = PackageManager.PERMISSION_GRANTED;
            }
            activity.onRequestPermissionsResult(10003,
                    permissions, permissionResults);
        } else {
            ActivityCompat.requestPermissions(activity, permissions,
                    10003);
        }
    }

}
