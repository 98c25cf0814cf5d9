/*
 * Base list fragment on MaterialRecyclerFragment that shares CodeHandlingFragment's code and
 * dialog rules. 406 is an error code, and 200 and 201 are success codes. Every dialog is a
 * single-button confirmation, and logout clears app_info and returns to the cached class. Unlike
 * that class, it has no identity-check flow, and initView is left empty.
 */
package com.velmevia.yxtms.base;

import android.app.Dialog;
import android.os.Bundle;

import com.velmevia.yxtms.R;
import com.quavitec.bzframeworkcomponent.dialog.BaseDialog;
import com.quavitec.bzframeworkcomponent.dialog.ConfirmDialog;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.BaseDataAdapter;
import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.bzframeworkui.ClassHolder;
import com.quavitec.bzframeworkui.MaterialRecyclerFragment;
import com.quavitec.utils.ActivityStack;

import java.util.ArrayList;
import java.util.List;

public abstract class ListFragment<Adapter extends BaseDataAdapter<Data>, Data> extends
        MaterialRecyclerFragment<Adapter, Data> {

    public final int defaultCode = 0;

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
    public void initView() {

    }

    @Override
    protected Dialog buildDialog(int flag, Bundle args, Object parameter) {
        // The flag is ignored here. parameter must be either empty, which gives a fixed success
        // title, or a String used as the title.
        return new ConfirmDialog(getContext())
                .setTitleText(EmptyUtils.hasEmptyValue(parameter) ? "操作成功!" : (String) parameter)
                .setSingleButton(true);
    }

    @Override
    protected void onDialogShown(int flag, Dialog dialog, Bundle args, Object parameter) {
        ConfirmDialog confirmDialog = null;
        if (dialog instanceof ConfirmDialog) {
            confirmDialog = (ConfirmDialog) dialog;
            confirmDialog.setNegativeColor(getThemeColor(R.color.color_666666));
            confirmDialog.setPositiveColor(getThemeColor(R.color.color_0099CC));
        }
        // The cast requires every dialog shown to be a BaseDialog, and parameter becomes its tag.
        BaseDialog baseDialog = (BaseDialog) dialog;
        baseDialog.setTag(parameter);
        // Only the default flag takes a new title from a String parameter on each show.
        if (flag == defaultCode && confirmDialog != null && parameter instanceof String) {
            confirmDialog.setTitleText((String) parameter);
        }
    }

    @Override
    public void logout() {
        // Does nothing when no class is cached.
        if (ClassHolder.cachedClass != null) {
            getEditor("app_info")
                    .clear()
                    .commit();
            openActivity(ClassHolder.cachedClass, false);
            ActivityStack.getInstance()
                    .finishAllExcept(ClassHolder.cachedClass);
        }
    }
}
