/*
 * Keeps the signed-in user's state in two PreferenceUtils groups: "app_info" for tokens and ids,
 * and "user_info" for profile, status, region and location values. After login, onLoginSuccess
 * stores the token fields, sets the push alias from user_id, opens MainActivity and posts an
 * EventBus message tagged with LoginFragment's simple name. isLoggedIn later reads that token
 * back. Region and location maps are saved as JSON text through JsonUtils.
 */
package com.velmevia.yxtms.util;

import com.velmevia.yxtms.base.ApiConfig;
import com.velmevia.yxtms.base.RequestCodes;
import com.velmevia.yxtms.loginAndRegister.LoginFragment;
import com.velmevia.yxtms.main.MainActivity;
import com.velmevia.yxtms.order.RegionSelectFragment;
import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.bzframeworkpublic.event.EventMessage;
import com.quavitec.bzframeworkpublic.log.Logger;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.push.alias.AliasManager;
import com.quavitec.utils.ObjectConverter;
import com.quavitec.utils.PreferenceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class UserStore {

	public static boolean isLoggedIn() {
		// Needs both a non-empty token and a work status of exactly "1"; a token alone is not
		// enough.
		return !EmptyUtils.hasEmptyValue(getUserToken()) && "1".equals(getWorkStatus());
	}

	public static String getUserToken() {
		return (String) PreferenceUtils.getPreferences("app_info", "s_user_token").get("s_user_token");
	}

	public static String getWorkStatus() {
		return (String) PreferenceUtils.getPreferences("user_info", "s_work_status").get("s_work_status");
	}

	public static int getDeliveringStatus() {
		return (int) PreferenceUtils.getPreferences("user_info", "i_is_delivering").get("i_is_delivering");
	}

	public static void setDeliveringStatus(int is_delivering) {
		PreferenceUtils.savePreferences("user_info", new String[]{"i_is_delivering"}, new Object[]{is_delivering});
	}

	public static long getLastUpdateTime() {
		return (long) PreferenceUtils.getPreferences("user_info", "l_last_update_time").get("l_last_update_time");
	}

	public static void setLastUpdateTime(long millisTime) {
		PreferenceUtils.savePreferences("user_info", new String[]{"l_last_update_time"}, new Object[]{millisTime});
	}

	public static void setUserLogo(String logo) {
		PreferenceUtils.savePreferences("user_info", new String[]{"s_user_logo"}, new Object[]{logo});
	}

	public static String getUserLogo() {
		return (String) PreferenceUtils.getPreferences("user_info", "s_user_logo").get("s_user_logo");
	}

	public static void onLoginSuccess(BaseRequestFragment host, Map<String, Object> data) {
		// Each value is saved raw with its own call; a key absent from data is passed on as null.
		PreferenceUtils.savePreferences("app_info", new String[]{"s_dispatch_mode"}, new Object[]{data.get("dispatch_mode")});
		PreferenceUtils.savePreferences("app_info", new String[]{"s_user_token"}, new Object[]{data.get("access_token")});
		PreferenceUtils.savePreferences("app_info", new String[]{"s_refresh_token"}, new Object[]{data.get("refresh_token")});
		PreferenceUtils.savePreferences("app_info", new String[]{"s_expires_in"}, new Object[]{data.get("expires_in")});
		PreferenceUtils.savePreferences("app_info", new String[]{"s_user_id"}, new Object[]{data.get("user_id")});
		// The push alias is the user_id converted to a string, and it is set before MainActivity
		// opens.
		AliasManager.setAlias(0, ObjectConverter.toStr(data.get("user_id")));
		Logger.error("别名已设置" + data.get("user_id"));
		host.openActivity(MainActivity.class, true);
		EventBus.getDefault().post(EventMessage.create(LoginFragment.class.getSimpleName(), 74041));
	}

	public static String getFilePath(String fileName) {
		// Joins with File.separator, which is "/" on Android: the file name "a.jpg" gives baseUrl
		// followed by "/a.jpg".
		return ApiConfig.baseUrl + File.separator + fileName;
	}

	public static void saveSelectRegion(Map<String, Object> regionLinkedTreeMap) {
		// Saves first and then posts REGION_SELECTED under RegionSelectFragment.TAG, so the
		// preference is already written when the event is posted.
		PreferenceUtils.savePreferences("user_info", new String[]{"s_select_region_map"}, new Object[]{JsonUtils.toJson(regionLinkedTreeMap)});
		EventBus.getDefault().post(EventMessage.create(RegionSelectFragment.TAG, RequestCodes.REGION_SELECTED));
	}

	public static void saveLocation(Map<String, Object> location) {
		PreferenceUtils.savePreferences("user_info", new String[]{"s_location_map"}, new Object[]{JsonUtils.toJson(location)});
	}

	/**
	 * Maps a district record to region keys: district_name, district_code and district_id become
	 * name, code and id, the city fields fill pname, pcode and pid, and depth is always the string
	 * "3".
	 */
	public static Map<String, Object> toRegionMap(Map<String, Object> map) {
		Map<String, Object> regionMap = new HashMap<>();
		regionMap.put("name", map.get("district_name"));
		regionMap.put("code", map.get("district_code"));
		regionMap.put("id", map.get("district_id"));
		regionMap.put("pcode", map.get("city_code"));
		regionMap.put("pname", map.get("city_name"));
		regionMap.put("pid", map.get("city_id"));
		regionMap.put("depth", "3");
		return regionMap;
	}

}
