/*
 * Makes a native chart view usable from React Native. The view is inflated from a layout resource.
 * One command, registered under a string name with id 0, carries chart data from JavaScript to the
 * view. When that command arrives, the manager reads the "result" array, "xName" and "yName" from
 * the first argument map. It turns each result entry's "value" string into a list and passes all
 * three to the view's init.
 */
package com.belvonia;

import android.util.Log;
import android.view.LayoutInflater;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class RNReactNativePnChartManager extends ViewGroupManager<PNChartView> {

    private final static String TAG = "RNReactNativePnChartManager";

    private final static String INIT_CHART_VALUE = "init_chart_value";
    private final static int INIT_CHART_VALUE_ID = 0;

    @Override
    public String getName() {
        // JavaScript looks up the native component by this name.
        return "PNChartView";
    }

    @Override
    protected PNChartView createViewInstance(ThemedReactContext reactContext) {
        return (PNChartView) LayoutInflater.from(reactContext).inflate(R.layout.pnchart_layout, null);
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        Map<String, Integer> commandsMap = MapBuilder.newHashMap();
        commandsMap.put(INIT_CHART_VALUE, INIT_CHART_VALUE_ID);
        return commandsMap;
    }

    @Override
    public void receiveCommand(PNChartView root, int commandId, @Nullable ReadableArray args) {
        if (commandId == INIT_CHART_VALUE_ID) {
            Log.i(TAG, "INIT_CHART_VALUE_ID:" + args);
            // The first argument must be a map that holds the "result", "xName" and "yName" keys.
            ReadableArray result = args.getMap(0).getArray("result");
            String xName = args.getMap(0).getString("xName");
            String yName = args.getMap(0).getString("yName");
            root.init(getResultList(result), xName, yName);
        }
    }

    /**
     * Keeps the values in array order, so an empty "result" array gives an empty list.
     */
    private List getResultList(ReadableArray result) {
        List dataResult = new ArrayList<String>();
        for (int i = 0; i < result.size(); i++) {
            dataResult.add(result.getMap(i).getString("value"));
        }
        return dataResult;
    }
}
