/*
 * Builds one row of the widget list from a device JSON: initData reads the name, the online flag
 * and the switch state, and initView then sets the row's colour, arrow and switch images and their
 * click fill-in intents. init runs initData before initView because initView only reads the fields
 * that initData fills. Each fill-in intent carries a copy of the row's extras, the clicked view id
 * and the action, and for the switch also the params to send.
 */
package appwidget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.entrance_guard.R;

import org.json.JSONObject;

/**
 * One row of the multi-device widget list for a single-switch device: the device name, a detail
 * arrow and one switch button.
 */
public class SingleItemView extends AppWidgetItemView
{
    /**
     * These defaults stay when there is no device JSON, so such a row shows an empty name on the
     * offline colour.
     */
    private String deviceName = "";
    private boolean isOnline = false;
    private boolean isOn = false;

    public SingleItemView(Context context, String packageName)
    {
        super(context, packageName, R.layout.appwidget_single_item);
    }

    @Override
    public void init(Bundle extras)
    {
        super.init(extras);
        Log.i(TAG, "init()");

        initData();

        initView();
    }

    @Override
    public void initData()
    {
        super.initData();

        // When the superclass has no device JSON, the fields keep their defaults.
        if (mDeviceJson == null)
        {
            Log.i(TAG, "initData(),mDeviceJson == null");
            return;
        }
        try
        {
            deviceName = mDeviceJson.optString("name", "");
            isOnline = mDeviceJson.optBoolean("online", false);
            // params may come as an object or as its JSON string; a missing one reads as off.
            JSONObject params = new JSONObject(mDeviceJson.optString("params", "{}"));
            // Only the exact string "on" counts as on, and any other value or a missing key reads
            // as off.
            isOn = params.optString("switch", "off").equals("on");
        }
        catch (Exception e)
        {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void initView()
    {
        super.initView();

        Log.i(TAG, "initView() deviceName:" + deviceName + ",isOn:" + isOn);
        setTextViewText(R.id.tvDeviceName, deviceName);
        // Offline takes precedence over the switch state, so an offline device that reports on
        // still gets devicelist_offline.
        setInt(R.id.viewRoot, "setBackgroundResource", isOnline ? (isOn ? R.color.devicelist_on : R.color.devicelist_off) : R.color.devicelist_offline);
        // The arrow and the switch show their on images only when the device is both online and
        // on.
        setInt(R.id.ivArrow, "setImageResource", isOnline && isOn ? R.drawable.arrow_on_small : R.drawable.arrow_off_small);
        setInt(R.id.tvSwitch, "setBackgroundResource", isOnline && isOn ? R.drawable.switch_large_on : R.drawable.switch_large_off);

        setClickFillIn(R.id.ivArrow, "ACTION_APP_WIDGET_GOTO_DETAIL", null);
        // The switch carries the target state, the opposite of the current one.
        setClickFillIn(R.id.tvSwitch, "ACTION_APP_WIDGET_ITEM_CLICK", "{\"switch\":\"" + (isOn ? "off" : "on") + "\"}");
    }

    private void setClickFillIn(int viewId, String action, String deviceParams)
    {
        // The extras are cloned so that the keys added below stay out of mExtras and out of the
        // other view's intent.
        Bundle extras = (Bundle) mExtras.clone();
        extras.putInt("EXTRA_CLICK_VIEW_ID", viewId);
        extras.putString("appWidgetAction", action);
        if (deviceParams != null)
        {
            extras.putString("deviceParams", deviceParams);
        }
        Intent intent = new Intent();
        // A category unique to this moment makes each intent differ under Intent.filterEquals,
        // which ignores extras.
        intent.addCategory("" + System.nanoTime());
        intent.putExtras(extras);
        setOnClickFillInIntent(viewId, intent);
    }
}
