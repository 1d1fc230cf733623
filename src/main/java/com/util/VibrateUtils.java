/*
 * Vibrates for the given time, 100 ms by default, but only while the stored vibrate setting is on.
 */
package com.util;

import android.content.Context;
import android.os.Vibrator;

import common.PreferencesUtil;

/**
 * Vibrates only while the setting that AndroidReactModule.initVibrateAble stores is on.
 */
public class VibrateUtils {

    private static final long DEFAULT_MILLISECONDS = 100L;

    public static void vibrate(Context context) {
        Vibrate(context, DEFAULT_MILLISECONDS);
    }

    public static void Vibrate(Context context, long milliseconds) {
        // The setting is read anew on every call, so a change takes effect at once.
        if (!new PreferencesUtil(context).getVibrateAble()) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A device without a vibrator is skipped quietly.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }
}
