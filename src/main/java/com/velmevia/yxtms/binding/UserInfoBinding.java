/*
 * Binds a UserInfoViewModel to a profile screen: the name, plate number and avatar of its
 * UserInfoBean, plus click routing for eight views. mDirtyFlags uses 0x1 for a change notified by
 * the bean, 0x2 for a new view model and 0x4 for a full invalidate. Setters and change callbacks
 * set bits under the lock and request a rebind, and executeBindings consumes them. Each clickable
 * view gets a generated OnClickListener carrying a source id, and every click arrives at
 * _internalCallbackOnClick, which switches on that id.
 */
package com.velmevia.yxtms.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmevia.yxtms.R;
import com.velmevia.yxtms.bean.UserInfoBean;
import com.velmevia.yxtms.own.binding.UserInfoViewModel;
import com.quavitec.bzframeworkcomponent.imageview.BZImageView;

public class UserInfoBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // relative_user_info is found by id at slot 10, after the tagged views at 0 to 9, hence 11
        // at mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.relative_user_info, 10);
    }

    @NonNull
    public final Button actionButton;
    @NonNull
    public final ImageView arrowIcon;
    @NonNull
    public final BZImageView avatarImage;
    @NonNull
    public final RelativeLayout rowOne;
    @NonNull
    public final RelativeLayout rowTwo;
    @NonNull
    public final RelativeLayout rowThree;
    @NonNull
    public final RelativeLayout rowFour;
    @NonNull
    public final RelativeLayout userInfoLayout;
    @NonNull
    public final SwipeRefreshLayout refreshLayout;
    @NonNull
    public final TextView plateNumberText;
    @NonNull
    public final TextView nameText;
    /**
     * Read fresh at bind time and at each click; may be null, in which case texts clear and clicks
     * do nothing.
     */
    @Nullable
    private UserInfoViewModel viewModel;
    @Nullable
    private final View.OnClickListener clickListener2;
    @Nullable
    private final View.OnClickListener clickListener1;
    @Nullable
    private final View.OnClickListener clickListener8;
    @Nullable
    private final View.OnClickListener clickListener7;
    @Nullable
    private final View.OnClickListener clickListener6;
    @Nullable
    private final View.OnClickListener clickListener5;
    @Nullable
    private final View.OnClickListener clickListener4;
    @Nullable
    private final View.OnClickListener clickListener3;
    /**
     * Starts with all bits set until the constructor's invalidateAll assigns 0x4.
     */
    private long mDirtyFlags = -1L;

    public UserInfoBinding(@NonNull DataBindingComponent bindingComponent,
                           @NonNull View view) {
        // One observable slot, 0. It is filled with the bean in executeBindings, not in
        // setViewModel.
        super(bindingComponent, view, 1);
        final Object[] bindings = mapBindings(bindingComponent, view, 11, sIncludes, sViewsWithIds);
        this.actionButton = (Button) bindings[9];
        this.actionButton.setTag(null);
        this.arrowIcon = (ImageView) bindings[3];
        this.arrowIcon.setTag(null);
        this.avatarImage = (BZImageView) bindings[1];
        this.avatarImage.setTag(null);
        this.rowOne = (RelativeLayout) bindings[7];
        this.rowOne.setTag(null);
        this.rowTwo = (RelativeLayout) bindings[5];
        this.rowTwo.setTag(null);
        this.rowThree = (RelativeLayout) bindings[6];
        this.rowThree.setTag(null);
        this.rowFour = (RelativeLayout) bindings[8];
        this.rowFour.setTag(null);
        this.userInfoLayout = (RelativeLayout) bindings[10];
        this.refreshLayout = (SwipeRefreshLayout) bindings[0];
        this.refreshLayout.setTag(null);
        this.plateNumberText = (TextView) bindings[4];
        this.plateNumberText.setTag(null);
        this.nameText = (TextView) bindings[2];
        this.nameText.setTag(null);
        setRootTag(view);
        // Each listener is built once and reused on every rebind; its number picks the case in
        // _internalCallbackOnClick.
        clickListener2 = new OnClickListener(this, 2);
        clickListener1 = new OnClickListener(this, 1);
        clickListener8 = new OnClickListener(this, 8);
        clickListener7 = new OnClickListener(this, 7);
        clickListener6 = new OnClickListener(this, 6);
        clickListener5 = new OnClickListener(this, 5);
        clickListener4 = new OnClickListener(this, 4);
        clickListener3 = new OnClickListener(this, 3);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 falls inside mask 0x7, so the texts refresh. It is also the only bit that
            // attaches the click listeners.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Variable id 2 is the only one accepted; any other returns false.
        if (2 == variableId) {
            setViewModel((UserInfoViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * The view model itself is not observed. getUserInfo is called again only when some flag is
     * set.
     */
    public void setViewModel(@Nullable UserInfoViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return updateUserInfoField((UserInfoBean) object, fieldId);
        }
        return false;
    }

    /**
     * Only property id 0 sets 0x1. Any other id returns false and triggers no rebind, so name,
     * plate and image refresh only on a whole-bean notification or a new view model.
     */
    private boolean updateUserInfoField(UserInfoBean ObservableField, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Snapshot and reset under the lock, so changes during binding mark the next pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String plateNumber = null;
        String userInfoName = null;
        UserInfoViewModel viewModel = this.viewModel;
        UserInfoBean userInfo = null;
        String userInfoImg = null;


        // Any of the three bits rereads the bean; with no view model, userInfo stays null.
        if ((dirtyFlags & 0x7L) != 0) {


            if (viewModel != null) {
                // read viewModel.userInfo
                userInfo = viewModel.getUserInfo();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {


            // Runs on every dirty pass, moving slot 0 to whichever bean getUserInfo returned, or
            // to null.
            updateRegistration(0, userInfo);


            if (userInfo != null) {
                // read UserInfo.plateNumber
                plateNumber = userInfo.getPlateNumber();
                // read UserInfo.name
                userInfoName = userInfo.getName();
                // read UserInfo.img
                userInfoImg = userInfo.getImg();
            }
        }
        // Only an invalidate attaches listeners; setViewModel alone (0x2) skips this. That is
        // enough because each listener reads this.viewModel at click time.
        if ((dirtyFlags & 0x4L) != 0) {

            this.actionButton.setOnClickListener(clickListener8);
            this.arrowIcon.setOnClickListener(clickListener3);
            this.avatarImage.setOnClickListener(clickListener1);
            this.rowOne.setOnClickListener(clickListener6);
            this.rowTwo.setOnClickListener(clickListener4);
            this.rowThree.setOnClickListener(clickListener5);
            this.rowFour.setOnClickListener(clickListener7);
            this.nameText.setOnClickListener(clickListener2);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // With no bean, loadImage receives null and both texts are set to null.
            UserInfoViewModel.loadImage(this.avatarImage, userInfoImg);
            TextViewBindingAdapter.setText(this.plateNumberText, plateNumber);
            TextViewBindingAdapter.setText(this.nameText, userInfoName);
        }
    }

    @SuppressWarnings("unused")
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // localize variables for thread safety
        boolean viewModelJavaLangObjectNull = false;
        // Source ids map as follows: 1 avatar and 2 name both call openDial, 3 arrow calls
        // openOrders, 4 rowTwo calls openMessages, 5 rowThree calls openPendingOrders, 6 rowOne
        // calls requestCustomerService, 7 rowFour calls openHistoryOrders and 8 actionButton calls
        // requestWorkStatus. Unknown ids do nothing.
        switch (sourceId) {
            case 1: {
                // Copying the field to a local means the null check and the call use the same view
                // model even if setViewModel runs in between.
                UserInfoViewModel viewModel = this.viewModel;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel != null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.openDial();
                }
                break;
            }
            case 2: {
                UserInfoViewModel viewModel = this.viewModel;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel != null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.openDial();
                }
                break;
            }
            case 3: {
                UserInfoViewModel viewModel = this.viewModel;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel != null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.openOrders();
                }
                break;
            }
            case 4: {
                UserInfoViewModel viewModel = this.viewModel;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel != null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.openMessages();
                }
                break;
            }
            case 5: {
                UserInfoViewModel viewModel = this.viewModel;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel != null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.openPendingOrders();
                }
                break;
            }
            case 6: {
                UserInfoViewModel viewModel = this.viewModel;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel != null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.requestCustomerService();
                }
                break;
            }
            case 7: {
                UserInfoViewModel viewModel = this.viewModel;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel != null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.openHistoryOrders();
                }
                break;
            }
            case 8: {
                UserInfoViewModel viewModel = this.viewModel;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel != null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.requestWorkStatus();
                }
                break;
            }
        }
    }
}
