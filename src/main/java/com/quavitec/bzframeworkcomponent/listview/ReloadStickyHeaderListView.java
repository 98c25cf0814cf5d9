/*
 * Pull-to-refresh frame wrapping a StickyListHeadersListView that adds load-more paging,
 * scroll-listener fan-out and an empty view. The constructor builds the list through
 * createStickyListView and adds it as the frame's child. Nothing receives scroll events until
 * addScrollListener or setOnLoadMoreListener makes this view the list's scroll listener. Touch
 * events record the finger's start and latest Y. onScroll starts a load when the last item is
 * visible, the finger has moved up at least the touch slop, and no load or refresh is running. The
 * owner ends a load with setLoadItemState(false).
 */
package com.quavitec.bzframeworkcomponent.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavitec.bzframeworkcomponent.R;
import com.quavitec.bzframeworkpublic.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 需要关注以下方法：
 *
 * <p><em>标准回调或事件监听</em></p><br/>
 * {@link ReloadStickyHeaderListView#getStickyHeaderListView()}-获取处理过的{@link StickyListHeadersListView}<br/>
 * {@link ReloadStickyHeaderListView#addRefreshListener(RefreshListener)}-刷新监听<br/>
 * {@link ReloadStickyHeaderListView#setOnLoadMoreListener(LoadMoreListener)}-上拉加载监听<br/>
 * {@link ReloadStickyHeaderListView#setOnItemClickListener(AdapterView.OnItemClickListener)}-适配器点击监听<br/>
 * {@link ReloadStickyHeaderListView#setOnHeaderClickListener(StickyListHeadersListView.OnHeaderClickListener)}-适配器sectionHeader点击监听<br/>
 * <br/>
 * <p><em>滚动事件及滚动状态监听</em></p><br/>
 * {@link ReloadStickyHeaderListView#addScrollListener(AbsListView.OnScrollListener)}--滚动事件及状态监听。<br/>
 * {@link ReloadStickyHeaderListView#setCanInertiaLoad(boolean)}<br/>
 * <br/>
 * <p><em>{@link ReloadStickyHeaderListView}相关view</em></p><br/>
 * {@link ReloadStickyHeaderListView#getHeaderView()}-下拉刷新识别头部区域,下拉时展示<br/>
 * {@link ReloadStickyHeaderListView#getHeaderViewList()}-获取sticklisview的头部javaview集合<br/>
 * {@link ReloadStickyHeaderListView#getFooterView()}-<br/>
 * {@link ReloadStickyHeaderListView#getFooterViewList()}-获取sticklisview的底部javaview集合<br/>
 * 注：以上get方法慎用，可能会导致逻辑的混乱。<br/>
 * <p><em>设置{@link ReloadStickyHeaderListView}属性值</em></p><br/>
 * {@link ReloadStickyHeaderListView#setAdapter(StickyListHeadersAdapter)}-为sticklisview设置adapter--必设<br/>
 * {@link ReloadStickyHeaderListView#setRefreshEnable(boolean)}-设置刷新功能--选择<br/>
 * {@link ReloadStickyHeaderListView#setEmptyView(int)}-设置无数据时的view--选择<br/>
 * {@link ReloadStickyHeaderListView#setLoadMoreEnable(boolean)}-设置上拉功能--选择<br/>
 * {@link ReloadStickyHeaderListView#setScrollBarStyle(int)}-设置滚动条样式--选择<br/>
 * <br/>
 */
public class ReloadStickyHeaderListView extends CompatPtrFrame implements AbsListView.OnScrollListener {

    private StickyListHeadersListView stickyListView;

    /********
     * 头部布局  *
     *******/
    private View headerView;
    private View footerView;
    private final ArrayList<View> footerViewList = new ArrayList<>();
    private final ArrayList<View> headerViewList = new ArrayList<>();

    private boolean headerOffsetEnabled;


    private boolean loadMoreEnabled;
    private boolean loadMoreSuppressed;
    /**
     * True from startLoadMore until setLoadItemState(false); it blocks a second load while one is
     * running.
     */
    private boolean loadingMore;
    private boolean loadMoreLocked;

    /**
     * One past the index of the last visible item, set in onScroll; it equals totalItemCount when
     * the last item is on screen.
     */
    private int lastVisibleItem;
    private int totalItemCount;

    private View loadMoreView;// 底部上拉加载视图
    private TextView footerText;
    private ProgressBar footerProgress;
    /**
     * When true, reaching the bottom is enough, even from a fling with no upward drag.
     */
    private boolean canInertiaLoad = false;

    private LoadMoreListener loadMoreListener;

    /**
     * Raw screen Y of the last down and move events, recorded in dispatchTouchEvent.
     */
    private int touchDownY;
    private int touchMoveY;

    private int touchSlop;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Receivers of the scroll events this view gets from the list; this view itself is never
     * added.
     */
    private final List<AbsListView.OnScrollListener> scrollListeners = new ArrayList<>();

    public ReloadStickyHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Scaled system touch slop, used by isPullUpEnough as the minimum upward drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initStickyListView();
    }

    public ReloadStickyHeaderListView(Context context) {
        this(context, null);
    }

    public ReloadStickyHeaderListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initStickyListView() {
        // Called from this constructor, so a subclass override runs before the subclass's own
        // constructor body.
        stickyListView = createStickyListView();
        stickyListView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        addView(stickyListView);
        // The frame takes its header and content from its children here; inflation calls it
        // again, which finds both set.
        onFinishInflate();
    }

    protected StickyListHeadersListView createStickyListView() {
        return new StickyListHeadersListView(getContext());
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        stickyListView.setAdapter(adapter);
    }

    public StickyListHeadersListView getStickyHeaderListView() {
        return stickyListView;
    }

    public View getEmptyView() {
        return stickyListView.getEmptyView();
    }

    public void setEmptyView(int res) {
        View emptyView = LayoutInflater.from(getContext()).inflate(res, this, false);
        setEmptyView(emptyView);
    }

    /**
     * Requires this view to already have a ViewGroup parent; the empty view is added to that
     * parent as a sibling and shares this view's layout params object.
     */
    public void setEmptyView(View emptyView) {

        ViewGroup parentViewGroup = (ViewGroup) this.getParent();

        emptyView.setLayoutParams(getLayoutParams());

        parentViewGroup.addView(emptyView);

        stickyListView.setEmptyView(emptyView);
    }

    @Override
    public View getHeaderView() {
        return super.getHeaderView();
    }

    public View getFooterView() {
        return footerView;
    }

    public ArrayList<View> getHeaderViewList() {
        return headerViewList;
    }

    public ArrayList<View> getFooterViewList() {
        return footerViewList;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        stickyListView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        stickyListView.setOnItemLongClickListener(listener);
    }

    public void setOnHeaderClickListener(StickyListHeadersListView.OnHeaderClickListener listener) {
        stickyListView.setOnHeaderClickListener(listener);
    }

    /**
     * Starting a refresh also clears the load-more suppression flag.
     */
    @Override
    public void notifyRefreshStart() {
        super.notifyRefreshStart();
        loadMoreSuppressed = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (OnScrollListener listener : scrollListeners) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Does nothing without a listener. Otherwise it shows the loading footer and sets the flags
     * before calling onLoadMore, so a listener that finishes at once with setLoadItemState(false)
     * leaves loadingMore false.
     */
    private void startLoadMore() {
        if (loadMoreListener != null) {
            setLoadItemState(true);
            loadingMore = true;
            loadMoreLocked = false;
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For firstVisibleItem 10 and visibleItemCount 5 this is 15, so a list of 15 items counts
        // as scrolled to the bottom.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;

        // 判断是否分页
        if ((loadMoreEnabled && isScrolledToBottom() && isPullUpEnough()) && !loadingMore && !isRefreshing() && !loadMoreSuppressed) {
            // Once started, loadingMore blocks further starts until setLoadItemState(false) is
            // called.
            startLoadMore();
        }
        // Runs only once headerView is set and headerOffsetEnabled is true, and only while the
        // first item is visible.
        if (null != headerView && headerOffsetEnabled && firstVisibleItem == 0) {
            translateHeader(getFirstChildTop(view));
        }
        for (OnScrollListener listener : scrollListeners) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Positions are recorded before the super dispatch, so the onScroll caused by this move
        // already sees them.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMoveY = (int) ev.getRawY();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 加载更多的时机是否满足条件
     *
     * @return 上拉滑动的距离是否满足
     */
    private boolean isPullUpEnough() {
        // An upward finger move lowers Y; a down at 800 and a move at 780 give 20, which passes
        // with a touch slop of 16.
        return canInertiaLoad || touchDownY - touchMoveY >= touchSlop;
    }

    private boolean isScrolledToBottom() {
        // True when the index one past the last visible item equals the total, including an empty
        // list where both are 0.
        return totalItemCount == lastVisibleItem;
    }

    public void setCanInertiaLoad(boolean canInertiaLoad) {
        this.canInertiaLoad = canInertiaLoad;
    }

    private int getFirstChildTop(AbsListView view) {
        View firstChild = view.getChildAt(0);
        if (null == firstChild) {
            return 0;
        }
        return firstChild.getTop();
    }

    /**
     * 按指定的距离竖直平移头部
     *
     * @param translationYDelta 竖直方向的距离
     */
    private void translateHeader(int translationYDelta) {
        // Clamps the offset to minus the header height, then moves the header by a third of that
        // in the opposite direction; a first-child top of -90 with a 60px header gives -60 and a
        // final translation of 20.
        float translationY = Math.max(translationYDelta, -headerView.getHeight());
        headerView.setTranslationY(translationY);
        headerView.setTranslationY(-translationY / 3);
    }

    /**
     * 设置上拉加载更多功能
     *
     * @param enable true 打开上滑加载更多，false 关闭上滑加载更多
     */
    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnabled = enable;
    }

    /**
     * Turns load-more on, makes this view the list's scroll listener, and inflates and adds the
     * load-more footer, whose text and progress views setLoadItemState then updates.
     */
    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {

        setLoadMoreEnable(true);

        this.loadMoreListener = loadMoreListener;

        addScrollListener(this);
        // 获取loadMoreView
        loadMoreView = LayoutInflater.from(getContext()).inflate(R.layout.lay_load_more, null);
        try {
            // An exception from adding the footer is only printed; the footer lookups below still
            // run on the inflated view.
            stickyListView.addFooterView(loadMoreView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        footerText = (TextView) loadMoreView.findViewById(R.id.tv_footer);
        footerProgress = (ProgressBar) loadMoreView.findViewById(R.id.pro_bar);
    }

    /**
     * Only valid after setOnLoadMoreListener, because the footer views are created there and are
     * null before. Setting it back to not loading lets the next load-more start.
     */
    public void setLoadItemState(boolean isLoading) {
        loadingMore = isLoading;
        if (isLoading) {
            footerProgress.setVisibility(View.VISIBLE);
            footerText.setText("正在加载...");
        } else {
            footerProgress.setVisibility(View.GONE);
            footerText.setText("上拉加载更多");
        }
    }

    @Override
    public void setScrollBarStyle(int style) {
        stickyListView.setScrollBarStyle(style);
    }

    /**
     * The list's scroll listener is set to this view whenever the receiver list is empty. This
     * view itself is never added, because the fan-out loops would otherwise call onScroll on
     * itself without end. The listener must not be null.
     */
    public void addScrollListener(AbsListView.OnScrollListener listener) {
        if (EmptyUtils.isEmptyCollection(scrollListeners)) {
            stickyListView.setOnScrollListener(this);
        }
        if (!listener.equals(this))
            scrollListeners.add(listener);
    }
}
