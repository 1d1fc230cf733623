// Stand-in for the Xiaomi market update SDK, which is not served (see README): only what this
// project calls. There is no market server here: the newest release of a package is what a
// caller publishes with XiaomiUpdateAgent.publish.
package com.xiaomi.market.sdk;

public interface XiaomiUpdateListener {

    /**
     * updateStatus 0: a newer release, described by updateInfo; 1: none; 2: the market could not
     * be reached (updateInfo is empty but for 0).
     */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
