// Stand-in for the Xiaomi market update SDK, which is not served (see README): only what this
// project calls. There is no market server here: the newest release of a package is what a
// caller publishes with XiaomiUpdateAgent.publish.
package com.xiaomi.market.sdk;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Installs a finished download with the system's package installer.
 */
public class DownloadInstallManager {

    private static final String TAG = "DownloadInstallManager";

    private final Context mContext;

    private DownloadInstallManager(Context context) {
        mContext = context;
    }

    public static DownloadInstallManager getManager(Context context) {
        return new DownloadInstallManager(context.getApplicationContext());
    }

    public void handleDownloadComplete(long id) {
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                Log.w(TAG, "no download " + id);
                return;
            }
            String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(localUri), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
