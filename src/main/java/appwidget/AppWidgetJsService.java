/*
 * Runs the headless React Native task "AndroidWidgetTask" for each start intent. Its extras are
 * converted into a JS map and passed as the task's arguments, with a 5000 ms timeout, and the task
 * may run while the app is in the foreground.
 */
package appwidget;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import common.HLog;

import javax.annotation.Nullable;

public class AppWidgetJsService extends HeadlessJsTaskService {

    private String TAG = getClass().getSimpleName();

    @Override
    @Nullable
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        HLog.e(TAG, "getTaskConfig(Intent intent)");
        // Returning null here, on missing extras or on a conversion error means no task is started
        // for this intent.
        if (null == intent) {
            return null;
        }
        try {
            Bundle extras = intent.getExtras();
            if (null == extras) {
                return null;
            }
            return new HeadlessJsTaskConfig("AndroidWidgetTask",
                    Arguments.fromBundle(extras), 5000, true);
        } catch (Exception ex) {
            HLog.e(TAG, ex);
            return null;
        }
    }

}
