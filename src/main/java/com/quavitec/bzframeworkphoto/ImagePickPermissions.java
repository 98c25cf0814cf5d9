/*
 * Handles the storage permission for ImagePickFragment's recent-photos view: checkAndLoad loads
 * recent images when READ_EXTERNAL_STORAGE is held or requests it with code 0, and
 * handlePermissionResult, called from the fragment's onRequestPermissionsResult, loads on grant or
 * chooses the denied or never-ask-again handler.
 */
package com.quavitec.bzframeworkphoto;

import permissions.dispatcher.PermissionUtils;

final class ImagePickPermissions {
    static void checkAndLoad(ImagePickFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), storagePermissions)) {
            target.loadRecentImages();
        } else {
            target.requestPermissions(storagePermissions, 0);
        }
    }

    static void handlePermissionResult(ImagePickFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.loadRecentImages();
                } else {
                    // After a denial, no rationale to show means the user chose never ask again.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
                        target.onStoragePermissionNeverAskAgain();
                    } else {
                        target.onStoragePermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final String[] storagePermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
}
