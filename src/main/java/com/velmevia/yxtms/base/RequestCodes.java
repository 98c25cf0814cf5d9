/*
 * Holds a login check based on the stored token, plus static int codes numbered consecutively from
 * 75000.
 */
package com.velmevia.yxtms.base;

import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.utils.PreferenceUtils;

import java.util.Map;

public class RequestCodes {

    public static boolean isLoggedIn() {
        // login starts true and each check is and-ed into it. The only check made is that the
        // app_info preference s_user_token is non-empty.
        boolean login = true;
        final Map<String, Object> stringObjectMap = PreferenceUtils.getPreferences("app_info",
                new String[]{"s_user_token",});
        login &= !EmptyUtils.hasEmptyValue(stringObjectMap.get("s_user_token"));
        return login;
    }

    /**
     * These fields are not final, so they are not compile-time constants and cannot be used as
     * switch case labels.
     */
    public static int requestCodeA = 75000;
    public static int workStopped = 75001;
    public static int requestCodeC = 75002;
    public static int requestCodeD = 75003;
    public static int requestCodeE = 75004;
    public static int requestCodeF = 75005;
    public static int requestCodeG = 75006;
    public static int requestCodeH = 75007;
    public static int requestCodeI = 75008;
    public static int ADD_PICKUP_REGION = 75009;
    public static int ADD_DELIVER_REGION = 75010;
    public static int REFRESH_ORDER_LIST = 75011;
    public static int requestCodeListRefreshed = 75012;
    public static int REGION_SELECTED = 75013;
    public static int workStarted = 75014;
    public static int codeOnWork = 75015;
    /**
     * avatarChanged takes codeOnWork's value, 75015, so the two compare equal.
     */
    public static int avatarChanged = codeOnWork;
    public static int LOCATE_REGION = 75016;
    public static int SHOW_GRAB_RED_DOT = 75017;
    public static int HIDE_GRAB_RED_DOT = 75018;
    public static int SHOW_PENDING_RED_DOT = 75019;
    public static int HIDE_PENDING_RED_DOT = 75020;
    public static int RESET_SORT = 75021;
}
