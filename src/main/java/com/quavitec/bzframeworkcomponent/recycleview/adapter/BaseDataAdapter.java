/*
 * Backs a RecyclerView list with a typed data list, adding an optional header, an optional
 * load-more row and any number of plain footer views after the data rows. getItemViewType decides
 * each row's kind: 1 for the header, 2 for load-more, a position-based type for each footer and
 * getItemType for data rows. onCreateViewHolder and onBindViewHolder then route on that same type.
 * Footer Views pass from getItemViewType to onCreateViewHolder through cachedViews, so a footer's
 * type must be computed before its holder is created. Subclasses supply layouts and binding
 * through getItemLayout and bindItem, with optional hooks for headers and header ids.
 */
package com.quavitec.bzframeworkcomponent.recycleview.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDataAdapter<Data> extends UltimateViewAdapter {

    /**
     * Data rows in display order; the instance is never replaced, so getItems and the inherited
     * insert, clear and swap helpers all work on this same list.
     */
    private final List<Data> items = new ArrayList<>();

    private final Interpolator interpolator = new LinearInterpolator();
    private int lastPosition = -1;

    /**
     * Extra views shown after the data rows, one footer row per entry, in list order.
     */
    private final ArrayList<View> footerViews = new ArrayList<>();

    /**
     * Maps a footer's view type to its View; getItemViewType fills it and onCreateViewHolder reads
     * it, and each View is kept under at most one key.
     */
    private final Map<Integer, View> cachedViews = new HashMap<>();

    private final Context context;

    /**
     * A null listener means binding attaches no handler for that gesture.
     */
    private ItemClickListener<Data> itemClickListener;
    private ItemLongClickListener<Data> itemLongClickListener;
    private HeaderClickListener<Data> headerClickListener;
    private HeaderLongClickListener<Data> headerLongClickListener;

    @Override
    public RecyclerView.ViewHolder newFooterHolder(View view) {
        // Footer and header holders requested by the base class come from the final create methods
        // below, so they are ItemViewHolder instances.
        return createFooterHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder newHeaderHolder(View view) {
        return createHeaderHolder(view);
    }

    public BaseDataAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getAdapterItemCount() {
        // Counts data rows only; header, load-more and footer rows are not included.
        return items.size();
    }

    @Override
    public int getItemCount() {
        // Footer rows are not known to the base class, so their count is added on top of its
        // total.
        return super.getItemCount() + getFooterCount();
    }

    /**
     * The header counts whenever present, but the load-more row only while there is at least one
     * item; e.g. header on, load-more on and no data gives 1.
     */
    @Override
    protected int totalAdditionalItems() {
        return (hasHeaderView() ? 1 : 0)
            + ((getAdapterItemCount() > 0 && enableLoadMore()) ? 1 : 0);
    }

    /**
     * The footer check comes first, so a footer row never gets the header or load-more type.
     * Example: header on, 3 items, 2 footers: positions 4 and 5 are footers, and position 4 gets
     * type Integer.MIN_VALUE + 4 and footerViews index 0.
     */
    @Override
    public final int getItemViewType(int position) {
        final int itemViewType;
        if (isFooterItem(position)) {
            itemViewType = Integer.MIN_VALUE + position;
            final View view = getFooterView(position);
            // A footer View that moved to a new position has a new type, so its old key is dropped
            // before it is stored again; the loop breaks right after removing, so the map is not
            // iterated after the change.
            if (cachedViews.containsValue(view)) {
                for (Map.Entry<Integer, View> entry : cachedViews.entrySet()) {
                    final View cachedView = entry.getValue();
                    if (cachedView.equals(view)) {
                        cachedViews.remove(entry.getKey());
                        break;
                    }
                }
            }
            cachedViews.put(itemViewType, view);
        } else if (getAdapterItemCount() == 0) {
            // With no data, position 0 shows the header if there is one, else the load-more row,
            // else a data-type row.
            if (position == 0) {
                return hasHeaderView() ? 1 : enableLoadMore() ? 2 : getItemType(position);
            } else if (isLastPosition(position) && enableLoadMore()){
                return 2;
            } else {
                itemViewType = getItemType(position);
            }
        } else if (getAdapterItemCount() > 0) {
            // With data, the last row is the load-more row when enabled and row 0 is the header
            // when present; every other row asks getItemType.
            if (position == getItemCount() - 1 && enableLoadMore()) {
                itemViewType = 2;
            } else if (position == 0 && hasHeaderView()) {
                itemViewType = 1;
            } else {
                itemViewType = getItemType(position);
            }
        } else {
            itemViewType = getItemType(position);
        }
        return itemViewType;
    }

    /**
     * Default type for data rows; overrides must avoid 1, 2 and the negative footer types, since
     * those values send creation and binding down other paths.
     */
    protected int getItemType(int position) {
        return 0;
    }

    public boolean isSpecialPosition(int position) {
        // The && pairs bind before ||, so this is true for the last row when a custom load-more
        // view is set, or for row 0 when a header is present.
        return position == getItemCount() - 1 && customLoadMoreView != null || position == 0 && hasHeaderView();
    }

    public void add(Data item) {
        insert(item, items.size());
    }

    public void insert(Data item, int position) {
        super.insertInternal(items, item, position);
    }

    /**
     * With cleanAll the list is emptied and notified before new data is appended and notified
     * again, so a full replace sends two full refreshes; null data only clears, or does nothing
     * when cleanAll is false.
     */
    public void setItems(List<Data> data, boolean cleanAll) {
        if (cleanAll) {
            items.clear();
            notifyDataSetChanged();
        }
        if (data != null) {
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void addItems(List<Data> data) {
        setItems(data, false);
    }

    public void clear() {
        clearInternal(items);
    }

    public Data getItemAtPosition(int position) {
        // The header takes adapter position 0, so with a header, position 1 maps to items index 0,
        // and position 0 has no item.
        final int pos = position - (hasHeaderView() ? 1 : 0);
        // Out-of-range positions, including the header row itself, give null; only the read is
        // done under mLock, not the bounds check.
        if (pos >= 0 && pos < items.size()) {
            final Data item;
            synchronized (mLock) {
                item = items.get(pos);
            }
            return item;
        }
        return null;
    }

    /**
     * Reads items by raw index with no header offset, unlike getItemAtPosition.
     */
    public Data peekItem(int pos) {
        if (pos >= 0 && pos < items.size()) {
            final Data item;
            synchronized (mLock) {
                item = items.get(pos);
            }
            return item;
        }
        return null;
    }

    private boolean isLastPosition(int position) {
        return position == getItemCount() - 1;
    }

    /**
     * Returns the adapter's own list, not a copy; changes made through it are not followed by any
     * notify call from this class.
     */
    public List<Data> getItems() {
        return items;
    }

    @Override
    @SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Returns null; all holder creation goes through the typed overload below.
        return null;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        final RecyclerView.ViewHolder vh;
        // Types 1 and 2 are left to the base class; a type found in cachedViews wraps that footer
        // View without inflating; any other type inflates getItemLayout(type) and passes the new
        // holder to onItemHolderCreated before auto layout is applied.
        if (type != 2 && type != 1) {
            if (hasCachedView(type)) {
                vh = createFooterHolder(cachedViews.get(type));
            } else {
                vh = createItemHolder(parent, getItemLayout(type), this);
                onItemHolderCreated((ItemViewHolder) vh);
            }
        } else {
            vh = super.onCreateViewHolder(parent, type);
        }
        AutoUtils.auto(vh.itemView); // Auto layout
        return vh;
    }

    protected @NonNull ItemViewHolder createItemHolder(
        ViewGroup parent, @LayoutRes int layout,
        BaseDataAdapter<Data> adapter) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ItemViewHolder(view, adapter);
    }

    /**
     * Layout inflated for each data-row type that is not a cached footer type.
     */
    protected abstract @LayoutRes int getItemLayout(int type);

    protected void onItemHolderCreated(ItemViewHolder holder) {}

    @Override
    @SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position comes from the holder rather than the argument, and the cast requires every
        // holder passed here to be an ItemViewHolder.
        final int pos = holder.getAdapterPosition();
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        final int type = itemHolder.getItemViewType();
        // Header, load-more and footer views are not bound to data
        if (type != 2 && type != 1 && !hasCachedView(type)) {
            final Data item = getItemAtPosition(pos);
            bindItem(item, itemHolder, pos);
            // The click listeners capture item and pos at bind time, so a click reports the values
            // from the last bind; each bind replaces the previous listeners.
            if (itemClickListener != null) {
                itemHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(item, v, pos,
                            itemHolder.getItemId(), type);
                    }
                });
            }
            if (itemLongClickListener != null) {
                itemHolder.getItemView().setOnLongClickListener(
                    new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            itemLongClickListener.onItemLongClick(item, v, pos,
                                itemHolder.getItemId(), type);
                            // Returning false leaves the long press unconsumed, so the view may
                            // still deliver its normal click afterwards.
                            return false;
                        }
                    });
            }
        }
    }

    /**
     * Called for each data row on bind; item is null when the position falls outside items.
     */
    protected abstract void bindItem(Data item, ItemViewHolder holder, int position);

    @Override
    public long generateHeaderId(int position) {
        final Data item = getItemAtPosition(position);
        // Uses the header-adjusted lookup; an item EmptyUtils reports as empty gives -1 without
        // calling getHeaderId.
        if (!EmptyUtils.hasEmptyValue(item)) {
            return getHeaderId(position, item);
        }
        return -1;
    }

    protected long getHeaderId(int position, Data item) {
        // Default header id for every item; subclasses override to return their own.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return inflateHeaderHolder(parent);
    }

    @SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
    public ItemViewHolder inflateHeaderHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(parent.getContext())
            .inflate(getHeaderLayout(), parent, false);
        final ItemViewHolder vh = new ItemViewHolder(view, this);
        onHeaderHolderCreated(vh);
        AutoUtils.auto(vh.itemView); // Auto layout
        return vh;
    }

    protected @LayoutRes int getHeaderLayout() {
        return -1;
    }

    protected void onHeaderHolderCreated(ItemViewHolder vh) {}

    @Override
    @SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder headerHolder = (ItemViewHolder) holder;
        // The item comes from getItemAtPosition, so for position 0 with a header present it is
        // null; click callbacks read getLayoutPosition at click time rather than the bind-time
        // position.
        final Data item = getItemAtPosition(position);
        bindHeader(item, headerHolder, position);
        if (headerClickListener != null) {
            headerHolder.getItemView().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        headerClickListener.onHeaderClick(item,
                            headerHolder.getLayoutPosition(), headerHolder.getItemId());
                    }
                });
        }
        if (headerLongClickListener != null) {
            headerHolder.getItemView().setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        headerLongClickListener.onHeaderLongClick(item,
                            headerHolder.getLayoutPosition(), headerHolder.getItemId());
                        return false;
                    }
                });
        }
    }

    protected void bindHeader(Data item, ItemViewHolder holder, int position) {}

    @Override
    protected void notifyAfterRemoveAllData(int numofPupulatedItem, int numOfSection) {

        // mNumofPupulatedItem is the first data row (1 with a header, 0 without) and mNumOfSection
        // is the removed count plus the header; e.g. a header and 5 removed items give start 1 and
        // 6 rows.
        try {
            int mNumofPupulatedItem;
            if (hasHeaderView()) {
                mNumofPupulatedItem = 1;
            } else {
                mNumofPupulatedItem = 0;
            }
            int mNumOfSection = numofPupulatedItem;
            if (hasHeaderView()){
                mNumOfSection++;
            }
            final boolean isRefreshCompleted =
                detectDispatchLoadMoreDisplay(numofPupulatedItem, numOfSection);
            // Stops early when the base class reports the refresh as handled, or when nothing was
            // removed.
            if (isRefreshCompleted) {
                return;
            }
            if (numofPupulatedItem == 0) {
                return;
            }

            if (mEmptyViewPolicy == UltimateRecyclerView.EMPTY_KEEP_HEADER_AND_LOARMORE) {

                // Keeping header and load-more: with a header only the old data range is marked
                // changed, without one the whole list refreshes.
                if (hasHeaderView()) {
                    notifyItemRangeChanged(mNumofPupulatedItem, numofPupulatedItem);
                } else {
                    notifyDataSetChanged();
                }

            } else if (mEmptyViewPolicy == UltimateRecyclerView.EMPTY_KEEP_HEADER) {

                // Removes the data rows after the header plus the load-more row when enabled,
                // keeping the header row.
                notifyItemRangeRemoved(mNumofPupulatedItem,
                    numofPupulatedItem + ((enableLoadMore()) ? 1 : 0));
                removeDispatchLoadMoreView();

            } else if (mEmptyViewPolicy == UltimateRecyclerView.EMPTY_CLEAR_ALL) {

                // These policies remove all rows from 0, header included, and differ only in
                // whether the load-more view is then removed, revealed or left as is.
                notifyItemRangeRemoved(0, mNumOfSection);
                removeDispatchLoadMoreView();

            } else if (mEmptyViewPolicy == UltimateRecyclerView.EMPTY_SHOW_LOADMORE_ONLY) {

                notifyItemRangeRemoved(0, mNumOfSection);
                revealDispatchLoadMoreView();

            } else {

                notifyItemRangeRemoved(0, mNumOfSection);

            }

        } catch (Exception e) {
            // Any failure while notifying is printed and swallowed, so events sent before it stay
            // sent and the caller sees no error.
            e.printStackTrace();
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // items is swapped at the given positions as they are, with no header offset, before the
        // inherited move handling runs.
        swapPositions(items, fromPosition, toPosition);
        super.onItemMove(fromPosition, toPosition);
    }

    public final ItemViewHolder createFooterHolder(View v) {
        return new ItemViewHolder(v, this);
    }

    public final ItemViewHolder createHeaderHolder(View view) {
        ItemViewHolder vh = new ItemViewHolder(view, this);
        // Marked non-recyclable so RecyclerView never reuses the header view for another row.
        vh.setIsRecyclable(false);
        return vh;
    }

    private boolean isFooterItem(int position) {
        final int footerCount = getFooterCount();
        if (footerCount < 0) {
            return false;
        }
        final int currentDataCount = getAdapterItemCount();
        if (currentDataCount > 0) {
            final int offset = hasHeaderView() ? 1 : 0;
            // Footers follow the last data row, header counted: header and 3 items give
            // lastDataArrayIndex 3, so footers take positions 4 to 3 + footer count.
            final int lastDataArrayIndex = (currentDataCount + offset) - 1;
            if (lastDataArrayIndex >= 0
                && position > lastDataArrayIndex
                && position <= lastDataArrayIndex + getFooterCount()) {
                return true;
            }
        } else {
            // With no data the footer range starts right after the header, or at 0 without one.
            final int offset = hasHeaderView() ? 1 : 0;
            if (position >= offset && position <= offset + getFooterCount()) {
                return true;
            }
        }
        return false;
    }

    private boolean hasCachedView(int type) {
        return cachedViews.containsKey(type);
    }

    private int getFooterCount() {
        return footerViews.size();
    }

    public ArrayList<View> getFooterViews() {
        // Live list: adding or removing views changes getItemCount and footer positions, with no
        // notify call from this class.
        return footerViews;
    }

    private View getFooterView(int position) {
        // Footers follow the header and the data rows, in the order they were added.
        return footerViews.get(position - getAdapterItemCount() - (hasHeaderView() ? 1 : 0));
    }

    public Context getAdapterContext() {
        return context;
    }

    public void setOnItemClickListener(ItemClickListener<Data> listener) {
        itemClickListener = listener;
    }

    /**
     * index receives the holder's getItemId and type the row's view type.
     */
    public interface ItemClickListener<Data> {
        void onItemClick(Data item, View view, int position, long index, int type);
    }

    public interface ItemLongClickListener<Data> {
        void onItemLongClick(Data item, View view, int position, long index, int type);
    }

    public interface HeaderClickListener<Data> {
        void onHeaderClick(Data item, int position, long index);
    }

    public interface HeaderLongClickListener<Data> {
        void onHeaderLongClick(Data item, int position, long index);
    }

}
