/*
 * Checks the five permissions the welcome screen needs, two for location, two for storage and
 * phone state, and reports back to WelcomeActivity. If all are held it calls onPermissionsGranted
 * at once; otherwise it requests them with code 6. The result handler then picks granted,
 * never-ask-again or denied.
 */
package com.velmevia.yxtms.main;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class WelcomePermissions {
    private static final String[] PERMISSIONS = new String[]{
        "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.READ_PHONE_STATE"
    };

    static void checkPermissions(WelcomeActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSIONS)) {
            target.onPermissionsGranted();
        }
        else {
            // The request code 6 must match the case in onPermissionResult, or the result is
            // ignored.
            ActivityCompat.requestPermissions(target, PERMISSIONS, 6);
        }
    }

    static void onPermissionResult(WelcomeActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 6:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onPermissionsGranted();
                }
                else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSIONS)) {
                    target.onPermissionsNeverAskAgain();
                }
                else {
                    target.onPermissionsDenied();
                }

        }
    }
}
