/*
 * Locates the app's folders on external storage, and creates them when absent: a base data folder
 * below the storage root, and named subfolders for thumbnails, originals, pictures, voices and
 * logs. getAppExternalDataDir, getAppFilesDir and the named getters return null when external
 * storage is not mounted. The named getters all go through getAppFilesDir, which places each
 * subfolder in the base folder from getAppExternalDataDir.
 */
package com.solrivik.base;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    public static final String EXTERNAL_DATA_DIR = "/Android/data/com.solrivik" +
                                                   ".bidaagent/files/";

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    public static File getAppExternalDataDir() {
        File appDataDir = null;
        if (isExternalStorageMounted()) {
            // EXTERNAL_DATA_DIR begins with a slash, yet File(parent, child) still joins it under
            // the storage root.
            appDataDir = new File(getExternalStorageDir(), EXTERNAL_DATA_DIR);
            if (!appDataDir.exists()) {
                synchronized (appDataDir) {
                    if (!appDataDir.exists()) {
                        appDataDir.mkdirs();
                    }
                }
            }
        }

        return appDataDir;
    }

    public static File getAppFilesDir(String fileType) {
        File filesDir = null;
        if (!isExternalStorageMounted())
            return filesDir;

        // A null or blank type yields the base folder itself.
        if (fileType != null && !fileType.trim().equals("")) {
            filesDir = new File(getAppExternalDataDir(), fileType);
            if (!filesDir.exists()) {
                synchronized (filesDir) {
                    if (!filesDir.exists()) {
                        filesDir.mkdirs();
                    }
                }
            }
        } else {
            filesDir = getAppExternalDataDir();
        }

        return filesDir;
    }

    public static File getThumbDir() {
        return getAppFilesDir("Thumbs");
    }

    public static File getOriginalDir() {
        return getAppFilesDir("Origins");
    }

    public static File getPicturesDir() {
        return getAppFilesDir("Pictures");
    }

    public static File getVoiceDir() {
        return getAppFilesDir("Voices");
    }

    public static File getLogDir() {
        return getAppFilesDir("logs");
    }
}
