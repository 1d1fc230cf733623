package com.calnoto;

/**
 * A received push, whichever SDK delivered it.
 */
public interface IPushMessage {

    /**
     * "background" for a data message, "notification" for one that is shown.
     */
    String getMessageType();

    /**
     * True for a data message, whose payload comes from getBackgroundMessage.
     */
    boolean isBackground();

    boolean isNotification();

    /**
     * The text, title and tip describe a notification that is shown.
     */
    String getNotificationText();

    String getNotificationTitle();

    String getNotificationTip();

    /**
     * The JSON payload that the app routes by its msg_type.
     */
    String getBackgroundMessage();

    String getForUser();
}
