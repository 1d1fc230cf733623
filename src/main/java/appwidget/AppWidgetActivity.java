/*
 * Base activity for widget setup screens. onCreate prepares a context, the application object and
 * a preferences helper, and setAppWidgetResult closes the screen with a result naming
 * mAppWidgetId.
 */
package appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.entrance_guard.MainApplication;

import common.PreferencesUtil;

public class AppWidgetActivity extends Activity {
    protected String TAG = this.getClass().getSimpleName();

    protected Context mContext;
    protected MainApplication mApplication;
    protected PreferencesUtil mPreferencesUtil;

    /**
     * The id is sent as it stands, so it must be set before setAppWidgetResult runs, or the host
     * receives the invalid id.
     */
    protected int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mApplication = (MainApplication) getApplication();
        mPreferencesUtil = new PreferencesUtil(this);
    }

    // 修改result，决定是否保存小部件
    public void setAppWidgetResult(boolean pbOk) {
        Intent resultValue = new Intent();
        // The host reads this extra to match the result to the widget being added.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // 修改返回码，决定是否增加小部件
        setResult(pbOk ? RESULT_OK : RESULT_CANCELED, resultValue);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
