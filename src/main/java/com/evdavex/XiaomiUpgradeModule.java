/*
 * Exposes upgrade checking and installing to React Native as "XiaoEvdaVex". getUpgradeInfo and
 * clickUpgrade start a check chosen by region: "cn" asks the Xiaomi update agent, and any other
 * region takes the Google Play path. That path runs on its own thread and falls back to Xiaomi
 * once isNewVersion fails on an empty name. isNewVersion compares the found version name with the
 * fixed local "3.5.0" and settles the caller's promise. The fields a check stores, together with
 * isGooglePlaySupport, steer clickDialogUpdate, which opens the Play Store, installs a verified
 * local apk or asks the agent to download, so it relies on a check having run first.
 */
package com.evdavex;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.entrance_guard.MainApplication;
import com.espressif.iot.esptouch.util.PathUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.XiaomiUpdateListener;

import common.HLog;

import java.io.File;
import java.util.Arrays;

public class XiaomiUpgradeModule extends ReactContextBaseJavaModule {

    private String localVersionName = "";
    private String localVersionCode;

    /**
     * getName returns this, so JavaScript reaches the module under this name.
     */
    private final static String CLASS_NAME = "XiaoEvdaVex";

    private final static String TAG = XiaomiUpgradeModule.class.getSimpleName();

    /**
     * Guards clickUpgrade against repeated taps. It is set back to true only when the check finds
     * no newer version or fails.
     */
    private boolean clickOnceUpgrade = true;

    /**
     * Each check sets this to 1. A parsing failure on the first try raises it to 2 and retries
     * once through Xiaomi, whose answer isNewVersion still compares; a second failure ends the
     * check as failed.
     */
    private int tryRepeat = 1;

    /**
     * The React context, used for the DownloadManager, for package checks and for starting
     * activities.
     */
    private Context mContext;

    /**
     * Filled by a Xiaomi check that reports an update. mNewApkVersionCode also ends the apk file
     * name that clickDialogUpdate and refreshDownloadingState look for.
     */
    private String mNewApkDownloadUrl;
    private String mNewApkVersionCode;
    private String mNewApkVersionName;
    private String mNewApkUpgradeNote;

    /**
     * Refreshed from the DownloadManager by refreshDownloadingState, which clickDialogUpdate
     * calls first.
     */
    private boolean isDownloading;

