/*
 * Order activity whose result handling simply passes through to PushRouteActivity.
 */
package com.velmevia.yxtms.order;

import android.content.Intent;

import com.velmevia.yxtms.base.PushRouteActivity;

public class OrderAct extends PushRouteActivity {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
