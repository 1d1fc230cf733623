// Stand-in for the Umeng push SDK, which fails bytecode verification here and whose push server
// cannot be reached (see README): only what this project calls, with the server's part played
// by PushAgent.deliverMessage and clickNotification.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.message.entity.UMessage;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Receives the pushes that PushAgent delivers. A notification is shown as getNotification builds
 * it, and the oldest shown ones are removed past PushAgent's display number.
 */
public class UmengMessageHandler {

    private static final String CHANNEL_ID = "push";

    private final Deque<Integer> mShownIds = new ArrayDeque<>();
    private int mNextId = 1;

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        int id = mNextId++;
        manager.notify(id, getNotification(context, msg));
        mShownIds.addLast(id);
        while (mShownIds.size() > PushAgent.getInstance(context).getDisplayNotificationNumber()) {
            manager.cancel(mShownIds.removeFirst());
        }
    }

    public Notification getNotification(Context context, UMessage msg) {
        return new Notification.Builder(context, CHANNEL_ID)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setTicker(msg.ticker)
                .setSmallIcon(getSmallIconId(context, msg))
                .setLargeIcon(getLargeIcon(context, msg))
                .setAutoCancel(true)
                .build();
    }

    public Bitmap getLargeIcon(Context context, UMessage msg) {
        return null;
    }

    public int getSmallIconId(Context context, UMessage msg) {
        return context.getApplicationInfo().icon;
    }
}
