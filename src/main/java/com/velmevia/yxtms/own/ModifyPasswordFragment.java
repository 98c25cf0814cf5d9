/*
 * Changes the login password when i_modify_type is 0; for any other type, the same three fields
 * are shaped as six-digit numeric inputs. The submit button is enabled from the three fields
 * through TextWatchers. A tap first checks that the new password and its confirmation match; for
 * type 0 it then posts the old, new and repeated passwords. The response handler signs the user
 * out: it clears the stored password, logs out, notifies the login screen and closes other
 * activities.
 */
package com.velmevia.yxtms.own;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velmevia.yxtms.R;
import com.velmevia.yxtms.base.CodeHandlingFragment;
import com.velmevia.yxtms.base.CommonParams;
import com.velmevia.yxtms.base.ApiConfig;
import com.velmevia.yxtms.loginAndRegister.LoginActivity;
import com.velmevia.yxtms.loginAndRegister.LoginFragment;
import com.quavitec.bzframeworkpublic.event.EventMessage;
import com.quavitec.utils.ActivityStack;
import com.quavitec.utils.DrawableUtils;
import com.quavitec.utils.JsonUtils;
import com.quavitec.utils.ObjectConverter;
import com.quavitec.utils.PreferenceUtils;
import com.quavitec.utils.TextWatchers;

import org.greenrobot.eventbus.EventBus;

public class ModifyPasswordFragment extends CodeHandlingFragment implements View.OnClickListener {

    @Override
    protected int getLayoutRes() {
        return R.layout.lay_modify_password;
    }

    @Override
    protected void setupViews() {
        EditText et_old_pwd = findViewByIdCached(R.id.et_old_pwd);
        EditText et_new_pwd = findViewByIdCached(R.id.et_new_pwd);
        EditText et_new_pwd2 = findViewByIdCached(R.id.et_new_pwd2);
        // Type 0 gets masked text input. Any other value gets a six-character limit and numeric
        // password input.
        int modifyType = getArguments().getInt("i_modify_type");
        if (modifyType == 0) {
            setTitle("修改密码");
            et_old_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            et_new_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            et_new_pwd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            setTitle("修改支付密码");
            et_old_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            et_new_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            et_new_pwd2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            et_old_pwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            et_new_pwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            et_new_pwd2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }

        DrawableUtils.setBackgroundStates(findViewByIdCached(R.id.btn_exit),
                DrawableUtils.createRoundedDrawable(getThemeColor(R.color.color_31A0EE), 3),
                null, null,
                DrawableUtils.createRoundedDrawable(getThemeColor(R.color.color_bbbbbb), 3));
        // Each field is paired with 6, in order, when the helper decides whether btn_exit is
        // enabled.
        TextWatchers.watch(new TextView[]{
                        findViewByIdCached(R.id.et_old_pwd),
                        findViewByIdCached(R.id.et_new_pwd),
                        findViewByIdCached(R.id.et_new_pwd2)},
                new int[]{6, 6, 6}, findViewByIdCached(R.id.btn_exit));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setClickListenerByIds(this, R.id.btn_exit);
    }

    //界面响应
    @Override
    public void onResponse(String response, int code, Object[] args) {
        // The request is sent without a code, so this handler does not switch on one and treats
        // any response as a completed change.
        String msg=ObjectConverter.toStr(JsonUtils.toMap(response).get("msg"));
        logMessage(msg);
        // Blanks the saved password under user_info, then logs out, notifies the login fragment
        // through EventBus and closes every activity except LoginActivity.
        storeValues("user_info", new String[]{"s_pwd"}, new Object[]{""});
        logout();
        EventBus.getDefault().post(EventMessage.create(LoginFragment.class.getSimpleName(), 74041));
        ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit: //确认密码并修改
                String newPwd = getTextById(R.id.et_new_pwd);
                String confirm = getTextById(R.id.et_new_pwd2);
                // A mismatch stops the tap here, before any request is sent.
                if (!newPwd.equals(confirm)) {
                    logMessage("您输入的密码不一致,请重新输入");
                    return;
                }

                int modifyType = getArguments().getInt("i_modify_type");
                // Only type 0 posts a request; for other types, a matching pair ends the tap with
                // nothing sent.
                if (modifyType == 0) {
                    ObjectConverter.toStr(PreferenceUtils.getPreferences("user_info", "s_account").get("s_account"));
                    CommonParams params = new CommonParams(new String[]{"old_password", "new_password", "renew_password"},
                            getTextById(R.id.et_old_pwd), getTextById(R.id.et_new_pwd), getTextById(R.id.et_new_pwd2));
                    sendRequest(ApiConfig.buildApiUrl("site/User/personalPasswordUpdateByUser"), params);
                }
                break;
        }
    }

    @Override
    public boolean shouldShowLoading(int code) {
        // Every request code shows the loading indicator.
        return true;
    }

}
