/*
 * compressToStream and compressInto both write the bitmap as JPEG at the given quality, 0 to 100,
 * the first into a new in-memory stream that the caller then owns; close only forwards to
 * closeQuietly, which skips null and swallows any IOException from close.
 */
package com.quavitec.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

/**
 * JPEG 压缩与流关闭
 */
public final class BitmapCompressor {

    private BitmapCompressor() {
    }

    public static ByteArrayOutputStream compressToStream(Bitmap bitmap, int quality) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        compressInto(bitmap, quality, bos);
        return bos;
    }

    public static void compressInto(Bitmap bitmap, int quality, OutputStream out) {
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
