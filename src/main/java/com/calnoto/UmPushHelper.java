/*
 * Starts the Umeng push SDK and routes incoming messages either to the React Native side or into a
 * saved payload plus an app restart. init configures the SDK and installs a message handler, a
 * click handler and a registration callback. Incoming messages are wrapped in UMPushMessage, which
 * rewrites their text, and are filtered by shouldHandle. Custom messages and clicked notifications
 * go to handleCustomContent. That method emits a JS event when the app is in the foreground, and
 * otherwise saves the payload and starts MainActivity. The static fields are shared mutable state
 * that UmengPushModule writes from JS.
 */
package com.calnoto;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.entrance_guard.MainActivity;
import com.entrance_guard.MainApplication;
import com.entrance_guard.R;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.util.UmengPushUtils;

import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class UmPushHelper {


    private static final String TAG = UmPushHelper.class.getSimpleName();


    /**
     * Set only by UmengPushModule.addUserAlias. Until then it is null, and sendEvent drops
     * foreground events after logging.
     */
    public static ReactApplicationContext reactContext;

    /**
     * Set from JS through setWsSocketStatus. While true, shouldHandle drops share-related messages
     * that arrive in the background.
     */
    public static boolean WsSocketIsOpen = false;

    //add user alias
    public static boolean isLogin;

    /**
     * Holds the alias after a successful setAlias and is reset to "" after a successful
     * deleteAlias. Here it is only logged.
     */
    public static String apiKey = "";

    public static void init(String appKey,String secret){
        Log.i(TAG,"init UMConfigure appkey:"+appKey);
        UMConfigure.init(MainApplication.getInstance(), appKey, "Umeng", 1, secret);
        // The SDK must be configured before PushAgent handlers are installed and registration
        // starts.
        initUmengpush();
    }

    /**
     * 初始化umeng push
     */
    private static void initUmengpush(){
        Log.i(TAG,"initUmengpush");
        PushAgent mPushAgent = PushAgent.getInstance(MainApplication.getInstance());
        //通知栏最多显示3条通知
        mPushAgent.setDisplayNotificationNumber(3);

        UmengMessageHandler messageHandler = new UmengMessageHandler() {

            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {

                Log.i(TAG,"dealWithCustomMessage:"+msg+" ,"+msg.custom);
                // Building the wrapper rewrites msg's title and text in place. The base handling
                // runs whatever shouldHandle decides; only forwarding to handleCustomContent is
                // filtered.
                IPushMessage pushMessage = new UMPushMessage(msg);
                Log.d(TAG, "forUser:" + pushMessage.getForUser() );
                super.dealWithCustomMessage(context, msg);
                if(shouldHandle(context,pushMessage.getBackgroundMessage())) {
                    Log.i(TAG, "handling custom content");
                    handleCustomContent(pushMessage.getBackgroundMessage());
                }
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                Log.i(TAG,"getNotification:"+msg+" ,"+msg.custom);

                return super.getNotification(context, msg);
            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                Log.i(TAG,"dealWithNotificationMessage:"+msg+" ,"+msg.custom);

                // The wrapper rewrites msg first, so the notification that super builds shows the
                // localized title and text. When shouldHandle returns false, super is not called
                // and no notification appears.
                IPushMessage pushMessage = new UMPushMessage(msg);
                Log.i(TAG, "forUser:" + pushMessage.getForUser()+" ,apiKey:"+apiKey+" ,isLogin:"+isLogin);
                Log.i(TAG,"yes message");
                if(shouldHandle(context,pushMessage.getBackgroundMessage())) {
                    super.dealWithNotificationMessage(context, msg);
                }
            }

            @Override
            public Bitmap getLargeIcon(Context context, UMessage msg) {
                //设置大图标
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo);
            }

            @Override
            public int getSmallIconId(Context context, UMessage msg) {
                //设置小图标
                return R.drawable.ic_logo_large;
            }
        };

        //自定义通知样式中的行为
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                super.dealWithCustomAction(context, msg);
                Log.i(TAG,"UmengPush msg onclick");
                // Clicks skip shouldHandle: any clicked notification's payload is forwarded.
                handleCustomContent(new UMPushMessage(msg).getBackgroundMessage());
            }
        };

        //使用自定义的NotificationClickHandler，来处理通知点击
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        //使用自定义的MessageHandler，来处理自定义消息内容
        mPushAgent.setMessageHandler(messageHandler);
        //注册推送服务，每次调用register方法都会回调该接口
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Log.i(TAG, "友盟注册成功后的token:" + deviceToken);
            }
            @Override
            public void onFailure(String s, String s1) {
                Log.i(TAG,"友盟注册失败:"+s+" ,"+s1);
            }
        });
    }

    /**
     * 收到消息的处理,通知前端
     * @param msg
     */
    private static void handleCustomContent(String msg){

        // The return value is discarded. Foreground state below is read from
        // MainApplication.appForeceground instead.
        UmengPushUtils.isRunningForeground(MainApplication.getInstance());
        //这个map 针对非shareNotify  免得shareNotify执行两套逻辑
        WritableMap eventMsg = Arguments.createMap();
        JSONObject customJson = null;
        try {
            // An empty or malformed payload leaves customJson null, so nothing is emitted or
            // saved.
            if(!TextUtils.isEmpty(msg))
                customJson = new JSONObject(msg);
        }catch (JSONException e){
            Log.e(TAG,e.getMessage());
        }

        if(customJson != null ) {
            Log.i(TAG, "customJson:" + customJson.toString());
            //shareResult  cancelShareNotify  shareNotify updateShareNotify  advNotify

            if("shareResult".equals(customJson.optString("msg_type"))) {

                //是共享结果通知
                Log.i(TAG, "shareResult Msg_type");

            }else if("cancelShareNotify".equals(customJson.optString("msg_type"))) {

                //是取消共享通知
                Log.i(TAG, "cancelShareNotify Msg_type");

            }else if("shareNotify".equals(customJson.optString("msg_type"))){
                Log.i(TAG, "shareNotify Msg_type");
                if(MainApplication.getInstance().appForeceground){//app在前台运行的
                    Log.i(TAG,"shareNotify 在前台");

                    WritableMap params = Arguments.createMap();
                    params.putString("pushMsg",customJson.toString());
                    sendEvent(UmPushHelper.reactContext, "ANDROID_PUSH_MANAGER_RECEIVE_MESSAGE", params);
                }else{//app在后台运行
                    Log.i(TAG,"shareNotify 在后台");
                    // The payload is saved before the restart so JS can fetch it through
                    // getAndroidLocalPush once the app starts.
                    saveParamsToLocal(customJson);//保存数据到本地，以备启动应用的时候做跳转
                    startMainActivity();
                }
            }else if("updateShareNotify".equals(customJson.optString("msg_type"))){
                //通知共享数量改变, 不做处理

            }else if("advNotify".equals(customJson.optString("msg_type"))){//推advs
                if(MainApplication.getInstance().appForeceground){//app在前台运行的
                    Log.i(TAG,"advNotify 在前台");
                    eventMsg.putString("pushMsg", customJson.toString());
                    sendEvent(UmPushHelper.reactContext, "ANDROID_PUSH_MANAGER_RECEIVE_MESSAGE", eventMsg);
                }else{//app在后台运行
                    Log.i(TAG,"advNotify 在后台");
                    saveParamsToLocal(customJson);//保存数据到本地，以备启动应用的时候做跳转
                    startMainActivity();
                }
            }else if("videoNotify".equals(customJson.optString("msg_type"))){//推video, 不做处理
            }else if("opsNotify".equals(customJson.optString("msg_type"))){
                Log.i(TAG, "opsNotify Msg_type");
                if(MainApplication.getInstance().appForeceground){//app在前台运行的
                    Log.i(TAG,"opsNotify 在前台");
                    eventMsg.putString("pushMsg", customJson.toString());
                    sendEvent(UmPushHelper.reactContext, "ANDROID_PUSH_MANAGER_RECEIVE_MESSAGE", eventMsg);
                }else{//app在后台运行
                    Log.i(TAG,"opsNotify 在后台");
                    saveParamsToLocal(customJson);//保存数据到本地，以备启动应用的时候做跳转
                    startMainActivity();
                }
            }else if("alarmNotify".equals(customJson.optString("msg_type"))){
                Log.i(TAG,"alarmNotify Msg_type");
                if(MainApplication.getInstance().appForeceground){//app在前台运行的
                    Log.i(TAG,"alarmNotify 在前台");
                    eventMsg.putString("pushMsg", customJson.toString());
                    sendEvent(UmPushHelper.reactContext, "ANDROID_PUSH_MANAGER_RECEIVE_MESSAGE", eventMsg);
                }else{//app在后台运行
                    Log.i(TAG,"alarmNotify 在后台");
                    saveParamsToLocal(customJson);//保存数据到本地，以备启动应用的时候做跳转
                    startMainActivity();
                }
            }
        }
    }

    private static void saveParamsToLocal(JSONObject jsonObject){
        MainApplication.getInstance().preferencesUtil.savePushMassegeToLocal(jsonObject);
    }

    private static void startMainActivity(){
        Intent intent = new Intent(MainApplication.getInstance(),MainActivity.class);
        // NEW_TASK is needed because the start comes from the application context, not an
        // activity. CLEAR_TASK replaces whatever activities the task already held.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MainApplication.getInstance().startActivity(intent);
    }
    /**
     * 是否要处理友盟push消息
     * @param msg
     * @return
     */
    private static boolean shouldHandle(Context context, String msg){

        JSONObject customJson = null;
        try{
            if(!TextUtils.isEmpty(msg))
                customJson = new JSONObject(msg);
            else
                customJson = new JSONObject();
        }catch (JSONException e){
            // A payload that is not JSON is handled like an empty one.
            Log.e(TAG,e.getMessage());
            customJson = new JSONObject();
        }

        // This null check comes after parsing, which already turned a null payload into an empty
        // object without error.
        if(msg == null){
            Log.w(TAG, "content is null");
            return false;
        }
        Log.i(TAG, "customJson:" + customJson.toString());

        String msg_type=customJson.optString("msg_type");
        // optString never returns null, so the string switch cannot throw on a missing msg_type.
        switch (msg_type) {
            //0
            case "shareResult":
            //1
            case "cancelShareNotify":
            //2
            case "shareNotify" :
            //3
            case "updateShareNotify":
                if(UmengPushUtils.isRunningForeground(context)){
                    Log.i(TAG,"app is running foreground");
                    return false;
                }else {
                    Log.i(TAG,"app is running background");
                    if(WsSocketIsOpen){
                        Log.i(TAG,"WsSocketIsOpen");
                        return false;
                    }else {
                        Log.i(TAG,"WsSocketIsClose");
                        return true;
                    }
                }
        }
        Log.i(TAG,"handle default");
        return true;
    }
    private static void sendEvent(ReactContext reactContext,
                                  String eventName,
                                  @Nullable WritableMap params) {
        Log.i(TAG,"sendEvent params:"+params);

        // With no context the event is lost, not queued.
        if(reactContext == null){
            Log.i(TAG,"send event context is null");
        }else{
            Log.i(TAG,"send event context is not null");
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }
}
