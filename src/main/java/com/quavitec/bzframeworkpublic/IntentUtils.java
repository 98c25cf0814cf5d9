/*
 * Helpers that build and start system intents for dialing, APK install and camera capture, plus
 * lookups for manifest meta-data and runtime permissions. Before Android N, file locations are
 * passed as file URIs; from N on they are passed as content URIs, since other apps cannot be
 * handed file URIs there. takePhoto checks permissions through hasPermission and stops with a
 * toast at the first one missing; otherwise it starts the capture intent.
 */
package com.quavitec.bzframeworkpublic;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

@SuppressWarnings({"unused", "WeakerAccess", "ConstantConditions"})
public class IntentUtils {

    // ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
    public static void dialPhone(Context context, String phone){
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse("tel:" + phone));
        context.startActivity(dialIntent);
    }

    public static void installApk(Context context, File file) {
        if (file == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri apkUri;
        // From N on, the APK goes out through FileProvider with the authority "package name +
        // .fileprovider". A provider with that authority must be declared and must cover the
        // file's directory, or getUriForFile throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The read grant is added to the NEW_TASK flag set above.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            apkUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
        } else {
            apkUri = Uri.fromFile(file);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    // Returns "" when the package info or its meta-data is missing or the value is empty, never
    // null.
    public static String getMetaData(Context context, String name) {
        ApplicationInfo applicationInfo = getApplicationInfo(context);
        if (applicationInfo != null && applicationInfo.metaData != null) {
            String metaString = applicationInfo.metaData.getString(name);
            return !TextUtils.isEmpty(metaString) ? metaString : "";
        }
        return "";
    }

    // Returns null when the package manager cannot find this package, after printing the stack
    // trace.
    public static ApplicationInfo getApplicationInfo(Context context){
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationInfo;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Before Android M, permissions are granted at install time, so this reports true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    // ########################## 相机相关 ##########################
    public static void takePhoto(Fragment fragment, String filePath) {
        // Only checks: a missing permission shows a toast, and nothing is requested or started.
        if (checkCameraPermissions(fragment.getContext())) {
            startCameraIntent(fragment, filePath);
        }
    }

    private static boolean checkCameraPermissions(Context context) {
        if (!hasPermission(context, Manifest.permission.CAMERA)) {
            ToastUtils.showShortToast("请开启照相机权限!");
            return false;
        }
        if (!hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ToastUtils.showShortToast("请开启内存卡权限!");
            return false;
        }
        return true;
    }

    private static void startCameraIntent(Object object, String filePath) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Before N, the camera app writes straight to the file path. From N on, a MediaStore row
        // whose DATA column is the path is inserted, and its content URI is handed over with a
        // read grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
        } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, filePath);
            // Uses the application instance, which is null outside the main process.
            Uri uri = BaseApplication.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The result comes back with request code 0x12 to the Activity or support Fragment that
        // started it; any other object starts nothing.
        if (object instanceof Activity) {
            ((Activity)object).startActivityForResult(intent, 0x12);
        } else if (object instanceof Fragment) {
            ((android.support.v4.app.Fragment)object).startActivityForResult(intent, 0x12);
        }
    }

}
