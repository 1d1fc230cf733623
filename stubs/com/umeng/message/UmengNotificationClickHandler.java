// Stand-in for the Umeng push SDK, which fails bytecode verification here and whose push server
// cannot be reached (see README): only what this project calls, with the server's part played
// by PushAgent.deliverMessage and clickNotification.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Told when a shown notification is tapped; by default nothing more happens.
 */
public class UmengNotificationClickHandler {

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
