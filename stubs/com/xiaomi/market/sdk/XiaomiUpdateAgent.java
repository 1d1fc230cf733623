// Stand-in for the Xiaomi market update SDK, which is not served (see README): only what this
// project calls. There is no market server here: the newest release of a package is what a
// caller publishes with XiaomiUpdateAgent.publish.
package com.xiaomi.market.sdk;

import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the market for a newer release of the calling app and downloads it on request.
 */
public class XiaomiUpdateAgent {

    private static final String TAG = "XiaomiUpdateAgent";

    private static final Map<String, UpdateResponse> sReleases = new HashMap<>();
    private static XiaomiUpdateListener sListener;
    private static boolean sAutoPopup = true;
    private static Context sContext;
    private static UpdateResponse sNewerRelease;

    /**
     * Makes release the market's newest release of packageName.
     */
    public static synchronized void publish(String packageName, UpdateResponse release) {
        sReleases.put(packageName, release);
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        sAutoPopup = autoPopup;
    }

    public static void setUpdateListener(XiaomiUpdateListener listener) {
        sListener = listener;
    }

    /**
     * Compares the market's release with the installed versionCode and answers the listener; with
     * no connected network the market cannot be asked.
     */
    public static synchronized void update(Context context) {
        if (context == null) {
            Log.w(TAG, "update needs a context");
            return;
        }
        int installedVersionCode;
        try {
            installedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return;
        }
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            Log.w(TAG, "no network to reach the market");
            if (sListener != null) {
                sListener.onUpdateReturned(2, new UpdateResponse());
            }
            return;
        }
        UpdateResponse release = sReleases.get(context.getPackageName());
        sContext = context.getApplicationContext();
        sNewerRelease = release != null && release.versionCode > installedVersionCode ? release : null;
        Log.i(TAG, "installed " + installedVersionCode + ", newer release: " + (sNewerRelease != null)
                + (sAutoPopup ? ", the market's own dialog is not shown here" : ""));
        if (sListener != null) {
            sListener.onUpdateReturned(sNewerRelease != null ? 0 : 1,
                    sNewerRelease != null ? sNewerRelease : new UpdateResponse());
        }
    }

    /**
     * Downloads the newer release found by the last update to the external files folder's
     * Download/updates/&lt;package&gt;&lt;versionCode&gt;.
     */
    public static synchronized void arrange() {
        if (sNewerRelease == null) {
            Log.w(TAG, "no newer release to download");
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(sNewerRelease.path));
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationInExternalFilesDir(sContext, Environment.DIRECTORY_DOWNLOADS + File.separator + "updates",
                sContext.getPackageName() + sNewerRelease.versionCode);
        DownloadManager downloadManager = (DownloadManager) sContext.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = downloadManager.enqueue(request);
        Log.i(TAG, "downloading " + sNewerRelease.path + " as " + id);
    }
}
