/*
 * Renders the chart view through its registered view manager inside a launched MainActivity, then
 * reads back the hellocharts model instead of pixels. One init_chart_value command with three
 * readings is expected to produce one column per reading, an empty column for a zero reading,
 * bottom-axis labels that count positions from 1, and axis names copied from xName and yName.
 */
package com.belvonia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.entrance_guard.MainActivity;
import com.entrance_guard.MainApplication;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.SimpleArray;
import com.facebook.react.bridge.SimpleMap;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {

    @Test
    public void initChartValueDrawsOneColumnPerValueAndEmptyForZero() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The React context exists only after MainActivity has been set up, so the activity must
        // be built first or this lookup returns no context.
        ReactApplicationContext reactContext = (ReactApplicationContext) MainApplication.getInstance()
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        RNReactNativePnChartManager manager =
                (RNReactNativePnChartManager) reactContext.getViewManagers().get("PNChartView");
        // ThemedReactContext ties the new view to the launched activity, the way React Native
        // creates views for a screen.
        PNChartView view = manager.createView(new ThemedReactContext(reactContext, activity));

        Map<String, Object> chart = new HashMap<>();
        // Readings are passed as strings. "0" is the case expected to give an empty column, and
        // "5.5" checks that fractional values survive parsing.
        chart.put("result", new SimpleArray(Arrays.asList(value("3"), value("0"), value("5.5"))));
        chart.put("xName", "day");
        chart.put("yName", "kWh");
        // The command's arguments are an array whose only element is the chart map.
        manager.receiveCommand(view, manager.getCommandsMap().get("init_chart_value"),
                new SimpleArray(Arrays.asList(new SimpleMap(chart))));

        ColumnChartView chartView = view.findViewById(R.id.chart_view_id);
        assertEquals(View.VISIBLE, chartView.getVisibility());
        ColumnChartData data = chartView.getColumnChartData();
        List<Float> firstValues = new ArrayList<>();
        for (Column column : data.getColumns()) {
            // An empty column records null, so the expected list [3, null, 5.5] tells an empty
            // column apart from a column whose value is 0.
            firstValues.add(column.getValues().isEmpty() ? null : column.getValues().get(0).getValue());
        }
        assertEquals(Arrays.asList(3f, null, 5.5f), firstValues);
        List<String> labels = new ArrayList<>();
        for (AxisValue axisValue : data.getAxisXBottom().getValues()) {
            labels.add(new String(axisValue.getLabelAsChars()));
        }
        // Labels are positions, not values: three readings give "1", "2" and "3", whatever the
        // readings are.
        assertEquals(Arrays.asList("1", "2", "3"), labels);
        assertEquals("day", data.getAxisXBottom().getName());
        assertEquals("kWh", data.getAxisYLeft().getName());
    }

    /**
     * Wraps one reading as {"value": value}, the per-entry shape placed in "result".
     */
    private static SimpleMap value(String value) {
        return new SimpleMap(Collections.singletonMap("value", value));
    }
}
