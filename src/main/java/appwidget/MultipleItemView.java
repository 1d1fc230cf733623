/*
 * Builds one row of the multi-switch widget list from a device's JSON. init runs initData and then
 * initView, in that order, because initView only reads the name, online flag, switch count and
 * states that initData fills in. Each switch gets its own fill-in intent whose deviceParams holds
 * every shown switch with only that one flipped, so a tap asks for the next state. The arrow gets
 * a fill-in intent that asks for the device detail.
 */
package appwidget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.entrance_guard.R;

import common.HLog;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultipleItemView extends AppWidgetItemView
{
    private String deviceName = "";
    private boolean isOnline = false;
    /**
     * Per-outlet on/off states indexed by outlet number, with room for at most four outlets and
     * all off by default.
     */
    private boolean[] switchStates = new boolean[]{false, false, false, false};
    /**
     * Number of switches shown for this device, taken from its uiid; it bounds every loop over
     * switchStates.
     */
    private int switchLength = 0;
    private final int[] switchViewIds = new int[]{R.id.tvSwitch0, R.id.tvSwitch1, R.id.tvSwitch2, R.id.tvSwitch3};

    public MultipleItemView(Context context, String packageName)
    {
        super(context, packageName, R.layout.appwidget_multiple_item);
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

        Log.i(TAG, "initData()");
        if (mDeviceJson == null)
        {
            Log.i(TAG, "initData(),mDeviceJson == null");
            return;
        }
        try
        {
            Log.i(TAG, "initData(),mDeviceJson.toString()==" + mDeviceJson.toString());

            deviceName = mDeviceJson.optString("name", "");
            isOnline = mDeviceJson.optBoolean("online", false);
            // A missing uiid reads as -1, which getSwitchsLength maps to four switches.
            switchLength = getSwitchsLength(mDeviceJson.optInt("uiid", -1));

            JSONObject paramsdata = mDeviceJson.optJSONObject("params");
            if (paramsdata == null)
            {
                return;
            }
            JSONArray switchesArray = paramsdata.optJSONArray("switches");
            if (switchesArray == null)
            {
                return;
            }
            int switchArrayLen = switchesArray.length();
            // Reads every entry, as an outlet may stand past the first switchLength entries, and
            // stops early when the array is shorter, leaving the remaining states false.
            for (int i = 0; i < Math.max(switchLength, switchArrayLen); i++)
            {
                if (i >= switchArrayLen)
                {
                    Log.i(TAG, "initData,i >= switchArrayLen,i==" + i);
                    return;
                }
                JSONObject switchObj = switchesArray.optJSONObject(i);
                if (switchObj == null)
                {
                    continue;
                }
                // An entry without "outlet" uses its array position. Only the exact text "on"
                // counts as on; any other value leaves the outlet off.
                int outlet = switchObj.optInt("outlet", i);
                boolean isOutletOn = switchObj.optString("switch", "").equals("on");
                switchStates[outlet] = isOutletOn;
            }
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

        Log.i(TAG, "initView() deviceName:" + deviceName + ",switchLength:" + switchLength);
        // 设置设备名称
        setTextViewText(R.id.tvDeviceName, deviceName);
        // 设置底部背景色
        setInt(R.id.viewRoot, "setBackgroundResource", isOnline ? (isAllOff() ? R.color.devicelist_off : R.color.devicelist_on) : R.color.devicelist_offline);
        // 设置箭头Icon
        setInt(R.id.ivArrow, "setImageResource", isOnline && !isAllOff() ? R.drawable.arrow_on_small : R.drawable.arrow_off_small);

        // The base extras are cloned for each intent, so the arrow and each switch carry their own
        // action and view id without altering mExtras.
        Bundle extrasArrow = (Bundle) mExtras.clone();
        extrasArrow.putInt("EXTRA_CLICK_VIEW_ID", R.id.ivArrow);
        extrasArrow.putString("appWidgetAction", "ACTION_APP_WIDGET_GOTO_DETAIL");
        Intent intentArrow = new Intent();
        intentArrow.addCategory("" + System.nanoTime());
        intentArrow.putExtras(extrasArrow);
        setOnClickFillInIntent(R.id.ivArrow, intentArrow);

        // Only the first switchLength views are shown and wired; a switch drawn on still shows off
        // when the device is offline.
        for (int i = 0; i < switchLength; i++)
        {
            setViewVisibility(switchViewIds[i], View.VISIBLE);

            Bundle extrasSwitch = (Bundle) mExtras.clone();
            extrasSwitch.putString("appWidgetAction", "ACTION_APP_WIDGET_ITEM_CLICK");
            extrasSwitch.putInt("EXTRA_CLICK_VIEW_ID", switchViewIds[i]);
            extrasSwitch.putString("deviceParams", getDeviceParams(i));
            Intent intentSwitch = new Intent();
            intentSwitch.addCategory("" + System.nanoTime());
            intentSwitch.putExtras(extrasSwitch);
            setOnClickFillInIntent(switchViewIds[i], intentSwitch);
            setInt(switchViewIds[i], "setBackgroundResource", (isOnline && switchStates[i]) ? R.drawable.switch_large_on : R.drawable.switch_large_off);
        }
        // Views past the switch count are hidden: with 3 switches view 3 goes, with 2 switches
        // views 2 and 3 go, and with 4 nothing is hidden.
        if (switchLength == 3)
        {
            setViewVisibility(switchViewIds[3], View.GONE);
        }
        if (switchLength == 2)
        {
            setViewVisibility(switchViewIds[3], View.GONE);
            setViewVisibility(switchViewIds[2], View.GONE);
        }
    }

    private boolean isAllOff()
    {
        for (int i = 0; i < switchLength; i++)
        {
            if (switchStates[i])
            {
                return false;
            }
        }
        return true;
    }

    private JSONArray getParamSwitches(int currOutlet) // 上次点击的开关序号
    {
        JSONArray switchesArray = new JSONArray();
        try
        {
            // The copy is cut to switchLength and one entry is flipped. For states [on, off] and
            // currOutlet 1, the result is [{"switch":"on","outlet":0},{"switch":"on","outlet":1}].
            boolean[] copySwitchStates = Arrays.copyOf(switchStates, switchLength);
            copySwitchStates[currOutlet] = !copySwitchStates[currOutlet]; // 取反
            for (int i = 0; i < switchLength; i++)
            {
                JSONObject switchObj = new JSONObject();
                switchObj.put("switch", copySwitchStates[i] ? "on" : "off");
                switchObj.put("outlet", i);
                switchesArray.put(switchObj);
            }
        }
        catch (Exception e)
        {
            HLog.e(TAG, e);
        }
        return switchesArray;
    }

    /**
     * Wraps getParamSwitches in {"switches":[...]} and returns its text. If building it throws,
     * the result is "".
     */
    private String getDeviceParams(int currOutlet) // 上次点击的开关序号
    {
        String paramsStr = "";
        try
        {
            JSONObject params = new JSONObject();
            params.put("switches", getParamSwitches(currOutlet));
            paramsStr = params.toString();
        }
        catch (Exception e)
        {
            HLog.e(TAG, e);
        }
        HLog.i(TAG, "params==" + paramsStr); // {"switches":[{"switch":"on","outlet":0},{"switch":"off","outlet":1}]}
        return paramsStr;
    }

    private int getSwitchsLength(int uiid)
    {
        // uiid 29 gives 2 switches and 30 gives 3; any other value, including -1, gives 4.
        int switchLength = 4;
        switch (uiid)
        {
            case 29:
                switchLength = 2;
                break;
            case 30:
                switchLength = 3;
                break;
        }
        return switchLength;
    }
}
