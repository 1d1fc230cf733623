/*
 * Robolectric tests of the two home-screen widgets. They cover what each shows when logged out,
 * for a user without devices and for a user with devices, the list rows built by
 * AppWidgetListService, and the click intents those views carry. They also check that cached
 * per-widget state is dropped. Data reaches the widgets through
 * AppWidgetReactModule.updateAllAppWidget, called by push with a user, a device list and
 * per-widget device ids. Views are read back from the shadow AppWidgetManager after the main
 * looper has been idled. Widget ids restart in each test while AppWidget's caches are static, so
 * start clears the caches first.
 */
package appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.entrance_guard.MainActivity;
import com.entrance_guard.MainApplication;
import com.entrance_guard.R;

import common.PreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Device fixtures in single-quote JSON that j turns into real JSON: d1 is online and on, d2 is
     * a uiid 29 device with two outlets (one on, one off), d3 is online and off, and d4 is offline
     * but reports on.
     */
    private static final String LAMP = "{'deviceid':'d1','name':'Lamp','uiid':1,'online':true,'params':{'switch':'on'}}";
    private static final String PLUG = "{'deviceid':'d2','name':'Plug','uiid':29,'online':true,"
            + "'params':{'switches':[{'switch':'on','outlet':0},{'switch':'off','outlet':1}]}}";
    private static final String DARK = "{'deviceid':'d3','name':'Dark','uiid':1,'online':true,'params':{'switch':'off'}}";
    private static final String AWAY = "{'deviceid':'d4','name':'Away','uiid':1,'online':false,'params':{'switch':'on'}}";
    /**
     * ALL lists the devices in the order lamp, plug, dark, away, which the row indexes below rely
     * on.
     */
    private static final String ALL = LAMP + "," + PLUG + "," + DARK + "," + AWAY;

    private MainApplication app;
    private AppWidgetManager manager;
    private AppWidgetReactModule module;

    @Before
    public void start() {
        // Starting MainActivity creates MainApplication and the React context that the module
        // comes from.
        Robolectric.buildActivity(MainActivity.class).setup();
        app = MainApplication.getInstance();
        manager = AppWidgetManager.getInstance(app);
        module = (AppWidgetReactModule) app.getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModules().get("AppWidgetReactModule");
        // widget ids restart in every test, but the cached views are static
        new AppWidget().onDisabled(app);
    }

    @Test
    public void pushedUserShowsOnBothWidgetsAndInTheListRows() {
        // Each provider is placed with its own layout, and the pushed widget entries refer to the
        // returned ids.
        int single = place(SingleAppWidget.class, R.layout.single_widget_main);
        int multi = place(MultipleAppWidget.class, R.layout.widget_main);
        // Each widget entry's device ids are a JSON string inside the JSON, written with backticks
        // that j turns into escaped quotes.
        push("'userId':'u1','user':{'nickname':'Ann'}", LAMP + "," + PLUG,
                widget("u1", single, "[`d1`]") + "," + widget("u1", multi, "[`d1`,`d2`]"));

        // The single widget shows its one device, d1, by name with the on switch image.
        assertEquals("Lamp", text(view(single), R.id.tvDeviceName));
        assertEquals(R.drawable.widget_on, image(view(single), R.id.ivSwitch));
        // When a nickname is given, it becomes the multiple widget's title.
        assertEquals("Ann", text(view(multi), R.id.tv_title));
        assertTrue(shown(view(multi), R.id.lv_list));
        RemoteViewsFactory rows = factory(multi);
        assertEquals(2, rows.getCount());
        // The row class follows the device: the single-switch lamp gets SingleItemView and the
        // two-outlet plug gets MultipleItemView.
        assertTrue(rows.getViewAt(0) instanceof SingleItemView);
        assertTrue(rows.getViewAt(1) instanceof MultipleItemView);
    }

    @Test
    public void multiWidgetShowsLoginUserIdListOrAddButton() {
        int multi = place(MultipleAppWidget.class, R.layout.widget_main);
        // Logged out, the title asks the user to log in and the add button shows instead of the
        // list.
        assertEquals(app.getString(R.string.login), text(view(multi), R.id.tv_title));
        assertTrue(shown(view(multi), R.id.tv_add));
        assertFalse(shown(view(multi), R.id.lv_list));
        // Clicking the title opens MultipleAppWidgetActivity with the add-device action and this
        // widget's id.
        Intent add = click(view(multi), R.id.tv_title);
        assertEquals(MultipleAppWidgetActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("ACTION_APP_WIDGET_ADD_DEVICE", add.getStringExtra("appWidgetAction"));
        assertEquals(multi, add.getIntExtra("appWidgetId", 0));

        // A user without a nickname is titled by user id, and with no devices the add button
        // stays.
        push("'userId':'u2'", ALL, widget("u2", multi, "[]"));
        assertEquals("u2", text(view(multi), R.id.tv_title));
        assertTrue(shown(view(multi), R.id.tv_add));
        assertEquals("ACTION_APP_WIDGET_ADD_DEVICE", click(view(multi), R.id.tv_add).getStringExtra("appWidgetAction"));

        // A single chosen device swaps the add button for the list.
        push("'userId':'u2'", ALL, widget("u2", multi, "[`d1`]"));
        assertTrue(shown(view(multi), R.id.lv_list));
        assertFalse(shown(view(multi), R.id.tv_add));

        // An empty userId returns the widget to the logged-out view.
        push("'userId':''", ALL, "");
        assertEquals(app.getString(R.string.login), text(view(multi), R.id.tv_title));
        assertTrue(shown(view(multi), R.id.tv_add));
        assertFalse(shown(view(multi), R.id.lv_list));
    }

    @Test
    public void listRowsShowEachDeviceAndCarryItsToggle() {
        int multi = place(MultipleAppWidget.class, R.layout.widget_main);
        // Devices are stored directly for the widget; d5 has a uiid with no row type, so the
        // factory counts it but returns null for its row.
        new PreferencesUtil(app).setAppWidgetDevicesJsonStr(multi, j("[" + ALL + ",{'deviceid':'d5','uiid':99}]"));
        RemoteViewsFactory rows = factory(multi);
        assertEquals(5, rows.getCount());
        assertNull(rows.getViewAt(4));
        // The rows are hosted in a real ListView with the click template that the widget view
        // keeps as the tag on lv_list, so their fill-in intents can be clicked.
        ListView list = list((PendingIntent) view(multi).findViewById(R.id.lv_list).getTag(),
                rows.getViewAt(0), rows.getViewAt(1), rows.getViewAt(2), rows.getViewAt(3));
        View lamp = list.getChildAt(0);
        View plug = list.getChildAt(1);

        assertEquals("Lamp", text(lamp, R.id.tvDeviceName));
        assertEquals(R.drawable.arrow_on_small, image(lamp, R.id.ivArrow));
        assertEquals(R.drawable.arrow_off_small, image(list.getChildAt(2), R.id.ivArrow));
        // Expected backgrounds in order: d1 and d2 on colour, d3 off colour, d4 offline colour.
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            colours.add(((ColorDrawable) list.getChildAt(i).findViewById(R.id.viewRoot).getBackground()).getColor());
        }
        assertEquals(Arrays.asList(app.getColor(R.color.devicelist_on), app.getColor(R.color.devicelist_on),
                app.getColor(R.color.devicelist_off), app.getColor(R.color.devicelist_offline)), colours);
        // The two-outlet plug shows only the first two of its four switch buttons.
        assertEquals(Arrays.asList(true, true, false, false), Arrays.asList(shown(plug, R.id.tvSwitch0),
                shown(plug, R.id.tvSwitch1), shown(plug, R.id.tvSwitch2), shown(plug, R.id.tvSwitch3)));

        // A row click goes through the template to MultipleAppWidgetActivity, carrying the widget
        // id, the action, the clicked view id and the device id.
        Intent toggle = click(lamp, R.id.tvSwitch);
        assertEquals(MultipleAppWidgetActivity.class.getName(), toggle.getComponent().getClassName());
        assertEquals(multi, toggle.getIntExtra("appWidgetId", 0));
        assertEquals("ACTION_APP_WIDGET_ITEM_CLICK", toggle.getStringExtra("appWidgetAction"));
        assertEquals(R.id.tvSwitch, toggle.getIntExtra("EXTRA_CLICK_VIEW_ID", 0));
        assertEquals("d1", toggle.getStringExtra("deviceId"));
        // The lamp is on, so its switch sends off.
        assertEquals(j("{'switch':'off'}"), toggle.getStringExtra("deviceParams"));
        assertEquals("ACTION_APP_WIDGET_GOTO_DETAIL", click(lamp, R.id.ivArrow).getStringExtra("appWidgetAction"));
        // Outlet 1 is off, so its button sends the whole switches array with that outlet turned on
        // and outlet 0 unchanged.
        assertEquals(j("{'switches':[{'switch':'on','outlet':0},{'switch':'on','outlet':1}]}"),
                click(plug, R.id.tvSwitch1).getStringExtra("deviceParams"));
    }

    @Test
    public void singleWidgetShowsLoginAddOrSwitchStateAndOpensItsActivity() {
        int single = place(SingleAppWidget.class, R.layout.single_widget_main);
        // Logged out, only the login text shows, and clicking it opens SingleAppWidgetActivity
        // with the add-device action.
        assertTrue(shown(view(single), R.id.tvLogin));
        assertFalse(shown(view(single), R.id.ivSwitch));
        Intent add = click(view(single), R.id.tvLogin);
        assertEquals(SingleAppWidgetActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("ACTION_APP_WIDGET_ADD_DEVICE", add.getStringExtra("appWidgetAction"));

        push("'userId':'u1'", ALL, widget("u1", single, "[]"));
        // A user with no chosen device gets the add-device image in place of the login text.
        assertTrue(shown(view(single), R.id.ivAddDevice));
        assertFalse(shown(view(single), R.id.tvLogin));
        push("'userId':'u1'", ALL, widget("u1", single, "[`d3`]"));
        assertEquals("Dark", text(view(single), R.id.tvDeviceName));
        // The switch image follows the device: widget_off for d3, widget_offline for d4 even
        // though it reports on, and widget_on for d1.
        assertEquals(R.drawable.widget_off, image(view(single), R.id.ivSwitch));
        push("'userId':'u1'", ALL, widget("u1", single, "[`d4`]"));
        assertEquals(R.drawable.widget_offline, image(view(single), R.id.ivSwitch));
        push("'userId':'u1'", ALL, widget("u1", single, "[`d1`]"));
        assertEquals(R.drawable.widget_on, image(view(single), R.id.ivSwitch));
        assertFalse(shown(view(single), R.id.ivAddDevice));

        // The switch click carries the whole device JSON, the opposite switch state and widget
        // type 1.
        Intent toggle = click(view(single), R.id.ivSwitch);
        assertEquals(SingleAppWidgetActivity.class.getName(), toggle.getComponent().getClassName());
        assertEquals("ACTION_APP_WIDGET_ITEM_CLICK", toggle.getStringExtra("appWidgetAction"));
        assertEquals(j(LAMP), toggle.getStringExtra("device"));
        assertEquals(j("{'switch':'off'}"), toggle.getStringExtra("deviceParams"));
        assertEquals(1, toggle.getIntExtra("appWidgetType", 0));
    }

    @Test
    public void removedWidgetsDropTheirCachedEntries() {
        // With two multiple widgets, each cache ends up with two keys, one per widget id written
        // as a string.
        int[] ids = shadowOf(manager).createWidgets(MultipleAppWidget.class, R.layout.widget_main, 2);
        List<Map<String, ?>> maps = Arrays.asList(AppWidget.remoteViewsMap, AppWidget.deviceListDataMap,
                AppWidget.deviceListViewMap);
        push("'userId':'u1'", LAMP, widget("u1", ids[0], "[`d1`]") + "," + widget("u1", ids[1], "[`d1`]"));
        for (Map<String, ?> map : maps) {
            assertEquals(2, map.size());
        }
        // Deleting one widget leaves only the other widget's id in every cache.
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
        for (Map<String, ?> map : maps) {
            assertEquals(Collections.singleton(String.valueOf(ids[1])), map.keySet());
        }
        // Disabling the provider empties all three caches.
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        for (Map<String, ?> map : maps) {
            assertTrue(map.isEmpty());
        }
    }

    @Test
    public void moduleStoresTheUsersWidgetsSkipsRepeatsAndForwardsBroadcasts() {
        // Widget 6 belongs to another user, and dX is not in the device list.
        String widgets = widget("u1", 5, "[`d1`,`dX`]") + "," + widget("u9", 6, "[`d1`]");
        shadowOf(app).clearBroadcastIntents();
        push("'userId':'u1'", LAMP, widgets);
        PreferencesUtil preferences = new PreferencesUtil(app);
        // Only u1's widget 5 is stored, and it holds just the listed device, so the unknown id is
        // left out.
        assertEquals(j("[" + LAMP + "]"), preferences.getAppWidgetDevicesJSONArray(5).toString());
        assertNull(preferences.getAppWidgetDevicesJSONArray(6));
        // The first push sends two broadcasts.
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
        push("'userId':'u1'", LAMP, widgets);
        // Pushing identical data again sends no further broadcast.
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());

        shadowOf(app).clearBroadcastIntents();
        // Only the second call, with "{}", is broadcast, first to the multiple provider and then
        // to the single one, each carrying the data as appWidgetData.
        module.sendBroadcast("ACTION_X", "");
        module.sendBroadcast("ACTION_X", "{}");
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent.add(intent.getAction() + " " + intent.getComponent().getClassName() + " " + intent.getStringExtra("appWidgetData"));
        }
        assertEquals(Arrays.asList("ACTION_X appwidget.MultipleAppWidget {}", "ACTION_X appwidget.SingleAppWidget {}"), sent);

        List<Object> answers = new ArrayList<>();
        // A tap string set on the module is handed back unchanged.
        module.setAppWidgetIntentJsonStr("{\"tap\":1}");
        module.getAppWidgetIntentJsonStr(args -> answers.add(args[0]));
        assertEquals(Arrays.asList("{\"tap\":1}"), answers);
    }

    /**
     * Creates a widget in the shadow manager and returns its id.
     */
    private int place(Class<? extends AppWidgetProvider> provider, int layout) {
        return shadowOf(manager).createWidget(provider, layout);
    }

    private View view(int id) {
        return shadowOf(manager).getViewFor(id);
    }

    /**
     * Asks a newly created AppWidgetListService for the row factory of the given widget id.
     */
    private RemoteViewsFactory factory(int id) {
        return Robolectric.buildService(AppWidgetListService.class).create().get()
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    }

    /**
     * Hosts the rows in a ListView laid out at 480 by 800, so that its children exist and can be
     * found and clicked.
     */
    private ListView list(PendingIntent template, RemoteViews... rows) {
        RemoteViews.RemoteCollectionItems.Builder items = new RemoteViews.RemoteCollectionItems.Builder();
        for (int i = 0; i < rows.length; i++) {
            items.addItem(i, rows[i]);
        }
        RemoteViews host = new RemoteViews(app.getPackageName(), R.layout.widget_main);
        host.setRemoteAdapter(R.id.lv_list, items.build());
        host.setPendingIntentTemplate(R.id.lv_list, template);
        ListView list = host.apply(app, new AppWidgetHostView(app)).findViewById(R.id.lv_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Idling the main looper lets posted widget updates run before views are read.
     */
    private void push(String user, String devices, String widgets) {
        module.updateAllAppWidget(j("{" + user + ",'deviceList':[" + devices + "],'appWidgetData':[" + widgets + "]}"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends the broadcast to MultipleAppWidget and runs its receiver.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent.setClass(app, MultipleAppWidget.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the activity started by the click, or null if none was started.
     */
    private Intent click(View root, int id) {
        root.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * devices must already be a JSON array of ids written with backticks.
     */
    private static String widget(String user, int id, String devices) {
        return "{'userId':'" + user + "','appWidgetId':" + id + ",'devices':'" + devices + "'}";
    }

    /**
     * Single quotes become double quotes and backticks become escaped quotes, for JSON nested
     * inside strings.
     */
    private static String j(String json) {
        return json.replace("'", "\"").replace("`", "\\\"");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int image(View root, int id) {
        // The resource id that the drawable was loaded from.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
