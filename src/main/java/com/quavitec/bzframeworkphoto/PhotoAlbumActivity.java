/*
 * Hosts ImagePickFragment, giving it the launching intent's extras plus a b_is_finish flag set to
 * true, merged through addArguments before the fragment is started.
 */
package com.quavitec.bzframeworkphoto;

import android.os.Bundle;

import com.quavitec.bzframeworkui.BZPresentActivity;

public class PhotoAlbumActivity extends BZPresentActivity {

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("b_is_finish", true);
        // 启动主要的Fragment
        ImagePickFragment imagePickFragment = new ImagePickFragment();
        imagePickFragment.setArguments(getIntent().getExtras());
        imagePickFragment.addArguments(bundle);
        startFragment(imagePickFragment);
    }

}
