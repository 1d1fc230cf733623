/*
 * Finds the name of the running process. On Android P and later it asks Application.getProcessName
 * first, and otherwise it matches this pid in the list of running processes.
 */
package com.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

public class AppUtil {

    /**
     * The name of the current process, e.g. "com.entrance_guard" or "com.entrance_guard:push";
     * "" when it cannot be found.
     */
    public static String getProcessName(Context context) {
        String processName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : null;
        // The scan runs on older releases or when the first answer is empty; a null context skips
        // it.
        if (TextUtils.isEmpty(processName) && context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager == null ? null : activityManager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // The first process whose pid equals this one decides the name.
                    if (process.pid == Process.myPid()) {
                        processName = process.processName;
                        break;
                    }
                }
            }
        }
        // A null name is never returned.
        return processName == null ? "" : processName;
    }
}
