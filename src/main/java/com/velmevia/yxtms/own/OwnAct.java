/*
 * Activity built on PushRouteActivity whose onActivityResult only passes the result to the
 * superclass.
 */
package com.velmevia.yxtms.own;

import android.content.Intent;

import com.velmevia.yxtms.base.PushRouteActivity;

public class OwnAct extends PushRouteActivity {



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
