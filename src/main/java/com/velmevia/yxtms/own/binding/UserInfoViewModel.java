/*
 * View model behind a data-bound personal-centre layout; the layout's click handlers call its
 * public methods. Most of these methods run only when host.checkLogin() passes. They then hand the
 * action to the PersonalCenterFragment host, which opens a dialog or activity or sends a request
 * with a numeric result code. setUserInfo stores the bean and rebinds the model, so the layout
 * re-reads getUserInfo().
 */
package com.velmevia.yxtms.own.binding;

import android.databinding.BindingAdapter;
import android.databinding.ViewDataBinding;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velmevia.yxtms.R;
import com.velmevia.yxtms.base.ApiConfig;
import com.velmevia.yxtms.base.CommonParams;
import com.velmevia.yxtms.base.RequestCodes;
import com.velmevia.yxtms.bean.UserInfoBean;
import com.velmevia.yxtms.order.OrderAct;
import com.velmevia.yxtms.own.OrderCountFragment;
import com.velmevia.yxtms.own.PersonalCenterFragment;
import com.velmevia.yxtms.own.SettingsFragment;
import com.quavitec.bzframeworkcomponent.dialog.BottomListDialog;
import com.quavitec.bzframeworkimageloader.CircleTransformation;
import com.quavitec.bzframeworkpublic.event.EventMessage;
import com.quavitec.utils.PreferenceUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class UserInfoViewModel {
    private final int codeFour;
    private final int codeFive;
    private boolean busy;
    private ViewDataBinding binding;
    private UserInfoBean userInfo;
    private PersonalCenterFragment host;

    public UserInfoViewModel(PersonalCenterFragment host, ViewDataBinding binding) {
        this.codeFour = 4;
        this.codeFive = 5;
        this.busy = false;
        this.host = host;
        this.binding = binding;
    }

    /**
     * Call this after each profile load; the layout sees the new bean only once this rebinding has
     * run.
     */
    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
        binding.setVariable(2, this);
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    /**
     * Data-binding adapter for the imageUrl attribute. It puts the server base URL and the path
     * separator in front of the relative path, crops the result to a circle and shows the launcher
     * icon while loading.
     */
    @BindingAdapter({"imageUrl"})
    public static void loadImage(ImageView imageView, String imgUrl) {
        Glide.with(imageView.getContext())
                .load(ApiConfig.baseUrl + File.separator + imgUrl)
                .placeholder(R.drawable.ic_launcher)
                .transform(new CircleTransformation(imageView.getContext()))
                .into(imageView);
    }

    public void openDial() {
        if (host.checkLogin()) {
            BottomListDialog.showPhotoPicker(host.getContext(), host);
        }
    }

    public void requestCustomerService() {
        if (host.checkLogin()) {
            host.sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/customerServiceBySite"), new CommonParams(), 8);
        }
    }

    public void openOrders() {
        if (host.checkLogin()) {
            host.showDialogById(codeFive);
        }
    }

    public void openMessages() {
        if (host.checkLogin()) {
            host.openDriverPage();
        }
    }

    public void openPendingOrders() {
        if (host.checkLogin()) {
            // openPendingOrders and openHistoryOrders differ only in the fragment class that
            // OrderAct is asked to show.
            host.openActivityWithArgs(OrderAct.class,
                    new String[]{"what_ultimate_key", "ultimate_jump_class"},
                    new Object[]{"key_ultimate_frag_jump", OrderCountFragment.class}, false
            );
        }
    }

    public void requestWorkStatus() {
        if (host.checkLogin()) {
            // Sends status "0" with the request; goOffDuty stores the same "0" locally but does
            // not send this request.
            host.sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/workStatus"), new CommonParams(new String[]{"status"},
                    new String[]{"0"}), 3);
        }
    }

    public void openHistoryOrders() {
        if (host.checkLogin()) {
            host.openActivityWithArgs(OrderAct.class,
                    new String[]{"what_ultimate_key", "ultimate_jump_class"},
                    new Object[]{"key_ultimate_frag_jump", SettingsFragment.class}, false
            );
        }
    }

    /**
     * Runs without the login check the other actions use. It saves the stopped status and tells
     * the user. It then posts an event, addressed by PersonalCenterFragment's simple name and
     * carrying the workStopped code, for subscribers to react to.
     */
    public void goOffDuty() {
        //下班
        PreferenceUtils.savePreferences("user_info", new String[]{"s_work_status"}, new Object[]{"0"});

        host.showDialogWithArgs(0, null, "下班了,回家休息吧~~");
        EventBus.getDefault().post(EventMessage.create(PersonalCenterFragment.class.getSimpleName(), RequestCodes
                .workStopped));
        setBusy(true);
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }
}
