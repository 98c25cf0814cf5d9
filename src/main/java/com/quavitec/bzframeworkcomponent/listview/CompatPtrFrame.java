/*
 * Pull-to-refresh frame built on PtrFrameLayout that picks a header style, allows pulling only
 * while refresh is enabled, and passes the refresh start on to registered RefreshListener
 * callbacks. The constructors run initialize once, which sets timing, adds a Lottie or a
 * MaterialHeader and installs the PtrHandler. When a refresh begins, a ten-second timeout is
 * posted and the listeners are notified. finishRefreshing is called by the owner or by that
 * timeout; it clears the flag, cancels the timeout and asks the library to close the header.
 */
package com.quavitec.bzframeworkcomponent.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.quavitec.bzframeworkcomponent.R;
import com.quavitec.utils.ScreenInfo;
import com.zhy.autolayout.utils.AutoUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CompatPtrFrame extends PtrFrameLayout {

    /**
     * Static, so it is shared by every frame; while it is false, initialize takes the
     * MaterialHeader branch.
     */
    private static boolean useLottieHeader = false;
    /**
     * Defaults to false, so checkCanDoRefresh refuses every pull until addRefreshListener or
     * setRefreshEnable(true) turns it on.
     */
    private boolean refreshEnabled;
    private final List<RefreshListener> refreshListeners = new ArrayList<RefreshListener>();
    /**
     * This frame's own flag, set in notifyRefreshStart and cleared in finishRefreshing;
     * isRefreshing reports this value.
     */
    private boolean refreshing;
    private final Runnable refreshTimeout = new Runnable() {
        @Override
        public void run() {
            finishRefreshing();
        }
    };

    /**
     * Runs once from the three-argument constructor, after the PtrFrameLayout constructor has
     * finished.
     */
    private void initialize() {
        setPtrFrameBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
        if (useLottieHeader) {
            configureLottieStyle();
            addLottieHeader();
        } else {
            configureDefault();
            addMaterialHeader();
        }
        setupPtrHandler();

        disableWhenHorizontalMove(true);
        // 通过反射把分页滑动阈值设为系统的 touch slop
        try {
            // Writes a private field of PtrFrameLayout; if the field is absent or inaccessible,
            // the exception is only printed and the library keeps its own value.
            Field field = PtrFrameLayout.class.getDeclaredField("mPagingTouchSlop");
            field.setAccessible(true);
            field.setInt(CompatPtrFrame.this, ViewConfiguration.get(getContext()).getScaledTouchSlop());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void configureDefault() {
        setPullToRefresh(false);
        setKeepHeaderWhenRefresh(true);
        // Finger travel is divided by 3.1 to get the header offset. Because
        // setPullToRefresh(false) refreshes on release, a refresh starts only when the header is
        // released past 1.2 times its height.
        setResistance(3.1f);
        setRatioOfHeaderHeightToRefresh(1.2f);
        setDurationToClose(200);
        setDurationToCloseHeader(1000);
        setLoadingMinTime(100);
    }

    /**
     * The 900 ms minimum loading time and header close duration equal the lengths of the two
     * progress animations in LottieRefreshHeader.
     */
    private void configureLottieStyle() {
        setPullToRefresh(false);
        setKeepHeaderWhenRefresh(true);
        setDurationToCloseHeader(900);
        setLoadingMinTime(900);
    }

    private void addLottieHeader() {

        LottieRefreshHeader header = new LottieRefreshHeader(getContext());
        header.setLayoutParams(new FrameLayout.LayoutParams(
                ScreenInfo.getWidth(),
                AutoUtils.getPercentHeightSize(160)
        ));
        // Gives the header this frame so it can install its refresh-complete hook, which holds the
        // close until its reverse animation ends.
        header.setPtrFrame(this);
        addPtrUIHandler(header);

        setHeaderView(header);
    }

    private void addMaterialHeader() {
        final MaterialHeader header = new MaterialHeader(getContext());
        header.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));
        header.setPtrFrameLayout(this);
        header.setColorSchemeColors(getResources().getIntArray(R.array.c_array_light));
        addPtrUIHandler(header);

        setHeaderView(header);
    }

    private void setupPtrHandler() {
        setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View header, View content) {
                // A pull needs both the enabled flag and the library's default check that the
                // content is scrolled to its top.
                return refreshEnabled && PtrDefaultHandler.checkContentCanBePulledDown(frame, header, content);
            }

            // The timeout is 10 * 1000 ms, ten seconds; when it fires it calls finishRefreshing,
            // which closes the header even if no listener has ended the refresh.
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // 超时后自动结束刷新
                frame.postDelayed(refreshTimeout, 10 * 1000);
                // Listeners run after the timeout is posted; finishing removes it, so it never
                // ends a later refresh.
                notifyRefreshStart();
            }
        });
    }

    public CompatPtrFrame(Context context) {
        this(context, null);
    }

    public CompatPtrFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompatPtrFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * 推荐使用{@link #addRefreshListener}
     */
    @Deprecated
    public void setOnRefreshListener(RefreshListener listener) {
        addRefreshListener(listener);
    }

    /**
     * Null is ignored, and a listener already in the list (by equals) is not added twice, but any
     * non-null call still enables refresh.
     */
    public void addRefreshListener(RefreshListener listener) {
        if (listener != null) {
            setRefreshEnable(true);
            if (!refreshListeners.contains(listener)) {
                refreshListeners.add(listener);
            }
        }
    }

    /**
     * Public, so callers can run the listeners without a pull; listeners run in the order they
     * were added.
     */
    public void notifyRefreshStart() {
        refreshing = true;
        for (RefreshListener listener : refreshListeners) {
            listener.onRefresh();
        }
    }

    /**
     * 手动结束下拉刷新
     */
    public void finishRefreshing() {
        refreshing = false;
        removeCallbacks(refreshTimeout);
        // Lets the library close the header; with the Lottie header, its complete hook runs first
        // and resumes the close when its animation ends.
        super.refreshComplete();
    }

    public void setRefreshEnable(boolean enable) {
        refreshEnabled = enable;
    }

    public void setPtrFrameBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public boolean isRefreshing() {
        return refreshing;
    }
}
