/*
 * Drives the app's AndroidReactModule under Robolectric, calling its methods as JS would and
 * checking their effects on shadowed Wi-Fi, connectivity, toast and activity state. Each test
 * first starts the real MainActivity so that the React context and its modules exist, then looks
 * the module up by name. Callback answers are kept as strings in call order. Work the module runs
 * on its own threads is awaited by joining them, and broadcasts it listens for are delivered by
 * idling the main looper.
 */
package com.raltalix.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.entrance_guard.MainActivity;
import com.entrance_guard.MainApplication;
import com.facebook.react.bridge.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class PhoneSetupTest {

    private static final String AP = "ITEAD-0123456789";
    /**
     * A connected Wi-Fi network state, used both as the active network and as the extra of the
     * state-change broadcast.
     */
    private static final NetworkInfo CONNECTED = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);

    private MainApplication app;
    private MainActivity activity;
    private AndroidReactModule module;
    private WifiManager wifiManager;
    private ShadowWifiManager wifi;
    private final List<String> answers = new ArrayList<>();
    /**
     * Records each invocation as Arrays.toString of its arguments, so invoke(true) gives "[true]",
     * invoke() gives "[]" and invoke(1, AP) gives "[1, ITEAD-0123456789]".
     */
    private final Callback callback = args -> answers.add(Arrays.toString(args));

    @Before
    public void start() {
        // The activity must be built first: its onCreate creates the React context, and
        // getCurrentReactContext stays null until then, so the module lookup below depends on it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = MainApplication.getInstance();
        module = (AndroidReactModule) app.getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModules().get("AndroidReactModule");
        wifiManager = app.getWifiManager();
        wifi = shadowOf(wifiManager);
    }

    private static ScanResult scan(String ssid, int frequency) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.frequency = frequency;
        return result;
    }

    private int save(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // The SSID is wrapped in double quotes, the form WifiConfiguration uses for text SSIDs;
        // the id that addNetwork returns is the one getLastEnabledNetwork later reports.
        config.SSID = "\"" + ssid + "\"";
        return wifiManager.addNetwork(config);
    }

    private void connectTo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        wifi.setConnectionInfo(info);
    }

    private static void awaitModuleThreads() throws InterruptedException {
        // Joins every live thread whose class is nested in AndroidReactModule, waiting up to 60 s
        // for each; threads that have already ended are not listed, and a thread started after
        // this snapshot is not waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getEnclosingClass() == AndroidReactModule.class) {
                thread.join(60000);
            }
        }
    }

    @Test
    public void showToastShortShowsTheText() {
        module.showToastShort("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchWifiOpensTheSettingsAndAnswers() {
        module.switchWifi(callback);
        // The settings screen is started from the application, so it is read from the
        // application's shadow; the callback is answered with no arguments.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(Arrays.asList("[]"), answers);
    }

    @Test
    public void isWifi5GReadsTheFrequencyOfThatSsidInTheScan() {
        // 5180 MHz lies in the 5 GHz band and 2437 MHz in the 2.4 GHz band; an SSID that is absent
        // from the scan answers false.
        wifi.setScanResults(Arrays.asList(scan("home", 2437), scan("home-5G", 5180)));
        module.isWifi5G("home-5G", callback);
        module.isWifi5G("home", callback);
        module.isWifi5G("other", callback);
        assertEquals(Arrays.asList("[true]", "[false]", "[false]"), answers);
    }

    @Test
    public void connectHomeWiFiEnablesTheSavedNetworkUnlessAlreadyOnIt() throws Exception {
        save("office");
        int home = save("home");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(CONNECTED);
        connectTo("home");
        module.connectHomeWiFi("home", callback);
        awaitModuleThreads();
        // Already connected to home, so no network is enabled.
        assertNull(wifi.getLastEnabledNetwork());

        connectTo("office");
        module.connectHomeWiFi("home", callback);
        awaitModuleThreads();
        // On another network, the saved home network is enabled, checked by the id that save
        // returned.
        assertEquals(home, (int) wifi.getLastEnabledNetwork().first);
    }

    @Test
    public void apModeTaskJoinsTheDeviceApAndAnswersOnceConnectedToIt() throws Exception {
        // A shorter ITEAD SSID is listed first, yet the asserts below expect the full AP SSID to
        // be the one saved and enabled.
        wifi.setScanResults(Arrays.asList(scan("ITEAD-01234", 2412), scan(AP, 2412)));
        module.startApModeTask(callback);
        awaitModuleThreads();
        WifiConfiguration config = wifiManager.getConfiguredNetworks().get(0);
        assertEquals("\"" + AP + "\"", config.SSID);
        assertEquals("\"12345678\"", config.preSharedKey);
        assertEquals(config.networkId, (int) wifi.getLastEnabledNetwork().first);
        assertEquals(AP, activity.mApSSID);

        // A connected-state broadcast while on another SSID brings no answer; the same broadcast
        // once connected to AP answers 1 and the SSID.
        Intent changed = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, CONNECTED);
        connectTo("home");
        activity.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, answers.size());
        connectTo(AP);
        activity.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("[1, " + AP + "]"), answers);
    }

    @Test
    public void apModeTaskWaitsForAScanThatHasNoResultsYet() throws Exception {
        wifi.setScanResults(new ArrayList<>());
        module.startApModeTask(callback);
        // After 1.5 s with an empty scan the task has not answered and is still running; the
        // results set next are what it then finds the AP in.
        Thread.sleep(1500);
        assertEquals(0, answers.size());
        wifi.setScanResults(Arrays.asList(scan(AP, 2412)));
        awaitModuleThreads();
        assertEquals("\"" + AP + "\"", wifiManager.getConfiguredNetworks().get(0).SSID);
        assertEquals(AP, activity.mApSSID);
    }

    @Test
    public void apModeTaskAnswersZeroWhenNoDeviceApIsFound() throws Exception {
        wifi.setScanResults(new ArrayList<>());
        module.startApModeTask(callback);
        // With the scan empty throughout, the task ends within the join limit, answering 0 and
        // null, setting no AP SSID and enabling no network.
        awaitModuleThreads();
        assertEquals(Arrays.asList("[0, null]"), answers);
        assertNull(activity.mApSSID);
        assertNull(wifi.getLastEnabledNetwork());
    }
}
