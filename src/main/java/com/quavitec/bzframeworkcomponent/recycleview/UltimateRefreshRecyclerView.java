/*
 * Extends the UltimateRecyclerView library view with a default divider, a record of added item
 * decorations, a custom load-more footer and a refreshing flag with a timeout. Load-more and
 * header setup act only when the adapter is an UltimateViewAdapter, so the adapter must be set
 * first. LoadMoreWrapper then corrects the item count before passing it on. Some library state is
 * private, so mHeader and automaticLoadMoreEnabled are reached by reflection. Refresh setup
 * installs either the caller's plain listener or a SwipeRefreshHandler, which sets refreshing,
 * arms a 10-second fallback and calls the RefreshListener.
 */
package com.quavitec.bzframeworkcomponent.recycleview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.quavitec.bzframeworkcomponent.R;
import com.quavitec.bzframeworkcomponent.listview.RefreshListener;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.BaseDataAdapter;
import com.quavitec.bzframeworkpublic.EmptyUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class UltimateRefreshRecyclerView extends UltimateRecyclerView{

    /**
     * Set true when a refresh starts through SwipeRefreshHandler or setRefreshingFlag; the timeout
     * and isRefreshing read it.
     */
    protected boolean refreshing;

    /**
     * The caller's listener; it is stored only when non-null, and SwipeRefreshHandler then
     * forwards each refresh to it.
     */
    private RefreshListener refreshCallback;

    /**
     * Assigned only when setOnLoadMoreListener receives a non-null listener while an
     * UltimateViewAdapter is set; onLoadMoreFinished relies on this and on loadMoreTextView.
     */
    private ProgressBar loadMoreProgressBar;

    private TextView loadMoreTextView;

    /**
     * Checked only in setRefreshListener, so changing it later does not detach a listener that is
     * already installed.
     */
    protected boolean refreshEnabled = true;

    /**
     * Created on the first add and kept in the same order as the RecyclerView's own list; it is
     * null until then, so getItemDecorations can return null.
     */
    private List<RecyclerView.ItemDecoration> itemDecorations;

    /**
     * The most recently added decoration, whatever index it was inserted at.
     */
    private RecyclerView.ItemDecoration currentItemDecoration;



    public UltimateRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateRefreshRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UltimateRefreshRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void initViews() {
        super.initViews();
        // Each call adds another divider; nothing checks for one that is already present.
        addItemDividerDecoration(getContext());
    }

    /**
     * 添加分割线
     */
    @Override
    public void addItemDividerDecoration(Context context) {
        addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
    }

    @Override
    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        // An index of -1 makes both RecyclerView and the local list append.
        addItemDecoration(decor, -1);
    }

    @Override
    public void addItemDecoration(RecyclerView.ItemDecoration decor, int index) {
        // Inserting at the same index in both keeps the local list in the same order as the
        // RecyclerView's, as long as decorations are added only through these methods.
        super.addItemDecoration(decor, index);
        if (itemDecorations == null)
        {
            itemDecorations = new ArrayList<>();
        }
        if (index < 0)
        {
            itemDecorations.add(decor);
        }
        else
        {
            itemDecorations.add(index, decor);
        }
        this.currentItemDecoration = decor;
    }

    public RecyclerView.ItemDecoration getCurrentItemDecoration() {
        return currentItemDecoration;
    }

    public List<RecyclerView.ItemDecoration> getItemDecorations() {
        return itemDecorations;
    }

    @Override
    public View getEmptyView() {
        return mEmptyView;
    }

    public void setSelection(int position) {
        // A layout manager must already be set, since its result is used directly.
        getLayoutManager().scrollToPosition(position);
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        // Does nothing unless an UltimateViewAdapter is set, so the adapter must be attached
        // before this call.
        final RecyclerView.Adapter mAdapter = getAdapter();
        if (mAdapter != null && mAdapter instanceof UltimateViewAdapter) {
            final UltimateViewAdapter ultimateViewAdapter = (UltimateViewAdapter)mAdapter;
            if (listener == null) {
                // A null listener clears the library listener and turns load-more off.
                super.setOnLoadMoreListener(null);
                disableLoadmore();
            } else {
                // Wrapped so the count passed on excludes the footer and any custom header.
                super.setOnLoadMoreListener(new LoadMoreWrapper(listener));
                View loadMoreView = LayoutInflater.from(getContext()).inflate(
                        R.layout.lay_load_more, null);
                setLoadMoreView(loadMoreView);
                loadMoreProgressBar = (ProgressBar) loadMoreView
                        .findViewById(R.id.pro_bar);
                loadMoreTextView = (TextView) loadMoreView
                        .findViewById(R.id.tv_footer);
                // The adapter takes the footer, load-more is re-enabled, the custom-view flag is
                // set, and a full refresh makes the new footer row appear.
                ultimateViewAdapter.setCustomLoadMoreView(loadMoreView);
                reenableLoadmore();
                ultimateViewAdapter.enabled_custom_load_more_view = true;
                ultimateViewAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setParallaxHeader(View view) {
        // The header wrapper reaches the adapter only if an UltimateViewAdapter is already set.
        super.setParallaxHeader(view);

        final RecyclerView.Adapter mAdapter = getAdapter();
        final UltimateRecyclerView.CustomRelativeWrapper header = getHeaderWrapperView();
        if (header != null && mAdapter != null && mAdapter instanceof UltimateViewAdapter){
            ((UltimateViewAdapter)mAdapter).setCustomHeaderView(header);
        }
    }

    private UltimateRecyclerView.CustomRelativeWrapper getHeaderWrapperView() {
        try {
            // The header wrapper is private in the library; a failed lookup returns null, and
            // setParallaxHeader then skips the adapter step.
            Field field = UltimateRecyclerView.class.getDeclaredField("mHeader");
            field.setAccessible(true);
            return (UltimateRecyclerView.CustomRelativeWrapper) field.get(UltimateRefreshRecyclerView.this);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public View getLoadMoreView() {
        final RecyclerView.Adapter mAdapter = getAdapter();

        // Returns null for any adapter other than UltimateViewAdapter, or when no adapter is set.
        if(mAdapter != null && mAdapter instanceof UltimateViewAdapter) {
            final UltimateViewAdapter ultimateViewAdapter = (UltimateViewAdapter)mAdapter;
            return ultimateViewAdapter.getCustomLoadMoreView();
        }
        return null;
    }

    public ArrayList<View> getFooterViewList()
    {
        final RecyclerView.Adapter mAdapter = getAdapter();
        // Only a BaseDataAdapter keeps footer views; any other adapter yields null.
        if (mAdapter != null && mAdapter instanceof BaseDataAdapter)
        {
            BaseDataAdapter adapter = (BaseDataAdapter) mAdapter;
            return adapter.getFooterViews();
        }
        return null;
    }

    public View getHeaderView()
    {
        final RecyclerView.Adapter mAdapter = getAdapter();
        if (mAdapter != null && mAdapter instanceof UltimateViewAdapter)
        {
            // With no custom header view set there is no header to return.
            UltimateRecyclerView.CustomRelativeWrapper header = ((UltimateViewAdapter) mAdapter).getCustomHeaderView();
            // Returns the first child of the header wrapper, which holds the view set as the
            // header.
            return header == null ? null : header.getChildAt(0);

        }
        return null;
    }

    private class LoadMoreWrapper implements OnLoadMoreListener {
        private final OnLoadMoreListener delegate;

        /**
         * @param delegate A non-null delegate for which calls will be forwarded
         */
        public LoadMoreWrapper(OnLoadMoreListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void loadMore(int itemsCount, int maxLastVisiblePosition) {
            // the load-more footer, and a custom header if present, are not counted as items
            int correctedItemsCount = itemsCount - 1;
            final RecyclerView.Adapter mAdapter = getAdapter();
            if (mAdapter != null && mAdapter instanceof UltimateViewAdapter && ((UltimateViewAdapter) mAdapter).getCustomHeaderView() != null) {
                correctedItemsCount--;
            }
            // For example, itemsCount 22 with a header gives 20 and without one gives 21; a result
            // of 0 or less, such as itemsCount 1 with no header, is not forwarded.
            if (correctedItemsCount > 0) {
                delegate.loadMore(correctedItemsCount, maxLastVisiblePosition);
            }
        }
    }

    /**
     * 加载完毕
     *
     * @param noMoreText
     *            已无更多数据时要显示的文本
     */
    public void onLoadMoreFinished(final String noMoreText) {

        // Clears the library's private loading flag by reflection and turns the footer into a "no
        // more" message. Nothing happens unless a load was in progress. The footer views exist
        // only after setOnLoadMoreListener with a non-null listener. The library marks a running
        // load by setting automaticLoadMoreEnabled.
        try {
            Field field2 = UltimateRecyclerView.class.getDeclaredField("automaticLoadMoreEnabled");
            field2.setAccessible(true);
            boolean loadingMore = field2.getBoolean(UltimateRefreshRecyclerView.this);
            if (loadingMore) {
                field2.setBoolean(UltimateRefreshRecyclerView.this, false);
                loadMoreProgressBar.setVisibility(View.GONE);
                // Uses the given text unless EmptyUtils.hasEmptyValue reports it empty, in which
                // case the text_no_more string is shown.
                loadMoreTextView.setText(EmptyUtils.hasEmptyValue(noMoreText) ? getResources().getString(R.string.text_no_more) : noMoreText);
            }
        }
        catch (Exception e){
            // Reflection failures and a missing footer are only logged, leaving the footer as it
            // was.
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(BaseDataAdapter.ItemClickListener itemClickListener)
    {
        // Ignored unless the adapter is a BaseDataAdapter.
        if (getAdapter() instanceof BaseDataAdapter) {
            ((BaseDataAdapter) getAdapter()).setOnItemClickListener(itemClickListener);
        }
    }

    @Override
    public void setDefaultOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        // Routes the library's default listener through setRefreshListener with no
        // RefreshListener, so the plain listener is installed as given.
        setRefreshListener(null, listener);
    }

    public void setRefreshListener(RefreshListener listener, SwipeRefreshLayout.OnRefreshListener... onRefreshListener) {
        // Has no effect when refresh is disabled or there is no swipe layout.
        if (refreshEnabled)
        {
            if (mSwipeRefreshLayout != null)
            {
                mSwipeRefreshLayout.setEnabled(true);
                // Keeps colours already configured, falling back to the c_array_light array.
                if (defaultSwipeToDismissColors != null && defaultSwipeToDismissColors.length > 0) {
                    mSwipeRefreshLayout.setColorSchemeColors(defaultSwipeToDismissColors);
                } else {
                    setDefaultSwipeToRefreshColorScheme(getResources().getIntArray(R.array.c_array_light));
                }
                this.refreshCallback = listener;
                // A non-null RefreshListener is wrapped in a SwipeRefreshHandler; otherwise the
                // first plain listener is used, or null when none is given. Any further plain
                // listeners are ignored.
                mSwipeRefreshLayout.setOnRefreshListener(refreshCallback == null ? (onRefreshListener.length > 0 ? onRefreshListener[0] : null) : new SwipeRefreshHandler());
            }
        }
    }

    /**
     * Marks refreshing before calling back, and schedules a 10 s check that ends the indicator
     * only if refreshing is still true. A new refresh drops the check of the one before.
     */
    private class SwipeRefreshHandler implements SwipeRefreshLayout.OnRefreshListener {
        /**
         * Each handler instance has its own Handler, bound to the looper of the thread that
         * creates it, so clearing it removes only this handler's pending timeouts.
         */
        private final Handler handler = new Handler();

        @Override public void onRefresh() {
            refreshing = true;
            // stop the refresh indicator after 10 s if it was not finished
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (refreshing) {
                        // Dispatches to any override, so a subclass's own finishing path runs.
                        setRefreshingFlag(false);
                    }
                }
            }, 10 * 1000);
            // refreshCallback is non-null here, because this handler is installed only when a
            // RefreshListener was given.
            refreshCallback.onRefresh();
        }
    }

    public void setFloatingButtonRes(int res)
    {
        mFloatingButtonId = res;
        // The stub must already exist, so initViews has to have run.
        mFloatingButtonViewStub.setLayoutResource(mFloatingButtonId);
        showFloatingButtonView();
    }

    /**
     * <b>避免使用此方法，已经过时，请替换为方法{@link #setRefreshingFlag(boolean)}</b>
     */
    @Override
    @Deprecated
    final public void setRefreshing(boolean refreshing) {
        // Passes through without touching the refreshing field; setRefreshingFlag keeps the two in
        // step.
        super.setRefreshing(refreshing);
    }

    public void setRefreshingFlag(boolean refreshing) {
        // The flag is set before the indicator changes, so the 10-second check sees the current
        // state.
        this.refreshing = refreshing;
        super.setRefreshing(refreshing);
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    public void setRefreshEnable(boolean refreshEnabled) {
        // Affects only later setRefreshListener calls here; subclasses may also forward it.
        this.refreshEnabled = refreshEnabled;
    }

    public boolean isRefreshing() {return refreshing;}
}
