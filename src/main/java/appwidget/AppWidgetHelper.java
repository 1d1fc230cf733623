/*
 * Shared constants for the widget code: intent action names, bundle keys, widget type codes and
 * numeric channel codes.
 */
package appwidget;

public class AppWidgetHelper {

    public static final String ACTION_GOTO_DETAIL = "ACTION_GOTO_DETAIL";

    /**
     * Each action string equals its own constant name, so a received action can be compared
     * directly with these values.
     */
    public static final String ACTION_APP_WIDGET_AUTO_UPDATE = "ACTION_APP_WIDGET_AUTO_UPDATE";
    public static final String ACTION_APP_WIDGET_GET_DATA = "ACTION_APP_WIDGET_GET_DATA";
    public static final String ACTION_APP_WIDGET_UPDATE = "ACTION_APP_WIDGET_UPDATE";
    public static final String ACTION_APP_WIDGET_GOTO_DETAIL = "ACTION_APP_WIDGET_GOTO_DETAIL";
    public static final String ACTION_APP_WIDGET_LOGOUT = "ACTION_APP_WIDGET_LOGOUT";
    public static final String ACTION_APP_WIDGET_ADD_DEVICE = "ACTION_APP_WIDGET_ADD_DEVICE";
    public static final String ACTION_APP_WIDGET_ITEM_CLICK = "ACTION_APP_WIDGET_ITEM_CLICK";

    /**
     * Bundle keys. AppWidgetListService fills EXTRA_APP_WIDGET_ID for every row it builds.
     */
    public static final String EXTRA_APP_WIDGET_ACTION = "appWidgetAction";
    public static final String EXTRA_APP_WIDGET_ID = "appWidgetId";
    public static final String EXTRA_APP_WIDGET_TYPE = "appWidgetType";
    public static final String EXTRA_APP_WIDGET_DATA = "appWidgetData";

    /**
     * EXTRA_DEVICE holds one device as a JSON string, which AppWidgetItemView.init parses. The
     * list service also puts the device's id and online flag under EXTRA_DEVICE_ID and
     * EXTRA_DEVICE_ONLINE.
     */
    public static final String EXTRA_DEVICE = "device";
    public static final String EXTRA_CLICK_VIEW_ID = "EXTRA_CLICK_VIEW_ID";
    public static final String EXTRA_PARAM_SWITCHES = "EXTRA_PARAM_SWITCHES";
    public static final String EXTRA_DEVICE_ID = "deviceId";
    public static final String EXTRA_DEVICE_PARAMS = "deviceParams";
    public static final String EXTRA_DEVICE_ONLINE = "deviceOnline";

    public static final int APP_WIDGET_TYPE_SINGLE = 1;
    public static final int APP_WIDGET_TYPE_MULTIPLE = 2;

    /**
     * Codes 1 to 5 and 6 to 9 do not overlap, so a single int picks both the group and the
     * channel.
     */
    public static final int UUID_SOCKET_1 = 1;
    public static final int UUID_SOCKET_2 = 2;
    public static final int UUID_SOCKET_3 = 3;
    public static final int UUID_SOCKET_4 = 4;
    public static final int UUID_SOCKET_1_POWER = 5;

    public static final int UUID_SWITCH_1 = 6;
    public static final int UUID_SWITCH_2 = 7;
    public static final int UUID_SWITCH_3 = 8;
    public static final int UUID_SWITCH_4 = 9;
}
