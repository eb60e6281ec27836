package com.meltalia.duanqu.util;

import android.os.Environment;

import com.meltalia.duanqu.application.AppState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Where the app keeps its files: the external storage root when it is mounted, else the app's
 * files dir. Relative directory names are taken under that base.
 */
public final class FileStorage {

    public static String baseDir = null;

    public static void initBaseDir() {
        baseDir = isExternalStorageMounted() ? Environment.getExternalStorageDirectory().getPath()
                : AppState.appFilesDir;
    }

    public static String getBaseDir() {
        if (baseDir == null) {
            initBaseDir();
        }
        return baseDir;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when the file downloaded from this URL is in the image cache.
     */
    public static boolean isCachedFile(String url) {
        return url != null && new File(ImageUtil.getCachePath(url)).exists();
    }

    /**
     * A picture can be saved when its cached copy is there and external storage is mounted.
     */
    public static boolean isValid(String url) {
        return isExternalStorageMounted() && isCachedFile(url);
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * Creates the directory (relative to the base) with its parents.
     */
    public static void ensureDir(String directory) {
        new File(getBaseDir(), directory).mkdirs();
    }

    /**
     * Opens base/directory/file for writing, null when it can't be created.
     */
    public static OutputStream openOutputFile(String directory, String file) {
        ensureDir(directory);
        try {
            return new FileOutputStream(new File(new File(getBaseDir(), directory), file));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void deleteCacheDir(String directory) {
        delete(new File(getBaseDir(), directory));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
