/*
 * Keeps the app's user, device-list, widget, login, click-time, vibrate and push-message values in
 * the default SharedPreferences, one key per value. Each setter puts its value through the one
 * shared editor and commits at once. Getters return a fixed default when a key is absent. The JSON
 * getters parse the stored string and return null both when it is empty and when parsing fails.
 * Widget values use the key name followed by the widget id, so each widget keeps its own copy.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 操作SharedPreferences的工具类 
 *
 */
public class PreferencesUtil {
    private Context context;
    private String TAG = getClass().getSimpleName();
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Being private, it stops callers from building an instance without a context.
     */
    @SuppressWarnings("unused")
    private PreferencesUtil() {
    }

    public PreferencesUtil(Context context) {
        this.context = context;
        // Every instance reads and writes the same default preferences file.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // This one editor is reused by every setter, and each setter commits its own put right
        // away.
        editor = preferences.edit();
        editor.apply();
    }

    //获取用户Json数据
    public JSONObject getUserJSONObject() {
        // A missing key and a stored "" both give null, and a non-JSON string such as "abc" is
        // logged and also gives null, so callers cannot tell these cases apart.
        String userJsonStr = preferences.getString("UserJsonStr", "");
        if (!TextUtils.isEmpty(userJsonStr)) {
            try {
                return new JSONObject(userJsonStr);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                return null;
            }
        } else {
            return null;
        }
    }

    //获取用户数据字符串
    public String getUserJsonStr() {
        return preferences.getString("UserJsonStr", "");
    }

    //存储用户数据字符串
    public void setUserJsonStr(String userJsonStr) {
        editor.putString("UserJsonStr", userJsonStr);
        // commit writes synchronously on the calling thread; its boolean result is not checked
        // here or in the other setters.
        editor.commit();
    }

    //获取用户ID字符串
    public String getUserIdStr() {
        return preferences.getString("UserIdStr", "");
    }

    //存储用户ID字符串
    public void setUserIdStr(String userIdStr) {
        editor.putString("UserIdStr", userIdStr);
        editor.commit();
    }

    //获取用户昵称字符串
    public String getUserNicknameStr() {
        return preferences.getString("UserNicknameStr", "");
    }

    //存储用户昵称字符串
    public void setUserNicknameStr(String userNicknameStr) {
        editor.putString("UserNicknameStr", userNicknameStr);
        editor.commit();
    }

    //获取设备列表Json数组形式
    public JSONArray getAllDeviceJSONArray() {
        // Same rule as getUserJSONObject but for arrays: a stored "[]" gives an empty array, while
        // an absent key gives null.
        String allDeviceJsonStr = preferences.getString("AllDeviceJsonStr", "");
        if (!TextUtils.isEmpty(allDeviceJsonStr)) {
            try {
                return new JSONArray(allDeviceJsonStr);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                return null;
            }
        } else {
            return null;
        }
    }

    //获取设备列表Json字符串形式
    public String getAllDeviceJsonStr() {
        return preferences.getString("AllDeviceJsonStr", "");
    }

    //存储设备列表Json字符串形式
    public void setAllDeviceJsonStr(String allDeviceJsonStr) {
        editor.putString("AllDeviceJsonStr", allDeviceJsonStr);
        editor.commit();
    }

    //获取用户的所有小部件
    public JSONArray getAppWidgetDataJSONArray() {
        String appWidgetDataJsonStr = preferences.getString("AppWidgetDataJsonStr", "");
        if (!TextUtils.isEmpty(appWidgetDataJsonStr)) {
            try {
                return new JSONArray(appWidgetDataJsonStr);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                return null;
            }
        } else {
            return null;
        }
    }

    //获取用户的所有小部件字符串形式
    public String getAppWidgetDataJsonStr() {
        return preferences.getString("AppWidgetDataJsonStr", "");
    }

    //存储用户的所有小部件字符串形式
    public void setAppWidgetDataJsonStr(String appWidgetDataJsonStr) {
        editor.putString("AppWidgetDataJsonStr", appWidgetDataJsonStr);
        editor.commit();
    }

    /**
     * Login state values; INIT is also what getLoginStateInt and getAppWidgetLoginState return
     * when nothing has been stored.
     */
    public static final int LOGIN_STATE_INIT = 0;
    public static final int LOGIN_STATE_UNLOGIN = 1;
    public static final int LOGIN_STATE_LOGINED = 2;

    //获取应用登录状态int形式
    public int getLoginStateInt() {
        return preferences.getInt("LoginStateInt", LOGIN_STATE_INIT);
    }

    //存储应用登录状态int形式
    public void setLoginStateInt(int loginStateInt) {
        editor.putInt("LoginStateInt", loginStateInt);
        editor.commit();
    }

    //获取小部件登录状态
    public int getAppWidgetLoginState(int appWidgetId) {
        // For widget 7 the key is "AppWidgetLoginState7"; a widget never stored reads as
        // LOGIN_STATE_INIT.
        return preferences.getInt("AppWidgetLoginState" + appWidgetId, LOGIN_STATE_INIT);
    }

    //存储小部件登录状态
    public void setAppWidgetLoginState(int appWidgetId, int appWidgetLoginState) {
        editor.putInt("AppWidgetLoginState" + appWidgetId, appWidgetLoginState);
        editor.commit();
    }

