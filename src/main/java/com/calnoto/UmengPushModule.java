/*
 * React Native module "UmengPush" that lets JS set and clear the Umeng alias, read and clear the
 * saved push payload, set the language, and report the web socket state. Its methods write
 * UmPushHelper's static fields, so addUserAlias is also what hands UmPushHelper the React context
 * it needs to emit events.
 */
package com.calnoto;

import android.text.TextUtils;
import android.util.Log;

import com.entrance_guard.MainApplication;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.util.UmengPushUtils;

public class UmengPushModule extends ReactContextBaseJavaModule {

    private final static String TAG = UmengPushModule.class.getSimpleName();

    private final static String RTC_NAME = "UmengPush";
    /**
     * Both setAlias and deleteAlias use this type, so an alias can only be removed under the same
     * type it was set with.
     */
    private final static String ALIAS_TYPE = "coolkit_user";

    private ReactApplicationContext mReactContext;

    public UmengPushModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
    }

    @ReactMethod
    public void addUserAlias(boolean isLogin,final String md5Apikey){
        // isLogin and the React context are set at once, whatever the outcome; apiKey changes only
        // when the callback reports success.
        UmPushHelper.isLogin = isLogin;
        UmPushHelper.reactContext = mReactContext;
        PushAgent.getInstance(MainApplication.getInstance()).setAlias(md5Apikey, ALIAS_TYPE, new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String s) {
                Log.i(TAG,"android原生设置别名成功:"+isSuccess+" ,"+s);
                if(isSuccess)
                    UmPushHelper.apiKey = md5Apikey;
            }
        });
    }

    /**
     * 清除alias值
     * @param apiKey
     */
    @ReactMethod
    public void clearAlias(String apiKey){
        // An empty key returns early, leaving isLogin and apiKey unchanged.
        if(TextUtils.isEmpty(apiKey)){
            Log.i(TAG,"清除alias但是apikey为空");
            return;
        }
        try{
            Log.i(TAG,"clear umeng alias,apiKey:"+apiKey);
            UmPushHelper.isLogin = false;
            PushAgent.getInstance(MainApplication.getInstance()).deleteAlias(apiKey, ALIAS_TYPE, new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    Log.i(TAG,"清除alias："+b+" ,s:"+s);
                    if(b)
                        UmPushHelper.apiKey = "";
                }
            });
        }
        catch (Exception e){
            Log.e(TAG,e.getMessage());
        }
    }

    /**
     * 返回android原生缓存的push数据
     * @param promise
     */
    @ReactMethod
    public void getAndroidLocalPush(Promise promise){
        // This reads the payload that UmPushHelper.saveParamsToLocal stored while the app was in
        // the background, and hands it back to JS as stored.
        String localPushMesegStr = MainApplication.getInstance().preferencesUtil.getLocalPushMassege();
        Log.i(TAG,"android本地push数据:"+localPushMesegStr);
        promise.resolve(localPushMesegStr);
    }

    /**
     * 清除本地push数据
     */
    @ReactMethod
    public void clearAndroidLocalPush(){
        Log.i(TAG,"清除android本地push数据");
        MainApplication.getInstance().preferencesUtil.clearPushMassege();
    }

    @ReactMethod
    public void setLanguage(String language){
        Log.i(TAG, "android原生收到js传递语言:" + language);
        UmengPushUtils.setInternationalLanguage(language);
    }

    @ReactMethod
    public void setWsSocketStatus(boolean isOpen){
        // shouldHandle reads this flag to decide whether share-related background messages are
        // handled.
        UmPushHelper.WsSocketIsOpen = isOpen;
    }
    @Override
    public String getName() {
        return RTC_NAME;
    }
}
