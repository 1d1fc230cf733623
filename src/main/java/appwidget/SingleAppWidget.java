/*
 * Widget provider for the single-switch widget. onReceive handles three broadcast actions: adding
 * a device, tapping the switch, and a data refresh. onUpdate and the refresh action both redraw
 * every instance through updateWidget, which keeps one RemoteViews per widget id in
 * remoteViewsMap. A widget's device is found by matching the stored widget records on user id and
 * widget id, then resolving the listed device ids against the stored device list. Taps on a drawn
 * widget open SingleAppWidgetActivity with the device JSON and the opposite switch state.
 */
package appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.entrance_guard.MainActivity;
import com.entrance_guard.R;
import com.facebook.react.HeadlessJsTaskService;

import common.HLog;
import common.NetUtil;
import common.PreferencesUtil;
import common.UiUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleAppWidget extends AppWidget
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        super.onReceive(context, intent);
        HLog.i(TAG, "onReceive");
        if (intent == null)
        {
            return;
        }
        String action = intent.getAction();
        // Broadcasts without an action are ignored; an unknown action falls through the switch
        // with no effect.
        if (action == null)
        {
            return;
        }
        try
        {
            switch (action)
            {
                case "ACTION_APP_WIDGET_ADD_DEVICE": // 添加设备
                    addDevice(context, intent);
                    break;
                case "ACTION_APP_WIDGET_ITEM_CLICK": // 开关控制
                    itemClick(context, intent);
                    break;
                case "ACTION_APP_WIDGET_UPDATE":
                    // The extra only has to be non-empty here; the widgets are redrawn from the
                    // data already in preferences, not from this string.
                    String appWidgetData = intent.getStringExtra("appWidgetData"); // 设备全量数据
                    updateAllWidgetView(context, appWidgetData);
                    break;
            }
        }
        catch (Exception e)
        {
            HLog.e(TAG, e);
        }
    }

    /**
     * Opens MainActivity and then starts the JS service with the add action. Widget id and type
     * are copied from the broadcast, defaulting to 0.
     */
    private void addDevice(Context context, Intent intent)
    {
        try
        {
            // 打开主页
            Intent addIntent = new Intent(context, MainActivity.class);
            PendingIntent.getActivity(context, 0, addIntent, PendingIntent.FLAG_UPDATE_CURRENT).send();
            // 添加设备
            Intent intentService = new Intent(context, AppWidgetJsService.class);
            intentService.putExtra("appWidgetAction", "ACTION_APP_WIDGET_ADD_DEVICE"); // 添加设备
            intentService.putExtra("appWidgetId", intent.getIntExtra("appWidgetId", 0));
            intentService.putExtra("appWidgetType", intent.getIntExtra("appWidgetType", 0));
            PendingIntent.getService(context, 0, intentService, PendingIntent.FLAG_UPDATE_CURRENT).send();
            HeadlessJsTaskService.acquireWakeLockNow(context);
        }
        catch (Exception e)
        {
            HLog.i(TAG, e.toString());
        }
    }

    private void itemClick(Context context, Intent intent)
    {
        try
        {
            Bundle bundle = intent.getExtras();
            if (bundle == null)
            {
                return;
            }
            // A missing view id reads as 0 and matches no case, so the broadcast is dropped
            // silently.
            int extraClickViewId = bundle.getInt("EXTRA_CLICK_VIEW_ID");
            switch (extraClickViewId)
            {
                case R.id.ivSwitch: // 切换插座开关
                    if (!NetUtil.isNetAvailable(context))
                    {
                        UiUtil.showToastShort(context, context.getString(R.string.not_internet_current));
                        return;
                    }
                    // The "device" extra must hold JSON text; a null or malformed value throws.
                    // That exception is caught below and logged, so no service starts.
                    JSONObject deviceJson = new JSONObject(intent.getStringExtra("device"));
                    boolean isOnline = deviceJson.optBoolean("online", false);
                    if (!isOnline)
                    {
                        UiUtil.showToastShort(context, context.getString(R.string.device_offline));
                        return;
                    }
                    Intent intentService = new Intent(context, AppWidgetJsService.class);
                    intentService.putExtra("appWidgetAction", "ACTION_APP_WIDGET_ITEM_CLICK");
                    intentService.putExtra("appWidgetId", intent.getIntExtra("appWidgetId", 0));
                    intentService.putExtra("appWidgetType", intent.getIntExtra("appWidgetType", 0));
                    intentService.putExtra("deviceId", deviceJson.optString("deviceid", ""));
                    // deviceParams is forwarded untouched, null included; the service receives the
                    // state chosen when the widget was drawn.
                    intentService.putExtra("deviceParams", intent.getStringExtra("deviceParams"));
                    context.startService(intentService);
                    HeadlessJsTaskService.acquireWakeLockNow(context);
                    break;
            }
        }
        catch (Exception e)
        {
            HLog.e(TAG, e);
        }
    }

    /**
     * Returns the first resolvable device for a widget, or null when there is no user id, either
     * stored array is missing, no record matches, or no listed id is found. Example: a record for
     * this user and id 7 lists ["a","b"], and only "b" is in the device list, so b's object is
     * returned.
     */
    private JSONObject getDeviceJson(Context context, int appWidgetId)
    {
        PreferencesUtil preferencesUtil = new PreferencesUtil(context);
        String userId = preferencesUtil.getUserIdStr();
        JSONArray deviceList = preferencesUtil.getAllDeviceJSONArray();
        JSONArray appWidgetData = preferencesUtil.getAppWidgetDataJSONArray();
        if (TextUtils.isEmpty(userId) || deviceList == null || appWidgetData == null)
        {
            Log.i(TAG, ",userId==" + userId + ",deviceList == null || appWidgetData == null");
            return null;
        }
        try
        {
            JSONArray deviceIds = null;
            // 在appWidgetData中寻找匹配数据
            for (int i = 0; i < appWidgetData.length(); i++)
            {
                JSONObject appWidgetJson = appWidgetData.getJSONObject(i);
                if (appWidgetJson.optString("userId", "").equals(userId) && appWidgetJson.optInt("appWidgetId", 0) == appWidgetId)
                {
                    // The record keeps its device ids as JSON text, so it is parsed here; a
                    // missing field gives an empty list. The first matching record wins.
                    deviceIds = new JSONArray(appWidgetJson.optString("devices", "[]"));
                    break;
                }
            }
            if (deviceIds == null)
            {
                Log.i(TAG, ",deviceIds == null");
                return null;
            }
            List<JSONObject> widgetDeviceData = new ArrayList<>();
            int deviceIdsLength = deviceIds.length();
            for (int i = 0; i < deviceIdsLength; i++)
            {
                String deviceId = deviceIds.getString(i);
                JSONObject widgetData = getWidgetData(deviceList, deviceId);
                if (widgetData != null)
                {
                    widgetDeviceData.add(widgetData);
                }
            }
            if (widgetDeviceData.size() > 0)
            {
                return widgetDeviceData.get(0);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Linear scan on "deviceid" that returns the first equal entry, or null if none matches or
     * reading the array throws.
     */
    private JSONObject getWidgetData(JSONArray deviceList, String deviceId)
    {
        try
        {
            for (int k = 0; k < deviceList.length(); k++)
            {
                JSONObject deviceJson = deviceList.getJSONObject(k);
                if (deviceJson.optString("deviceid", "").equals(deviceId))
                {
                    return deviceJson;
                }
            }
        }
        catch (Exception e)
        {
            HLog.e(TAG, e);
        }
        return null;
    }

    private void updateAllWidgetView(Context context, String data)
    {
        HLog.i(TAG, "updateAllWidgetView");
        if (TextUtils.isEmpty(data))
        {
            return;
        }
        try
        {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // getClass() is used so that only the instances registered for this provider class are
            // refreshed.
            ComponentName componentName = new ComponentName(context, this.getClass());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            for (int appWidgetId : appWidgetIds)
            {
                updateWidget(context, appWidgetManager, appWidgetId);
            }
        }
        catch (Exception e)
        {
            HLog.e(TAG, e);
        }
    }

    /**
     * Builds the requested next state, which is the opposite of the current one: isOn true gives
     * {"switch":"off"} and false gives {"switch":"on"}.
     */
    private String getDeviceParams(boolean isOn)
    {
        String paramsStr = "";
        try
        {
            JSONObject params = new JSONObject();
            params.put("switch", isOn ? "off" : "on");
            paramsStr = params.toString();
        }
        catch (Exception e)
        {
            HLog.e(TAG, e);
        }
        HLog.i(TAG, "params==" + paramsStr);
        return paramsStr;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        HLog.i(TAG, "onUpdate");

        // The passed appWidgetIds are not used; every instance of this provider is redrawn.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
        for (int appWidgetId : allWidgetIds)
        {
            updateWidget(context, appWidgetManager, appWidgetId);
            HLog.i(TAG, "appWidgetId:    " + appWidgetId);
        }
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
    {
        HLog.i(TAG, "updateWidget");
        // Id 0 is the default used for a missing widget id, so it is skipped.
        if (appWidgetId == 0)
        {
            return;
        }
        PreferencesUtil preferencesUtil = new PreferencesUtil(context);
        String userId = preferencesUtil.getUserIdStr();

        // The cache key is the id as a string. The add and login click intents are set only when
        // the RemoteViews is first created, and later redraws reuse them.
        RemoteViews remoteViews = remoteViewsMap.get(String.valueOf(appWidgetId));
        if (remoteViews == null)
        {
            HLog.i(TAG, "create new RemoteViews and its appWidgetId is :" + appWidgetId);
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.single_widget_main);
            Intent addIntent = new Intent(context, SingleAppWidgetActivity.class);
            addIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            addIntent.addCategory("" + System.nanoTime());
            addIntent.putExtra("appWidgetAction", "ACTION_APP_WIDGET_ADD_DEVICE");
            addIntent.putExtra("appWidgetId", appWidgetId);
            addIntent.putExtra("appWidgetType", AppWidgetHelper.APP_WIDGET_TYPE_SINGLE);
            // All widgets share request code 0, but the nanoTime category keeps each widget's
            // PendingIntent distinct, so one widget does not replace another's extras.
            PendingIntent addPendingIntent = PendingIntent.getActivity(context, 0, addIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // 设置点击动作
            remoteViews.setOnClickPendingIntent(R.id.ivAddDevice, addPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.tvLogin, addPendingIntent);
            remoteViewsMap.put(String.valueOf(appWidgetId), remoteViews);
        }
        // With no signed-in user, only the login prompt is shown.
        if (TextUtils.isEmpty(userId))
        {
            remoteViews.setViewVisibility(R.id.tvLogin, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.ivAddDevice, View.GONE);
            remoteViews.setViewVisibility(R.id.ivSwitch, View.GONE);
            remoteViews.setViewVisibility(R.id.tvDeviceName, View.GONE);
        }
        else
        {
            try
            {
                // 设置登录状态
                preferencesUtil.setAppWidgetLoginState(appWidgetId, PreferencesUtil.LOGIN_STATE_LOGINED);

                remoteViews.setViewVisibility(R.id.tvLogin, View.GONE);
                JSONObject deviceJson = getDeviceJson(context, appWidgetId);
                if (deviceJson == null)
                {
                    Log.i(TAG, "deviceJson == null");
                    remoteViews.setViewVisibility(R.id.ivAddDevice, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.ivSwitch, View.GONE);
                    remoteViews.setViewVisibility(R.id.tvDeviceName, View.GONE);
                    // This path pushes the views itself and returns, so the final update below is
                    // skipped.
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                    return;
                }
                remoteViews.setViewVisibility(R.id.ivAddDevice, View.GONE);
                remoteViews.setViewVisibility(R.id.ivSwitch, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.tvDeviceName, View.VISIBLE);

                // "params" is read as text and parsed again; when it is missing, "{}" makes the
                // switch read as off.
                JSONObject params = new JSONObject(deviceJson.optString("params", "{}"));
                boolean isOnline = deviceJson.optBoolean("online", false);
                boolean isOn = params.optString("switch", "off").equals("on");

                remoteViews.setTextViewText(R.id.tvDeviceName, deviceJson.optString("name", ""));
                // An offline device always shows the offline icon, whatever its switch state.
                if (isOnline)
                {
                    remoteViews.setImageViewResource(R.id.ivSwitch, isOn ? R.drawable.widget_on : R.drawable.widget_off);
                }
                else
                {
                    remoteViews.setImageViewResource(R.id.ivSwitch, R.drawable.widget_offline);
                }
                // 设置点击动作
                Intent itemIntent = new Intent(context, SingleAppWidgetActivity.class);
                itemIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                itemIntent.addCategory("" + System.nanoTime());
                itemIntent.putExtra("appWidgetAction", "ACTION_APP_WIDGET_ITEM_CLICK");
                itemIntent.putExtra("appWidgetId", appWidgetId);
                itemIntent.putExtra("appWidgetType", AppWidgetHelper.APP_WIDGET_TYPE_SINGLE);
                itemIntent.putExtra("device", deviceJson.toString());
                itemIntent.putExtra("deviceId", deviceJson.optString("deviceid", ""));
                itemIntent.putExtra("deviceParams", getDeviceParams(isOn));
                itemIntent.putExtra("deviceOnline", isOnline);
                // Request code 0 with a unique category gives each redraw a new PendingIntent, so
                // the click carries this redraw's device data.
                PendingIntent itemPendingIntent = PendingIntent.getActivity(context, 0, itemIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.ivSwitch, itemPendingIntent);
            }
            catch (Exception e)
            {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        // Reached after the signed-out branch and after the populated branch, including when an
        // exception there was logged part way through.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
