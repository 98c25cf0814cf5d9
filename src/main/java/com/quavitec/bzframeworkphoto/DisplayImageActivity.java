/*
 * Full-screen host activity for ImagePreviewFragment, passing the intent's extras to it as
 * arguments; the window flag is set before the fragment starts, and getLayoutId returns 0.
 */
package com.quavitec.bzframeworkphoto;

import android.os.Bundle;
import android.view.WindowManager;

import com.quavitec.bzframeworkui.BaseActivity;

public class DisplayImageActivity extends BaseActivity {

    @Override
    public void initData(Bundle savedInstanceState) {
        // 设置全屏模式
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        startFragment(new ImagePreviewFragment().setBundleArguments(getIntent().getExtras()));
    }

    @Override
    public void initView() {

    }

    @Override
    public int getLayoutId() {
        return 0;
    }
}
