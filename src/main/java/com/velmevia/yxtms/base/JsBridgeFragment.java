/*
 * Hosts a web page whose request carries the user's identity, and lets page scripts call back into
 * the app. initData builds a query string from the open id, the stored account name, the user
 * token and any caller-supplied params. It stores that string and method 1 in the fragment
 * arguments before calling super.initData, then registers a JsBridge under the name "youxian".
 * Scripts can read the app version, or call smartControl to show a named fragment in this activity
 * or to start a named activity.
 */
package com.velmevia.yxtms.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.quavitec.bzframeworkui.BaseFragment;
import com.quavitec.utils.JsonMapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsBridgeFragment extends com.quavitec.bzframeworkui.WebFragment {
    @SuppressLint("JavascriptInterface")
    @Override
    protected void initData(Bundle savedInstanceState) {
        // Result looks like "user_unionid=A&user_name=B&user_token=C", plus "&" and the caller's
        // s_http_params when that value is not empty.
        final StringBuilder params = new StringBuilder();
        params.append("user_unionid=");
        params.append(com.quavitec.utils.DeviceUtils.getOpenId());
        params.append("&");
        params.append("user_name=");
        params.append(getStoredValues("user_info", "s_account").get("s_account"));
        params.append("&");
        params.append("user_token=");
        params.append(getUserToken());
        Object value = getArgumentsMap("s_http_params").get("s_http_params");
        // Appending only when not empty avoids a trailing "&".
        if (!hasEmptyValue(value)){
            params.append("&");
            params.append(value);
        }
        // Overwrites the caller's s_http_params with the combined string, before super.initData
        // runs.
        getArguments().putString("s_http_params",params.toString());
        getArguments().putInt("i_http_method",1);
        super.initData(savedInstanceState);
        getRefreshWebView().addJsBridge(new JsBridge(),"youxian");
    }

    private class JsBridge{
        /**
         * Resolves the class without initializing it (the false argument). A class that is not a
         * subtype of type throws ClassNotFoundException, so a wrong-type name is handled the same
         * as a missing one.
         */
        private Class<?> loadClass(String name, Class<?> type) throws ClassNotFoundException {
            Class<?> cls = Class.forName(name, false, JsBridgeFragment.class.getClassLoader());
            if (!type.isAssignableFrom(cls)) {
                throw new ClassNotFoundException(name);
            }
            return cls;
        }

        @JavascriptInterface
        public String versionCompat(){
            return com.quavitec.utils.AppUtils.getVersionName(getContext());
        }

        /**
         * params is a JSON object; its entries are passed as arguments
         * to the target page.
         */
        @JavascriptInterface
        public boolean smartControl(String activity, String fragment, String params){
            // Same as the four-argument call with isNew false.
            return smartControl(activity,fragment,params,false);
        }
        @JavascriptInterface
        public boolean smartControl(String activity, String fragment, String params, boolean isNew){
            // Keys and values go into parallel lists in map iteration order, so index i pairs key
            // i with value i.
            Map<String ,Object> map = JsonMapUtils.toMap(params);
            List<String> keys = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            try {
                for (Map.Entry<String,Object> entry: map.entrySet()){
                    keys.add(entry.getKey());
                    values.add(entry.getValue());
                }
                // already in the target activity: show the fragment here,
                // otherwise start the activity and let it jump to the fragment
                if (getActivity().getClass().getSimpleName()
                        .equals(loadClass(activity, Activity.class).getSimpleName())){
                    try {
                        // newInstance needs a public no-argument constructor. Any failure here is
                        // only printed.
                        Object instance = loadClass(fragment, BaseFragment.class).newInstance();
                        if (instance instanceof BaseFragment){
                            BaseFragment baseFragment = (BaseFragment)instance;
                            baseFragment.withArguments(keys.toArray(new String[0]),values.toArray(new Object[0]));
                            addFragment(baseFragment,!isNew);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    // Adds two extra pairs: "what_ultimate_key" to "key_ultimate_frag_jump", and
                    // "ultimate_jump_class" to the Class object. If the fragment name fails to
                    // resolve, the activity is not opened.
                    if (!hasEmptyValue(fragment)){
                        keys.add("what_ultimate_key");
                        values.add("key_ultimate_frag_jump");
                        keys.add("ultimate_jump_class");
                        values.add(loadClass(fragment, BaseFragment.class));
                    }
                    openActivityWithArgs(loadClass(activity, Activity.class),
                            keys.toArray(new String[0]),values.toArray(new Object[0]), isNew);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            // Returns true whether or not anything was shown.
            return true;
        }
    }
}
