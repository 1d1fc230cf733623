/*
 * Acts as a short-lived bridge between a widget tap and the app for the multi-switch widget. A tap
 * within 1000 ms of the last accepted one is rejected with a toast. Otherwise the activity saves
 * the tap's extras as a JSON string in preferences. A switch tap is then forwarded to
 * AppWidgetJsService as a headless JS task, and any other action opens MainActivity.
 */
package appwidget;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.entrance_guard.MainActivity;
import com.entrance_guard.R;
import com.facebook.react.HeadlessJsTaskService;
import com.util.VibrateUtils;

import common.NetUtil;
import common.UiUtil;

import org.json.JSONObject;

public class MultipleAppWidgetActivity extends AppWidgetActivity
{
    /**
     * Widget type tag sent along with every payload from this activity; the single-switch widget
     * sends APP_WIDGET_TYPE_SINGLE.
     */
    protected int mAppWidgetType = AppWidgetHelper.APP_WIDGET_TYPE_MULTIPLE;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "System.currentTimeMillis():" + System.currentTimeMillis() + ",mPreferencesUtil.getLastClickTimeLong():" + mPreferencesUtil.getLastClickTimeLong());
        // Throttle window: if the last accepted tap was at 10,000 ms and this one is at 10,800 ms,
        // the gap is 800, which is at most 1000, so the tap is refused and nothing is saved or
        // sent.
        if (System.currentTimeMillis() - mPreferencesUtil.getLastClickTimeLong() <= 1000)
        {
            Log.i(TAG, "System.currentTimeMillis() - mPreferencesUtil.getLastClickTimeLong() <= 1000");
            UiUtil.showToastShort(mContext, mContext.getString(R.string.cant_operate_frequently));
            finish();
            return;
        }
        // The timestamp is only advanced for accepted taps, so a burst of refused taps does not
        // keep pushing the window forward.
        mPreferencesUtil.setLastClickTimeLong(System.currentTimeMillis());
        init();
    }

    /**
     * Registers this activity on the application so that appWidgetCreatResult can end it.
     */
    protected void registerActivity()
    {
        mApplication.mMultipleAppWidgetActivity = this;
    }

    /**
     * 根据小部件传来的动作进行处理
     */
    private void init()
    {
        // Registration comes before the intent checks, so the application refers to this instance
        // even when it finishes straight away below.
        registerActivity();
        Intent intent = getIntent();
        if (intent == null)
        {
            Log.i(TAG, "intent == null");
            finish();
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null)
        {
            Log.i(TAG, "intent == null");
            finish();
            return;
        }
        // A missing widget id reads as 0, and that value is stored and forwarded as is.
        mAppWidgetId = extras.getInt("appWidgetId", 0);
        Log.i(TAG, "mAppWidgetId == " + mAppWidgetId);
        try
        {
            // 保存Intent参数
            JSONObject jsonObject = new JSONObject();
            // The snapshot is written before dispatch, so MainActivity or the JS side can read
            // this tap's action, id, type and device fields from preferences. A missing action is
            // saved as ACTION_APP_WIDGET_ADD_DEVICE.
            jsonObject.put("appWidgetAction", extras.getString("appWidgetAction", "ACTION_APP_WIDGET_ADD_DEVICE"));
            jsonObject.put("appWidgetId", mAppWidgetId);
            jsonObject.put("appWidgetType", mAppWidgetType);
            jsonObject.put("device", extras.getString("device", ""));
            jsonObject.put("deviceId", extras.getString("deviceId", ""));
            jsonObject.put("deviceParams", extras.getString("deviceParams", ""));
            jsonObject.put("deviceOnline", extras.getBoolean("deviceOnline", false));
            Log.i(TAG, "init(),jsonObject.toString()==" + jsonObject.toString());
            mPreferencesUtil.setAppWidgetIntentJsonStr(jsonObject.toString());

            // A missing action becomes "" here and lands on default. Every value except
            // ACTION_APP_WIDGET_ITEM_CLICK therefore opens MainActivity.
            switch (extras.getString("appWidgetAction", ""))
            {
                case "ACTION_APP_WIDGET_GOTO_DETAIL": // 跳转详情
                case "ACTION_APP_WIDGET_ADD_DEVICE": // 添加设备
                default:
                    Intent addIntent = new Intent(mContext, MainActivity.class);
                    addIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // A fresh nanoTime category makes each intent differ under
                    // Intent.filterEquals. With request code 0, this keeps the PendingIntent from
                    // matching one created for an earlier tap.
                    addIntent.addCategory("" + System.nanoTime());
                    PendingIntent.getActivity(mContext, 0, addIntent, PendingIntent.FLAG_UPDATE_CURRENT).send();
                    break;
                case "ACTION_APP_WIDGET_ITEM_CLICK": // 点击控制设备
                    VibrateUtils.vibrate(this);
                    // Feedback vibration comes first; a missing network or an offline device then
                    // ends the activity with a toast before anything is sent.
                    if (!NetUtil.isNetAvailable(mContext))
                    {
                        UiUtil.showToastShort(mContext, mContext.getString(R.string.not_internet_current));
                        finish();
                        return;
                    }
                    if (!extras.getBoolean("deviceOnline", false))
                    {
                        UiUtil.showToastShort(mContext, mContext.getString(R.string.device_offline));
                        finish();
                        return;
                    }
                    // The service receives the deviceParams string exactly as the widget row built
                    // it, which already holds the requested next switch state.
                    Intent intentService = new Intent(mContext, AppWidgetJsService.class);
                    intentService.addCategory("" + System.nanoTime());
                    intentService.putExtra("appWidgetAction", "ACTION_APP_WIDGET_ITEM_CLICK");
                    intentService.putExtra("appWidgetId", mAppWidgetId);
                    intentService.putExtra("appWidgetType", mAppWidgetType);
                    intentService.putExtra("deviceId", extras.getString("deviceId", ""));
                    intentService.putExtra("deviceParams", extras.getString("deviceParams", ""));
                    PendingIntent.getService(mContext, 0, intentService, PendingIntent.FLAG_UPDATE_CURRENT).send();
                    // Takes the headless JS wake lock so the device stays awake while the
                    // service's task runs.
                    HeadlessJsTaskService.acquireWakeLockNow(mContext);
                    finish();
                    break;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }
}
