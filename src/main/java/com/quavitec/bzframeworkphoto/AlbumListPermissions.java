/*
 * Handles the storage permission for AlbumListFragment: checkAndLoad loads albums when
 * READ_EXTERNAL_STORAGE is held or requests it with code 1, and handlePermissionResult, called
 * from the fragment's onRequestPermissionsResult, loads on grant or chooses the denied or
 * never-ask-again handler.
 */
package com.quavitec.bzframeworkphoto;

import permissions.dispatcher.PermissionUtils;

final class AlbumListPermissions {
    static void checkAndLoad(AlbumListFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), storagePermissions)) {
            target.loadAlbums();
        } else {
            target.requestPermissions(storagePermissions, 1);
        }
    }

    static void handlePermissionResult(AlbumListFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.loadAlbums();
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
