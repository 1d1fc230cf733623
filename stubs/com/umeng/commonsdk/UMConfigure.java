// Stand-in for the Umeng push SDK, which fails bytecode verification here and whose push server
// cannot be reached (see README): only what this project calls, with the server's part played
// by PushAgent.deliverMessage and clickNotification.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    private static String sAppKey;

    /**
     * Sets the app key that PushAgent registers with; the channel, device type and message secret
     * only matter to the push server.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("UMConfigure", "init appKey:" + appKey + ", channel:" + channel);
        sAppKey = appKey;
    }

    public static String getAppKey() {
        return sAppKey;
    }
}
