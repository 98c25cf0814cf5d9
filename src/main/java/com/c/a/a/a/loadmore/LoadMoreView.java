/*
 * Base for the footer view shown while a list loads more items. It holds one of four status codes,
 * and convert shows at most one of three child views: loading, failed or ended. Subclasses supply
 * the layout and the three child view ids. A load-end id of 0 means the layout has no end view,
 * and convert then leaves it alone.
 */
package com.c.a.a.a.loadmore;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

import com.c.a.a.a.BaseViewHolder;

public abstract class LoadMoreView {

    public static final int STATUS_DEFAULT = 1;

    public static final int STATUS_LOADING = 2;

    public static final int STATUS_FAIL = 3;

    public static final int STATUS_END = 4;

    /**
     * Starts at STATUS_DEFAULT, so convert hides all three child views until a status is set.
     */
    private int loadMoreStatus = STATUS_DEFAULT;

    private boolean loadEndGone = false;

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    /**
     * Reads the status at bind time, so setLoadMoreStatus must be called before the holder is
     * rebound. A value outside the four constants leaves the views as they were.
     */
    public void convert(BaseViewHolder holder) {
        switch (loadMoreStatus) {
            case STATUS_LOADING:
                this.setLoadingViewVisible(holder, true);
                this.setLoadFailViewVisible(holder, false);
                this.setLoadEndViewVisible(holder, false);
                break;
            case STATUS_FAIL:
                this.setLoadingViewVisible(holder, false);
                this.setLoadFailViewVisible(holder, true);
                this.setLoadEndViewVisible(holder, false);
                break;
            case STATUS_END:
                this.setLoadingViewVisible(holder, false);
                this.setLoadFailViewVisible(holder, false);
                this.setLoadEndViewVisible(holder, true);
                break;
            case STATUS_DEFAULT:
                this.setLoadingViewVisible(holder, false);
                this.setLoadFailViewVisible(holder, false);
                this.setLoadEndViewVisible(holder, false);
                break;
            default:
                break;
        }
    }

    private void setLoadingViewVisible(BaseViewHolder holder, boolean visible) {
        holder.setVisible(this.getLoadingViewId(), visible);
    }

    private void setLoadFailViewVisible(BaseViewHolder holder, boolean visible) {
        holder.setVisible(this.getLoadFailViewId(), visible);
    }

    private void setLoadEndViewVisible(BaseViewHolder holder, boolean visible) {
        final int loadEndId = this.getLoadEndViewId();
        // An id of 0 means no end view exists, so the visibility call is skipped instead of
        // looking up id 0.
        if (loadEndId != 0) {
            holder.setVisible(loadEndId, visible);
        }
    }

    @LayoutRes
    public abstract
    int getLayoutId();

    @SuppressWarnings("SameReturnValue")
    @IdRes
    protected abstract
    int getLoadingViewId();

    @SuppressWarnings("SameReturnValue")
    @IdRes
    protected abstract
    int getLoadFailViewId();

    @SuppressWarnings("SameReturnValue")
    @IdRes
    protected abstract
    int getLoadEndViewId();

    /**
     * @param gone {@code true} to hide the load-end view
     */
    public final
    void setLoadEndGone(final boolean gone) {
        this.loadEndGone = gone;
    }

    /**
     * @return {@code true} if the load-end view is hidden or absent, {@code false} otherwise.
     */
    public final
    boolean isLoadEndGone() {
        // With no end view, the view counts as gone whatever setLoadEndGone stored.
        if (this.getLoadEndViewId() == 0) return true;
        else return loadEndGone;
    }

}
