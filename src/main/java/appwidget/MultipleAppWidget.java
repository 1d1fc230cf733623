/*
 * Receives broadcasts for the multi-device home-screen widget and redraws it from values kept in
 * PreferencesUtil. onReceive sends three custom actions to an update, add-device and row-click
 * handler. updateWidget builds each widget's RemoteViews once and caches them in remoteViewsMap by
 * id. On later calls it compares the title, the list visibility state and the device JSON with the
 * values last saved per widget and changes only what differs. When the device JSON changes it
 * fills deviceListDataMap and deviceListViewMap for the list adapter before telling the manager
 * the list data changed. Taps on a row switch or on add device start AppWidgetJsService with the
 * widget id and device details and take a wake lock through HeadlessJsTaskService.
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

public class MultipleAppWidget extends AppWidget {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class sees every broadcast before the custom actions are checked here.
        super.onReceive(context, intent);
        HLog.i(TAG,"onReceive");
        if(intent ==null)
            return;
        String action = intent.getAction();
        if(action==null)
            return;
        try {
            // Unknown actions fall through and do nothing; errors from any handler are logged
            // here.
            switch (action) {
                case "ACTION_APP_WIDGET_UPDATE":
                    updateAllWidgetView(context,intent.getStringExtra("appWidgetData"));
                    break;
                case "ACTION_APP_WIDGET_ADD_DEVICE":
                    addDevice(context,intent);
                    break;
                case "ACTION_APP_WIDGET_ITEM_CLICK":
                    itemClick(context,intent);
                    break;
                default:
            }
        }catch (Exception e){
            HLog.e(TAG,e);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        HLog.i(TAG,"onUpdate");
        PreferencesUtil preferencesUtil = new PreferencesUtil(context);
        // The ids passed in are not used; every id currently bound to this class is refreshed.
        // Clearing the saved title and device JSON and setting state INIT makes each check in
        // updateWidget see a change. Example: saved title "Alice" reset to "" means "Alice" is
        // written to the view again.
        for (int appWidgetId : appWidgetManager.getAppWidgetIds(new ComponentName(context, MultipleAppWidget.class))) {
            HLog.i(TAG,"onUpdate appWidgetId:"+appWidgetId);
            preferencesUtil.setLastAppWidgetTitleStr(appWidgetId,"");
            preferencesUtil.setAppWidgetDeviceListState(appWidgetId,PreferencesUtil.APPWIDGET_DEVICELIST_STATE_INIT);
            preferencesUtil.setLastAppWidgetDevicesJsonStr(appWidgetId,"");
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        HLog.i(TAG,"updateWidget");
        // 0 is the default when an id extra or field is missing, so it is treated as no widget.
        if (appWidgetId == 0)
            return;
        PreferencesUtil preferencesUtil = new PreferencesUtil(context);
        String userId = preferencesUtil.getUserIdStr();
        String mNickName = preferencesUtil.getUserNicknameStr();
        Log.i(TAG,"updateWidget userId:"+userId+",mNickName:"+mNickName);
        // The cache is in memory only. After the process restarts this is null and the views are
        // built again from scratch.
        RemoteViews views = remoteViewsMap.get(String.valueOf(appWidgetId));
        if(views==null) {
            HLog.i(TAG,"create new RemoteViews and its appWidgetId is :"+appWidgetId);
            // A new RemoteViews carries none of the earlier text or visibility, so the saved
            // values are reset to force every setting below to be applied.
            preferencesUtil.setLastAppWidgetTitleStr(appWidgetId,"");
            preferencesUtil.setAppWidgetDeviceListState(appWidgetId,PreferencesUtil.APPWIDGET_DEVICELIST_STATE_INIT);
            preferencesUtil.setLastAppWidgetDevicesJsonStr(appWidgetId,"");
            views = new RemoteViews(context.getPackageName(), R.layout.widget_main);
            Intent mIntent = new Intent(context, MultipleAppWidgetActivity.class);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The unique category keeps this PendingIntent apart from the row template below. Both
            // use request code 0 and the same activity, so without it one would overwrite the
            // other's extras.
            mIntent.addCategory(System.nanoTime() + "");
            mIntent.putExtra("appWidgetAction", "ACTION_APP_WIDGET_ADD_DEVICE");
            mIntent.putExtra("appWidgetId", appWidgetId);
            mIntent.putExtra("appWidgetType", AppWidgetHelper.APP_WIDGET_TYPE_MULTIPLE);
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The title and the add button share one intent that opens the activity with the
            // add-device action.
            views.setOnClickPendingIntent(R.id.tv_title,mPendingIntent);
            views.setOnClickPendingIntent(R.id.tv_add,mPendingIntent);

            Intent serviceIntent = new Intent(context, AppWidgetListService.class);
            // The unique category keeps the list-service intents of different widgets from
            // comparing equal, so each widget gets its own adapter with its own appWidgetId.
            serviceIntent.addCategory(System.nanoTime() + "");
            serviceIntent.putExtra("appWidgetId", appWidgetId);
            serviceIntent.putExtra("appWidgetType", AppWidgetHelper.APP_WIDGET_TYPE_MULTIPLE);
            views.setRemoteAdapter(R.id.lv_list, serviceIntent);
            Intent serviceTemplateIntent = new Intent(context, MultipleAppWidgetActivity.class);
            serviceTemplateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            serviceTemplateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            serviceTemplateIntent.addCategory(System.nanoTime() + "");
            serviceTemplateIntent.putExtra("appWidgetId", appWidgetId);
            serviceTemplateIntent.putExtra("appWidgetType", AppWidgetHelper.APP_WIDGET_TYPE_MULTIPLE);
            PendingIntent servicePendingIntent = PendingIntent.getActivity(context, 0, serviceTemplateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Row clicks fill their own extras into this template, such as the device JSON and
            // EXTRA_CLICK_VIEW_ID.
            views.setPendingIntentTemplate(R.id.lv_list, servicePendingIntent);

            remoteViewsMap.put(String.valueOf(appWidgetId),views);
        }
        // When logged out, the list is hidden, the add button shows the login title, and the
        // stored device arrays for this widget are cleared. The title comparison keeps this from
        // repeating on every update.
        if(TextUtils.isEmpty(userId)){
            String title = context.getString(R.string.login);
            if(title.equals(preferencesUtil.getLastAppWidgetTitleStr(appWidgetId))){
                Log.i(TAG,"未登录，title.equals(preferencesUtil.getLastAppWidgetTitleStr(appWidgetId)),appWidgetId:"+appWidgetId);
            }else{
                Log.i(TAG,"未登录，!title.equals(preferencesUtil.getLastAppWidgetTitleStr(appWidgetId)),appWidgetId:"+appWidgetId);
                views.setViewVisibility(R.id.lv_list, View.GONE);
                views.setViewVisibility(R.id.tv_add,View.VISIBLE);
                views.setCharSequence(R.id.tv_title, "setText", title);
                preferencesUtil.setLastAppWidgetTitleStr(appWidgetId,title);
                preferencesUtil.setAppWidgetDeviceListState(appWidgetId,PreferencesUtil.APPWIDGET_DEVICELIST_STATE_INIT);
                preferencesUtil.setAppWidgetDevicesJsonStr(appWidgetId,"");
                preferencesUtil.setLastAppWidgetDevicesJsonStr(appWidgetId,"");
            }
        }else{
            // The nickname is used when present and the user id otherwise. Example: nickname ""
            // and userId "u1" give the title "u1".
            String title = TextUtils.isEmpty(mNickName)?userId:mNickName;
            if(title.equals(preferencesUtil.getLastAppWidgetTitleStr(appWidgetId))){
                Log.i(TAG,"已登录，title.equals(preferencesUtil.getLastAppWidgetTitleStr(appWidgetId)),appWidgetId:"+appWidgetId);
            }else{
                Log.i(TAG,"已登录，!title.equals(preferencesUtil.getLastAppWidgetTitleStr(appWidgetId)),appWidgetId:"+appWidgetId);
                views.setCharSequence(R.id.tv_title, "setText", title);
                preferencesUtil.setLastAppWidgetTitleStr(appWidgetId,title);
            }

            JSONArray deviceJSONArray = preferencesUtil.getAppWidgetDevicesJSONArray(appWidgetId);
            if(deviceJSONArray != null && deviceJSONArray.length()>0){
                Log.i(TAG,"deviceJSONArray != null && deviceJSONArray.length() > 0");
                // The SHOW and HIDE states remember the visibility already applied, so it is set
                // only on a transition.
                if(preferencesUtil.getAppWidgetDeviceListState(appWidgetId) == PreferencesUtil.APPWIDGET_DEVICELIST_STATE_SHOW){
                    Log.i(TAG,"preferencesUtil.getAppWidgetDeviceListState(appWidgetId) == PreferencesUtil.APPWIDGET_DEVICELIST_STATE_SHOW");
                }else{
                    Log.i(TAG,"preferencesUtil.getAppWidgetDeviceListState(appWidgetId) != PreferencesUtil.APPWIDGET_DEVICELIST_STATE_SHOW");
                    views.setViewVisibility(R.id.tv_add,View.GONE);
                    views.setViewVisibility(R.id.lv_list, View.VISIBLE);
                    preferencesUtil.setAppWidgetDeviceListState(appWidgetId,PreferencesUtil.APPWIDGET_DEVICELIST_STATE_SHOW);
                }

                String str = preferencesUtil.getAppWidgetDevicesJsonStr(appWidgetId);
                // The row data and views are rebuilt only when the stored device JSON differs from
                // the last one drawn. Both maps are filled before the notify call so the adapter
                // reads the new contents, and the new JSON is saved last.
                if(preferencesUtil.getLastAppWidgetDevicesJsonStr(appWidgetId).equals(str)){
                    Log.i(TAG,"preferencesUtil.getAppWidgetDevicesJsonStr(appWidgetId)和上次一样，appWidgetId："+appWidgetId);
                }else{
                    Log.i(TAG,"preferencesUtil.getAppWidgetDevicesJsonStr(appWidgetId)和上次不一样，appWidgetId："+appWidgetId);
                    initDeviceListData(context,appWidgetId);
                    initDeviceListView(context,appWidgetId);
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lv_list);
                    preferencesUtil.setLastAppWidgetDevicesJsonStr(appWidgetId,str);
                }
            }else{
                Log.i(TAG,"!(deviceJSONArray != null && deviceJSONArray.length() > 0)");
                if(preferencesUtil.getAppWidgetDeviceListState(appWidgetId) == PreferencesUtil.APPWIDGET_DEVICELIST_STATE_HIDE){
                    Log.i(TAG,"preferencesUtil.getAppWidgetDeviceListState(appWidgetId) == PreferencesUtil.APPWIDGET_DEVICELIST_STATE_HIDE");
                }else{
                    Log.i(TAG,"preferencesUtil.getAppWidgetDeviceListState(appWidgetId) != PreferencesUtil.APPWIDGET_DEVICELIST_STATE_HIDE");
                    views.setViewVisibility(R.id.lv_list, View.GONE);
                    views.setViewVisibility(R.id.tv_add,View.VISIBLE);
                    preferencesUtil.setAppWidgetDeviceListState(appWidgetId,PreferencesUtil.APPWIDGET_DEVICELIST_STATE_HIDE);
                }
            }
        }
        // This is always pushed, even when no check changed anything; it sends the full cached
        // views.
        appWidgetManager.updateAppWidget(appWidgetId,views);
    }

    /**
     * First brings MainActivity forward, then starts AppWidgetJsService with the add-device action
     * and the incoming widget id and type. A missing type is passed on as 0.
     */
    private void addDevice(Context context,Intent intent){
        try {
            Intent startMainActivityIntent = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startMainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntent.send();

            Intent newIntent = new Intent(context, AppWidgetJsService.class);
            newIntent.putExtra("appWidgetAction", "ACTION_APP_WIDGET_ADD_DEVICE");
            newIntent.putExtra("appWidgetId", intent.getIntExtra("appWidgetId", 0));
            int appWidgetType = intent.getIntExtra("appWidgetType", 0);
            newIntent.putExtra("appWidgetType", appWidgetType);
            PendingIntent servicePendingIntent = PendingIntent.getService(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            servicePendingIntent.send();
            // The wake lock is taken right after the service is started, for the headless JS task.
            HeadlessJsTaskService.acquireWakeLockNow(context);
        } catch (Exception e) {
            HLog.i(TAG,e.toString());
        }
    }

    private void itemClick(Context context,Intent intent){
        try {
            Bundle clickBundle = intent.getExtras();
            if(clickBundle == null)
                return;
            // A missing view id reads as 0, which matches no case, so the click is ignored.
            int viewId = clickBundle.getInt("EXTRA_CLICK_VIEW_ID");
            switch (viewId){
                case R.id.ivArrow:
                    gotoDetail(context,intent);
                    break;
                case R.id.tvSwitch0:
                case R.id.tvSwitch1:
                case R.id.tvSwitch2:
                case R.id.tvSwitch3:
                case R.id.tvSwitch:
                    // A switch tap goes on only with network access and an online device;
                    // otherwise a toast is shown and nothing is sent.
                    if(!NetUtil.isNetAvailable(context)) {
                        UiUtil.showToastShort(context, context.getString(R.string.not_internet_current));
                        return;
                    }
                    // A missing or malformed "device" extra throws here and is only logged.
                    JSONObject device = new JSONObject(intent.getStringExtra("device"));
                    if (!device.optBoolean("online", false)) {
                        UiUtil.showToastShort(context, context.getString(R.string.device_offline));
                        return;
                    }
                    Intent newIntent = new Intent(context, AppWidgetJsService.class);
                    newIntent.putExtra("appWidgetAction", "ACTION_APP_WIDGET_ITEM_CLICK");
                    newIntent.putExtra("appWidgetId", intent.getIntExtra("appWidgetId", 0));
                    newIntent.putExtra("appWidgetType", AppWidgetHelper.APP_WIDGET_TYPE_MULTIPLE);
                    newIntent.putExtra("deviceId", device.optString("deviceid",""));
                    newIntent.putExtra("deviceParams", intent.getStringExtra("deviceParams"));
                    // Unlike addDevice, the service is started directly here, without a
                    // PendingIntent.
                    context.startService(newIntent);
                    HeadlessJsTaskService.acquireWakeLockNow(context);
                    break;
            }
        } catch (Exception e) {
            HLog.e(TAG,e);
        }
    }

    /**
     * Opens the widget activity with the goto-detail action and the tapped device's "deviceid";
     * the unique category keeps its PendingIntent separate.
     */
    private void gotoDetail(Context context,Intent intent){
        try {
            JSONObject device = new JSONObject(intent.getStringExtra("device"));
            Intent newIntent = new Intent(context, MultipleAppWidgetActivity.class);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            newIntent.addCategory(System.nanoTime() + "");
            newIntent.putExtra("appWidgetAction", "ACTION_APP_WIDGET_GOTO_DETAIL");
            newIntent.putExtra("appWidgetId", intent.getIntExtra("appWidgetId", 0));
            newIntent.putExtra("appWidgetType", AppWidgetHelper.APP_WIDGET_TYPE_MULTIPLE);
            newIntent.putExtra("deviceId", device.optString("deviceid",""));
            PendingIntent servicePendingIntent = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            servicePendingIntent.send();
        } catch (Exception e) {
            HLog.e(TAG,e);
        }
    }

    private void updateAllWidgetView(Context context,String data){
        HLog.i(TAG,"updateAllWidgetView");
        // The payload only triggers the redraw; its contents are not read, because updateWidget
        // takes everything from preferences.
        if(TextUtils.isEmpty(data))
            return;
        try{
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MultipleAppWidget.class));
            for (int appWidgetId : appWidgetIds) {
                Log.i(TAG,"updateAllWidgetView appWidgetId:"+appWidgetId);
                updateWidget(context,appWidgetManager,appWidgetId);
            }
        }catch (Exception e){
            Log.e(TAG, Log.getStackTraceString(e));
        }

    }

    /**
     * Copies the stored device array for this widget into a list under its id. A null array leaves
     * any earlier entry in place.
     */
    private void initDeviceListData(Context context,int appWidgetId){
        Log.i(TAG,"initDeviceListData(Context context,int appWidgetId) appWidgetId："+appWidgetId);
        try {
            PreferencesUtil preferencesUtil = new PreferencesUtil(context);
            JSONArray deviceJSONArray = preferencesUtil.getAppWidgetDevicesJSONArray(appWidgetId);
            if(deviceJSONArray != null){
                List<JSONObject> deviceList = new ArrayList<>();
                for(int i=0,len=deviceJSONArray.length();i<len;i++)
                    deviceList.add(deviceJSONArray.getJSONObject(i));
                deviceListDataMap.put(String.valueOf(appWidgetId),deviceList);
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Builds one row view per device, choosing its class by "uiid". Unsupported uiids are skipped,
     * so this list can hold fewer entries than the one from initDeviceListData.
     */
    private void initDeviceListView(Context context,int appWidgetId){
        Log.i(TAG,"initDeviceListView(Context context,int appWidgetId) appWidgetId："+appWidgetId);
        try {
            PreferencesUtil preferencesUtil = new PreferencesUtil(context);
            JSONArray deviceJSONArray = preferencesUtil.getAppWidgetDevicesJSONArray(appWidgetId);
            if(deviceJSONArray != null){
                List<AppWidgetItemView> appWidgetItemViews =new ArrayList<>();
                for(int i=0,len=deviceJSONArray.length();i<len;i++) {
                    JSONObject tempDeviceJSONObject = deviceJSONArray.getJSONObject(i);
                    // Each row view gets the widget id, the full device JSON, its id and its
                    // online flag through init.
                    Bundle arg = new Bundle();
                    arg.putInt("appWidgetId",appWidgetId);
                    arg.putString("device",tempDeviceJSONObject.toString());
                    arg.putString("deviceId",tempDeviceJSONObject.optString("deviceid",""));
                    arg.putBoolean("deviceOnline",tempDeviceJSONObject.optBoolean("online",false));
                    AppWidgetItemView appWidgetItemView = null;
                    int uiid = tempDeviceJSONObject.optInt("uiid",0);
                    // Example: uiid 1 gives a SingleItemView, uiid 4 or 30 gives a
                    // MultipleItemView, and uiid 2 is logged and dropped.
                    switch (uiid){
                        case 1:
                        case 5:
                        case 6:
                        case 14:
                        case 15:
                        case 24:
                        case 27:
                            appWidgetItemView = new SingleItemView(context, context.getPackageName());
                            break;
                        case 4:
                        case 9:
                            appWidgetItemView = new MultipleItemView(context, context.getPackageName());
                            break;
                        case 29:
                        case 30:
                        case 31:
                            appWidgetItemView = new MultipleItemView(context, context.getPackageName());
                            break;
                        default:
                            Log.i(TAG,"initDeviceListView 不支持的uiid:"+uiid);
                    }
                    if(appWidgetItemView!=null) {
                        appWidgetItemView.init(arg);
                        appWidgetItemViews.add(appWidgetItemView);
                    }
                }
                deviceListViewMap.put(String.valueOf(appWidgetId),appWidgetItemViews);
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }


}
