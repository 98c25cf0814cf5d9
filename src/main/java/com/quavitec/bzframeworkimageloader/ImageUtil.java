/*
 * Blocking helpers that reuse ImageLoader's request builder to fetch bitmaps, plus routines that
 * write a bitmap to external storage as a PNG and ask the media scanner to index it. The load
 * methods wait on Glide's get(), so they block the calling thread and return null when the wait is
 * interrupted or the load fails. For that reason saveImage runs its load on a new thread, and
 * saveBitmap writes the file on another. A saved file is announced with a scan-file broadcast, and
 * success or failure is reported with a short toast.
 */
package com.quavitec.bzframeworkimageloader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.bumptech.glide.request.target.Target;
import com.quavitec.bzframeworkpublic.BaseApplication;
import com.quavitec.bzframeworkpublic.ToastUtils;
import com.quavitec.utils.BitmapCompressor;
import com.quavitec.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

public final class ImageUtil {

    public static Bitmap loadThumbnail(String path, ImageLoader.ImageSource source){
        Bitmap bitmap = null;
        try {
            // Targets half the decoded size. For example, a 1000x800 file gives 500x400. A source
            // with no local size (HTTP, or a file that cannot be read) loads at its own size.
            int[] size = getImageSize(path);
            // The result is center-cropped to the target size in both dimensions;
            // Target.SIZE_ORIGINAL keeps the source's own size on that axis.
            bitmap = ImageLoader.getInstance().buildRequest(path, BaseApplication.getInstance(),source )
                    .asBitmap().centerCrop().into(size[0] > 1 ? size[0] / 2 : Target.SIZE_ORIGINAL, size[1] > 1 ? size[1] / 2 : Target.SIZE_ORIGINAL).get();
        } catch (InterruptedException e) {
            // Failures are only logged; the caller gets null.
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Reads only the file header: with inJustDecodeBounds set, no pixels are decoded, yet outWidth
     * and outHeight are filled in. A file that cannot be decoded leaves them at -1, which
     * loadThumbnail treats as having no size.
     */
    public static int[] getImageSize(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        return new int[] { options.outWidth, options.outHeight };
    }


    /**
     * Fixed 500 by 500 center-cropped target whatever the source's aspect; blocks until the load
     * finishes, so it must run off the main thread.
     */
    public static Bitmap loadBitmap(String path, ImageLoader.ImageSource source) {
        Bitmap bitmap = null;
        try {
            bitmap = ImageLoader.getInstance().buildRequest(path, BaseApplication.getInstance(),source)
                    .asBitmap().centerCrop().into(500,500).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Same as loadBitmap, with a target width and height chosen by the caller.
     */
    public static Bitmap loadBitmapSized(String path, ImageLoader.ImageSource source,int width,int heigth) {
        Bitmap bitmap = null;
        try {
            bitmap = ImageLoader.getInstance().buildRequest(path, BaseApplication.getInstance(),source)
                    .asBitmap().centerCrop().into(width,heigth).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 保存图片到指定路径
     *
     * @param displayImagePath  加载图片路径，可以是http地址或者本地地址
     * @param targetImagePath 保存图片的路径
     * @param source 加载图片的位置   @see ImageLoader.ImageSource
     */
    public static void saveImage(final String displayImagePath, final String targetImagePath, final ImageLoader.ImageSource source) {
        // Skipped when the external storage check fails. The blocking load runs on its own
        // thread, since Glide refuses it on the main thread.
        if (!FileUtils.checkSdCard()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A failed load returns null, which saveBitmap handles in its failure branch.
                saveBitmap(targetImagePath, loadBitmap(displayImagePath, source));
            }
        }).start();
    }

    /**
     * 保存图片到SD卡
     *
     * @param path   保存图片的路径
     * @param image Bitmap
     */
    public static void saveBitmap(final String path, final Bitmap image) {
        // Storage is checked again because saveBitmap can also be called directly.
        if (!FileUtils.checkSdCard()) {
            return;
        }

        // A null bitmap means loading failed; nothing is written.
        if (image == null) {
            ToastUtils.showShortToast("保存图片失败");
            return;
        }

        // 开子线程保存图片
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 子线程保存图片
                File file = new File(path);
                // mkdir creates only this one directory; if it cannot be made, opening the stream
                // below throws and the failure toast is shown.
                File parentFile = file.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdir();
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    // PNG is lossless, so the quality of 100 has no effect; a false return from
                    // compress becomes an IOException so it reaches the same failure path.
                    if (!image.compress(Bitmap.CompressFormat.PNG, 100, fos)) throw new IOException("compress failed");
                    ToastUtils.showShortToast("保存图片成功");
                    // The scan is requested only after a successful write.
                    notifyMediaScanner(path);
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast("保存图片失败");
                } finally {
                    // Runs on every path, so the stream is closed after failures too.
                    BitmapCompressor.closeQuietly(fos);
                }
            }
        }).start();
    }

    /**
     * Requests a scan of the external storage root by passing its path to the same broadcast.
     */
    public static void scanExternalStorage() {
        notifyMediaScanner(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * 通知系统扫描媒体/SD卡，以便正确显示【单个文件】
     *
     * @param  path 保存图片的路径
     */
    public static void notifyMediaScanner(String path) {
        BaseApplication.getInstance().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse(String.format("file://%s", path))));
    }

}
