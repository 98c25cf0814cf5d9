/*
 * Routing activity that turns a push payload from the push_data extra into a fragment. showType
 * picks one of three routes. Each route builds parallel key and value arrays, passes them to
 * withArguments, and then calls startFragment. The status bar is styled after routing.
 */
package com.velmevia.yxtms.base;

import android.os.Bundle;

import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.bzframeworkui.BaseActivity;
import com.quavitec.bzframeworkui.BaseFragment;
import com.quavitec.utils.JsonMapUtils;
import com.quavitec.utils.ObjectConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushRouteActivity extends BaseActivity {


    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String pushData = getIntent().getStringExtra("push_data");

        // showType: 1 opens a url in the web fragment, 2 shows an html body, 3 opens a fragment by its class name
        Map<String, Object> map = JsonMapUtils.toMap(pushData);
        // A showType other than 1, 2 or 3 matches no case, so no fragment is started.
        switch (ObjectConverter.toStr(map.get("showType"))) {
            case "1": {
                Map<String, Object> showContent = JsonMapUtils.toMap(map.get("showContent"));
                List<String> keys = new ArrayList<>();
                List<Object> values = new ArrayList<>();
                // keys and values are parallel lists, so each pair of add calls must stay in step.
                keys.add("s_flex_title");
                values.add(map.get("title"));
                keys.add("s_web_load_url");
                values.add(showContent.get("url"));
                keys.add("b_web_close");
                values.add(false);
                Map<String, Object> params = JsonMapUtils.toMap(showContent.get("arguments"));
                if (!EmptyUtils.isEmptyMap(params)) {
                    // Example: arguments {a:1, b:2} become "a=1&b=2", in the map's iteration
                    // order. Deleting the trailing ampersand needs at least one entry, which the
                    // emptiness check above guarantees.
                    StringBuilder stringBuilder = new StringBuilder();
                    for (Map.Entry<String, Object> stringObjectEntry : params.entrySet()) {
                        stringBuilder.append(stringObjectEntry.getKey()).append("=").append(stringObjectEntry.getValue()).append("&");
                    }
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    // When arguments are present, the page is loaded with i_http_method set to 1
                    // and the joined string as s_http_params.
                    keys.add("i_http_method");
                    values.add(1);
                    keys.add("s_http_params");
                    values.add(stringBuilder);
                }
                BaseFragment fragment = new JsBridgeFragment().withArguments(keys.toArray(new String[0]), values.toArray(new Object[0]));
                startFragment(fragment);
                break;
            }
            case "2":
                // In this route showContent is the HTML body itself, not a nested object.
                BaseFragment fragment = new JsBridgeFragment()
                        .withArguments(new String[]{"s_flex_title", "s_web_body", "b_web_close"},
                                new Object[]{map.get("title"), map.get("showContent"), false});
                startFragment(fragment);
                break;
            case "3": {
                Map<String, Object> showContent = JsonMapUtils.toMap(map.get("showContent"));
                try {
                    Map<String, Object> showFlags = JsonMapUtils.toMap(showContent.get("show"));
                    String android = ObjectConverter.toStr(showFlags.get("android"));
                    // showContent.show.android names the fragment class. The class is loaded
                    // without initialization and instantiated through its public no-argument
                    // constructor, but only if it extends BaseFragment.
                    Class<?> aClass = Class.forName(android, false, getClassLoader());
                    if (BaseFragment.class.isAssignableFrom(aClass)) {
                        BaseFragment baseFragment = (BaseFragment) aClass.newInstance();
                        // Arguments come from showContent.arguments.android and are copied entry
                        // by entry in map order.
                        Map<String, Object> argsMap = JsonMapUtils.toMap(JsonMapUtils.toMap(showContent.get("arguments")).get("android"));
                        List<String> keys = new ArrayList<>();
                        List<Object> values = new ArrayList<>();
                        for (Map.Entry<String, Object> stringObjectEntry : argsMap.entrySet()) {
                            keys.add(stringObjectEntry.getKey());
                            values.add(stringObjectEntry.getValue());
                        }
                        baseFragment = baseFragment.withArguments(keys.toArray(new String[0]), values.toArray(new Object[0]));
                        startFragment(baseFragment);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Nothing to show: the routing screen has no page of its own.
                    finish();
                }
                break;
            }
        }
        // Runs for every route, including after finish on failure.
        StatusBarUtils.setStatusBarMode(this);
    }
}
