/*
 * Shows the rejection reason passed in the arguments under s_reject_reason, with a retry button
 * that opens DriverCarInfoFragment for editing.
 */
package com.velmevia.yxtms.own;

import android.os.Bundle;
import android.view.View;

import com.velmevia.yxtms.R;

public class AuthInfoFragment extends com.velmevia.yxtms.base.CodeHandlingFragment implements View.OnClickListener {

    private String identityStatus = "1";

    @Override
    protected void setupViews() {
        setTitle(" 认证详情");
        // Only btn_retry is routed to onClick; onClick ignores any other id.
        setClickListenerByIds(this, new int[]{R.id.btn_retry});

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        showRejectReason();
    }

    private void showRejectReason() {


        // The caller must supply arguments; the reason is read once, during initData.
        setTextById(R.id.tv_reject_reason, getArguments().getString("s_reject_reason"));

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.lay_authentication_info;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_retry) {
            // b_is_edit is passed as true so the driver screen opens in edit mode.
            addFragment(new DriverCarInfoFragment().withArguments(new String[]{"b_is_edit"}, new Object[]{true}), true);
        }
    }

    @Override
    public boolean shouldShowLoading(int code) {
        return true;
    }

    @Override
    public void onResponse(String response, int what, Object... args) {

    }
}
