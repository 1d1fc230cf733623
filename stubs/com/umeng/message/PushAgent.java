// Stand-in for the Umeng push SDK, which fails bytecode verification here and whose push server
// cannot be reached (see README): only what this project calls, with the server's part played
// by PushAgent.deliverMessage and clickNotification.
package com.umeng.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The app's push client: registration, aliases by type, and the handlers that pushes reach.
 */
public class PushAgent {

    private static final String TAG = "PushAgent";

    private static PushAgent sInstance;

    private final Context mContext;
    private final Map<String, String> mAliases = new HashMap<>();
    private UmengMessageHandler mMessageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler mNotificationClickHandler = new UmengNotificationClickHandler();
    private int mDisplayNotificationNumber = Integer.MAX_VALUE;
    private String mDeviceToken;

    private PushAgent(Context context) {
        mContext = context;
    }

    /**
     * One agent for the running application.
     */
    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new PushAgent(context.getApplicationContext());
        }
        return sInstance;
    }

    public void setDisplayNotificationNumber(int number) {
        mDisplayNotificationNumber = number;
    }

    public int getDisplayNotificationNumber() {
        return mDisplayNotificationNumber;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mNotificationClickHandler = handler;
    }

    /**
     * Answers this device's token, made on first registration, once UMConfigure has an app key.
     */
    public void register(IUmengRegisterCallback callback) {
        if (TextUtils.isEmpty(UMConfigure.getAppKey())) {
            callback.onFailure("-1", "UMConfigure has no app key");
            return;
        }
        if (mDeviceToken == null) {
            mDeviceToken = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(mDeviceToken);
    }

    public void setAlias(String alias, String aliasType, UTrack.ICallBack callback) {
        if (mDeviceToken == null || TextUtils.isEmpty(alias)) {
            callback.onMessage(false, mDeviceToken == null ? "not registered" : "empty alias");
            return;
        }
        mAliases.put(aliasType, alias);
        callback.onMessage(true, "alias " + alias + " set for " + aliasType);
    }

    public void deleteAlias(String alias, String aliasType, UTrack.ICallBack callback) {
        boolean deleted = alias.equals(mAliases.get(aliasType)) && mAliases.remove(aliasType) != null;
        callback.onMessage(deleted, deleted ? "alias " + alias + " deleted" : "no such alias");
    }

    /**
     * The push server's part: a custom message goes to dealWithCustomMessage, any other to
     * dealWithNotificationMessage.
     */
    public void deliverMessage(UMessage msg) {
        Log.i(TAG, "deliver " + msg.display_type + ": " + msg.custom);
        if ("custom".equals(msg.display_type)) {
            mMessageHandler.dealWithCustomMessage(mContext, msg);
        } else {
            mMessageHandler.dealWithNotificationMessage(mContext, msg);
        }
    }

    /**
     * A tap on the notification shown for msg.
     */
    public void clickNotification(UMessage msg) {
        mNotificationClickHandler.dealWithCustomAction(mContext, msg);
    }
}
