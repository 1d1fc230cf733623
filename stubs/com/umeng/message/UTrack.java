// Stand-in for the Umeng push SDK, which fails bytecode verification here and whose push server
// cannot be reached (see README): only what this project calls, with the server's part played
// by PushAgent.deliverMessage and clickNotification.
package com.umeng.message;

public class UTrack {

    public interface ICallBack {

        void onMessage(boolean isSuccess, String message);
    }
}
