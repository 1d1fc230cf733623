// Stand-in for the Umeng push SDK, which fails bytecode verification here and whose push server
// cannot be reached (see README): only what this project calls, with the server's part played
// by PushAgent.deliverMessage and clickNotification.
package com.umeng.message.entity;

/**
 * One push: display_type "custom" is a data message whose payload is custom; any other is a
 * notification with title, text and ticker.
 */
public class UMessage {

    public String display_type;
    public String title;
    public String text;
    public String ticker;
    public String custom;
}
