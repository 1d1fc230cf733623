/*
 * Static helpers that work on the MainApplication singleton: one decides whether this process is
 * in the foreground and records the answer there, and the other changes the locale of the
 * application's resources. Both need the application to have been created, because getInstance
 * must not be null.
 */
package com.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.entrance_guard.MainApplication;

import java.util.List;
import java.util.Locale;

public class UmengPushUtils {

    private static final String TAG = UmengPushUtils.class.getSimpleName();

    /**
     * Whether this process runs in the foreground; the answer is also stored in
     * MainApplication.appForeceground.
     */
    public static boolean isRunningForeground(Context context) {
        // This stays false when the process list cannot be read or contains no matching name.
        boolean foreground = false;
        String processName = AppUtil.getProcessName(context);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager == null ? null : activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Processes are matched by name, not pid, so the first listed process with that
                // name decides.
                if (process.processName.equals(processName)) {
                    // Only IMPORTANCE_FOREGROUND counts, so visible or service importance gives
                    // false.
                    foreground = process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    break;
                }
            }
        }
        Log.i(TAG, "isRunningForeground:" + foreground);
        MainApplication.getInstance().appForeceground = foreground;
        return foreground;
    }

    /**
     * Switches the application's resources to the language, e.g. "zh" or "en", so that texts read
     * later come in it.
     */
    public static void setInternationalLanguage(String language) {
        Resources resources = MainApplication.getInstance().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(Locale.forLanguageTag(language));
        // The new locale is applied to the application's Resources, so strings read from them
        // afterwards resolve in that language.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
