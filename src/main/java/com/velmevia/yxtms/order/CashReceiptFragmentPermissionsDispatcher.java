/*
 * Runs the CAMERA runtime-permission flow for CashReceiptFragment. openCameraWithCheck calls
 * openCamera at once when the permission is already held and requests it otherwise. The fragment
 * passes the answer to onRequestPermissionsResult, which routes it.
 */
package com.velmevia.yxtms.order;

import permissions.dispatcher.PermissionUtils;

/**
 * Routes the CAMERA runtime request and its result to openCamera, onCameraPermissionDenied
 * (denied) or onCameraPermissionNeverAskAgain (denied permanently).
 */
final class CashReceiptFragmentPermissionsDispatcher {
    private static final String[] PERMISSION_OPENCAMERA = new String[]{"android.permission.CAMERA"};
    /**
     * Only this request code is handled in onRequestPermissionsResult; other codes are ignored.
     */
    private static final int REQUEST_OPENCAMERA = 0;

    static void openCameraWithCheck(CashReceiptFragment target)
    {
        if(PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_OPENCAMERA))
        {
            target.openCamera();
        } else
        {
            target.requestPermissions(PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA);
        }
    }

    static void onRequestPermissionsResult(CashReceiptFragment target, int requestCode, int grantResults[])
    {
        switch(requestCode)
        {
        case REQUEST_OPENCAMERA:
            if(PermissionUtils.verifyPermissions(grantResults))
            {
                target.openCamera();
            } else
            if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENCAMERA))
            {
                target.onCameraPermissionNeverAskAgain();
            } else
            {
                target.onCameraPermissionDenied();
            }
            break;
        }
    }
}
