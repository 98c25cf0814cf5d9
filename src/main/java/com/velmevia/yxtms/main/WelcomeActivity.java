/*
 * Hands the permission check to WelcomePermissions once data is initialised and forwards the
 * system's answer there; the outcome arrives through one of three package-private callbacks, and
 * only the granted one moves on, starting SplashActivity through startFragment.
 */
package com.velmevia.yxtms.main;

import android.os.Bundle;

import com.velmevia.yxtms.R;
import com.quavitec.bzframeworkpublic.ToastUtils;
import com.quavitec.bzframeworkui.BaseActivity;

/**
 * The launcher: asks for the permissions the app needs, then shows the splash.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        WelcomePermissions.checkPermissions(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base activity handles the result first; WelcomePermissions then gets only the
        // request code and the grant results, not the permission names.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WelcomePermissions.onPermissionResult(this, requestCode, grantResults);
    }

    void onPermissionsGranted() {
        startFragment(new SplashActivity());
    }

    /**
     * Denied and never-ask-again both toast the needed permission names, in differently worded
     * messages, and finish, so the app does not go on without them.
     */
    void onPermissionsDenied() {
        ToastUtils.showShortToast(getString(R.string.BZText_format_permission_denied, getString(R.string.text_permission_names)));
        finish();
    }

    void onPermissionsNeverAskAgain() {
        ToastUtils.showShortToast(getString(R.string.BZText_format_permission_forbidden, getString(R.string.text_permission_names)));
        finish();
    }
}
