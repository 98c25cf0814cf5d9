package com.velmevia.yxtms.base;

import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.utils.PreferenceUtils;

import java.util.Map;

public class RequestCodes {

    public static boolean isLoggedIn() {
        boolean login = true;
        final Map<String, Object> stringObjectMap = PreferenceUtils.getPreferences("app_info",
                new String[]{"s_user_token",});
        login &= !EmptyUtils.hasEmptyValue(stringObjectMap.get("s_user_token"));
        return login;
    }

    public static int requestCodeA = 75000;
    public static int requestCodeB = 75001;
    public static int requestCodeC = 75002;
    public static int requestCodeD = 75003;
    public static int requestCodeE = 75004;
    public static int requestCodeF = 75005;
    public static int requestCodeG = 75006;
    public static int requestCodeH = 75007;
    public static int requestCodeI = 75008;
    public static int requestCodeJ = 75009;
    public static int requestCodeK = 75010;
    public static int requestCodeL = 75011;
}
