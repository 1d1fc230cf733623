/*
 * Base app-widget provider that owns three static caches: views, device JSON lists and row views
 * for each widget, all keyed by the widget id as a decimal string. The system calls onDeleted with
 * the removed ids and onDisabled when the last instance is gone. onDeleted drops each removed id's
 * entries and onDisabled empties every map. AppWidgetListService reads the two device maps with
 * the same string key.
 */
package appwidget;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import common.HLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppWidget extends AppWidgetProvider {

    protected static final Map<String, RemoteViews> remoteViewsMap = new HashMap<>();
    public static final Map<String, List<JSONObject>> deviceListDataMap = new HashMap<>();
    public static final Map<String, List<AppWidgetItemView>> deviceListViewMap = new HashMap<>();

    protected String TAG = this.getClass().getSimpleName();

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        HLog.i(TAG, "onEnabled");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        HLog.i(TAG, "onDeleted");
        if (null == appWidgetIds) {
            return;
        }
        for (int appWidgetId : appWidgetIds) {
            remoteViewsMap.remove(String.valueOf(appWidgetId));
            deviceListDataMap.remove(String.valueOf(appWidgetId));
            deviceListViewMap.remove(String.valueOf(appWidgetId));
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        HLog.i(TAG, "onDisabled");

        remoteViewsMap.clear();
        deviceListDataMap.clear();
        deviceListViewMap.clear();
    }
}
