/*
 * Wraps a Umeng UMessage as an IPushMessage and, while being constructed, rewrites the message's
 * title and text from the JSON held in its custom field. The constructor parses that payload and
 * takes its "apikey" as the target user. It then dispatches on "msg_type" to build localized text
 * for switch changes, alarms, share invites and sensor events. The changes are written straight
 * onto the passed UMessage, so any later code that shows the same object sees the new title and
 * text. The getters only read the mutated UMessage back. The type is "background" when
 * display_type is "custom" and "notification" otherwise.
 */
package com.calnoto;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.entrance_guard.MainApplication;
import com.entrance_guard.R;
import com.umeng.message.entity.UMessage;
import com.util.VibrateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UMPushMessage implements IPushMessage {
    private final String TAG = UMPushMessage.class.getSimpleName();

    /**
     * The wrapped message. Its title and text are overwritten by changeUmengSwitchPushInternation
     * for the known message types.
     */
    private UMessage mUmessage;
    /**
     * The "apikey" from the payload. After the constructor it is never null: it falls back to the
     * empty string.
     */
    private String mUser;

    public UMPushMessage(UMessage msg) {
        this.mUmessage = msg;
        Log.i(TAG, "this.mUmessage.title:" + mUmessage.title + "----" + mUmessage.ticker+"---"+mUmessage.text+"---"+mUmessage.custom);
        //对收到的消息进行预处理, 提取所需的内容.
        JSONObject custom = null;
        try {
            // An empty or null payload becomes an empty object, so no msg_type matches. A
            // malformed payload leaves custom null, so no user is read and the rewrite step
            // returns at once.
            if(!TextUtils.isEmpty(getBackgroundMessage())){
                Log.d(TAG, "bgmsg:" + getBackgroundMessage());
                custom = new JSONObject(getBackgroundMessage());
            }
            else{
                custom = new JSONObject();
            }
        }
        catch(JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        if(custom != null) {
            setUser(custom.optString("apikey"));
        }
        // This covers a payload that failed to parse, where setUser was never called. It keeps
        // getForUser from returning null.
        if(TextUtils.isEmpty(getForUser())) {
            setUser("");
        }

        // This runs last, so the title and text are already final by the time callers use the
        // getters.
        changeUmengSwitchPushInternation(custom);
    }

    public Resources getResource(){
        // Strings come from the application's resources, so the text follows the app's current
        // locale.
        return MainApplication.getInstance().getResources();
    }

    private void changeUmengSwitchPushInternation(JSONObject custom){
        Log.i(TAG,"changeUmengSwitchPushInternation:"+custom);
        Log.i(TAG,"umengText:"+this.mUmessage.text+" ,umengTitle:"+this.mUmessage.title);
        if(custom == null) return;
        // optString returns a nested object's JSON text, so "request" works whether the server
        // sends it as a string or as an object.
        if("opsNotify".equals(custom.optString("msg_type"))){//开关push推送
            String request = custom.optString("request");
            try{
                JSONObject requestObject = null;
                if(TextUtils.isEmpty(request))
                    requestObject = new JSONObject();
                else
                    requestObject = new JSONObject(request);
                String deviceId = requestObject.optString("deviceid");
                String params = requestObject.optString("params");
                String devidename = custom.optString("deviceName");


                JSONObject paramsObj = null;//request->params里面的参数
                if(TextUtils.isEmpty(params))
                    paramsObj = new JSONObject();
                else
                    paramsObj = new JSONObject(params);

                String switchState = paramsObj.optString("switch");

                Log.i(TAG,"opsNotify deviceId:"+deviceId+" ,State:"+switchState+", deviceName:"+devidename);

                // Without a device id or switch value, the message keeps its original title and
                // text.
                if(TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(switchState)) return;

                // Any switch value other than "on" counts as closed. For example, deviceName
                // "Lamp" with switch "off" gives the text "Lamp " followed by the umeng_close
                // string. With no name, the umeng_device string and the id are used instead.
                if("on".equals(switchState)){
                    if(TextUtils.isEmpty(devidename)){
                        mUmessage.text = getResource().getString(R.string.umeng_device)+deviceId+" " + getResource().getString(R.string.umeng_open);
                    }else{
                        mUmessage.text = devidename+" " + getResource().getString(R.string.umeng_open);
                    }
                }else{
                    if(TextUtils.isEmpty(devidename)){
                        mUmessage.text = getResource().getString(R.string.umeng_device)+deviceId+" " + getResource().getString(R.string.umeng_close);
                    }else{
                        mUmessage.text = devidename+" "+ getResource().getString(R.string.umeng_close);
                    }
                }
                mUmessage.title = getResource().getString(R.string.umeng_statu_changed);
            }catch (JSONException e){
                Log.e(TAG,e.getMessage());
            }
        }
        else if("alarmNotify".equals(custom.optString("msg_type"))) {//报警push
            try{
                // The phone vibrates for 100 ms before any parsing, so it vibrates even when the
                // text rewrite below fails.
                VibrateUtils.Vibrate(MainApplication.getInstance(),100L);
            }catch (Exception e){
                Log.e(TAG,e.getMessage());
            }

            // Unlike opsNotify, the device id here is read from the top level of the payload, not
            // from the request.
            String objectName = custom.optString("deviceid");
            String request = custom.optString("request");
            try{
                JSONObject requestObject = null;
                if(TextUtils.isEmpty(request))
                    requestObject = new JSONObject();
                else {
                    requestObject = new JSONObject(request);
                }

                // msgtime is taken as epoch milliseconds; a missing or non-numeric one makes
                // Long.parseLong throw NumberFormatException, and the message keeps its own text.
                long optionsTime = Long.parseLong(requestObject.optString("msgtime"));// milliseconds
                Date date = new Date(optionsTime);
                // The time is formatted in the device's default time zone and locale.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String optionsTimeString= sdf.format(date);

                Log.i(TAG, "optionsTime:" + optionsTimeString);

                mUmessage.title = objectName+"  "+ getResource().getString(R.string.umeng_alarm_push);
                mUmessage.text = getResource().getString(R.string.umeng_alarm_at)+" "+optionsTimeString;
            }catch (JSONException | NumberFormatException e){
                Log.e(TAG,e.getMessage());
            }
        }
        else if ("shareNotify".equals(custom.optString("msg_type"))){
            // Without a params object the user name is empty, as for params without userName.
            JSONObject params = custom.optJSONObject("params");
            String userName = params == null ? "" : params.optString("userName");
            // The title is a fixed string, and the text is just the inviting user's name.
            mUmessage.title = getResource().getString(R.string.umeng_share_invited);
            mUmessage.text = userName;
        }
        else if ("autoSlideNotify".equals(custom.optString("msg_type"))){

            try{
                VibrateUtils.Vibrate(MainApplication.getInstance(),100L);
            }catch (Exception e){
                Log.e(TAG,e.getMessage());
            }

            String request = custom.optString("request");
            // The name comes from the top level of the payload and becomes the title; it is empty
            // when missing.
            String deviceName = custom.optString("deviceName");
            try{
                JSONObject requestObject = null;
                if(TextUtils.isEmpty(request))
                    requestObject = new JSONObject();
                else {
                    requestObject = new JSONObject(request);
                }

                // Replaces the request with its params object, which is null when it is missing.
                requestObject = requestObject.optJSONObject("params");
                String noticeText = "";

                // Only n values "1", "2" and "3" map to text; any other value, a missing n or
                // missing params leave the text empty.
                if(requestObject != null && requestObject.has("n")){
                    String n = requestObject.optString("n");
                    if ("1".equals(n)){
                        noticeText = "outside sensor activated";
                    }
                    else if("2".equals(n)){
                        noticeText = "inside sensor activated";
                    }
                    else if("3".equals(n)){
                        noticeText = "Pet sensor activated";
                    }
                }
                mUmessage.text = noticeText;
                mUmessage.title = deviceName;

            }catch (JSONException e){
                Log.e(TAG,e.getMessage());
            }
        }
    }

    @Override
    public String getMessageType() {
        // Only display_type "custom" counts as background. Any other value, including null, counts
        // as notification, so exactly one of isBackground and isNotification is true.
        return "custom".equals(mUmessage.display_type) ? "background" : "notification";
    }

    @Override
    public boolean isBackground() {
        return "background".equals(this.getMessageType());
    }

    @Override
    public boolean isNotification() {
        return "notification".equals(this.getMessageType());
    }

    @Override
    public String getNotificationText() {
        return mUmessage.text;
    }

    @Override
    public String getNotificationTitle() {
        return mUmessage.title;
    }

    @Override
    public String getNotificationTip() {
        return mUmessage.ticker;
    }

    @Override
    public String getBackgroundMessage() {
        // This returns the raw custom JSON text; the constructor's parsing does not change it.
        return mUmessage.custom;
    }

    private void setUser(String user) {
        this.mUser = user;
    }

    @Override
    public String getForUser() {
        return mUser;
    }
}
