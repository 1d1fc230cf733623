/*
 * Drives the UmengPush native module and the push agent inside a launched app to check how pushed
 * messages are routed. Data messages reach JavaScript as ANDROID_PUSH_MANAGER_RECEIVE_MESSAGE
 * events while the process is in the foreground. Otherwise they are expected to be stored for
 * getAndroidLocalPush and to relaunch MainActivity, and share notices are also dropped while the
 * socket status is true. Notification messages are expected to appear with title and text rebuilt
 * from the custom JSON in the language chosen by setLanguage, with only the newest three kept.
 * Foreground state is faked by replacing the ActivityManager's process list. Alias state is read
 * from UmPushHelper's static fields.
 */
package com.calnoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Pair;

import com.entrance_guard.MainActivity;
import com.entrance_guard.MainApplication;
import com.entrance_guard.R;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * An opsNotify payload whose deviceName and params.switch are the inputs for the expected
     * notification text "Lamp turned on".
     */
    private static final String OPS = "{\"msg_type\":\"opsNotify\",\"deviceName\":\"Lamp\","
            + "\"request\":{\"deviceid\":\"1000abc\",\"params\":{\"switch\":\"on\"}}}";
    /**
     * A shareNotify payload, used to check the extra drop rules for share notices.
     */
    private static final String SHARE = "{\"msg_type\":\"shareNotify\",\"params\":{\"userName\":\"Ann\"}}";

    private MainApplication app;
    private ReactContext reactContext;
    private UmengPushModule module;
    /**
     * Records each resolve value, and each rejection as "reject:" plus its code, in call order, so
     * one list can check a whole sequence of answers.
     */
    private final List<Object> resolved = new ArrayList<>();
    private final Promise answer = new Promise() {
        @Override
        public void resolve(Object value) {
            resolved.add(value);
        }

        @Override
        public void reject(String code, String message) {
            resolved.add("reject:" + code);
        }
    };

    @Before
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        app = MainApplication.getInstance();
        reactContext = app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        // The module is found under its registered name "UmengPush". The cast fails if a different
        // module is registered under that name.
        module = (UmengPushModule) reactContext.getNativeModules().get("UmengPush");
    }

    @Test
    public void aliasIsKeptOnceConfirmedAndClearedByKey() {
        // The key from addUserAlias is read back from the static UmPushHelper.apiKey. clearAlias
        // clears only for the matching key: "" changes nothing, while "alias-key" resets apiKey to
        // "" and isLogin to false.
        module.addUserAlias(true, "alias-key");
        assertEquals("alias-key", UmPushHelper.apiKey);
        module.clearAlias("");
        assertEquals("alias-key", UmPushHelper.apiKey);
        assertEquals(true, UmPushHelper.isLogin);
        module.clearAlias("alias-key");
        assertEquals("", UmPushHelper.apiKey);
        assertEquals(false, UmPushHelper.isLogin);
    }

    @Test
    public void dataMessageGoesToJsInForegroundElseIsSavedAndOpensMainActivity() {
        module.addUserAlias(true, "user");
        // An alias and the foreground state are both set before delivery. Each test that expects a
        // JavaScript event does this.
        setForeground(true);
        deliver("custom", OPS);
        assertEquals(Collections.singletonList(OPS), pushMessagesInJs());
        // A foreground delivery goes to JavaScript only and starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        setForeground(false);
        deliver("custom", OPS);
        // The emitted-event list keeps accumulating, so a size of 1 means the background delivery
        // added no event.
        assertEquals(1, pushMessagesInJs().size());
        assertMainActivityStarted();
        // The first call resolves the stored payload. After clearAndroidLocalPush the second
        // resolves "", which gives [OPS, ""].
        module.getAndroidLocalPush(answer);
        module.clearAndroidLocalPush();
        module.getAndroidLocalPush(answer);
        assertEquals(Arrays.asList(OPS, ""), resolved);
    }

    @Test
    public void shareMessageIsDroppedInTheForegroundOrWhileTheSocketIsOpen() {
        module.addUserAlias(true, "user");
        setForeground(true);
        deliver("custom", SHARE);
        // In the foreground, a share notice produces no event at all.
        assertEquals(Collections.emptyList(), pushMessagesInJs());

        setForeground(false);
        // While the socket status is true, a background share notice starts nothing. Once it is
        // false, the same delivery starts MainActivity and stores the payload.
        module.setWsSocketStatus(true);
        deliver("custom", SHARE);
        assertNull(shadowOf(app).getNextStartedActivity());

        module.setWsSocketStatus(false);
        deliver("custom", SHARE);
        assertMainActivityStarted();
        module.getAndroidLocalPush(answer);
        assertEquals(Collections.singletonList(SHARE), resolved);
    }

    @Test
    public void notificationIsShownRewrittenInTheChosenLanguageAtMostThreeAndTapGoesToJs() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        UMessage msg = deliver("notification", OPS);
        // With the default language, the title is a fixed phrase and the text joins deviceName
        // with the switch state.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Device status changed", shadowOf(shown).getContentTitle());
        assertEquals("Lamp turned on", shadowOf(shown).getContentText());
        assertEquals(R.drawable.ic_logo_large, shown.getSmallIcon().getResId());

        // After the language switch, the count of 3 shows that the earlier English notification
        // was dropped and only the three newest remain.
        module.setLanguage("zh");
        deliver("notification", OPS);
        deliver("notification", OPS);
        deliver("notification", OPS);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(3, all.size());
        for (Notification notification : all) {
            assertEquals("设备状态已改变", shadowOf(notification).getContentTitle());
            assertEquals("Lamp 已打开", shadowOf(notification).getContentText());
        }

        module.addUserAlias(true, "user");
        setForeground(true);
        // Tapping the first delivered message, kept in msg, is expected to send its custom payload
        // to JavaScript once an alias and the foreground state are set.
        PushAgent.getInstance(app).clickNotification(msg);
        assertEquals(Collections.singletonList(OPS), pushMessagesInJs());
    }

    @Test
    public void notificationWithAnIncompleteOrUnreadablePayloadIsShownWithWhatItHas() {
        setForeground(false);
        // Fallbacks: alarmNotify without deviceName keeps the message's own title and text;
        // shareNotify without params gives a fixed title and empty text; autoSlideNotify uses
        // deviceName as the title; non-JSON keeps title and text.
        assertShown("{\"msg_type\":\"alarmNotify\",\"deviceid\":\"1000abc\"}", "title", "text");
        assertShown("{\"msg_type\":\"shareNotify\"}", "A device was shared with you", "");
        assertShown("{\"msg_type\":\"autoSlideNotify\",\"deviceName\":\"Gate\"}", "Gate", "");
        assertShown("not json", "title", "text");
    }

    private void assertShown(String custom, String title, String text) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first makes index 0 the notification delivered by this call.
        manager.cancelAll();
        deliver("notification", custom);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(title, shadowOf(shown).getContentTitle());
        assertEquals(text, shadowOf(shown).getContentText());
    }

    /**
     * The fixed title "title" and text "text" are what the fallback cases expect back.
     * display_type selects between the notification and custom paths. The message is returned so
     * that a test can click it later.
     */
    private UMessage deliver(String displayType, String custom) {
        UMessage msg = new UMessage();
        msg.display_type = displayType;
        msg.title = "title";
        msg.text = "text";
        msg.custom = custom;
        PushAgent.getInstance(app).deliverMessage(msg);
        return msg;
    }

    private void setForeground(boolean foreground) {
        // The process list becomes only this app's process. Its importance, FOREGROUND or CACHED,
        // is what any foreground check through ActivityManager sees.
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = foreground ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
    }

    private List<String> pushMessagesInJs() {
        List<String> messages = new ArrayList<>();
        for (Pair<String, Object> event : reactContext.getEmittedEvents()) {
            // Every emitted event must carry the push event name; any other event fails the test
            // instead of being skipped.
            assertEquals("ANDROID_PUSH_MANAGER_RECEIVE_MESSAGE", event.first);
            messages.add(((WritableMap) event.second).getString("pushMsg"));
        }
        return messages;
    }

    private void assertMainActivityStarted() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The flags must equal exactly NEW_TASK | CLEAR_TASK, with no extra flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
    }
}
