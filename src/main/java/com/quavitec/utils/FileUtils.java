/*
 * Resolves app storage folders and file paths, and checks MIME types. setFolders must run first
 * because getFolder builds its paths from the static folder names and fallback root it sets.
 * getFolder picks a root, appends the base folder and a per-type subfolder, and creates the folder
 * when it is missing. getFilePath joins a file name onto that folder.
 */
package com.quavitec.utils;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.quavitec.bzframeworkpublic.BaseApplication;
import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.bzframeworkpublic.ToastUtils;

import java.io.File;

import javax.activation.MimetypesFileTypeMap;

public class FileUtils {

    public static boolean checkSdCard() {
        // Besides returning the mount state, this shows a short toast when storage is not mounted.
        boolean sdState = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!sdState) ToastUtils.showShortToast(ResourceIds.StringIds.text_please_checkSDCard);
        return sdState;
    }

    private static String baseFolder;
    private static String defaultFolder;
    private static String imageFolder;
    /**
     * Before setFolders runs these are null, and StringBuilder.append then writes the text "null"
     * into the path.
     */
    private static String externalRoot;

    /**
     * Sets the folder names under the storage root, and the root used when storage is not mounted.
     */
    public static void setFolders(String base, String defaultName, String imageName, String root) {
        baseFolder = base;
        defaultFolder = defaultName;
        imageFolder = imageName;
        externalRoot = root;
    }

    public enum FileType {
        FILE,
        IMAGE,
        VIDEO,
        MUSIC,
        CUSTOM;
    }

    /**
     * 是否为JPG或PNG图片
     */
    public static boolean isImage(String filePath) {
        String mimeType = getMimeType(filePath);
        // Only JPEG and PNG count, so a GIF, for example, returns false.
        return mimeType.equals("image/jpeg") || mimeType.equals("image/png");
    }

    public static String getMimeType(String filePath) {
        String t = null;
        String e = MimeTypeMap.getFileExtensionFromUrl(filePath);
        if (e != null)
            t = MimeTypeMap.getSingleton().getMimeTypeFromExtension(e);
        if (t == null)
            t = new MimetypesFileTypeMap().getContentType(filePath);
        return t;
    }

    public static File getFolder(boolean fromDisk, FileType type, String... params) {
        boolean sdState = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        StringBuilder basePath = new StringBuilder();
        // When storage is mounted, true uses the external storage root and false uses the app's
        // external cache directory. When it is not mounted, both use externalRoot.
        if (fromDisk) {
            if (sdState) {
                basePath.append(Environment.getExternalStorageDirectory().getPath());
            } else {
                basePath.append(externalRoot);
            }
        } else {
            if (sdState) {
                basePath.append(BaseApplication.getInstance().getExternalCacheDir().getPath());
            } else {
                basePath.append(externalRoot);
            }
        }
        String secondFolder = defaultFolder;
        switch (type) {
            case CUSTOM:
                if (EmptyUtils.hasEmptyValue(new Object[]{params})) {
                    throw new IllegalStateException("Must have a folderName");
                }
                // For CUSTOM, the first extra argument becomes the subfolder name.
                secondFolder = params[0];
                break;
            case FILE:
                secondFolder = defaultFolder;
                break;
            case IMAGE:
                secondFolder = imageFolder;
                break;
            // MUSIC and VIDEO keep defaultFolder, so they share the FILE folder.
            case MUSIC:
                break;
            case VIDEO:
                break;
        }
        // Example: with base "app", image folder "img" and mounted root "/storage/emulated/0",
        // IMAGE gives "/storage/emulated/0/app/img".
        basePath.append(File.separator).append(baseFolder).append(File.separator).append(secondFolder);
        File folder = new File(basePath.toString());
        if (!folder.exists()) folder.mkdirs();
        return folder;
    }

    public static String getFilePath(String fileName, boolean fromDisk) {
        // The short overload always resolves into the IMAGE folder.
        return getFilePath(fileName, fromDisk, FileType.IMAGE);
    }

    public static String getFilePath(String fileName, boolean fromDisk, FileType type) {
        // A null name returns null before any folder is created. Otherwise getFolder creates the
        // folder as a side effect.
        if (fileName == null) return null;
        return getFolder(fromDisk, type).getAbsolutePath() + File.separator + fileName;
    }
}
