/*
 * Lets the React Native side push data to the home-screen widgets and close their configuration
 * screens. updateAllAppWidget saves the user, the device list and the per-widget configuration
 * through PreferencesUtil. It then builds each widget's own device array and broadcasts an update
 * action to both widget classes. sendBroadcast forwards any action with a JSON payload.
 * appWidgetCreatResult reports a result to the pending widget activities held on MainApplication,
 * finishes them and clears the stored widget intent JSON.
 */
package appwidget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.entrance_guard.MainApplication;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import common.HLog;
import common.PreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppWidgetReactModule extends ReactContextBaseJavaModule{
    private String TAG = getClass().getSimpleName();
    public AppWidgetReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public Map<String, Object> getConstants() {
        return new HashMap<>();
    }

    @Override
    public String getName() {
        // The JavaScript side looks the module up under this name.
        return "AppWidgetReactModule";
    }

    @ReactMethod
    public void sendBroadcast(String action,String data){
        Log.i(TAG,"sendBroadcast action:"+action+",  data:"+data);
        // An empty or null payload sends nothing to either widget.
        if(TextUtils.isEmpty(data))
            return;
        broadcastAppWidget(MultipleAppWidget.class,action,data);
        broadcastAppWidget(SingleAppWidget.class,action,data);
    }
    private void broadcastAppWidget(Class cls,String action,String jsonStrData){
        try {
            Context context = getReactApplicationContext();
            Intent mIntent = new Intent(context, cls);
            mIntent.setAction(action);
            mIntent.putExtra("appWidgetData", jsonStrData);
            // A fresh category on every call keeps each Intent unequal to the earlier ones.
            // Without it, getBroadcast with request code 0 and FLAG_UPDATE_CURRENT would return
            // the earlier PendingIntent with its extras replaced.
            mIntent.addCategory(System.nanoTime()+"");
            PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mPendingIntent.send();
        } catch (Exception e) {
            HLog.e(TAG,e);
        }
    }

    @ReactMethod
    public void appWidgetCreatResult(boolean result){
        Context context = getReactApplicationContext();
        if(context ==null)
            return;
        MainApplication app = (MainApplication)context.getApplicationContext();
        if(app == null)
            return;
        // Each reference is nulled after finish so that a second call does not report to or finish
        // the same activity again.
        if(app.mMultipleAppWidgetActivity!=null) {
            app.mMultipleAppWidgetActivity.setAppWidgetResult(result);
            app.mMultipleAppWidgetActivity.finish();
            app.mMultipleAppWidgetActivity = null;
        }
        if(app.mSingleAppWidgetActivity!=null) {
            app.mSingleAppWidgetActivity.setAppWidgetResult(result);
            app.mSingleAppWidgetActivity.finish();
            app.mSingleAppWidgetActivity = null;
        }
        PreferencesUtil preferencesUtil = new PreferencesUtil(context);
        preferencesUtil.setAppWidgetIntentJsonStr("");
    }

    @ReactMethod
    public void updateAllAppWidget(String jsonStrData){
        Log.i(TAG,"updateAllAppWidget  data:"+jsonStrData);
        try {
            if(!TextUtils.isEmpty(jsonStrData)) {
                ReactApplicationContext context = getReactApplicationContext();
                PreferencesUtil preferencesUtil = new PreferencesUtil(context);
                // An identical payload returns from inside the try, so it skips the storing and
                // also the two update broadcasts at the end.
                if(jsonStrData.equals(preferencesUtil.getLastAppWidgetUpdateJsonStr())){
                    Log.i(TAG,"updateAllAppWidget  data.equals(preferencesUtil.getLastAppWidgetUpdateJsonStr())");
                    return;
                }
                // This is stored before parsing, so a payload that fails to parse still counts as
                // the last one and an identical retry is dropped.
                preferencesUtil.setLastAppWidgetUpdateJsonStr(jsonStrData);
                JSONObject allData = new JSONObject(jsonStrData);
                JSONObject user = allData.optJSONObject("user");
                if(user!=null){
                    preferencesUtil.setUserJsonStr(user.toString());
                    preferencesUtil.setUserNicknameStr(user.optString("nickname",""));
                }
                // This is written on every call; a missing "userId" stores "", which the widgets
                // treat as logged out.
                preferencesUtil.setUserIdStr(allData.optString("userId",""));
                JSONArray deviceList = allData.optJSONArray("deviceList");
                if(deviceList!=null){
                    preferencesUtil.setAllDeviceJsonStr(deviceList.toString());
                }
                JSONArray appWidgetData = allData.optJSONArray("appWidgetData");
                if(appWidgetData!=null){
                    preferencesUtil.setAppWidgetDataJsonStr(appWidgetData.toString());
                }
                // This must run after the setters above, because it reads the user id, the device
                // list and the widget data back from preferences.
                updateAllAppWidgetDeviceListData();
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        // This is reached on empty input and after parse errors too; MultipleAppWidget ignores
        // empty data.
        updateAppWidget(MultipleAppWidget.class,jsonStrData);
        updateAppWidget(SingleAppWidget.class,jsonStrData);
    }
    private void updateAppWidget(Class cls,String jsonStrData){
        try {
            ReactApplicationContext context = getReactApplicationContext();
            Intent mIntent = new Intent(context, cls);
            mIntent.setAction("ACTION_APP_WIDGET_UPDATE");
            mIntent.putExtra("appWidgetData", jsonStrData);
            mIntent.addCategory(System.nanoTime()+"");
            PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mPendingIntent.send();
        } catch (Exception e) {
            HLog.e(TAG,e);
        }
    }

    @ReactMethod
    public void getAppWidgetIntentJsonStr(Callback callback) {
        PreferencesUtil preferencesUtil = new PreferencesUtil(getReactApplicationContext());
        if(callback!=null)
            callback.invoke(preferencesUtil.getAppWidgetIntentJsonStr());
    }

    @ReactMethod
    public void setAppWidgetIntentJsonStr(String appWidgetIntentJsonStr) {
        PreferencesUtil preferencesUtil = new PreferencesUtil(getReactApplicationContext());
        preferencesUtil.setAppWidgetIntentJsonStr(appWidgetIntentJsonStr);
    }

    /**
     * For each widget entry owned by the current user, resolves its device ids against the full
     * device list and stores the matches under that entry's appWidgetId. Example: userId "u1",
     * entry {"userId":"u1","appWidgetId":7,"devices":"[\"a\",\"c\"]"}, devices a and b gives
     * [device a] stored for widget 7.
     */
    private void updateAllAppWidgetDeviceListData(){
        Log.i(TAG,"updateAllAppWidgetDeviceListData()");
        PreferencesUtil preferencesUtil = new PreferencesUtil(getReactApplicationContext());
        String userId = preferencesUtil.getUserIdStr();
        JSONArray allDeviceJSONArray = preferencesUtil.getAllDeviceJSONArray();
        JSONArray appWidgetData = preferencesUtil.getAppWidgetDataJSONArray();

        if(allDeviceJSONArray == null || appWidgetData == null){
            Log.i(TAG,",allDeviceJSONArray == null || appWidgetData == null");
            return;
        }
        try {
            int length = appWidgetData.length();
            for (int i = 0; i < length; i++) {
                JSONObject tempAppWidgetData = appWidgetData.getJSONObject(i);
                String tempUserId = tempAppWidgetData.optString("userId","");
                // Entries of other users are skipped, so their earlier stored arrays stay as they
                // were.
                if (!tempUserId.equals(userId))
                    continue;

                JSONArray tempDeviceJSONArray = new JSONArray();
                // "devices" is read as a string and then parsed; a real JSON array works too,
                // because optString returns its text form.
                JSONArray devices = new JSONArray(tempAppWidgetData.optString("devices", "[]"));
                for (int k = 0, lenk = devices.length(); k < lenk; k++) {
                    String didStr = devices.getString(k);
                    JSONObject appWidgetDeviceJSONObject = getDeviceJSONObject(allDeviceJSONArray,didStr);
                    if (appWidgetDeviceJSONObject != null) {
                        tempDeviceJSONArray.put(appWidgetDeviceJSONObject);
                    }
                }
                // An entry without "appWidgetId" is stored under id 0.
                preferencesUtil.setAppWidgetDevicesJsonStr(tempAppWidgetData.optInt("appWidgetId", 0), tempDeviceJSONArray.toString());
                Log.i(TAG, "tempAppWidgetData.optInt(\"appWidgetId\",0):" + tempAppWidgetData.optInt("appWidgetId", 0));
                Log.i(TAG, "tempDeviceJSONArray.toString():" + tempDeviceJSONArray.toString());
            }
        }catch (Exception e){
            // One malformed entry ends the loop, so the entries after it are not refreshed.
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Does a linear search on the "deviceid" field and returns the first match. It returns null
     * when nothing matches or when an element is not an object.
     */
    private JSONObject getDeviceJSONObject(JSONArray all,String did){
        try{
            for(int i=0,len=all.length();i<len;i++){
                JSONObject tempJSONObject = all.getJSONObject(i);
                if(tempJSONObject.optString("deviceid","").equals(did)) {
                    return tempJSONObject;
                }
            }
        }catch (Exception e){
            Log.e(TAG,Log.getStackTraceString(e));
        }
        return null;
    }

}
