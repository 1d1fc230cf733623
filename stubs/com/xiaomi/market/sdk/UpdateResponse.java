// Stand-in for the Xiaomi market update SDK, which is not served (see README): only what this
// project calls. There is no market server here: the newest release of a package is what a
// caller publishes with XiaomiUpdateAgent.publish.
package com.xiaomi.market.sdk;

/**
 * A release in the market: its version, the address of its apk and its notes.
 */
public class UpdateResponse {

    public String versionName;
    public int versionCode;
    public String path;
    public String updateLog;
}
