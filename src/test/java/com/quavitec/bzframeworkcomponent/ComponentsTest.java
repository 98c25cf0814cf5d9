/*
 * Robolectric tests that place each framework list and dialog widget in a plain AppCompatActivity,
 * drive it with clicks, key presses and hand-built touch events, and check what it shows and which
 * callbacks fire. Listeners append strings to the events list, and assertions compare that list in
 * order. setUp gives each test a fresh activity with a 480×800 root. layout() forces that size and
 * drains the main looper so that posted work has run before assertions; time moves on only through
 * idle or idleFor.
 */
package com.quavitec.bzframeworkcomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.c.a.a.a.BaseQuickAdapter;
import com.c.a.a.a.BaseViewHolder;
import com.quavitec.TestApp;
import com.quavitec.bzframeworkcomponent.dialog.BottomListDialog;
import com.quavitec.bzframeworkcomponent.dialog.ConfirmDialog;
import com.quavitec.bzframeworkcomponent.dialog.LoadingDialog;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.quavitec.bzframeworkcomponent.listview.ReloadStickyHeaderListView;
import com.quavitec.bzframeworkcomponent.listview.ReloadSwipeListView;
import com.quavitec.bzframeworkcomponent.listview.swipemenu.SwipeMenuListView;
import com.quavitec.bzframeworkcomponent.listview.swipemenu.SwipeMenuItem;
import com.quavitec.bzframeworkcomponent.recycleview.UltimateMaterialRecyclerView;
import com.quavitec.bzframeworkcomponent.recycleview.UltimateRefreshRecyclerView;
import com.quavitec.bzframeworkcomponent.recycleview.WrapContentLinearLayoutManager;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.BaseDataAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.ItemViewHolder;
import com.quavitec.bzframeworkcomponent.spinner.IndicatorDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ComponentsTest {
    private AppCompatActivity activity;
    private FrameLayout root;
    /**
     * Callback log filled by a test's listeners; assertions compare it whole, so order and count
     * matter. JUnit makes a new instance for each test, so every test starts with it empty.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume; the root gets fixed 480×800
        // params to match the sizes layout() forces.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root, new ViewGroup.LayoutParams(480, 800));
    }

    private void layout() {
        // Idling first runs posted work, such as adapter updates, before measuring; idling
        // afterwards runs whatever layout itself posts.
        shadowOf(Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The found view must be a TextView, or a ClassCastException follows.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void dialogsShowTheirContentAndReportTheChoice() {
        ConfirmDialog confirm = new ConfirmDialog(activity).setTitleText("提示").setMessageText("是否立即登录?")
                .setButtonClickListener((view, tag, position) -> events.add("button " + view.getId()));
        confirm.show();
        assertEquals("是否立即登录?", text(confirm.getContentView(), R.id.tv_message));
        // The listener gets the clicked view, so the log holds the positive button's id; the test
        // also expects the click to close the dialog.
        confirm.findViewById(R.id.btn_positive).performClick();
        assertEquals("button " + R.id.btn_positive, events.get(0));
        assertFalse(confirm.isShowing());

        // A dialog that back may not close stays open, with or without key listeners of its own.
        ConfirmDialog kept = new ConfirmDialog(activity).setMessageText("正在更新");
        kept.setBackDismissible(false);
        kept.show();
        // Idling lets work posted by show run before the keys arrive; both halves of the back
        // press are sent so that the dialog sees a complete press.
        shadowOf(Looper.getMainLooper()).idle();
        kept.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        kept.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(kept.isShowing());

        BottomListDialog.showItems(activity, Arrays.asList(new BottomListDialog.ListItem("拍照", 0),
                new BottomListDialog.ListItem("相册", 0)), (dialog, item, view, position, tag) -> events.add("item " + view.getText() + " " + position));
        // showItems creates and shows the dialog itself, so the test fetches it as the latest
        // dialog Robolectric saw.
        BottomListDialog list = (BottomListDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.ultimate_recycler_view);
        // The dialog's window is outside root, so its recycler is measured by hand (0 is an
        // unspecified spec) and laid out to create rows; child 1 is the second item, at position
        // 1.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 400);
        rows.getChildAt(1).performClick();
        assertEquals("item 相册 1", events.get(1));

        LoadingDialog loading = new LoadingDialog(activity);
        loading.show();
        // The default style shows an IndicatorDrawable; in DOWNLOAD style, setMessage fills the
        // progress text.
        assertTrue(((android.widget.ImageView) loading.findViewById(R.id.iv_img)).getDrawable() instanceof IndicatorDrawable);
        loading.setStyle(LoadingDialog.LoadingStyle.DOWNLOAD);
        loading.setMessage("45%");
        assertEquals("45%", text(loading.getContentView(), R.id.tv_progress));
    }

    @Test
    public void refreshRecyclerListsItemsHandlesClicksAndEndsLoadingMore() {
        UltimateRefreshRecyclerView list = new UltimateRefreshRecyclerView(activity);
        root.addView(list);
        BaseDataAdapter<String> adapter = new BaseDataAdapter<String>(activity) {
            @Override protected int getItemLayout(int type) { return R.layout.lay_simple_textview; }
            @Override protected void bindItem(String item, ItemViewHolder holder, int position) {
                holder.bindText(holder.getItemView().getId(), item);
                ((TextView) holder.getItemView()).setText(item);
            }
        };
        list.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        list.setEmptyView(R.layout.empty_progressbar, UltimateRecyclerView.EMPTY_KEEP_HEADER);
        list.setAdapter(adapter);
        assertNull(list.getHeaderView());
        adapter.setOnItemClickListener((item, view, position, index, type) -> events.add("click " + item));
        // The load-more listener gets the item count, so reaching the end of the 30 rows logs
        // "more 30".
        list.setOnLoadMoreListener((itemsCount, lastVisible) -> events.add("more " + itemsCount));
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 30; i++) items.add("row" + i);
        adapter.addItems(items);
        layout();
        list.mRecyclerView.getChildAt(0).performClick();
        assertEquals("click row0", events.get(0));

        // The list jumps to the last item and then scrolls one pixel, so that a scroll with
        // movement reaches it at its end.
        list.mRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
        list.mRecyclerView.scrollBy(0, 1);
        layout();
        assertTrue(events.contains("more 30"));
        // With null, the footer switches to the no-more text.
        list.onLoadMoreFinished(null);
        assertEquals("没有更多了", text(list.getLoadMoreView(), R.id.tv_footer));
    }

    @Test
    public void dataAdapterKeepsFootersInOrderAndMapsRowsPastItsHeader() {
        BaseDataAdapter<String> adapter = new BaseDataAdapter<String>(activity) {
            @Override protected int getItemLayout(int type) { return R.layout.lay_simple_textview; }
            @Override protected void bindItem(String item, ItemViewHolder holder, int position) {
                ((TextView) holder.getItemView()).setText(item);
            }
            // The section id is the first character, so "a1" maps to 97 ('a').
            @Override protected long getHeaderId(int position, String item) { return item.charAt(0); }
        };
        adapter.addItems(Arrays.asList("a1", "b1"));
        // Footers go straight into the adapter's list, after the items; all five rows fit, so the
        // child order shows the full row order.
        for (String name : Arrays.asList("f1", "f2", "f3")) {
            TextView footer = new TextView(activity);
            footer.setText(name);
            adapter.getFooterViews().add(footer);
        }
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(activity));
        recycler.setAdapter(adapter);
        root.addView(recycler);
        layout();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) shown.add(((TextView) recycler.getChildAt(i)).getText().toString());
        assertEquals(Arrays.asList("a1", "b1", "f1", "f2", "f3"), shown);

        // With a header at position 0, the rows and their section ids start at position 1.
        adapter.setCustomHeaderView(new UltimateRecyclerView.CustomRelativeWrapper(activity));
        // The header takes position 0, so that position has no item and "a1" moves to position 1;
        // 'a' compares as the long 97.
        assertNull(adapter.getItemAtPosition(0));
        assertEquals('a', adapter.generateHeaderId(1));
        assertEquals('b', adapter.generateHeaderId(2));
    }

    @Test
    public void materialListRefreshesOnlyWhenAsked() {
        UltimateMaterialRecyclerView list = new UltimateMaterialRecyclerView(activity);
        root.addView(list);
        list.setOnRefreshListener(() -> events.add("refresh"));
        layout();
        // An explicit false fires nothing; only true runs the refresh listener, which is given two
        // seconds of looper time for delayed work.
        list.setRefreshingFlag(false);
        layout();
        assertTrue(events.isEmpty());
        list.setRefreshingFlag(true);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(Arrays.asList("refresh"), events);
    }

    @Test
    public void quickAdapterFooterLoadsFailsRetriesAndEnds() {
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(activity));
        root.addView(recycler);
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.lay_simple_textview, new ArrayList<String>()) {
            @Override protected void convert(BaseViewHolder helper, String item) { ((TextView) helper.itemView).setText(item); }
        };
        adapter.setOnLoadMoreListener(() -> events.add("more"), recycler);
        adapter.setOnItemClickListener((a, view, position) -> events.add("click " + a.getData().get(position)));
        recycler.setAdapter(adapter);
        TextView empty = new TextView(activity);
        empty.setText("暂无运单");
        adapter.setEmptyView(empty);
        layout();
        // With no data, the only child is the empty view, held in a FrameLayout.
        assertEquals(1, recycler.getChildCount());
        assertTrue(recycler.getChildAt(0) instanceof FrameLayout);

        adapter.setNewData(new ArrayList<>(Arrays.asList("a", "b")));
        layout();
        // The children are a, b and the footer at index 2; laying out the footer has already
        // logged "more" before the click.
        recycler.getChildAt(1).performClick();
        assertEquals(Arrays.asList("more", "click b"), events);
        View footer = recycler.getChildAt(2);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.load_more_loading_view).getVisibility());

        // A failed load shows the fail view; clicking the footer retries and logs a second "more".
        adapter.loadMoreFail();
        layout();
        footer = recycler.getChildAt(2);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.load_more_load_fail_view).getVisibility());
        footer.performClick();
        layout();
        assertEquals(Arrays.asList("more", "click b", "more"), events);

        // loadMoreEnd replaces the footer content with the end view.
        adapter.loadMoreEnd();
        layout();
        assertEquals(View.VISIBLE, recycler.getChildAt(2).findViewById(R.id.load_more_load_end_view).getVisibility());
    }

    @Test
    public void swipeListRevealsItsMenuAndReportsTheTappedButton() {
        ReloadSwipeListView reload = new ReloadSwipeListView(activity);
        root.addView(reload);
        reload.setMenuCreator(menu -> menu.addMenuItem(new SwipeMenuItem().setTitle("删除").setWidth(90)));
        reload.setOnMenuItemClickListener((position, menu, index) -> events.add("menu " + position + " " + index));
        reload.setAdapter(new ArrayAdapter<>(activity, R.layout.lay_simple_textview, Arrays.asList("a", "b", "c")));
        layout();
        SwipeMenuListView listView = reload.getAbsListView();
        View row = listView.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + 10;
        // All four events share the down time t: down at x 400, then left to 100, a 300 px swipe
        // well past the 90-wide menu item, and the row stays scrolled open.
        listView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        listView.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, y, 0));
        listView.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y, 0));
        listView.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, y, 0));
        assertTrue(row.getScrollX() > 0);
        ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
        // The row's second child holds the menu buttons; tapping the first one reports row 1,
        // button 0, and the row closes back to scrollX 0.
        assertEquals(Arrays.asList("menu 1 0"), events);
        assertEquals(0, row.getScrollX());
    }

    /** Rows in sections by their first letter, each section headed by that letter. */
    private static class SectionAdapter extends ArrayAdapter<String> implements se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
        SectionAdapter(android.content.Context context, List<String> rows) {
            super(context, R.layout.lay_simple_textview, rows);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // A new header view is made on each call; convertView is not reused.
            TextView header = new TextView(getContext());
            header.setText(getItem(position).substring(0, 1));
            return header;
        }

        @Override
        public long getHeaderId(int position) {
            // Rows with the same first letter share an id and so a section: "a1" and "a2" both
            // give 97.
            return getItem(position).charAt(0);
        }
    }

    @Test
    public void stickyListShowsItsSectionsAndAPullRefreshesIt() {
        ReloadStickyHeaderListView sticky = new ReloadStickyHeaderListView(activity);
        root.addView(sticky);
        sticky.addRefreshListener(() -> events.add("refresh"));
        sticky.setAdapter(new SectionAdapter(activity, Arrays.asList("a1", "a2", "b1")));
        layout();
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches case-insensitive substrings, so "b1" finds only its row
        // while "b" finds the header as well.
        sticky.findViewsWithText(found, "b1", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.clear();
        sticky.findViewsWithText(found, "b", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.size() > 1);

        long t = SystemClock.uptimeMillis();
        // The pull goes down from y 20 to 620 in 40 px steps, with event times rising with y, then
        // releases; a second of looper time lets the refresh callback run.
        sticky.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 20, 0));
        for (int y = 60; y <= 620; y += 40) {
            sticky.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 200, y, 0));
        }
        sticky.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 200, 620, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(Arrays.asList("refresh"), events);

        // A refresh that ends early leaves no timeout behind to end the next one.
        sticky.setDurationToCloseHeader(0);
        // With a zero close duration, the first refresh ends at once. Five seconds later a second
        // one starts, and six seconds after that it is still refreshing, so nothing left over from
        // the first refresh ended it.
        sticky.finishRefreshing();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        sticky.notifyRefreshStart();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertEquals(Arrays.asList("refresh", "refresh"), events);
        assertTrue(sticky.isRefreshing());
    }

    @Test
    public void expandListOpensAGroupToShowItsChildren() {
        com.quavitec.bzframeworkcomponent.listview.ReloadExpandListView reload = new com.quavitec.bzframeworkcomponent.listview.ReloadExpandListView(activity);
        root.addView(reload);
        java.util.Map<String, String> group = java.util.Collections.singletonMap("name", "杭州市");
        java.util.Map<String, String> child = java.util.Collections.singletonMap("name", "西湖区");
        reload.setAdapter(new android.widget.SimpleExpandableListAdapter(activity,
                Arrays.asList(group), R.layout.lay_simple_textview, new String[]{"name"}, new int[]{android.R.id.text1},
                Arrays.asList(Arrays.asList(child)), R.layout.lay_simple_textview, new String[]{"name"}, new int[]{android.R.id.text1}));
        layout();
        assertEquals(1, reload.getAbsListView().getChildCount());
        // Clicking the group row at position 0 (id 0) expands it, adding its single child row.
        reload.getAbsListView().performItemClick(reload.getAbsListView().getChildAt(0), 0, 0);
        layout();
        assertEquals(2, reload.getAbsListView().getChildCount());
    }

    @Test
    public void stickyListLoadsMoreAtItsEnd() {
        ReloadStickyHeaderListView sticky = new ReloadStickyHeaderListView(activity);
        root.addView(sticky);
        sticky.setLoadMoreEnable(true);
        sticky.setCanInertiaLoad(true);
        sticky.setOnLoadMoreListener(() -> events.add("more"));
        List<String> rows = new ArrayList<>();
        // i / 10 picks the section letter: rows 0–9 are a, 10–19 are b and 20–29 are c, so i = 15
        // gives "b15".
        for (int i = 0; i < 30; i++) rows.add((char) ('a' + i / 10) + "" + i);
        SectionAdapter adapter = new SectionAdapter(activity, rows);
        sticky.setAdapter(adapter);
        layout();
        // Nothing loads while the first screen is shown; selecting the last row, 29, reaches the
        // end and logs one "more".
        assertTrue(events.isEmpty());
        sticky.getStickyHeaderListView().setSelection(29);
        layout();
        assertEquals(Arrays.asList("more"), events);

        // Once the next page is in and the footer is back, the end loads more again.
        adapter.add("d30");
        // d30 starts a fourth section; the loading state is reset before row 30 is selected, and
        // the end then logs "more" again.
        sticky.setLoadItemState(false);
        sticky.getStickyHeaderListView().setSelection(30);
        layout();
        assertEquals(Arrays.asList("more", "more"), events);
    }
}
