// Stand-in for the Xiaomi market update SDK, which is not served (see README): only what this
// project calls. There is no market server here: the newest release of a package is what a
// caller publishes with XiaomiUpdateAgent.publish.
package com.xiaomi.market.sdk;

public interface XiaomiUpdateListener {

    /**
     * updateStatus 0: a newer release, described by updateInfo; 1: none (updateInfo is empty).
     */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
