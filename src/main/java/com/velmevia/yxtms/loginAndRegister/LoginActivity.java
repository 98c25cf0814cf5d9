/*
 * Hosts the login flow: it applies the status bar mode from StatusBarUtil, then starts
 * LoginFragment as its first screen.
 */
package com.velmevia.yxtms.loginAndRegister;

import android.os.Bundle;

import com.quavitec.bzframeworkui.BZPresentActivity;
import com.quavitec.bzframeworkui.StatusBarUtil;

public class LoginActivity extends BZPresentActivity {

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarMode(this);
        startFragment(new LoginFragment());
    }
}
