/*
 * Activity whose behaviour all comes from PushRouteActivity; its result callback only forwards to
 * the superclass.
 */
package com.velmevia.yxtms.search;

import android.content.Intent;

import com.velmevia.yxtms.base.PushRouteActivity;

public class SearchAct extends PushRouteActivity {

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
