/*
 * Drives the rider login screen. Saved account and password from "user_info" prefill the fields,
 * and the login button posts them to site/User/loginActionByRider under request code 1. A response
 * with that code stores the typed credentials and hands the "data" object to
 * UserStore.onLoginSuccess, which saves tokens and opens MainActivity. Links open
 * ForgetPwdFragment or RegisterFragment on the back stack. buildDialog supplies two confirm
 * dialogs for account review states, keyed by the two status ids, and passes every other id to the
 * base class.
 */
package com.velmevia.yxtms.loginAndRegister;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velmevia.yxtms.R;
import com.velmevia.yxtms.base.ApiConfig;
import com.velmevia.yxtms.base.CodeHandlingFragment;
import com.velmevia.yxtms.base.CommonParams;
import com.velmevia.yxtms.order.OrderAct;
import com.velmevia.yxtms.util.UserStore;
import com.velmevia.yxtms.weight.util.DisplayUtils;
import com.velmevia.yxtms.own.DriverCarInfoFragment;
import com.quavitec.bzframeworkcomponent.dialog.ConfirmDialog;
import com.quavitec.bzframeworkpublic.IntentUtils;
import com.quavitec.utils.DrawableUtils;
import com.quavitec.utils.JsonUtils;
import com.quavitec.utils.TextWatchers;

import java.util.Map;

public class LoginFragment extends CodeHandlingFragment implements View.OnClickListener {
    /**
     * Dialog ids; as final ints with constant initializers they are compile-time constants, so
     * they can serve as case labels in buildDialog.
     */
    private final int statusRejected = 1;
    private final int statusReviewing = 2;

    @Override
    protected boolean isFlexibleEnabled() {
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.lay_login;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The flexible bar is hidden here, matching isFlexibleEnabled returning false.
        getFlexibleBar().setVisibility(View.GONE);
        setClickListenerByIds(this, new int[]{R.id.bt_login, R.id.tv_forget_pwd});
        // Prefills from the same keys that onResponse writes after a login response, so the last
        // entered credentials reappear.
        Map<String, Object> values = getStoredValues("user_info", "s_account", "s_pwd");
        setTextById(R.id.et_account, values.get("s_account"));
        setTextById(R.id.et_pwd, values.get("s_pwd"));
    }

    @Override
    public void setupViews() {
        DrawableUtils.setBackgroundStates(findViewByIdCached(R.id.bt_login),
                DrawableUtils.createRoundedDrawable(getThemeColor(R.color.color_439EDF),
                        DisplayUtils.dp2px(getContext(), 21.0F)), null, null,
                DrawableUtils.createRoundedDrawable(getThemeColor(R.color.color_bbbbbb),
                        DisplayUtils.dp2px(getContext(), 21.0F)));
        // Binds the login button to the account and password fields, passing 11 and 6 as their
        // numbers.
        TextWatchers.watch(new TextView[]{(TextView) findViewByIdCached(R.id.et_account),
                (TextView) findViewByIdCached(R.id.et_pwd)}, new int[]{11, 6},
                findViewByIdCached(R.id.bt_login));
        findViewByIdCached(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(new RegisterFragment(), true);
            }
        });

    }

    @Override
    public void onResponse(String response, int requestCode, Object[] yourArgs) {
        switch (requestCode) {
            case 1:
                // Stores the fields as they read when the response arrives, before the response
                // body is parsed.
                storeValues("user_info", new String[]{"s_account", "s_pwd"}, new Object[]{getTextById(R.id.et_account), getTextById(R.id.et_pwd)});
                Map<String, Object> result = JsonUtils.toMap(response);
                // The "data" object is cast without checks; UserStore.onLoginSuccess reads
                // access_token, refresh_token, expires_in, user_id and dispatch_mode from it.
                UserStore.onLoginSuccess(this, (Map<String, Object>) result.get("data"));
                break;
        }
    }

    @Override
    public boolean shouldShowLoading(int code) {
        // A loading indicator is requested for every request code.
        return true;
    }

    @Override
    protected Dialog buildDialog(int dialogId, Bundle dialogArgs, Object yourArgs) {
        Dialog dialog;
        switch (dialogId) {
            case statusReviewing:
                // Under review: the negative button dials a number taken from the callback's
                // second argument cast to String; the positive button has no action of its own
                // here.
                dialog = new ConfirmDialog(getContext())
                        .setTitleText("认证审核中,尽快联系站点处理")
                        .setPositiveText("取消")
                        .setNegativeText("联系客服")
                        .setButtonClickListener(new ConfirmDialog.OnButtonClickListener() {

                            @Override
                            public void onButtonClick(View dialogView, Object dialog, int which) {
                                if (dialogView.getId() == R.id.btn_negative) {
                                    IntentUtils.dialPhone(getContext(), (String) dialog);
                                }
                            }
                        });
                break;
            case statusRejected:
                // Rejected: yourArgs must be a String and is shown as the message; the positive
                // button opens OrderAct with arguments routing it to DriverCarInfoFragment with
                // b_is_edit set to true.
                dialog = new ConfirmDialog(getContext())
                        .setTitleText("认证审核被拒绝,请修改认证信息")
                        .setMessageText((String) yourArgs)
                        .setNegativeText("取消")
                        .setPositiveText("重新认证")
                        .setButtonClickListener(new ConfirmDialog.OnButtonClickListener() {

                            @Override
                            public void onButtonClick(View dialogView, Object dialog, int which) {
                                if (dialogView.getId() == R.id.btn_positive) {
                                    openActivityWithArgs(OrderAct.class,
                                            new String[]{"what_ultimate_key", "ultimate_jump_class", "b_is_edit"},
                                            new Object[]{"key_ultimate_frag_jump", DriverCarInfoFragment.class, true},
                                            false);
                                }

                            }
                        });
                break;
            default:
                dialog = super.buildDialog(dialogId, dialogArgs, yourArgs);
                break;
        }
        return dialog;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_login:
                // Request code 1 ties this call to the case in onResponse; type and sys_mark are
                // fixed values sent with every login.
                sendRequestWithCode(ApiConfig.buildApiUrl("site/User/loginActionByRider"),
                        new CommonParams(new String[]{"type", "user_name", "user_password", "sys_mark"},
                                new String[]{"1", getTextById(R.id.et_account), getTextById(R.id.et_pwd), "wuliusite"}), 1);
                break;
            case R.id.tv_forget_pwd:
                addFragment(new ForgetPwdFragment(), true);
                break;
        }
    }
}