    //获取小部件跳转意图Json字符串形式
    public String getAppWidgetIntentJsonStr() {
        return preferences.getString("AppWidgetIntentJsonStr", "");
    }

    //存储小部件跳转意图Json字符串形式
    public void setAppWidgetIntentJsonStr(String appWidgetIntentJsonStr) {
        editor.putString("AppWidgetIntentJsonStr", appWidgetIntentJsonStr);
        editor.commit();
    }

    //获取上次按钮点击时间
    public long getLastClickTimeLong() {
        // 0 until a click time has been stored.
        return preferences.getLong("LastClickTimeLong", 0L);
    }

    //存储上次按钮点击时间
    public void setLastClickTimeLong(long lastClickTimeLong) {
        editor.putLong("LastClickTimeLong", lastClickTimeLong);
        editor.commit();
    }

    //保存推送消息字符串形式
    public void savePushMassegeToLocal(JSONObject jobject) {
        // jobject must be non-null because toString is called on it; the new text replaces any
        // earlier message under the same key.
        editor.putString("PushMassegeInfo", jobject.toString());
        editor.commit();
    }

    //获取本地推送消息字符串形式
    public String getLocalPushMassege() {
        return preferences.getString("PushMassegeInfo", "");
    }

    //清除推送消息
    public void clearPushMassege() {
        // After removal, getLocalPushMassege returns "".
        editor.remove("PushMassegeInfo");
        editor.commit();
    }

    //获取上次小部件更新Json字符串状态
    public String getLastAppWidgetUpdateJsonStr() {
        return preferences.getString("LastAppWidgetUpdateJsonStr", "");
    }

    //存储上次小部件更新Json字符串状态
    public void setLastAppWidgetUpdateJsonStr(String lastAppWidgetUpdateJsonStr) {
        editor.putString("LastAppWidgetUpdateJsonStr", lastAppWidgetUpdateJsonStr);
        editor.commit();
    }

    //获取小部件上次标题
    public String getLastAppWidgetTitleStr(int appWidgetId) {
        // Keyed per widget like the login state, e.g. "LastAppWidgetTitleStr7"; a widget never set
        // reads as "".
        return preferences.getString("LastAppWidgetTitleStr" + appWidgetId, "");
    }

    //存储小部件上次标题
    public void setLastAppWidgetTitleStr(int appWidgetId, String lastAppWidgetTitleStr) {
        editor.putString("LastAppWidgetTitleStr" + appWidgetId, lastAppWidgetTitleStr);
        editor.commit();
    }

    //获取小部件设备列表Json字符串形式
    public String getAppWidgetDevicesJsonStr(int appWidgetId) {
        return preferences.getString("AppWidgetDevicesJsonStr" + appWidgetId, "");
    }

    //存储小部件设备列表Json字符串形式
    public void setAppWidgetDevicesJsonStr(int appWidgetId, String appWidgetDevicesJsonStr) {
        editor.putString("AppWidgetDevicesJsonStr" + appWidgetId, appWidgetDevicesJsonStr);
        editor.commit();
    }

    //获取小部件设备列表Json数组形式
    public JSONArray getAppWidgetDevicesJSONArray(int appWidgetId) {
        // Reads the same key that setAppWidgetDevicesJsonStr writes, and parses it like the other
        // array getters.
        String jsonStr = preferences.getString("AppWidgetDevicesJsonStr" + appWidgetId, "");
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                return new JSONArray(jsonStr);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Device-list display states for a widget; INIT is returned for a widget that has none stored.
     */
    public static final int APPWIDGET_DEVICELIST_STATE_INIT = 0;
    public static final int APPWIDGET_DEVICELIST_STATE_SHOW = 1;
    public static final int APPWIDGET_DEVICELIST_STATE_HIDE = 2;

    //获取小部件设备列表状态
    public int getAppWidgetDeviceListState(int appWidgetId) {
        return preferences.getInt("AppWidgetDeviceListState" + appWidgetId, APPWIDGET_DEVICELIST_STATE_INIT);
    }

    //存储小部件设备列表状态
    public void setAppWidgetDeviceListState(int appWidgetId, int appWidgetDeviceListState) {
        editor.putInt("AppWidgetDeviceListState" + appWidgetId, appWidgetDeviceListState);
        editor.commit();
    }

    //获取设备上次震动状态
    public boolean getVibrateAble() {
        // false until a value has been stored.
        return preferences.getBoolean("VibrateAble", false);
    }

    //存储设备上次震动状态
    public void setVibrateAble(boolean vibrateAble) {
        editor.putBoolean("VibrateAble", vibrateAble);
        editor.commit();
    }

    //获取上次设备状态Json字符串形式
    public String getLastAppWidgetDevicesJsonStr(int appWidgetId) {
        // Uses a separate key from AppWidgetDevicesJsonStr, so the last and the current device
        // lists of a widget are kept apart.
        return preferences.getString("LastAppWidgetDevicesJsonStr" + appWidgetId, "");
    }

    //存储上次设备状态Json字符串形式
    public void setLastAppWidgetDevicesJsonStr(int appWidgetId, String lastAppWidgetDevicesJsonStr) {
        editor.putString("LastAppWidgetDevicesJsonStr" + appWidgetId, lastAppWidgetDevicesJsonStr);
        editor.commit();
    }
}
