/*
 * Runs the XiaoEvdaVex upgrade module against a stubbed market. publish places a release in
 * XiaomiUpdateAgent, getUpgradeInfo and clickUpgrade check it for a region, and clickDialogUpdate
 * acts on what the last check found. A release is expected to count as newer only when its version
 * code exceeds the local 202004201 and its name is higher part by part. Otherwise the answer is
 * MarketNoNewApp, while an unreadable name or no active network rejects with MarketCheckFailed.
 * After a check, clickDialogUpdate is expected to install a downloaded APK, start a download, or
 * open Google Play.
 */
package com.evdavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;

import com.entrance_guard.MainActivity;
import com.entrance_guard.MainApplication;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private MainApplication app;
    private XiaomiUpgradeModule module;

    @Before
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        app = MainApplication.getInstance();
        module = (XiaomiUpgradeModule) app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext()
                .getNativeModules().get("XiaoEvdaVex");
    }

    @Test
    public void checkAnswersTheNewerMarketReleaseInAnyRegionElseMarketNoNewApp() {
        publish("3.6.0", 202006011);
        // 3.6.0, 3.6 and 3.10.0 all count as newer. So "3.10.0" beats "3.6" by number, not by
        // text, and a missing third part is accepted.
        assertEquals(newer("202006011", "3.6.0"), check("cn"));
        publish("3.6", 202006011);
        assertEquals(newer("202006011", "3.6"), check("cn"));
        publish("3.10.0", 202006011);
        assertEquals(newer("202006011", "3.10.0"), check("cn"));
        publish("3.4.0.1", 202006011);
        assertEquals("MarketNoNewApp", check("cn"));
        publish("3.6.0", 202001011);
        // A higher name under code 202001011, below the local 202004201, is not newer either.
        assertEquals("MarketNoNewApp", check("cn"));

        publish("3.4.9", 202003011);
        // 3.4.9 under 202003011 is lower on both counts, so "us" answers MarketNoNewApp.
        assertEquals("MarketNoNewApp", check("us"));
        publish("3.8.1", 202103011);
        // A release newer on both counts is reported the same for "de", "cn" and "de" again, so
        // one region's check does not change another's answer.
        assertEquals(newer("202103011", "3.8.1"), check("de"));
        assertEquals(newer("202103011", "3.8.1"), check("cn"));
        assertEquals(newer("202103011", "3.8.1"), check("de"));
    }

    @Test
    public void clickUpgradeAnswersOnceUntilNoNewerVersion() {
        publish("3.6.0", 202006011);
        Answer first = new Answer();
        Answer second = new Answer();
        module.clickUpgrade("cn", first);
        module.clickUpgrade("cn", second);
        assertEquals(newer("202006011", "3.6.0"), first.await());
        // The second click, made while the first was pending, is still unanswered when the first
        // answer arrives.
        assertFalse(second.answered());

        publish("3.4.0.1", 202006011);
        assertEquals("MarketNoNewApp", check("cn"));
        publish("3.6.0", 202001011);
        // Once a check has found nothing newer, each click answers MarketNoNewApp, checked twice
        // in a row.
        for (int i = 0; i < 2; i++) {
            Answer again = new Answer();
            module.clickUpgrade("cn", again);
            assertEquals("MarketNoNewApp", again.await());
        }
        Answer empty = new Answer();
        module.clickUpgrade("", empty);
        // An empty region gets no answer at all.
        assertFalse(empty.answered());

        Answer google = new Answer();
        module.clickUpgrade("us", google);
        assertEquals("MarketNoNewApp", google.await());
        publish("3.8.1", 202103011);
        Answer fallback = new Answer();
        module.clickUpgrade("de", fallback);
        assertEquals(newer("202103011", "3.8.1"), fallback.await());
    }

    @Test
    public void failedCheckIsRejectedAndClickUpgradeCanBeTriedAgain() {
        // "3.6-beta" cannot be read part by part, so the check rejects with MarketCheckFailed.
        publish("3.6-beta", 202006011);
        Answer unreadable = new Answer();
        module.clickUpgrade("de", unreadable);
        assertEquals("reject:MarketCheckFailed", unreadable.await());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the check also fails. Restoring the saved NetworkInfo lets the
        // next click succeed, so a failure does not block later clicks.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        publish("3.6.0", 202006011);
        Answer offline = new Answer();
        module.clickUpgrade("cn", offline);
        assertEquals("reject:MarketCheckFailed", offline.await());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        Answer online = new Answer();
        module.clickUpgrade("cn", online);
        assertEquals(newer("202006011", "3.6.0"), online.await());
    }

    @Test
    public void dialogUpdateInstallsAnOwnSignedDownloadThroughTheFileProvider() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        publish("3.6.0", 202006011);
        check("cn");
        // The expected download name is the package name followed by the new version code, inside
        // the app's Download/updates external files folder.
        File apk = new File(app.getExternalFilesDir("Download/updates"), "com.entrance_guard202006011");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.entrance_guard";
        archive.signatures = new Signature[]{new Signature("0102")};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        // The archive and the installed package are given the same package name and the same
        // signatures. This is the case in which the existing file is expected to be installed
        // rather than downloaded again.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.entrance_guard").signatures =
                archive.signatures;

        Answer answer = new Answer();
        module.clickDialogUpdate(answer);
        answer.await();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The install URI is expected to be served by a content provider that reports the file's
        // name and its size of 3 bytes.
        try (Cursor served = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(served.moveToFirst());
            assertEquals(apk.getName(), served.getString(served.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(3, served.getLong(served.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void dialogUpdateHasTheMarketDownloadTheRelease() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        publish("3.6.0", 202006011);
        check("cn");
        module.clickDialogUpdate(new Answer());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download request is made off the test thread, so this polls for up to 500 × 10 ms =
        // 5 s.
        for (int i = 0; i < 500 && shadowOf(downloads).getRequestCount() == 0; i++) {
            Thread.sleep(10);
        }
        Cursor cursor = downloads.query(new DownloadManager.Query());
        assertTrue(cursor.moveToFirst());
        assertEquals("http://localhost/entrance_guard.apk",
                cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)));
        File apk = new File(app.getExternalFilesDir("Download/updates"), "com.entrance_guard202006011");
        assertEquals(Uri.fromFile(apk).toString(),
                cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
        // Exactly one request is expected: it fetches the release path and saves to the same file
        // name used for an installed download.
        assertFalse(cursor.moveToNext());
    }

    @Test
    public void dialogUpdateAfterGoogleCheckOpensGooglePlayIfInstalled() {
        publish("3.4.0", 202001011);
        assertEquals("MarketNoNewApp", check("us"));
        // This answer is read without waiting, so it must arrive synchronously.
        // "unInstallGooglePlay" is expected while com.android.vending is absent.
        assertEquals("unInstallGooglePlay", click());

        PackageInfo googlePlay = new PackageInfo();
        googlePlay.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(googlePlay);
        // With Google Play installed, no value is read back. The market details intent is expected
        // to target com.android.vending.
        assertNull(click());
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.entrance_guard"), market.getData());
        assertEquals("com.android.vending", market.getPackage());
    }

    @Test
    public void downloadCompleteStartsThePackageInstallerForThatDownload() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = downloads.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/entrance_guard.apk"))
                .setDestinationInExternalFilesDir(app, "Download/updates", "com.entrance_guard202006011"));

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        // A completion broadcast without EXTRA_DOWNLOAD_ID starts nothing. Idling the main looper
        // delivers the broadcast before each check.
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(app.getExternalFilesDir("Download/updates"), "com.entrance_guard202006011");
        // With the enqueued id, the installer is expected to be opened on the download's file URI.
        assertEquals(Uri.fromFile(apk), install.getData());
    }

    private static void publish(String versionName, int versionCode) {
        UpdateResponse release = new UpdateResponse();
        release.versionName = versionName;
        release.versionCode = versionCode;
        // Every release uses this path, which the download test expects as the request URI.
        release.path = "http://localhost/entrance_guard.apk";
        XiaomiUpdateAgent.publish("com.entrance_guard", release);
    }

    private static Map<String, Object> newer(String versionCode, String versionName) {
        Map<String, Object> map = new HashMap<>();
        // 202004201 is the local version code the module is expected to report in every
        // newer-release answer.
        map.put("localVersionCode", "202004201");
        map.put("newVersionCode", versionCode);
        map.put("newVersionName", versionName);
        return map;
    }

    private Object check(String region) {
        Answer answer = new Answer();
        module.getUpgradeInfo(region, answer);
        return answer.await();
    }

    private Object click() {
        Answer answer = new Answer();
        module.clickDialogUpdate(answer);
        // Returns whatever is set by now without waiting, so null covers both a null answer and no
        // answer yet.
        return answer.value;
    }

    /**
     * A Promise that can be answered from any thread: the latch releases one waiter and the
     * volatile field makes the value visible to it.
     */
    private static class Answer implements Promise {
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile Object value;

        @Override
        public void resolve(Object answer) {
            // A ReadableMap is copied to a HashMap so that it compares equal to the maps built by
            // newer().
            value = answer instanceof ReadableMap ? ((ReadableMap) answer).toHashMap() : answer;
            done.countDown();
        }

        @Override
        public void reject(String code, String message) {
            // A rejection becomes the string "reject:" plus its code, and it also releases the
            // latch.
            resolve("reject:" + code);
        }

        boolean answered() {
            return done.getCount() == 0;
        }

        Object await() {
            try {
                // Fails with "no answer" if nothing resolves within 5 seconds.
                assertTrue("no answer", done.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return value;
        }
    }
}
