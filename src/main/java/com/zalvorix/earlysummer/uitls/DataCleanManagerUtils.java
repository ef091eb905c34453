/*
 * Reports and clears the app's cache in two places: the internal cache directory and, only while
 * external storage is mounted, the external cache directory. The size is summed recursively over
 * both trees and turned into text with a unit, and clearing empties both trees but keeps their top
 * folders.
 */
package com.zalvorix.earlysummer.uitls;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** The app's cache: its size as display text, and clearing it. */
public class DataCleanManagerUtils {

    public static String getTotalCacheSize(Context context) throws Exception {
        // Sums the internal tree first; the external tree is added only when the storage state
        // reads as mounted.
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /**
     * Uses the same mounted check as the size, so what is cleared matches what was counted.
     */
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /** Deletes what the folder holds; the folder itself stays. */
    private static void deleteDir(File dir) {
        // A null folder, a plain file, or a folder whose listing fails gives null here, and
        // nothing is deleted.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Children are emptied before their own delete, because a directory must be empty to
            // be removed.
            deleteDir(file);
            file.delete();
        }
    }

    /**
     * A plain file counts its length; a directory counts the sum of everything below it; null
     * counts 0.
     */
    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File child : files) {
            size += getFolderSize(child);
        }
        return size;
    }

    private static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit reaches GB: 500 gives "500B",
        // 1536 gives "1.50KB", and 2048 GB stays "2048.00GB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Bytes are shown whole with no decimals, and larger units with two decimals; the US
        // locale keeps a dot as the decimal mark.
        return unit == 0 ? (long) size + units[0] : String.format(java.util.Locale.US, "%.2f%s", size, units[unit]);
    }
}
