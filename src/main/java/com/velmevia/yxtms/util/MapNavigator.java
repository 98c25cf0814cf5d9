/*
 * Starts route planning to a coordinate in the AMap app when its package is installed; otherwise
 * it shows a toast and opens the market page for it. navigateTo sets the static application
 * context that every helper uses, so the helpers rely on it running first.
 */
package com.velmevia.yxtms.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.amap.api.maps.model.LatLng;
import com.velmevia.yxtms.R;
import com.quavitec.bzframeworkpublic.BaseApplication;
import com.quavitec.bzframeworkpublic.ToastUtils;

public class MapNavigator {

	private static Context appContext;

	public static void navigateTo(LatLng end) {
		appContext = BaseApplication.getInstance();
		if (isAppInstalled("com.autonavi.minimap")) {
			launchAmapRoute(end);
		} else {
			ToastUtils.showShortToast("请下载安装高德地图");
			openAmapDownload();
		}
	}

	private static void openAmapDownload() {
		Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			appContext.startActivity(it);
		} catch (ActivityNotFoundException e) {
			// No app store: the toast asking for the map app stays the only answer.
			e.printStackTrace();
		}
	}

	private static boolean isAppInstalled(String uri) {
		try {
			// getPackageInfo throws NameNotFoundException for an absent package, which maps to
			// false.
			return appContext.getPackageManager().getPackageInfo(uri, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static void launchAmapRoute(LatLng end) {
		// Only the destination latitude and longitude are filled in; every other parameter except
		// sourceApplication, dev and t is left empty.
		Intent intent = new Intent(
				"android.intent.action.VIEW",
				Uri.parse("amapuri://route/plan/?sourceApplication=" + appContext.getString(R.string.app_name) +
						"&sid=&slat=&slon=&sname=&did=&dlat=" + end.latitude + "&dlon=" + end.longitude + "&dname=&dev=0&t=0"));
		intent.setPackage("com.autonavi.minimap");
		// NEW_TASK is required because the intent starts from the application context, not from an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);
	}

}
