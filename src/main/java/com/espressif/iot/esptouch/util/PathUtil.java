/*
 * Resolves storage directories and checks or deletes files by full path, all through static
 * methods that share no state. Every directory getter except getExStoragePublicDir first asks
 * isStorageMounted. When storage is not mounted, the shared base directory comes back null. The
 * two app-specific getters throw InvalidObjectException instead, and read their directory from the
 * MainApplication instance.
 */
package com.espressif.iot.esptouch.util;

import android.os.Environment;

import com.entrance_guard.MainApplication;

import java.io.File;
import java.io.InvalidObjectException;

/**
 * 有关Android文件存储相关的路径工具类
 */
public class PathUtil {
    private static final String TAG = "PathUtil";

    /**
     * 判断Android设备可用外部存储Storage(sdcard)是否准备好了.
     *
     * @return boolean, True表示准备好.
     */
    public static boolean isStorageMounted() {
        // Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only reports false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * 获取外部存储基础路径.
     *
     * @return 路径, 若没准备好返回null
     */
    public static String getExStorageBaseDir() {
        if (isStorageMounted()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }


    /**
     * 获取外部存储卡上的公共路径type(参照Environment.DIRECTORY_MUSIC等).
     *
     * @param type 文件类型
     * @return 路径
     */
    public static String getExStoragePublicDir(String type) {
        // No mount check runs here, unlike the getters around it.
        return Environment.getExternalStoragePublicDirectory(type).toString();
    }

    /**
     * 获取本应用private cache基础路径
     *
     * @return 路径, 若没准备好抛出InvalidObjectException
     */
    public static String getExStoragePrivateCacheDir() throws InvalidObjectException {
        if (!isStorageMounted()) {
            throw new InvalidObjectException("sdcard 未就绪");
        }
        return MainApplication.getInstance().getExternalCacheDir().getAbsolutePath();
    }


    /**
     * 获取外部存储上Application某长期存放文件夹的基础路径.
     *
     * @param type 文件类型
     * @return 路径, 若没准备好抛出InvalidObjectException
     */
    public static String getExStoragePrivateFilesDir(String type) throws InvalidObjectException {
        if (!isStorageMounted()) {
            throw new InvalidObjectException("sdcard 未就绪");
        }
        return MainApplication.getInstance().getExternalFilesDir(type).getAbsolutePath();
    }

    /**
     * 判断指定路径的文件是否存在
     *
     * @param compelteFilePath 完整路径文件名
     * @return boolean, true 表示存在，其它false
     */
    public static boolean isFileExist(String compelteFilePath) {
        // isFile is false for a directory as well as for a missing path, so a directory path gives
        // false.
        return new File(compelteFilePath).isFile();
    }


    /**
     * 从外部存储卡上删除文件
     *
     * @param compelteFilePath 完整路径文件名
     * @return boolean, true:表示删除成功, 其它false
     */
    public static boolean removeFileFromExStorage(String compelteFilePath) {
        File f;
        boolean ret = false;

        f = new File(compelteFilePath);
        // A path that does not exist returns false without a delete attempt. A failed delete, such
        // as on a non-empty directory, also gives false, and so does any exception thrown by
        // delete.
        if (f.exists()) {
            try {
                ret = f.delete();
            } catch (Exception e) {
                ret = false;
            }

        }

        return ret;
    }

}
