/*
 * Robolectric tests of what a widget tap does, through the configure activities,
 * AppWidgetJsService and the widget providers' receivers. Each test first starts MainActivity so
 * that MainApplication and a current React context exist, and the widget module is fetched from
 * that context by name. Each test then opens an activity with tap extras, starts the service, or
 * sends a broadcast to a provider. It checks the started activities and services, the toasts, the
 * vibration and the tap saved for JavaScript. getNextStartedService and getNextStartedActivity
 * each consume the next recorded start, so assertions read starts in the order they happened.
 */
package appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;

import com.entrance_guard.MainActivity;
import com.entrance_guard.MainApplication;
import com.entrance_guard.R;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.raltalix.module.AndroidReactModule;

import common.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTapTest {

    private static final String CLICK = "ACTION_APP_WIDGET_ITEM_CLICK";
    private static final String ADD = "ACTION_APP_WIDGET_ADD_DEVICE";
    /**
     * The params a switch tap sends; the tests compare them verbatim.
     */
    private static final String PARAMS = "{\"switch\":\"on\"}";

    private MainApplication app;
    private ShadowApplication shadowApp;
    private ReactContext reactContext;
    private AppWidgetReactModule widgetModule;

    /**
     * Starting MainActivity creates the application and the React context whose native modules
     * these tests fetch by name.
     */
    @Before
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        app = MainApplication.getInstance();
        shadowApp = shadowOf(app);
        reactContext = app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        widgetModule = (AppWidgetReactModule) reactContext.getNativeModules().get("AppWidgetReactModule");
    }

    /**
     * Builds the extras a widget row delivers; widget id 7 and device id d1 are shared by all the
     * tests, and online decides whether a switch tap may go ahead.
     */
    private static Intent tap(String action, boolean online) {
        return new Intent().putExtra("appWidgetAction", action).putExtra("appWidgetId", 7).putExtra("device", "{}")
                .putExtra("deviceId", "d1").putExtra("deviceParams", PARAMS).putExtra("deviceOnline", online);
    }

    private Activity open(Class<? extends Activity> cls, Intent intent) {
        // Resetting the saved last-click time keeps the one-second repeat guard from refusing this
        // opening.
        new PreferencesUtil(app).setLastClickTimeLong(0);
        // setClass changes the given intent and returns it, so the caller's intent gains the
        // component.
        return Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get();
    }

    /**
     * Sends the broadcast straight to one provider class, with type 1 for SingleAppWidget and 2
     * otherwise, then idles the main looper so the receiver has run before any assertion.
     */
    private void broadcast(Class<?> cls, String action, int viewId, boolean online) {
        app.sendBroadcast(new Intent(app, cls).setAction(action).putExtra("EXTRA_CLICK_VIEW_ID", viewId)
                .putExtra("appWidgetId", 7).putExtra("appWidgetType", cls == SingleAppWidget.class ? 1 : 2)
                .putExtra("device", "{\"deviceid\":\"d1\",\"online\":" + online + "}").putExtra("deviceParams", PARAMS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A sorted copy of all the extras, so it compares with Map.of regardless of order; the intent
     * must have extras.
     */
    private static Map<String, Object> extras(Intent intent) {
        Map<String, Object> map = new TreeMap<>();
        for (String key : intent.getExtras().keySet()) {
            map.put(key, intent.getExtras().get(key));
        }
        return map;
    }

    /**
     * Asserts that the next started service is AppWidgetJsService and returns its extras.
     */
    private Map<String, Object> startedService() {
        Intent intent = shadowApp.getNextStartedService();
        assertEquals(AppWidgetJsService.class.getName(), intent.getComponent().getClassName());
        return extras(intent);
    }

    private String startedActivity() {
        return shadowApp.getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The exact extras expected for a switch tap: action, widget id, type, device id and params,
     * with no device, online or click-view keys.
     */
    private static Map<String, Object> toggle(int type) {
        return Map.of("appWidgetAction", CLICK, "appWidgetId", 7, "appWidgetType", type,
                "deviceId", "d1", "deviceParams", PARAMS);
    }

    /**
     * A refusal shows the given toast and starts no service; the toast record is reset so that the
     * next check sees only its own toast.
     */
    private void assertRefused(int toast) {
        assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowApp.getNextStartedService());
        ShadowToast.reset();
    }

    @Test
    public void tapIsSavedForJsAndOpensMainActivityButNotAgainWithinOneSecond() {
        Intent detail = tap("ACTION_APP_WIDGET_GOTO_DETAIL", true);
        open(MultipleAppWidgetActivity.class, detail);
        assertEquals(MainActivity.class.getName(), startedActivity());
        List<Object> saved = new ArrayList<>();
        // The tap is saved as JSON for JavaScript, with appWidgetType 2 added by
        // MultipleAppWidgetActivity next to every tap extra.
        widgetModule.getAppWidgetIntentJsonStr(args -> saved.add(args[0]));
        assertEquals("[{\"appWidgetAction\":\"ACTION_APP_WIDGET_GOTO_DETAIL\",\"appWidgetId\":7,\"appWidgetType\":2,"
                + "\"device\":\"{}\",\"deviceId\":\"d1\",\"deviceParams\":\"{\\\"switch\\\":\\\"on\\\"}\","
                + "\"deviceOnline\":true}]", saved.toString());

        // Opening again without resetting the click time makes the activity finish at once with
        // the too-frequent toast, and nothing is started.
        Activity again = Robolectric.buildActivity(MultipleAppWidgetActivity.class, detail).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(app.getString(R.string.cant_operate_frequently), ShadowToast.getTextOfLatestToast());
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void switchTapStartsJsServiceAndVibratesOnlyWhenEnabled() {
        AndroidReactModule androidModule = (AndroidReactModule) reactContext.getNativeModules().get("AndroidReactModule");
        // initVibrateAble stores the setting that VibrateUtils checks.
        androidModule.initVibrateAble(false);
        // SingleAppWidgetActivity reports type 1 in the service extras.
        Activity quiet = open(SingleAppWidgetActivity.class, tap(CLICK, true));
        assertFalse(shadowOf(quiet.getSystemService(Vibrator.class)).isVibrating());
        assertEquals(toggle(1), startedService());

        androidModule.initVibrateAble(true);
        Activity loud = open(SingleAppWidgetActivity.class, tap(CLICK, true));
        assertTrue(shadowOf(loud.getSystemService(Vibrator.class)).isVibrating());
        assertEquals(toggle(1), startedService());
        // The activity finishes once it has handed the tap to the service.
        assertTrue(loud.isFinishing());
    }

    @Test
    public void switchTapIsRefusedForOfflineDeviceOrWithoutNetwork() {
        // A switch tap for an offline device is refused with the offline toast while the network
        // is present.
        assertTrue(open(MultipleAppWidgetActivity.class, tap(CLICK, false)).isFinishing());
        assertRefused(R.string.device_offline);

        // With the default network inactive, even an online device is refused with the no-internet
        // toast.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        assertTrue(open(MultipleAppWidgetActivity.class, tap(CLICK, true)).isFinishing());
        assertRefused(R.string.not_internet_current);
    }

    @Test
    public void creatResultEndsTheOpenConfigureActivityAndClearsTheSavedTap() {
        // ok is true for the first activity and false for the second, so both result codes get
        // checked.
        boolean ok = true;
        for (Class<? extends Activity> cls : List.of(MultipleAppWidgetActivity.class, SingleAppWidgetActivity.class)) {
            // Opened as a configure request for widget 7; appWidgetCreatResult then ends whichever
            // configure activity is open.
            Activity activity = open(cls, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
            widgetModule.appWidgetCreatResult(ok);
            assertTrue(activity.isFinishing());
            assertEquals(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            // The result intent carries the widget id back, as the widget host expects.
            assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
            List<Object> saved = new ArrayList<>();
            widgetModule.getAppWidgetIntentJsonStr(args -> saved.add(args[0]));
            // The earlier saved tap is no longer handed back after the result.
            assertEquals("[]", saved.toString());
            ok = false;
        }
    }

    @Test
    public void jsServiceGivesAndroidWidgetTaskWithItsExtrasOnlyWhenItHasExtras() {
        // Started with tap extras, the service posts a headless task.
        Robolectric.buildService(AppWidgetJsService.class, tap(CLICK, true)
                .setClass(app, AppWidgetJsService.class)).create().startCommand(0, 1);
        // Started without extras, the service posts nothing, so only one task is recorded.
        Robolectric.buildService(AppWidgetJsService.class, new Intent(app, AppWidgetJsService.class))
                .create().startCommand(0, 2);
        List<HeadlessJsTaskConfig> tasks = reactContext.getHeadlessTasks();
        assertEquals(1, tasks.size());
        assertEquals("AndroidWidgetTask", tasks.get(0).getTaskKey());
        // The task data equals the intent's extras unchanged, including device and deviceOnline.
        assertEquals(extras(tap(CLICK, true)),
                new TreeMap<>(tasks.get(0).getData().toHashMap()));
        // The task has a 5000 ms timeout and may run while the app is in the foreground.
        assertEquals(5000, tasks.get(0).getTimeout());
        assertTrue(tasks.get(0).isAllowedInForeground());
    }

    @Test
    public void addDeviceBroadcastOpensMainActivityAndStartsJsService() {
        // Checks the multiple widget, type 2, first and then the single widget, type 1.
        for (int type = 2; type >= 1; type--) {
            broadcast(type == 2 ? MultipleAppWidget.class : SingleAppWidget.class, ADD, 0, true);
            assertEquals(MainActivity.class.getName(), startedActivity());
            // An add-device tap sends only the action, widget id and type to the service, and no
            // device data.
            assertEquals(Map.of("appWidgetAction", ADD, "appWidgetId", 7, "appWidgetType", type), startedService());
        }
    }

    @Test
    public void switchBroadcastStartsJsServiceOnlyForOnlineDeviceWithNetwork() {
        // Both tvSwitch2 on the multiple widget and ivSwitch on the single widget count as switch
        // taps.
        broadcast(MultipleAppWidget.class, CLICK, R.id.tvSwitch2, true);
        assertEquals(toggle(2), startedService());
        broadcast(SingleAppWidget.class, CLICK, R.id.ivSwitch, true);
        assertEquals(toggle(1), startedService());

        // An offline device is refused on either widget.
        broadcast(MultipleAppWidget.class, CLICK, R.id.tvSwitch, false);
        assertRefused(R.string.device_offline);
        broadcast(SingleAppWidget.class, CLICK, R.id.ivSwitch, false);
        assertRefused(R.string.device_offline);
        // With the network off, even online devices are refused on both widgets.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        broadcast(MultipleAppWidget.class, CLICK, R.id.tvSwitch0, true);
        assertRefused(R.string.not_internet_current);
        broadcast(SingleAppWidget.class, CLICK, R.id.ivSwitch, true);
        assertRefused(R.string.not_internet_current);
    }

    @Test
    public void arrowBroadcastOpensDetailActivity() {
        // A click on the arrow becomes a detail action that opens MultipleAppWidgetActivity with
        // only the action, widget id, type and device id.
        broadcast(MultipleAppWidget.class, CLICK, R.id.ivArrow, true);
        Intent detail = shadowApp.getNextStartedActivity();
        assertEquals(MultipleAppWidgetActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Map.of("appWidgetAction", "ACTION_APP_WIDGET_GOTO_DETAIL", "appWidgetId", 7, "appWidgetType", 2,
                "deviceId", "d1"), extras(detail));
    }
}
