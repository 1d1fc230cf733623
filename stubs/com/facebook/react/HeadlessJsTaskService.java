// Stand-in for React Native, which cannot run here (see README): only what this project calls.
package com.facebook.react;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import javax.annotation.Nullable;

/**
 * Hands the task that getTaskConfig gives for each start to the running React instance, starting
 * the instance when it is not running yet.
 */
public abstract class HeadlessJsTaskService extends Service {

    private static PowerManager.WakeLock sWakeLock;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HeadlessJsTaskConfig taskConfig = getTaskConfig(intent);
        if (taskConfig == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager()
                .createReactContext().startHeadlessTask(taskConfig);
        // Unlike React Native, this stub takes no wake lock and never stops the service when the
        // task ends.
        return START_REDELIVER_INTENT;
    }

    protected @Nullable HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        return null;
    }

    /**
     * Keeps the CPU awake until a task service is destroyed.
     */
    public static void acquireWakeLockNow(Context context) {
        if (sWakeLock == null || !sWakeLock.isHeld()) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, HeadlessJsTaskService.class.getName());
            sWakeLock.setReferenceCounted(false);
            sWakeLock.acquire();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sWakeLock != null) {
            sWakeLock.release();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
