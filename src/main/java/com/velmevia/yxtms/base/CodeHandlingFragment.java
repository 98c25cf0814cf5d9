/*
 * Base request fragment that adds the app's response-code rules and confirmation dialogs.
 * handleResponse parses each JSON reply: code 407 opens the identity-check dialog, and any other
 * code except 200 logs msg. buildDialog creates a dialog for each flag, and onDialogShown styles
 * it and sets its title on every show. logout wipes the app_info preferences and returns to the
 * cached class.
 */
package com.velmevia.yxtms.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.velmevia.yxtms.R;
import com.velmevia.yxtms.order.OrderAct;
import com.velmevia.yxtms.own.DriverCarInfoFragment;
import com.quavitec.bzframeworkcomponent.dialog.BaseDialog;
import com.quavitec.bzframeworkcomponent.dialog.ConfirmDialog;
import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.bzframeworkui.BaseRequestFragment;
import com.quavitec.bzframeworkui.ClassHolder;
import com.quavitec.utils.ActivityStack;
import com.quavitec.utils.JsonUtils;
import com.quavitec.utils.ObjectConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CodeHandlingFragment extends BaseRequestFragment {

    /**
     * These are the dialog flags: defaultCode picks the plain single-button dialog and
     * identityCheckCode the two-button identity prompt. Both serve as case labels in
     * onDialogShown, so they must stay compile-time constants.
     */
    public final int defaultCode = 0;
    public final int identityCheckCode = 98;

    @Override
    protected Dialog buildDialog(int flag, Bundle args, Object parameter) {
        if (flag == identityCheckCode) {
            return new ConfirmDialog(getContext())
                    .setTitleText("身份验证")
                    .setMessageText("快去进行身份验证吧！")
                    .setButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(View view, Object tag, int which) {
                            // Only the positive button acts: it opens OrderAct with
                            // DriverCarInfoFragment.class under the ultimate_jump_class key.
                            if (view.getId() == R.id.btn_positive) {
                                openActivityWithArgs(OrderAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump", DriverCarInfoFragment.class}, false);
                            }
                        }
                    });
        } else {
            // Every other flag gets a single-button dialog. parameter must be either empty, which
            // gives a fixed success title, or a String used as the title.
            return new ConfirmDialog(getContext())
                    .setTitleText(EmptyUtils.hasEmptyValue(parameter) ? "操作成功!" : (String) parameter)
                    .setSingleButton(true);
        }
    }

    @Override
    protected void onDialogShown(int flag, Dialog dialog, Bundle args, Object parameter) {
        ConfirmDialog confirmDialog = null;
        if (dialog instanceof ConfirmDialog) {
            confirmDialog = (ConfirmDialog) dialog;
            confirmDialog.setNegativeColor(getThemeColor(R.color.color_666666));
            confirmDialog.setPositiveColor(getThemeColor(R.color.color_0099CC));
        }
        // Unchecked cast: every dialog shown here must be a BaseDialog, and parameter becomes its
        // tag.
        BaseDialog baseDialog = (BaseDialog) dialog;
        baseDialog.setTag(parameter);
        switch (flag) {
            case defaultCode:
                if (confirmDialog != null && parameter instanceof String) {
                    confirmDialog.setTitleText((String) parameter);
                }
                break;
            case identityCheckCode:
                if (confirmDialog != null) {
                    confirmDialog.setNegativeText("以后再说");
                    confirmDialog.setPositiveText("现在就去");
                    baseDialog.setTag(parameter);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected List<Integer> getErrorCodes() {
        List<Integer> codes = new ArrayList<>();
        codes.add(406);
        return codes;
    }

    @Override
    protected List<Integer> getSuccessCodes() {
        List<Integer> codes = new ArrayList<>();
        codes.add(200);
        codes.add(201);
        return codes;
    }

    @Override
    public void handleResponse(String json, int requestCode, Object... tags) {
        final Map<String, Object> stringObjectMap = JsonUtils.toMap(json);
        // A reply without a code key is ignored. Example: {"code":407} shows the identity dialog,
        // {"code":500,"msg":"x"} logs x, and {"code":200} does nothing here.
        if (stringObjectMap.containsKey("code") && ObjectConverter.toInt(stringObjectMap.get("code")) == 407) {
            showDialogById(identityCheckCode);
        } else if (stringObjectMap.containsKey("code") && ObjectConverter.toInt(stringObjectMap.get("code")) != 200) {
            logMessage(ObjectConverter.toStr(stringObjectMap.get("msg")));
        }
    }

    @Override
    public void logout() {
        if (ClassHolder.cachedClass != null) {
            // Clears the app_info preferences, including the s_user_token that CommonParams and
            // RequestCodes read. It then opens the cached class and finishes every other tracked
            // activity. With no cached class, nothing happens.
            getEditor("app_info")
                    .clear()
                    .commit();
            openActivity(ClassHolder.cachedClass, false);
            ActivityStack.getInstance()
                    .finishAllExcept(ClassHolder.cachedClass);
        }
    }
}
