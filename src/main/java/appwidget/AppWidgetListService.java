/*
 * Supplies the rows of a widget's collection view. The framework asks onGetViewFactory for one
 * factory per bound intent, and that factory stays tied to the widget id carried in the intent.
 * getCount and getViewAt read that widget's device JSON array from preferences on every call and
 * turn each entry into a SingleItemView or a MultipleItemView, chosen by its "uiid". Variant
 * methods build the same rows from AppWidget's static maps or from itemViewMap, which is keyed per
 * row.
 */
package appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import common.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppWidgetListService extends RemoteViewsService {

    /**
     * Static, so it is shared by every factory and widget. Only getViewAtCached adds entries, and
     * nothing in this class removes them.
     */
    private static final Map<String, AppWidgetItemView> itemViewMap = new HashMap<>();

    private String TAG = this.getClass().getSimpleName();

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new AppWidgetListFactory(intent);
    }

    private class AppWidgetListFactory implements RemoteViewsFactory {

        /**
         * Stays 0 when the intent has no widget id, and 0 is then used as the key for the
         * preferences lookups.
         */
        private int appWidgetId = 0;

        private AppWidgetListFactory(Intent intent) {
            try {
                appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                Log.i(TAG, "appWidgetId：" + appWidgetId);
            } catch (Exception ex) {
                Log.e(TAG, Log.getStackTraceString(ex));
            }
        }

        /**
         * Copies every stored JSON object into a list that is local to this method; nothing
         * outside reads that list.
         */
        private void initData() {
            Log.i(TAG, "initData()");
            try {
                List<JSONObject> mDeviceList = new ArrayList<>();
                Context mContext = getApplicationContext();
                PreferencesUtil mPreferencesUtil = new PreferencesUtil(mContext);
                JSONArray mDeviceArray = mPreferencesUtil.getAppWidgetDevicesJSONArray(appWidgetId);
                if (null != mDeviceArray) {
                    List<JSONObject> tempDeviceList = new ArrayList<>();
                    int iLength = mDeviceArray.length();
                    for (int i = 0; i < iLength; i++) {
                        // getJSONObject throws if an element is not an object; the catch below
                        // logs it and the copy stops there.
                        tempDeviceList.add(mDeviceArray.getJSONObject(i));
                    }
                    int iTempSize = tempDeviceList.size();
                    // mDeviceList was just created and is empty, so only an empty stored array
                    // takes this early return.
                    if (iTempSize == 0 && mDeviceList.size() == 0) {
                        Log.i(TAG, ",tempDeviceList.size() == 0 && mDeviceList.size() == 0");
                        return;
                    }
                    if (mDeviceList.size() > 0) {
                        mDeviceList.clear();
                    }
                    mDeviceList.addAll(tempDeviceList);
                }
            } catch (Exception ex) {
                Log.e(TAG, Log.getStackTraceString(ex));
            }
        }

        @Override
        public void onCreate() {
            Log.i(TAG, "onCreate()");
        }

        @Override
        public void onDataSetChanged() { // 必须
            Log.i(TAG, "onDataSetChanged()");
            initData();
        }

        @Override
        public RemoteViews getLoadingView() {
            Log.i(TAG, "getLoadingView()");
            // Null lets the host show its default loading view while a row is built.
            return null;
        }

        @Override
        public int getViewTypeCount() { // 必须
            Log.i(TAG, "getViewTypeCount()");
            // Matches the two row kinds that getViewAt can return, single and multiple.
            return 2;
        }

        @Override
        public long getItemId(int position) { // 必须
            Log.i(TAG, "getItemId(int position) position:" + position);
            // The id is the row index, so an index keeps its id even when a different device moves
            // into that slot.
            return position;
        }

        @Override
        public boolean hasStableIds() { // 必须
            Log.i(TAG, "hasStableIds()");
            return true;
        }

        @Override
        public void onDestroy() {
            Log.i(TAG, "onDestroy()");
        }

        /**
         * Reads AppWidget.deviceListDataMap under the widget id as a string; a widget with no
         * entry counts as 0 rows.
         */
        public int getCountFromDataMap() {
            Log.i(TAG, "getCount()");
            List<JSONObject> mDeviceList = AppWidget.deviceListDataMap.get(String.valueOf(appWidgetId));
            if (null == mDeviceList) {
                return 0;
            }
            Log.i(TAG, "getCount() mDeviceList.size()==" + mDeviceList.size());
            return mDeviceList.size();
        }

        /**
         * Same as above, but counts the prebuilt row views in AppWidget.deviceListViewMap.
         */
        public int getCountFromViewMap() {
            Log.i(TAG, "getCount()");
            List<AppWidgetItemView> mDeviceList = AppWidget.deviceListViewMap.get(String.valueOf(appWidgetId));
            if (null == mDeviceList) {
                return 0;
            }
            Log.i(TAG, "getCount() mDeviceList.size()==" + mDeviceList.size());
            return mDeviceList.size();
        }

        @Override
        public int getCount() {
            Log.i(TAG, "getCount()");
            Context mContext = getApplicationContext();
            PreferencesUtil mPreferencesUtil = new PreferencesUtil(mContext);
            JSONArray mDeviceList = mPreferencesUtil.getAppWidgetDevicesJSONArray(appWidgetId);
            if (null == mDeviceList) {
                return 0;
            }
            Log.i(TAG, "getCount() mDeviceList.length()==" + mDeviceList.length());
            return mDeviceList.length();
        }

        public RemoteViews getViewAtFromDataMap(int position) {
            Log.i(TAG, "getViewAt(int position) position:" + position);
            RemoteViews rv = null;
            Context mContext = getApplicationContext();
            try {
                List<JSONObject> mDeviceList = AppWidget.deviceListDataMap.get(String.valueOf(appWidgetId));
                // Guards against a list that has shrunk since getCount ran. For example, with size
                // 2, position 2 returns null.
                if (null == mDeviceList || mDeviceList.size() <= position) {
                    Log.i(TAG, "getViewAt(int position) mDeviceList == null || mDeviceList.size() <= position");
                    return null;
                }
                JSONObject mDeviceJson = mDeviceList.get(position);
                Bundle extras = new Bundle();
                extras.putInt(AppWidgetHelper.EXTRA_APP_WIDGET_ID, appWidgetId);
                extras.putString(AppWidgetHelper.EXTRA_DEVICE, mDeviceJson.toString());
                extras.putString(AppWidgetHelper.EXTRA_DEVICE_ID, mDeviceJson.optString("deviceid", ""));
                extras.putBoolean(AppWidgetHelper.EXTRA_DEVICE_ONLINE, mDeviceJson.optBoolean("online", false));
                // uiid 1, 5, 6, 14, 15, 24 or 27 gives a single row, and 4, 9, 29, 30 or 31 gives
                // a multiple row. A missing uiid reads as 0 and falls into default, so no row is
                // returned.
                switch (mDeviceJson.optInt("uiid", 0)) {
                    case 1:
                    case 5:
                    case 6:
                    case 14:
                    case 15:
                    case 24:
                    case 27:
                        SingleItemView mivSingle = new SingleItemView(mContext, getPackageName());
                        mivSingle.init(extras);
                        rv = mivSingle;
                        break;
                    case 4:
                    case 9:
                    case 29:
                    case 30:
                    case 31:
                        MultipleItemView miv = new MultipleItemView(mContext, getPackageName());
                        miv.init(extras);
                        rv = miv;
                        break;
                    default:
                        Log.i(TAG, "getViewAt(int position) 不支持的uiid:" + mDeviceJson.optInt("uiid", 0));
                        return null;
                }
            } catch (Exception ex) {
                // On any error the method returns whatever rv holds, which is null unless the row
                // was already built.
                Log.e(TAG, Log.getStackTraceString(ex));
            }
            return rv;
        }

        public RemoteViews getViewAtFromViewMap(int position) {
            Log.i(TAG, "getViewAt(int position) position:" + position);
            // Returns the stored view object itself, not a new one, so later changes to that
            // object show in the list.
            List<AppWidgetItemView> mDeviceList = AppWidget.deviceListViewMap.get(String.valueOf(appWidgetId));
            if (null == mDeviceList || mDeviceList.size() <= position) {
                return null;
            }
            return mDeviceList.get(position);
        }

        @Override
        public RemoteViews getViewAt(int position) { // 必须
            Log.i(TAG, "getViewAt(int position) position:" + position);
            RemoteViews rv = null;
            Context mContext = getApplicationContext();
            try {
                PreferencesUtil mPreferencesUtil = new PreferencesUtil(mContext);
                JSONArray mDeviceList = mPreferencesUtil.getAppWidgetDevicesJSONArray(appWidgetId);
                if (null == mDeviceList || mDeviceList.length() <= position) {
                    Log.i(TAG, "getViewAt(int position) mDeviceList == null || mDeviceList.length() <= position");
                    return null;
                }
                // optJSONObject yields null for an element that is not an object; toString then
                // throws, the catch logs it, and the row is null.
                JSONObject mDeviceJson = mDeviceList.optJSONObject(position);
                Bundle extras = new Bundle();
                extras.putInt(AppWidgetHelper.EXTRA_APP_WIDGET_ID, appWidgetId);
                extras.putString(AppWidgetHelper.EXTRA_DEVICE, mDeviceJson.toString());
                // A missing deviceid becomes "", and a missing online flag becomes false.
                extras.putString(AppWidgetHelper.EXTRA_DEVICE_ID, mDeviceJson.optString("deviceid", ""));
                extras.putBoolean(AppWidgetHelper.EXTRA_DEVICE_ONLINE, mDeviceJson.optBoolean("online", false));
                switch (mDeviceJson.optInt("uiid", 0)) {
                    case 1:
                    case 5:
                    case 6:
                    case 14:
                    case 15:
                    case 24:
                    case 27:
                        SingleItemView mivSingle = new SingleItemView(mContext, getPackageName());
                        mivSingle.init(extras);
                        rv = mivSingle;
                        break;
                    case 4:
                    case 9:
                    case 29:
                    case 30:
                    case 31:
                        MultipleItemView miv = new MultipleItemView(mContext, getPackageName());
                        miv.init(extras);
                        rv = miv;
                        break;
                    default:
                        Log.i(TAG, "getViewAt(int position) 不支持的uiid:" + mDeviceJson.optInt("uiid", 0));
                        return null;
                }
            } catch (Exception ex) {
                Log.e(TAG, Log.getStackTraceString(ex));
            }
            return rv;
        }

        /**
         * Like getViewAt, but keeps one row object per key and reuses it on later calls.
         */
        public RemoteViews getViewAtCached(int position) {
            Log.i(TAG, "getViewAt(int position) position:" + position);
            RemoteViews rv = null;
            Context mContext = getApplicationContext();
            try {
                PreferencesUtil mPreferencesUtil = new PreferencesUtil(getApplicationContext());
                JSONArray mDeviceList = mPreferencesUtil.getAppWidgetDevicesJSONArray(appWidgetId);
                if (null == mDeviceList || mDeviceList.length() <= position) {
                    Log.i(TAG, "getViewAt(int position) mDeviceList == null || mDeviceList.length() <= position");
                    return null;
                }
                JSONObject mDeviceJson = mDeviceList.optJSONObject(position);
                Bundle extras = new Bundle();
                extras.putInt(AppWidgetHelper.EXTRA_APP_WIDGET_ID, appWidgetId);
                extras.putString(AppWidgetHelper.EXTRA_DEVICE, mDeviceJson.toString());
                extras.putString(AppWidgetHelper.EXTRA_DEVICE_ID, mDeviceJson.optString("deviceid", ""));
                extras.putBoolean(AppWidgetHelper.EXTRA_DEVICE_ONLINE, mDeviceJson.optBoolean("online", false));

                // Views are cached per position, widget and device
                String key = position + "_" + appWidgetId + "_" + mDeviceJson.optString("deviceid", "");
                AppWidgetItemView item = itemViewMap.get(key);
                if (null == item) {
                    switch (mDeviceJson.optInt("uiid", 0)) {
                        case 1:
                        case 5:
                        case 6:
                        case 14:
                        case 15:
                        case 24:
                        case 27:
                            item = new SingleItemView(mContext, getPackageName());
                            break;
                        case 4:
                        case 9:
                        case 29:
                        case 30:
                        case 31:
                            item = new MultipleItemView(mContext, getPackageName());
                            break;
                        default:
                            Log.i(TAG, "getViewAt(int position) 不支持的uiid:" + mDeviceJson.optInt("uiid", 0));
                            return null;
                    }
                    // Only supported uiids are stored; the default branch returns before this
                    // point, so nothing is cached for it.
                    itemViewMap.put(key, item);
                }
                // Runs for new and reused rows alike, so the row's extras and device JSON are
                // replaced with the current stored values on every call.
                item.init(extras);
                rv = item;
            } catch (Exception ex) {
                Log.e(TAG, Log.getStackTraceString(ex));
            }
            return rv;
        }

    }
}
