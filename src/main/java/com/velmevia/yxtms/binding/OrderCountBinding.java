/*
 * Binds an OrderCountBean to five count text views of an order summary layout. setOrderCount and
 * property notifications from the bean set bits in mDirtyFlags under the object's lock and request
 * a rebind. executeBindings then snapshots and clears those bits, reads only the getters whose
 * bits are set, and writes them to the matching TextViews. Bit 0x1 marks a new bean and 0x40 a
 * full invalidate, while 0x2 to 0x20 each stand for one bean property, so a single property change
 * refreshes a single view.
 */
package com.velmevia.yxtms.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmevia.yxtms.R;
import com.velmevia.yxtms.bean.OrderCountBean;

public class OrderCountBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Views found by id but not bound take slots 6 to 8, after the tagged bound views at 0 to
        // 5. That is why mapBindings is given 9.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_order_screen, 6);
        sViewsWithIds.put(R.id.card_receipt, 7);
        sViewsWithIds.put(R.id.card_reject, 8);
    }

    @NonNull
    public final CardView cardReceipt;
    @NonNull
    public final CardView cardReject;
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    public final TextView waybillFinishText;
    @NonNull
    public final TextView orderScreenText;
    @NonNull
    public final TextView waybillReceiveText;
    @NonNull
    public final TextView waybillRejectText;
    @NonNull
    public final TextView waybillDistanceText;
    @NonNull
    public final TextView waybillWeightText;
    @Nullable
    private OrderCountBean orderCount;
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces it with 0x40.
     */
    private long mDirtyFlags = -1L;

    public OrderCountBinding(@NonNull DataBindingComponent bindingComponent,
                             @NonNull View view) {
        // The 1 is the number of observable local fields; slot 0 holds the bean registered in
        // setOrderCount.
        super(bindingComponent, view, 1);
        final Object[] bindings = mapBindings(bindingComponent, view, 9, sIncludes, sViewsWithIds);
        this.cardReceipt = (CardView) bindings[7];
        this.cardReject = (CardView) bindings[8];
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clearing the tags on the bound views at 0 to 5 leaves the id-located views at 6 to 8
        // untouched.
        this.rootLayout.setTag(null);
        this.waybillFinishText = (TextView) bindings[2];
        this.waybillFinishText.setTag(null);
        this.orderScreenText = (TextView) bindings[6];
        this.waybillReceiveText = (TextView) bindings[1];
        this.waybillReceiveText.setTag(null);
        this.waybillRejectText = (TextView) bindings[3];
        this.waybillRejectText.setTag(null);
        this.waybillDistanceText = (TextView) bindings[5];
        this.waybillDistanceText.setTag(null);
        this.waybillWeightText = (TextView) bindings[4];
        this.waybillWeightText.setTag(null);
        setRootTag(view);
        // Forces the first pass to fill all five text views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. 0x40 is in every write mask, so every view refreshes.
            mDirtyFlags = 0x40L;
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
        // Variable id 1 is the only one this layout accepts; any other id returns false and stores
        // nothing.
        if (1 == variableId) {
            setOrderCount((OrderCountBean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setOrderCount(@Nullable OrderCountBean OrderCount) {
        // Registers the new bean in local slot 0, so its property changes arrive at onFieldChange
        // with localFieldId 0.
        updateRegistration(0, OrderCount);
        this.orderCount = OrderCount;
        synchronized (this) {
            // 0x1 is in every read mask, so a new bean rereads all five values. When the bean is
            // null they stay null and every text is set to null.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return updateOrderCountField((OrderCountBean) object, fieldId);
        }
        return false;
    }

    /**
     * Maps each notified property id to one bit: 0 (whole bean) to 0x1, 5 to 0x2, 4 to 0x4, 6 to
     * 0x8, 7 to 0x10 and 3 to 0x20. It returns true so a rebind is requested; unlisted ids return
     * false and change nothing.
     */
    private boolean updateOrderCountField(OrderCountBean ObservableField, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 5: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 4: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 6: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 7: {
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 3: {
                synchronized (this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking and clearing the flags inside the lock means a change arriving mid-bind sets
        // fresh bits for the next pass instead of being cleared.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String orderCountWaybillDistance = null;
        String orderCountWaybillReceiveOrderCountWaybillReceiveOrder = null;
        String orderCountWaybillReject = null;
        String orderCountWaybillFinish = null;
        OrderCountBean orderCount = this.orderCount;
        String orderCountWaybillWeight = null;

        // 0x7f is the union of all seven bits, so no getter runs when nothing is dirty.
        if ((dirtyFlags & 0x7fL) != 0) {


            // Each read mask is 0x40 | 0x1 | one property bit. Example: property id 6 sets 0x8.
            // 0x8 & 0x49 is non-zero, but 0x8 masked with 0x45, 0x51, 0x61 or 0x43 is zero, so
            // only getWaybillReject runs.
            if (((dirtyFlags & 0x45L) != 0)) {

                    if (orderCount != null) {
                        // read orderCount.waybillFinish
                        orderCountWaybillFinish = orderCount.getWaybillFinish();
                    }
            }
            if (((dirtyFlags & 0x49L) != 0)) {

                    if (orderCount != null) {
                        // read orderCount.waybillReject
                        orderCountWaybillReject = orderCount.getWaybillReject();
                    }
            }
            if (((dirtyFlags & 0x51L) != 0)) {

                    if (orderCount != null) {
                        // read orderCount.waybillWeight
                        orderCountWaybillWeight = orderCount.getWaybillWeight();
                    }
            }
            if (((dirtyFlags & 0x61L) != 0)) {

                    if (orderCount != null) {
                        // read orderCount.waybillDistance
                        orderCountWaybillDistance = orderCount.getWaybillDistance();
                    }
            }
            if (((dirtyFlags & 0x43L) != 0)) {

                    if (orderCount != null) {
                        // read orderCount.waybillReceive
                        orderCountWaybillReceiveOrderCountWaybillReceiveOrder = orderCount.getWaybillReceive();
                    }
            }
        }
        // The write masks repeat the read masks. A view is written only when its value was just
        // reread; otherwise the still-null local would blank its text.
        if ((dirtyFlags & 0x45L) != 0) {

            TextViewBindingAdapter.setText(this.waybillFinishText, orderCountWaybillFinish);
        }
        if ((dirtyFlags & 0x43L) != 0) {

            TextViewBindingAdapter.setText(this.waybillReceiveText, orderCountWaybillReceiveOrderCountWaybillReceiveOrder);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            TextViewBindingAdapter.setText(this.waybillRejectText, orderCountWaybillReject);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            TextViewBindingAdapter.setText(this.waybillDistanceText, orderCountWaybillDistance);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            TextViewBindingAdapter.setText(this.waybillWeightText, orderCountWaybillWeight);
        }
    }
}
