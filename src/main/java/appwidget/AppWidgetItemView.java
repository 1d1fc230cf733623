/*
 * Base RemoteViews for one row of a widget list. init keeps the row's extras and parses the device
 * JSON from them, while initView and initData are empty hooks for subclasses. AppWidgetListService
 * creates the rows and calls init with extras it builds.
 */
package appwidget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.RemoteViews;

import common.HLog;

import org.json.JSONObject;

public class AppWidgetItemView extends RemoteViews {
    protected String TAG = this.getClass().getSimpleName();

    protected Context mContext = null;
    protected Bundle mExtras = null;
    protected JSONObject mDeviceJson = null;

    public AppWidgetItemView(Context context, String packageName, int pLayoutId) {
        super(packageName, pLayoutId);
        mContext = context;
    }

    /**
     * Built this way or from landscape and portrait views, mContext stays null.
     */
    public AppWidgetItemView(Parcel parcel) {
        super(parcel);
    }

    public AppWidgetItemView(RemoteViews landscape, RemoteViews portrait) {
        super(landscape, portrait);
    }

    public void init(Bundle pdata) {
        if (null == pdata) {
            return;
        }
        // mExtras is set before parsing. A missing or malformed device string throws and is only
        // logged, which leaves the new extras in place and mDeviceJson unchanged.
        try {
            mExtras = pdata;
            mDeviceJson = new JSONObject(mExtras.getString(AppWidgetHelper.EXTRA_DEVICE));
        } catch (Exception ex) {
            HLog.e(TAG, ex);
        }
    }

    public void initView() {

    }

    public void initData() {

    }
}
