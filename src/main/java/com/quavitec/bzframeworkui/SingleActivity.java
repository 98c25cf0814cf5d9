/*
 * Concrete BaseActivity with no layout or hooks of its own, so it serves as a plain host for
 * fragments shown through startFragment or an intent fragment jump.
 */
package com.quavitec.bzframeworkui;

import android.os.Bundle;

/**
 * 服务于一个Fragment
 */
public class SingleActivity extends BaseActivity {

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {

    }

    @Override
    public int getLayoutId() {
        return 0;
    }
}
