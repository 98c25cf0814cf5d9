/*
 * Presents a bottom-anchored list of tappable text rows plus a cancel row, backed by a
 * RecyclerView. Callers queue rows with addItems, optionally register an ItemClickListener, then
 * call show. On the first show that has rows it builds the adapter; on later shows it refreshes
 * it. The dialog opens only when rows exist. Each row's background drawable is picked from its
 * position and the row count. Tapping a row or the cancel row dismisses the dialog when
 * back-dismissal is enabled, and a row tap then reports the row, its position and the dialog's
 * tag.
 */
package com.quavitec.bzframeworkcomponent.dialog;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavitec.bzframeworkcomponent.R;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.BaseDataAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.ItemViewHolder;
import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.utils.ScreenInfo;

import java.util.ArrayList;
import java.util.List;

public class BottomListDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleView;
    private TextView cancelView;
    private RecyclerView recyclerView;
    private ItemAdapter adapter;

    /**
     * Created lazily by ensureItems and null until the first addItems call; show treats null the
     * same as an empty list.
     */
    private ArrayList<ListItem> items;
    /**
     * Row height in pixels, applied through ViewGroup.LayoutParams when each row holder is
     * created.
     */
    private final int itemHeight=80;
    private ItemClickListener itemClickListener;
    /**
     * Selects the background scheme in bindItem; when true, no row gets the top drawable.
     */
    private boolean allCornered;

    public BottomListDialog(Context context, int theme) {
        super(context, theme);
    }

    public BottomListDialog(Context context) {
        this(context, R.style.DialogTransBottomStyle);
    }

    @Override
    protected void initView() {
        // Runs from the BaseDialog constructor, before this class's field initializers; the view
        // fields set here have no initializers, so their values survive, whereas adding one would
        // overwrite them afterwards.
        setContentView(R.layout.lay_ios_list_dialog);
        recyclerView = (RecyclerView) findViewById(R.id.ultimate_recycler_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        titleView = (TextView) findViewById(R.id.tv_title);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        setPosition(0, 0);
        // Integer math multiplies before dividing, so a screen 1080 pixels wide gives 1080 * 4 / 5
        // = 864 pixels.
        setWidth(ScreenInfo.getWidth() * 4 / 5);
    }

    private void ensureItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    /**
     * Appends to any earlier rows and keeps duplicates; a null list makes addAll throw
     * NullPointerException.
     */
    public BottomListDialog addItems(List<ListItem> items) {
        ensureItems();
        this.items.addAll(items);
        return this;
    }

    @Override
    public void show() {
        updateAdapter();
        // With no rows, updateAdapter creates no adapter and the dialog is not shown at all.
        if (adapter != null && !EmptyUtils.isEmptyCollection(items)) {
            super.show();
        }
    }

    private void updateAdapter() {
        ArrayList<ListItem> items = this.items;
        // The adapter is built once, from the list as it is on the first show that has rows; later
        // shows only call notifyDataSetChanged.
        if (adapter == null && !EmptyUtils.isEmptyCollection(items)) {
            adapter = new ItemAdapter(getContext());
            adapter.addItems(items);
            recyclerView.setAdapter(adapter);
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onClick(View v) {
        // Only the cancel row is bound to this handler; with back-dismissal turned off, tapping it
        // does nothing.
        if (isBackDismissible()) {
            dismiss();
        }
    }

    public BottomListDialog setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    public interface ItemClickListener {
        void onItemClick(BottomListDialog dialog, ListItem lisitem, TextView view, int position, Object tag);
    }

    public static class ListItem {
        private final String text;
        /**
         * text color
         */
        private final int color;

        public ListItem(String text, int color) {
            this.text = text;
            this.color = color;
        }
    }

    private class ItemAdapter extends BaseDataAdapter {

        public ItemAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemLayout(int position) {
            return R.layout.lay_simple_textview;
        }

        @Override
        protected void onItemHolderCreated(ItemViewHolder holder) {
            TextView text = (TextView) holder.getItemView();
            text.setSingleLine();
            // Each row's root view is used as the TextView itself, held to one line and stretched
            // to the list width.
            text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }

        @Override
        protected void bindItem(Object item, ItemViewHolder holder, int position) {
            bindItem((ListItem) item, holder, position);
        }

        protected void bindItem(final ListItem item, final ItemViewHolder holder,  int position) {
            final TextView textView = (TextView) holder.getItemView();
            textView.setText(item.text);
            // A colour of 0 means none was given and selects the c_037BFF colour resource,
            // resolved under the adapter context's theme.
            holder.setTextColor(textView,
                    item.color == 0 ? ResourcesCompat.getColor(BottomListDialog.this.getResources(), R.color.c_037BFF, getAdapterContext().getTheme()) : item.color);

            final int adapterItemCount = getAdapterItemCount();
            final int layoutPosition = holder.getLayoutPosition();
            // With one row the background is single, or bottom when allCornered. With three rows
            // and allCornered false, positions 0, 1 and 2 get top, mid and bottom; with
            // allCornered true they get mid, mid and bottom.
            if (adapterItemCount == 1) {
                if (allCornered) {
                    textView.setBackgroundResource(R.drawable.bg_selector_bottom);
                } else {
                    textView.setBackgroundResource(R.drawable.bg_selector_single);
                }
            } else {
                if (allCornered) {
                    if (layoutPosition < adapterItemCount - 1) {
                        textView.setBackgroundResource(R.drawable.bg_selector_mid);
                    } else {
                        textView.setBackgroundResource(R.drawable.bg_selector_bottom);
                    }
                } else {
                    if (layoutPosition == 0) {
                        textView.setBackgroundResource(R.drawable.bg_selector_top);
                    } else if (layoutPosition < adapterItemCount - 1)
                        textView.setBackgroundResource(R.drawable.bg_selector_mid);
                    else {
                        textView.setBackgroundResource(R.drawable.bg_selector_bottom);
                    }
                }
            }

            // The click handler is bound only if a listener is already set when the row is bound,
            // so the listener must be set before the rows are bound for them to respond.
            if (itemClickListener != null) {
                holder.setClickListener(textView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (BottomListDialog.this.isBackDismissible()) {
                            BottomListDialog.this.dismiss();
                        }
                        // Dismissal happens before the callback, and the position is read from the
                        // holder at click time rather than captured at bind time.
                        itemClickListener.onItemClick(BottomListDialog.this, item, textView, holder.getLayoutPosition(), BottomListDialog.this.getTag());
                    }
                });
            }
        }
    }

    /**
     * Show the photo picker
     */
    public static void showPhotoPicker(Context context, ItemClickListener clickListener) {
        // Both rows pass color 0, so they use the default row colour; take-photo is position 0 and
        // choose-photo is position 1.
        List<ListItem> items = new ArrayList<>();
        items.add(new ListItem(context.getString(R.string.text_take_photo), 0));
        items.add(new ListItem(context.getString(R.string.text_choose_photo), 0));
        showItems(context, items, clickListener);
    }

    /**
     * 通用枚举select dialog
     */
    public static void showItems(Context context, List<ListItem> items, ItemClickListener clickListener) {
        // Builds a fresh dialog on each call with the default bottom style; if items is empty,
        // nothing is shown.
        new BottomListDialog(context).addItems(items).setItemClickListener(clickListener).show();
    }
}
