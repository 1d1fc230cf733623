/*
 * Handles the system's download-complete broadcast by passing the finished download's id to the
 * Xiaomi market SDK's DownloadInstallManager, which takes over installing it. Broadcasts with any
 * other action are ignored.
 */
package com.evdavex;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.market.sdk.DownloadInstallManager;

import common.HLog;

public class MiDownloadCompleteReceiver extends BroadcastReceiver {
    public MiDownloadCompleteReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id;
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // -1 is the fallback when the broadcast carries no download id, and such a broadcast
            // stops here before reaching the SDK.
            id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            HLog.i("test Receiver", "小米应用下载完成: id = " + id);
            if (id == -1) {
                HLog.i("test Receiver", "back");
                return;
            }
            HLog.i("test Receiver", "开始调用系统安装方法");
            //执行安装操作
            DownloadInstallManager.getManager(context).handleDownloadComplete(id);

        }
    }
}
