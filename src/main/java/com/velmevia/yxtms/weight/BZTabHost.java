/*
 * Stacks a ViewPager of fragments above a bottom navigation bar of icon-and-title tabs and keeps
 * the two in step. Callers create and add tabs, then call setupWithFragments, which builds the
 * pager and the bar, adds them to this vertical layout and gives the pager a FragmentAdapter. A
 * tab click selects its page through the tab's index tag. The pager's page-change callback then
 * swaps icons and title state in the bar, so clicks and swipes update the selection the same way.
 * Most accessors dereference the pager or the bar, so they need setup to have run.
 */
package com.velmevia.yxtms.weight;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmevia.yxtms.R;
import com.velmevia.yxtms.weight.badge.BadgeView;
import com.velmevia.yxtms.weight.badge.BadgeViewHelper;
import com.quavitec.bzframeworkcomponent.adapter.FragmentAdapter;
import com.quavitec.bzframeworkimageloader.ImageLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p> ViewPager + Tab 组件。
 * <p> 
 * <p> 底部导航栏的单个元素称为一个 Tab。
 * 使用 {@link #createTab()} + {@link #addTab(Tab)} + {@link #setupWithFragments(List, FragmentManager)} 
 * 这几个简单的函数将 Fragment 与 Tab 进行关联。
 * <p> 
 * Tab 中包含图标及文字两部分组成，源码中仅实现了一种 Tab 样式。具体看 {@link NavigationBar#buildTabs(List)} 函数。
 */
public class BZTabHost extends LinearLayout implements View.OnClickListener {

    private int navigationBackgroundColor = Color.WHITE;
    /**
     * Shared with NavigationBar, which reads it by index when building tabs and when changing
     * selection; list order is page order.
     */
    private List<Tab> tabs = new ArrayList<>();
    private NavigationBar navigationBar;
    private CustomViewPager viewPager;

    private final Context context;

    public BZTabHost(Context context) {
        this(context, null);
    }

    public BZTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    private void initLayout() {
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public Tab createTab() {
        return new Tab();
    }

    /**
     * 设置 Fragment 的 FragmentManager，要求必须在 {@link #addTab(Tab)} 调用完全部后再进行调用。
     * @param fragments Fragment 列表
     * @param fm FragmentManager 对象
     */
    public BZTabHost setupWithFragments(List<Fragment> fragments, FragmentManager fm) {
        // Tabs and fragments pair up by index, so a count mismatch throws IllegalArgumentException
        // before anything is built.
        if (fragments.size() != tabs.size())
            throw new IllegalArgumentException("Fragment list size must be as same as navigation tab list size. Fragment size=" + fragments.size() + " Tab size=" + tabs.size());
        viewPager = new CustomViewPager(context);
        // Zero height with weight 1 lets the pager take all the height the navigation bar leaves
        // free.
        viewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        viewPager.setId(android.R.id.tabcontent);
        navigationBar = new NavigationBar(context);
        navigationBar.setViewPager(viewPager);
        this.addView(viewPager);
        // Adding the pager before the bar puts the bar at the bottom of this vertical layout.
        this.addView(navigationBar);
        navigationBar.buildTabs(tabs);
        navigationBar.setBackgroundColor(navigationBackgroundColor);
        viewPager.setAdapter(new FragmentAdapter(fm, fragments));
        // A limit equal to the page count keeps every fragment alive when switching tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        return this;
    }

    public void addTab(Tab tab) {
        // Null tabs and tabs already in the list are ignored; Tab does not override equals, so a
        // duplicate means the same instance.
        if (tab != null && !tabs.contains(tab))
            tabs.add(tab);
    }

    public void setCurrentItem(int index) {
        viewPager.setCurrentItem(index);
    }

    public void setNavigationVisibility(int visibility) {
        navigationBar.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // The tag holds the tab's index, set in buildTabs; selecting the page fires
        // onPageSelected, which updates the bar's highlight.
        final int index = (Integer) v.getTag();
        setCurrentItem(index);
        // The listener receives the tab's title view, found by its android.R.id.text1 id.
        if (navigationClickListener != null)
            navigationClickListener.onNavigationClick((TextView) v.findViewById(android.R.id.text1), index);
    }

    private OnNavigationClickListener navigationClickListener;

    public void setOnNavigationClickListener(OnNavigationClickListener listener) {
        this.navigationClickListener = listener;
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public Fragment getCurrentFragment() {
        return getFragment(viewPager.getCurrentItem());
    }

    public Fragment getFragment(int position) {
        // The cast assumes the adapter installed by setupWithFragments, and position must be
        // within the fragment list.
        return ((FragmentAdapter) viewPager.getAdapter()).getItem(position);
    }

    public FragmentPagerAdapter getAdapter() {
        return (FragmentPagerAdapter) viewPager.getAdapter();
    }

    public Fragment getFragmentAt(int index) {
        return getAdapter().getItem(index);
    }

    /**
     * The badge (red dot) over a tab's icon; works after setupWithFragments.
     */
    public BadgeViewHelper getBadge(int index) {
        // Each tab view's first child is its BadgeView, because buildTabs adds the badge before
        // the title.
        ViewGroup tabView = (ViewGroup) navigationBar.tabContainer.getChildAt(index);
        return ((BadgeView) tabView.getChildAt(0)).getBadgeViewHelper();
    }

    /**
     * Read only inside setupWithFragments, so it has effect only when called before that.
     */
    public void setNavigationBackgroundColor(int color) {
        navigationBackgroundColor = color;
    }

    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    public void setColorLinkage(boolean enabled) {
        navigationBar.setColorLinkage(enabled);
    }

    /**
     * 底部导航栏
     */
    class NavigationBar extends LinearLayout implements View.OnClickListener {

        /**
         * Holds one vertical tab view per Tab, in the same order as the tabs list, so child index
         * equals page index.
         */
        private LinearLayout tabContainer;
        private ViewPager viewPager;
        private boolean colorLinkage = true;
        /**
         * Index of the highlighted tab; it starts at 0, so the first tab is built in its selected
         * look.
         */
        private int selectedIndex;

        public NavigationBar(Context context) {
            this(context, null);
        }

        public NavigationBar(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        private void init() {
            this.setOrientation(LinearLayout.VERTICAL);

            // A one-pixel divider line across the top of the bar.
            View v = new View(getContext());
            v.setBackgroundColor(getResources().getColor(R.color.color_eeeeee));
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            v.setLayoutParams(lp);
            addView(v);

            tabContainer = new LinearLayout(getContext());
            tabContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            tabContainer.setOrientation(LinearLayout.HORIZONTAL);
            addView(tabContainer);
        }

        public void setViewPager(ViewPager viewPager) {
            this.viewPager = viewPager;
            // The bar follows the pager through this listener, so any page change, by click or
            // swipe, moves the highlight.
            this.viewPager.addOnPageChangeListener(new PageChangeListener());
        }

        /** 为每个 Tab 创建两个控件，图标和文字。*/
        public void buildTabs(List<Tab> tabs) {
            for (int k = 0; k < tabs.size(); k++) {
                Context context = getContext();
                //每一个Tab都是一个线性布局
                LinearLayout tabView = new LinearLayout(context);
                tabView.setOrientation(LinearLayout.VERTICAL);
                // Zero width with weight 1 splits the bar width equally among all tabs.
                tabView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                tabView.setGravity(Gravity.CENTER);
                tabView.setPadding(0, 10, 0, 10);

                BadgeView badgeView = new BadgeView(context);

                ImageView iconView = new ImageView(context);
                iconView.setId(R.id.iv_img);
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(52, 52);
                rp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                rp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                iconView.setLayoutParams(rp);
                iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Only the tab at selectedIndex starts with its selected icon; the others use
                // their normal icon.
                ImageLoader.getInstance().load(k == selectedIndex ? tabs.get(k).getSelectedIconRes() : tabs.get(k).getNormalIconRes(), iconView, ImageLoader.ImageSource.DRAWABLE);
                badgeView.addView(iconView);
                badgeView.getBadgeViewHelper().setOffsetX(50);

                TextView titleView = new TextView(context);
                titleView.setId(android.R.id.text1);
                titleView.setText(tabs.get(k).getTitle());
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
                titleView.setSingleLine(true);
                titleView.setGravity(Gravity.CENTER);
                titleView.setPadding(0, 10, 0, 0);

                // The selected state comes first because a ColorStateList takes the first matching
                // entry and the empty state set matches everything, so the title is color_0099CC
                // when selected and color_666666 otherwise.
                ColorStateList colorStateList = new ColorStateList(new int[][]{
                        new int[]{android.R.attr.state_selected}, new int[]{}
                }, new int[]{
                        ResourcesCompat.getColor(getResources(), R.color.color_0099CC, context.getTheme()),
                        ResourcesCompat.getColor(getResources(), R.color.color_666666, context.getTheme())
                });
                titleView.setTextColor(colorStateList);
                titleView.setSelected(k == selectedIndex);

                tabView.addView(badgeView);
                tabView.addView(titleView);
                tabView.setOnClickListener(BZTabHost.this);
                // BZTabHost.onClick reads this index tag back to pick the page.
                tabView.setTag(k);
                tabContainer.addView(tabView);
                // AutoUtils adapts the fixed pixel sizes and padding set above to the current
                // screen.
                AutoUtils.auto(iconView);
                AutoUtils.auto(titleView);
                AutoUtils.autoPadding(tabView);
            }
        }

        /** 选中发生变化时，切换图标和文字的选中状态。*/
        private void updateSelection(int index) {
            // Does nothing when the page is already selected. For example, moving from page 0 to
            // page 2 gives tab 0 its normal icon and an unselected title, then gives tab 2 its
            // selected icon and a selected title; tabs here is the enclosing BZTabHost's list.
            if (selectedIndex != index) {
                ViewGroup vg = (ViewGroup) tabContainer.getChildAt(selectedIndex);
                ImageLoader.getInstance().load(tabs.get(selectedIndex).getNormalIconRes(), (ImageView) vg.findViewById(R.id.iv_img), ImageLoader.ImageSource.DRAWABLE);
                ((TextView) vg.findViewById(android.R.id.text1)).setSelected(false);

                selectedIndex = index;

                vg = (ViewGroup) tabContainer.getChildAt(selectedIndex);
                ImageLoader.getInstance().load(tabs.get(selectedIndex).getSelectedIconRes(), (ImageView) vg.findViewById(R.id.iv_img), ImageLoader.ImageSource.DRAWABLE);
                ((TextView) vg.findViewById(android.R.id.text1)).setSelected(true);
            }
        }

        private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

            @Override
            public void onPageSelected(int position) {
                updateSelection(position);
            }
        }

        public void setColorLinkage(boolean linkage) { colorLinkage = linkage; }

        @Override
        public void onClick(View v) {
            // Selects the page from the tab's index tag; the tabs made by buildTabs register
            // BZTabHost.this as their listener instead.
            viewPager.setCurrentItem((Integer) v.getTag());
        }

    }

    /**
     * Tab 类，参数说明及获取接口
     */
    public static class Tab {

        /**
         * Tab内的文字内容
         */
        private String title;

        /**
         * 默认状态下图标
         */
        private int normalIconRes;

        /**
         * 选中状态的图标
         */
        private int selectedIconRes;

        private float iconSize = 34;

        private float titleSize = 19;

        /**
         * Package-private, so outside code obtains tabs through createTab.
         */
        Tab() {
        }

        String getTitle() {
            return title;
        }

        /**
         * Setters return this, so a tab can be configured in one chained call before addTab.
         */
        public Tab setTitle(String title) {
            this.title = title;
            notifyChanged();
            return this;
        }

        public Tab setNormalIconRes(int normalIconRes) {
            this.normalIconRes = normalIconRes;
            return this;
        }

        public int getNormalIconRes() {
            return normalIconRes;
        }

        public Tab setSelectedIconRes(int selectedIconRes) {
            this.selectedIconRes = selectedIconRes;
            return this;
        }

        public int getSelectedIconRes() {
            return selectedIconRes;
        }

        private void notifyChanged() {
        }

    }

    /**
     * Tab 点击事件监听器
     */
    public interface OnNavigationClickListener {
        /**
         * Tab 点击后回调函数
         * @param view Tab 的视图
         * @param position Tab 对应的下标
         */
        void onNavigationClick(TextView view, int position);
    }
}