    public XiaomiUpgradeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The local version is fixed here rather than read from the installed package.
        // localVersionName is the side isNewVersion compares against, and localVersionCode only
        // goes back to JavaScript in the result map.
        localVersionName = "3.5.0";
        localVersionCode = String.valueOf(202004201);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return CLASS_NAME;
    }


    /**
     * 获取升级信息，cn地区走小米升级，其它走GooglePlay升级
     *
     * @param region
     * @param promise
     */
    @ReactMethod
    public void getUpgradeInfo(String region, Promise promise) {
        Log.i(TAG, "getUpgradeInfo");

        // A cancel recorded on MainApplication is answered as if no newer version exists, without
        // running any check.
        if (MainApplication.getInstance().hasCancelUpgrade) {
            HLog.i(TAG, "user has cancel upgrade");
            promise.resolve("MarketNoNewApp");
            return;
        }
        //当前远程apk正在下载中
        if (isDownloading) {
            promise.resolve("isDownLoading");
            return;
        }
        // Reset so each check gets its single Xiaomi retry. This entry does not read
        // clickOnceUpgrade, so it runs even while a tapped check is pending.
        tryRepeat = 1;
        if ("cn".equals(region)) {
            checkXiaomiUpgrade(promise);
        }else {
            checkGooglePlayUpgrade(promise);
        }

    }

    /**
     * 远程更新点击事件
     *
     * @param region
     */
    @ReactMethod
    public void clickUpgrade(String region, Promise promise) {
        Log.i(TAG, "用户中心页面点击升级 region:" + region);

        // An empty or null region ends the call before the tap guard is touched.
        if (TextUtils.isEmpty(region)) {
            Log.i(TAG, "region is null");
            return;
        }
        // The guard is cleared before the check starts, so a second tap while it runs is only
        // logged.
        if (clickOnceUpgrade) {
            clickOnceUpgrade = false;
            tryRepeat = 1;
            if ("cn".equals(region)) {
                Log.i(TAG, "cn区域执行小米升级");
                checkXiaomiUpgrade(promise);
            } else {
                Log.i(TAG, "非cn区域执行googlePlay升级");
                checkGooglePlayUpgrade(promise);
            }
        } else {
            Log.i(TAG, "频繁点击升级");
        }

    }


    /**
     * Becomes true when the Google Play path starts and false again when a Xiaomi check reports an
     * update; clickDialogUpdate picks its branch from it, and it starts false.
     */
    private boolean isGooglePlaySupport;

    /**
     * Check Google play Upgrade info
     *
     * @param promise
     */
    private void checkGooglePlayUpgrade(final Promise promise) {
        isGooglePlaySupport = true;
        // The Google Play path runs off the calling thread, so its promise is settled from this
        // new thread, and any Xiaomi fallback is also started from here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestGooglePlayApi(promise);
            }
        }).start();
    }


    /**
     * GooglePlay版本信息为空，交给isNewVersion比较版本号
     *
     * @param promise
     */
    private void requestGooglePlayApi(Promise promise) {
        try {
            // With an empty version name, Integer.valueOf("") in isNewVersion throws. Its catch
            // block then runs the Xiaomi check instead, whose answer is compared as a "cn" check's.
            mNewApkVersionName = "";
            Log.i(TAG, "google store App url:https://play.google.com/store/apps/details?id=com.entrance_guard");
            Log.i(TAG, "versionCode:" + mNewApkVersionName);

            // The version code is cleared as well, so the code from an earlier Xiaomi answer is
            // not carried into this check.
            mNewApkVersionCode = "";
            isNewVersion(mNewApkVersionName, localVersionName, promise);

        } catch (Exception e) {
            // Reached only by an exception that escapes isNewVersion, which catches its own
            // parsing failures.
            Log.e(TAG, e.getMessage());

            //谷歌升级失败走国内升级接口
            Log.i(TAG, "异常走小米升级");
            checkXiaomiUpgrade(promise);

        }
    }

    /**
     * Check xiaomi Upgrade info
     *
     * @param promise
     */

    private void checkXiaomiUpgrade(final Promise promise) {
        Log.i(TAG, "checkXiaomiUpgrade");
        XiaomiUpdateAgent.setUpdateAutoPopup(false);
        XiaomiUpdateAgent.setUpdateListener(new XiaomiUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                Log.i(TAG, "upgradeStatus:" + updateStatus + " ,upgradeResponse:" + updateInfo.versionName + " ," + updateInfo.versionCode + " ," + updateInfo.path + " ," + updateInfo.updateLog);

                // Status 0 is an update, 1 none; any other status, such as no network or a
                // timeout, ends the check as failed.
                switch (updateStatus) {
                    //有更新
                    case 0:
                        // The download address is a fixed value, not taken from updateInfo.
                        mNewApkDownloadUrl = "http://app.mi.com/download/119468";
                        mNewApkVersionName = updateInfo.versionName;
                        mNewApkVersionCode = String.valueOf(updateInfo.versionCode);
                        mNewApkUpgradeNote = updateInfo.updateLog;
                        Log.i(TAG, "xiaomi callback versionName:" + mNewApkVersionName + " ,versionCode:" + mNewApkVersionCode);
                        // Clearing this sends a later clickDialogUpdate down the Xiaomi branch,
                        // even when the check began on the Google Play path.
                        isGooglePlaySupport = false;
                        // Compares the name the agent reported. Its versionCode is only passed on
                        // in the result map.
                        isNewVersion(mNewApkVersionName, localVersionName, promise);
                        break;

                    //无更新
                    case 1:
                        mNewApkDownloadUrl = "";
                        mNewApkVersionName = "";
                        mNewApkUpgradeNote = "";
                        // Reopens the tap guard so clickUpgrade can start another check.
                        clickOnceUpgrade = true;
                        promise.resolve("MarketNoNewApp");
                        break;

                    default:
                        clickOnceUpgrade = true;
                        promise.reject("MarketCheckFailed", "upgradeStatus:" + updateStatus);
                        break;
                }
            }
        });
        // The agent's answer arrives later in the listener above. The check runs against the main
        // activity held by MainApplication.
        XiaomiUpdateAgent.update(MainApplication.getInstance().mMainActivity);
    }

    /**
     * 对照版本号 是否新版本
     */
    private void isNewVersion(String dataName, String localName, Promise promise) {
        try {
            // Beyond the single retry, when tryRepeat is above 2, the method returns without
            // comparing or settling the promise.
            if (tryRepeat <= 2) {
                // The names compare number by number from the left, so "3.10.0" is newer than
                // "3.5.0"; a missing number counts as 0.
                String[] newParts = dataName.trim().split("\\.");
                String[] localParts = localName.trim().split("\\.");
                int intNewVersion = 0;
                int intCurrentVersion = 0;
                // The loop stops at the first pair of parts that differ, so only that pair
                // decides. "4.0" against "3.5.0" stops at i = 0 with 4 > 3. "3.5" against "3.5.0"
                // runs out with 0 = 0, which counts as no newer version.
                for (int i = 0; intNewVersion == intCurrentVersion && i < Math.max(newParts.length, localParts.length); i++) {
                    intNewVersion = i < newParts.length ? Integer.valueOf(newParts[i]) : 0;
                    intCurrentVersion = i < localParts.length ? Integer.valueOf(localParts[i]) : 0;
                }
                Log.i(TAG, "intNewVersion:" + intNewVersion + " ,intCurrentVersion:" + intCurrentVersion);
                if (intNewVersion > intCurrentVersion) {
                    Log.i(TAG, "outServer APk versionName bigger than localVersionName");
                    WritableMap map = Arguments.createMap();
                    // A map tells JavaScript that a newer version exists; every other answer from
                    // a check is a plain string or a rejection.
                    map.putString("localVersionCode", localVersionCode);
                    map.putString("newVersionCode", mNewApkVersionCode);
                    map.putString("newVersionName", mNewApkVersionName);
                    Log.i(TAG, "map info:" + map);
                    promise.resolve(map);
                } else {
                    HLog.i(TAG, "outServer APk versionName Smaller than localVersionName");
                    promise.resolve("MarketNoNewApp");
                    clickOnceUpgrade = true;
                }
            }
        } catch (Exception e) {
            // Non-numeric names land here. The first failure of a check retries once through
            // Xiaomi; a failure of that retry ends the check as failed.
            if (tryRepeat++ == 1) {
                // tryRepeat++ tests the old value. The first failure moves it from 1 to 2 and
                // lands here; a failure of that retry moves it to 3 and rejects below.
                checkXiaomiUpgrade(promise);
            } else {
                clickOnceUpgrade = true;
                promise.reject("MarketCheckFailed", e.getMessage());
            }
            // The error is logged on both branches, after the retry has been started or the
            // promise rejected.
            HLog.e(TAG, e);
        }
    }

    @ReactMethod
    public void clickDialogUpdate(final Promise promise) {
        // Refreshed first so both branches see the current download state.
        refreshDownloadingState();

        if (isGooglePlaySupport) {
            HLog.i(TAG, "click upgrade to GooglePlay");

            //当前远程apk正在下载中
            if (isDownloading) {
                promise.resolve("isDownLoading");
                return;
            }
            // The promise resolves null once the store has been asked to open; a missing Play
            // Store gives "unInstallGooglePlay" instead.
            if (hasInstallGooglePlay()) {
                intentToGooglePlay();
                promise.resolve(null);
            } else {
                promise.resolve("unInstallGooglePlay");
            }
        } else {
            HLog.i(TAG, "click upgrade to XiaomiUpdate");

            // The Xiaomi branch reads storage and parses the apk, so it runs on its own thread and
            // settles the promise from there.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (isDownloading) {
                        promise.resolve("isDownLoading");
                    } else {
                        try {
                            // Throws InvalidObjectException when storage is not mounted, and the
                            // catch below turns that into an "UpdateFailed" rejection.
                            String localDir = PathUtil.getExStoragePrivateFilesDir(Environment.DIRECTORY_DOWNLOADS + File.separator + "updates");
                            // The file name is the package name plus the new version code. The
                            // same suffix is matched in refreshDownloadingState.
                            File file = new File(localDir + File.separator + "com.entrance_guard" + mNewApkVersionCode);
                            // A file left from an earlier download is installed directly only when
                            // it parses as this app's package with the installed signatures.
                            // Otherwise the Xiaomi agent is asked to download it.
                            if (file.exists() && file.isFile() && isOwnPackageArchive(mContext, file)) {
                                HLog.i(TAG, "install from local");
                                if (installApk(mContext, file)) {
                                    promise.resolve(null);
                                } else {
                                    promise.reject("UpdateFailed", file.getAbsolutePath());
                                }
                            } else {
                                HLog.i(TAG, "download by xiaomi sdk");
                                // Resolving null here means the download was handed to the agent,
                                // not that it finished. The download-complete receiver later
                                // passes the finished id back to the SDK.
                                XiaomiUpdateAgent.arrange();
                                promise.resolve(null);
                            }
                        } catch (Exception e) {
                            HLog.e(TAG, e);
                            promise.reject("UpdateFailed", e.getMessage());
                        }
                    }
                }
            }).start();
        }
    }


    /**
     * 判断apk是否为本应用且签名与已安装版本一致
     *
     * @param context
     * @param file    apk file
     */
    private boolean isOwnPackageArchive(Context context, File file) {
        try {
            PackageManager pm = context.getPackageManager();
            // GET_SIGNATURES requests the signing certificates, which both the archive and the
            // installed package need for the comparison below.
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // A file that does not parse, one without signatures or one for another package is
            // rejected before the installed package is looked up.
            if (archive == null || archive.signatures == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same certificates in the same order. Any exception, such as
            // the package lookup failing, reads as not this app's archive.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (Exception e) {
            HLog.e(TAG, e);
            return false;
        }
    }

    /**
     * install apk form localDir
     *
     * @param context
     * @param file    localDir
     * @return whether the installer was started
     */
    private boolean installApk(Context context, File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android 7 a file URI may not leave the app: the installer reads the apk through
            // the app's FileProvider instead.
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                    : Uri.fromFile(file);
            // The URI built above needs a FileProvider whose authority is the package name plus
            // ".fileprovider". A file outside that provider's configured paths makes getUriForFile
            // throw, which returns false below. This grant lets the installer read a content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            HLog.i(TAG, "install formFile:" + file.getAbsolutePath());
            context.startActivity(intent);
            // True only means the installer activity was started, not that the install finished.
            return true;
        } catch (Exception e) {
            HLog.e(TAG, "apk not download complete");
            return false;
        }
    }

    /**
     * clickDialogUpdate
     * 判断是否正在下载
     */
    public void refreshDownloadingState() {
        DownloadManager.Query query = new DownloadManager.Query();
        //查询下载作业
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // An empty Query sets no filter, so the cursor holds every download the DownloadManager
        // returns for this app.
        Cursor cursor = downloadManager.query(query);
        //如果查询不为空
        if (cursor != null) {
            //Looks at each download until this app's new apk is found
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                // These are column positions; the sizes themselves are read with getInt below.
                int totalSize = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int downSize = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

                int totalSizeInt = cursor.getInt(totalSize);
                int downSizeInt = cursor.getInt(downSize);
                // This local shadows the field. Bytes still to come mean a running download: a
                // total of 5,000,000 with 1,200,000 done leaves 3,800,000 > 0. A finished file, or
                // an unknown total of -1, gives false.
                boolean isDownloading = totalSizeInt - downSizeInt > 0;
                HLog.d(TAG, "download file:" + filePath + " ,totalSize:" + totalSizeInt + " ,completeSize:" + downSizeInt);

                // This app's file for the current new version code decides isDownloading. Any
                // other row clears it until that file is found.
                if (!TextUtils.isEmpty(filePath) && filePath.endsWith("com.entrance_guard" + mNewApkVersionCode) && isDownloading) {
                    HLog.i(TAG, "downloading");
                    this.isDownloading = true;
                    cursor.close();
                    return;
                } else if (!TextUtils.isEmpty(filePath) && filePath.endsWith("com.entrance_guard" + mNewApkVersionCode) && !isDownloading) {
                    HLog.i(TAG, "already down");
                    this.isDownloading = false;
                    cursor.close();
                    return;
                } else {
                    HLog.i(TAG, "already down other");
                    this.isDownloading = false;
                }
            }
            // With no matching row, the last else leaves the field false; an empty cursor leaves
            // it as it was.
            cursor.close();
        }
    }


    //****************************************************** google market ************************************************************************************/

    /**
     * 判断是否安装了谷歌市场客户端
     */
    public boolean hasInstallGooglePlay() {
        // A NameNotFoundException below leaves this null, which is how a missing Play Store is
        // detected.
        PackageInfo marketPackageInfo = null;
        try {
            PackageManager packageManager = MainApplication.getInstance().getPackageManager();
            marketPackageInfo = packageManager.getPackageInfo(
                    "com.android.vending", 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        if (marketPackageInfo == null) {
            HLog.i(TAG, "not installed google play");
            return false;
        }
        HLog.i(TAG, "has installed google play");
        return true;
    }

    public void intentToGooglePlay() {
        try {
            Uri uri = Uri.parse("market://details?id=com.entrance_guard");
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // setPackage keeps the details link in the Play Store app rather than another handler.
            // FLAG_ACTIVITY_NEW_TASK is set because the start comes from the React context rather
            // than an activity.
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (final Exception e) {
            // A failure is only logged, and clickDialogUpdate resolves null either way.
            HLog.i(TAG, "not install GooglePlay should alert user");
            HLog.e(TAG, e);
        }
    }


}
