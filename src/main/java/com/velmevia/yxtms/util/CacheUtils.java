/*
 * Measures and clears the internal and external cache directories, walking each tree recursively.
 */
package com.velmevia.yxtms.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache folders: their size for display, and clearing them.
 */
public class CacheUtils {

    public static String getCacheSize(Context context) {
        long bytes = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        // Below 1 MiB the total is shown in KB, otherwise in MB, both to two decimals: 1536 bytes
        // gives "1.50KB", 3145728 gives "3.00MB".
        if (bytes < 1024 * 1024) return String.format(Locale.CHINA, "%.2fKB", bytes / 1024.0);
        return String.format(Locale.CHINA, "%.2fMB", bytes / (1024.0 * 1024.0));
    }

    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * A null or missing directory counts as 0, and one whose listFiles is null counts as empty.
     */
    private static long sizeOf(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) for (File child : children) size += sizeOf(child);
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        // Children are emptied before they are deleted, since File.delete fails on a non-empty
        // directory; the top directory itself is kept.
        for (File child : children) {
            deleteContents(child);
            child.delete();
        }
    }
}
