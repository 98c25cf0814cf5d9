/*
 * Runs the order-taking screen. It holds a tabbed pager of order list pages, with a grab-order
 * page first when the stored dispatch mode asks for it. It also holds a sort bar and a right-side
 * drawer that filters by pickup and delivery regions or by an address and radius. Clicks and event
 * messages become calls on the page shown now, which OrderPagerAdapter.getFragmentAt finds and
 * which is reached through the OrderActionCallback and OrderStatusCallback interfaces. Both region
 * grids end in a placeholder item that opens the region picker, and picked regions come back as
 * events and are inserted before it. A coordinate lookup from MapFragment's static last location
 * updates the stored and shown region, and asks by dialog before replacing a different selection.
 */
package com.velmevia.yxtms.order;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmevia.yxtms.R;
import com.velmevia.yxtms.base.ApiConfig;
import com.velmevia.yxtms.base.CodeHandlingFragment;
import com.velmevia.yxtms.base.CommonParams;
import com.velmevia.yxtms.base.RequestCodes;
import com.velmevia.yxtms.home.MapFragment;
import com.velmevia.yxtms.search.SearchAct;
import com.velmevia.yxtms.util.UserStore;
import com.quavitec.bzframeworkcomponent.dialog.ConfirmDialog;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.BaseDataAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.ItemViewHolder;
import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.bzframeworkpublic.event.EventMessage;
import com.quavitec.utils.JsonUtils;
import com.quavitec.utils.ObjectConverter;
import com.quavitec.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderManagerFragment extends CodeHandlingFragment implements View.OnClickListener {
    /**
     * Event name this fragment answers to: messages whose name equals it drive the red dots,
     * relocation and sort reset in onReceivedEventMessageWithMain.
     */
    public static final String TAG = "f";
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private OrderPagerAdapter pagerAdapter;
    private TextView tvPendingTitle;
    private TextView tvGrabTitle;
    private RadioGroup rgHomeTop;
    private RadioButton rbNearby;
    /**
     * Set once in setupViews from the stored dispatch mode; when true the grab page sits at pager
     * index 0 and every list page shifts one position right.
     */
    private boolean hasGrabHall;
    /**
     * Badge views inside the custom tab layouts; ivGrabRed stays null without a grab hall, which
     * is why event handling checks it before use.
     */
    private View ivGrabRed, ivPendingRed;
    private DrawerLayout drawerLayout;
    private RelativeLayout rightDrawer;
    private ImageView ivRegionArrow, ivNearbyArrow;
    private EditText etAddress;
    private RadioGroup rgRadius;
    private RecyclerView pickupRecycler, deliverRecycler;
    /**
     * Both grids follow the same placeholder convention; taps on the pickup placeholder open the
     * picker in single mode, delivery taps in multi mode.
     */
    private PickupPointAdapter pickupAdapter, deliverAdapter;
    
    @Override
    protected void setupViews() {
        // The flexible bar is made transparent and then hidden, so only this layout's own top area
        // shows.
        getFlexibleBar().setBackgroundColor(Color.TRANSPARENT);
        getAppBarLayout().setBackgroundColor(Color.TRANSPARENT);
        getAppBarLayout().setElevationStateListAnimator(0.0f);
        getFlexibleBar().setVisibility(View.GONE);

        setTitle("接单中心");
        // Runs before the tabs are built so the drawer views and both seeded adapters exist before
        // any listener can fire.
        initFilterViews();
        final List<Fragment> fragments = new ArrayList<>();
        // 2：抢单模式，显示抢单大厅
        if (ObjectConverter.toInt(PreferenceUtils.getPreferences("app_info", "s_dispatch_mode").get("s_dispatch_mode")) == 2) {
            // The grab page is added first, so its tab must also be added first below, because a
            // tab's position is used directly as the pager index.
            hasGrabHall = true;
            fragments.add(new GrabOrderFragment());// 抢单大厅
        }
        // Each list page gets its status value under the i_logis_status argument; the order of
        // this list must match the order in which tabs are added below.
        fragments.add(new OrderListFragment().withArguments(new String[]{"i_logis_status"}, new Object[]{1}));// 待取货
        fragments.add(new OrderListFragment().withArguments(new String[]{"i_logis_status"}, new Object[]{2}));// 配送中
        fragments.add(new OrderListFragment().withArguments(new String[]{"i_logis_status"}, new Object[]{3}));// 已完成
        fragments.add(new OrderListFragment().withArguments(new String[]{"i_logis_status"}, new Object[]{4}));// 拒收
        fragments.add(new OrderListFragment().withArguments(new String[]{"i_logis_status"}, new Object[]{5}));// 拒单

        rgHomeTop = (RadioGroup) findViewByIdCached(R.id.rg_home_top);
        rbNearby = (RadioButton) findViewByIdCached(R.id.rb_nearby);
        tabLayout = (TabLayout) findViewByIdCached(R.id.tab_layout);
        viewPager = (ViewPager) findViewByIdCached(R.id.view_pager_list);
        // A limit equal to the page count lets the pager keep every page attached instead of
        // destroying far pages, so switching tabs does not rebuild a list.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Fills the location label from the stored selected region before the tabs appear.
        initRegionName();
        pagerAdapter = new OrderPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        TabLayout.Tab grabTab = tabLayout.newTab();
        // With a grab hall, its tab comes first and starts highlighted; without one, the filter,
        // location and nearby controls are hidden and the pending tab becomes the highlighted
        // first tab instead.
        if (hasGrabHall) {
            grabTab.setCustomView(R.layout.tab_layout_item);
            tvGrabTitle = grabTab.getCustomView().findViewById(R.id.tv_tab_title);
            ivGrabRed = grabTab.getCustomView().findViewById(R.id.iv_tab_red);
            tvGrabTitle.setText("抢单大厅");
            tvGrabTitle.setTextColor(getThemeColor(R.color.theme_color));
            tabLayout.addTab(grabTab);
        } else {
            setHomeScreenVisible(false);
        }
        // The pending tab gets a custom view too, so it can carry a red dot; the remaining tabs
        // are plain text and have no custom view.
        TabLayout.Tab pendingTab = tabLayout.newTab();
        pendingTab.setCustomView(R.layout.tab_layout_item);
        tvPendingTitle = pendingTab.getCustomView().findViewById(R.id.tv_tab_title);
        ivPendingRed = pendingTab.getCustomView().findViewById(R.id.iv_tab_red);
        tvPendingTitle.setText("待取货");
        if (!hasGrabHall) {
            tvPendingTitle.setTextColor(getThemeColor(R.color.theme_color));
        }

        tabLayout.addTab(pendingTab);
        tabLayout.addTab(tabLayout.newTab().setText("配送中"));
        tabLayout.addTab(tabLayout.newTab().setText("已完成"));
        tabLayout.addTab(tabLayout.newTab().setText("拒收"));
        tabLayout.addTab(tabLayout.newTab().setText("拒单"));

        // Only tabs with a custom view, the grab and pending tabs, get their colour and red dot
        // changed here; plain text tabs keep the TabLayout's own styling.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 一旦点击某个Tab，就会触发下面这个语句来让ViewPager的当前页和Tab选中位置保持一致
                viewPager.setCurrentItem(tab.getPosition(), true);
                if (tab.getCustomView() != null) {
                    TextView tabText = tab.getCustomView().findViewById(R.id.tv_tab_title);
                    tabText.setTextColor(getThemeColor(R.color.theme_color));
                    // 选中后隐藏小红点
                    View ivTabRed = tab.getCustomView().findViewById(R.id.iv_tab_red);
                    ivTabRed.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView tabText = tab.getCustomView().findViewById(R.id.tv_tab_title);
                    // Unselecting restores the grey colour but leaves the red dot as is; only
                    // selecting or reselecting hides it.
                    tabText.setTextColor(getThemeColor(R.color.color_666666));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    View ivTabRed = tab.getCustomView().findViewById(R.id.iv_tab_red);
                    ivTabRed.setVisibility(View.GONE);
                }
            }
        });
        // Pairs with setCurrentItem above so swiping the pager also moves the tab selection,
        // keeping the two in step in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // One click handler serves every header, drawer and sort control; onClick switches on the
        // view id.
        setClickListenerByIds(this, R.id.layout_order_loc, R.id.layout_order_screen,R.id.layout_screen_top, R.id.layout_nearby_top, R.id.tv_clear, R.id.tv_confirm,
                R.id.rb_time, R.id.rb_distance, R.id.rb_weight, R.id.rb_nearby);
    }

    /**
     * Finds the drawer views and sets up both region grids with three columns each, each seeded by
     * resetAdapter with only the placeholder item.
     */
    private void initFilterViews() {
        drawerLayout = (DrawerLayout) findViewByIdCached(R.id.main_drawer_layout);
        rightDrawer = (RelativeLayout) findViewByIdCached(R.id.drawer_right);
        ivRegionArrow = (ImageView) findViewByIdCached(R.id.iv_region_screen_arrow);
        ivNearbyArrow = (ImageView) findViewByIdCached(R.id.iv_nearby_arrow);

        etAddress = (EditText) findViewByIdCached(R.id.et_address);
        rgRadius = (RadioGroup) findViewByIdCached(R.id.rg_radius);
        pickupRecycler = (RecyclerView) findViewByIdCached(R.id.recycler_pick_up);
        pickupRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        pickupAdapter = new PickupPointAdapter(getContext());
        pickupRecycler.setAdapter(pickupAdapter);
        resetAdapter(pickupAdapter);

        deliverRecycler = (RecyclerView) findViewByIdCached(R.id.recycler_deliver);
        deliverRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3));
        deliverAdapter = new PickupPointAdapter(getContext());
        deliverRecycler.setAdapter(deliverAdapter);
        resetAdapter(deliverAdapter);

        // A tap on a pickup item opens the region picker in single mode and delivery taps use
        // multi mode; jumpToSearch ignores taps on real region items.
        pickupAdapter.setOnItemClickListener(new BaseDataAdapter.ItemClickListener<Map<String, Object>>() {
            @Override
            public void onItemClick(Map<String, Object> stringObjectMap, View v, int position, long id, int contentId) {
                jumpToSearch(stringObjectMap, RegionSelectFragment.MODE_SINGLE);
            }
        });
        deliverAdapter.setOnItemClickListener(new BaseDataAdapter.ItemClickListener<Map<String, Object>>() {
            @Override
            public void onItemClick(Map<String, Object> stringObjectMap, View v, int position, long id, int contentId) {
                jumpToSearch(stringObjectMap, RegionSelectFragment.MODE_MULTI);
            }
        });
    }

    /**
     * Only the placeholder item carries select "1", so only it opens SearchAct with
     * RegionSelectFragment and the mode; picked regions come back later as ADD_PICKUP_REGION or
     * ADD_DELIVER_REGION events.
     */
    private void jumpToSearch(Map<String, Object> map, int mode) {
        if ("1".equals(map.get("select"))) {
            openActivityWithArgs(SearchAct.class,
                    new String[]{"what_ultimate_key", "ultimate_jump_class", RegionSelectFragment.TYPE_KEY},
                    new Object[]{"key_ultimate_frag_jump", RegionSelectFragment.class, mode}
                    , false);
        }
    }

    /**
     * Reads the stored selected-region JSON under user_info and shows its name, or a locating
     * message when the name is empty.
     */
    private void initRegionName() {
        // 选择区域地址
        String createRegionName = (String) JsonUtils.toMap((String) getStoredValues("user_info", "s_select_region_map")
                .get("s_select_region_map")).get("name");
        if (EmptyUtils.hasEmptyValue(createRegionName)) {
            setTextById(R.id.tv_order_loc, "定位中...");
        } else {
            setTextById(R.id.tv_order_loc, createRegionName);
        }
    }

    /**
     * Does nothing until MapFragment has a last location; ifDialog decides in onResponse whether a
     * differing region must be confirmed.
     */
    private void locateIfReady(boolean ifDialog) {
        if (MapFragment.lastLocation != null) {
            requestRegionByCoordinate(ifDialog);
        }
    }

    /**
     * Sends the coordinates as strings with request code 1 and passes ifDialog as the extra
     * argument, which onResponse reads back from args[0].
     */
    private void requestRegionByCoordinate(boolean ifDialog) {
        CommonParams params = new CommonParams();
        String lat = String.valueOf(MapFragment.lastLocation.getLatitude());
        String lng = String.valueOf(MapFragment.lastLocation.getLongitude());
        params.put("lat", lat);
        params.put("lng", lng);
        sendRequestWithCode(ApiConfig.buildApiUrl("site/AreaChina/areaGetByCoordinate"), params, 1,
                new Object[]{ifDialog});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The nearby and region panels are exclusive: opening one hides the other, and tapping
            // the header of the open one closes it.
            case R.id.layout_nearby_top:
                View nearbyView = findViewByIdCached(R.id.layout_nearby);
                if (nearbyView.getVisibility() == View.VISIBLE) {
                    setNearbyPanelVisible(false);
                } else {
                    setNearbyPanelVisible(true);
                    setRegionPanelVisible(false);
                }
                break;
            case R.id.layout_order_loc:
                // Region picking needs a known location first; until there is one only a message
                // is shown.
                if (MapFragment.lastLocation == null) {
                    logMessage("定位中，请稍后...");
                    return;
                } else {
                    openActivityWithArgs(SearchAct.class,
                            new String[]{"what_ultimate_key", "ultimate_jump_class"},
                            new Object[]{"key_ultimate_frag_jump", RegionSelectFragment.class}
                            , false);
                }
                break;
            case R.id.layout_order_screen:
                toggleDrawer();
                break;
            case R.id.layout_screen_top:
                View regionView = findViewByIdCached(R.id.layout_region_screen);
                if (regionView.getVisibility() == View.VISIBLE) {
                    setRegionPanelVisible(false);
                } else {
                    setRegionPanelVisible(true);
                    setNearbyPanelVisible(false);
                }
                break;
            case R.id.rb_time:
            case R.id.rb_weight:
            case R.id.rb_distance:
            case R.id.rb_nearby:
                // Time, weight and distance map to sort codes 1, 3 and 2 and are sent to the shown
                // page; nearby takes its own path and returns early.
                String sort = null;
                switch (v.getId()) {
                    case R.id.rb_time:
                        sort = "1";
                        break;
                    case R.id.rb_weight:
                        sort = "3";
                        break;
                    case R.id.rb_distance:
                        sort = "2";
                        break;
                    case R.id.rb_nearby:
                        if (MapFragment.lastLocation == null) {
                            logMessage("定位中，请稍后...");
                            return;
                        }
                        // Refreshes the region without a dialog before the nearby list is loaded.
                        locateIfReady(false);
                        Fragment fragment = pagerAdapter.getFragmentAt(tabLayout.getSelectedTabPosition());
                        if (fragment instanceof OrderActionCallback) {
                            // Filters are cleared before loadNearbyOrders, so the nearby list is not
                            // combined with region or address filters.
                            resetFilters();
                            ((OrderActionCallback) fragment).loadNearbyOrders();
                        }
                        return;
                }
                // A sort change reaches the shown page only if it implements OrderStatusCallback,
                // with 0 as the first argument and the chosen code.
                Fragment fragment2 = pagerAdapter.getFragmentAt(tabLayout.getSelectedTabPosition());
                if (fragment2 instanceof OrderStatusCallback) {
                    ((OrderStatusCallback) fragment2).notifyStatus(0, sort);
                }
                break;
            case R.id.tv_clear:
                // Clears the drawer's inputs and the shown page's filters, then closes the drawer.
                resetFilters();
                Fragment fragment3 = pagerAdapter.getFragmentAt(tabLayout.getSelectedTabPosition());
                if (fragment3 instanceof OrderActionCallback){
                    ((OrderActionCallback) fragment3).clearFilters();
                }
                drawerLayout.closeDrawer(rightDrawer);
                break;
            case R.id.tv_confirm:
                // The visible panel decides the filter kind. Region filtering is checked first,
                // and with neither panel open only a prompt is shown.
                View regionFilterView = findViewByIdCached(R.id.layout_region_screen);
                if (regionFilterView.getVisibility() == View.VISIBLE) {
                    Fragment fragment4 = pagerAdapter.getFragmentAt(tabLayout.getSelectedTabPosition());
                    if (fragment4 instanceof OrderActionCallback) {
                        List<Map<String, Object>> pickupRegions = pickupAdapter.getItems();
                        // A size of 1 means only the placeholder is left, so no pickup region was
                        // picked; an unpicked delivery list gives an empty code string.
                        if (pickupRegions.size() == 1) {
                            logMessage("请至少选择一个取货点");
                            return;
                        }
                        List<Map<String, Object>> deliverRegions = deliverAdapter.getItems();
                        ((OrderActionCallback) fragment4).filterByRegions(joinRegionCodes(pickupRegions), joinRegionCodes(deliverRegions));
                        // Resets the sort bar to time after filtering; RadioGroup.check does not
                        // fire click listeners, so onClick sends no sort request for this.
                        rgHomeTop.check(R.id.rb_time);
                        drawerLayout.closeDrawer(rightDrawer);
                    }
                } else if (findViewByIdCached(R.id.layout_nearby).getVisibility() == View.VISIBLE) {
                    Fragment fragment5 = pagerAdapter.getFragmentAt(tabLayout.getSelectedTabPosition());
                    if (fragment5 instanceof OrderActionCallback) {
                        String address = getTextById(R.id.et_address);
                        if (EmptyUtils.hasEmptyValue(address)) {
                            logMessage("请输入地址信息");
                            return;
                        }
                        // Stays empty if no radius button is checked; resetFilters checks the 3 km
                        // button, so after a reset the value is "3".
                        String distance = "";
                        switch (rgRadius.getCheckedRadioButtonId()) {
                            case R.id.rb_3km:
                                distance = "3";
                                break;
                            case R.id.rb_5km:
                                distance = "5";
                                break;
                            case R.id.rb_10km:
                                distance = "10";
                                break;
                            case R.id.rb_15km:
                                distance = "15";
                                break;
                        }
                        ((OrderActionCallback) fragment5).filterByAddress(address, distance);
                        rgHomeTop.check(R.id.rb_time);
                        drawerLayout.closeDrawer(rightDrawer);
                    }
                } else {
                    logMessage("请选择一种筛选方式");
                }
                break;
        }
    }

    /**
     * Returns the drawer to its start state: empty address, 3 km radius, both grids back to the
     * lone placeholder and both panels hidden.
     */
    private void resetFilters() {
        etAddress.setText("");
        ((RadioButton) findViewByIdCached(R.id.rb_3km)).setChecked(true);
        resetAdapter(pickupAdapter);
        resetAdapter(deliverAdapter);
        setRegionPanelVisible(false);
        setNearbyPanelVisible(false);
    }

    /**
     * Leaves exactly one item, the placeholder with select "1"; bindItem, addRegion and
     * joinRegionCodes all treat the adapter's last item as this placeholder.
     */
    private void resetAdapter(PickupPointAdapter adapter) {
        adapter.clear();
        Map<String, Object> currentRegion = new HashMap<>();
        // 为了区分第一个点击事件
        currentRegion.put("select", "1");
        currentRegion.put("name", "选择");
        adapter.add(currentRegion);
        adapter.notifyDataSetChanged();
    }

    /**
     * Grid adapter for picked regions. The final item is styled as the selector in theme colour
     * with no delete icon, and earlier items are grey with a delete icon.
     */
    public class PickupPointAdapter extends BaseDataAdapter<Map<String, Object>> {
        public PickupPointAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemLayout(int viewType) {
            return R.layout.item_pickup_deliver;
        }

        @Override
        protected void bindItem(Map<String, Object> itemData, ItemViewHolder holder, final int position) {
            if (position == getItemCount() - 1) {
                ((RelativeLayout) holder.getView(R.id.layout_name)).setBackgroundResource(R.drawable.shape_bg_region_select);
                holder.setTextColorById(R.id.tv_region, getThemeColor(R.color.theme_color));
                holder.setVisibilityById(R.id.iv_delete, View.GONE);
            } else {
                ((RelativeLayout) holder.getView(R.id.layout_name)).setBackgroundResource(R.drawable.shape_bg_region_item);
                holder.setTextColorById(R.id.tv_region, getThemeColor(R.color.color_666666));
                holder.setVisibilityById(R.id.iv_delete, View.VISIBLE);
            }
            holder.setClickListenerById(R.id.iv_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the item at the position captured when this holder was bound, then
                    // redraws the whole grid.
                    getItems().remove(position);
                    notifyDataSetChanged();
                }
            });
            holder.bindText(R.id.tv_region, itemData.get("name"));
        }
    }

    /**
     * Joins the code of every item but the last, the placeholder, with commas, skipping items with
     * an empty code. For [A code 11, B code 22, placeholder] the loop covers i = 0 and 1 and gives
     * "11,22"; a list holding only the placeholder gives "".
     */
    private String joinRegionCodes(List<Map<String, Object>> lists) {
        StringBuilder regionCodes = new StringBuilder();
        if (lists.size() > 1) {
            for (int i = 0; i < lists.size() - 1; i++) {
                if (!EmptyUtils.hasEmptyValue(lists.get(i).get("code"))) {
                    if (i == (lists.size() - 2)) {
                        regionCodes.append(lists.get(i).get("code"));
                    } else {
                        regionCodes.append(lists.get(i).get("code")).append(",");
                    }
                }
            }
        }
        return regionCodes.toString();
    }

    /**
     * Hides or shows the drawer opener, the location entry and the nearby button together;
     * setupViews calls it with false when there is no grab hall.
     */
    private void setHomeScreenVisible(boolean isShow) {
        setViewVisibilityById(R.id.layout_order_screen, isShow ? View.VISIBLE : View.GONE);
        setViewVisibilityById(R.id.layout_order_loc, isShow ? View.VISIBLE : View.GONE);
        rbNearby.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * The arrow icon follows the panel: up when shown, down when hidden.
     */
    private void setRegionPanelVisible(boolean isShow) {
        setViewVisibilityById(R.id.layout_region_screen, isShow ? View.VISIBLE : View.GONE);
        ivRegionArrow.setImageResource(isShow ? R.drawable.region_arrow_up : R.drawable.region_arrow_down);
    }

    private void setNearbyPanelVisible(boolean isShow) {
        setViewVisibilityById(R.id.layout_nearby, isShow ? View.VISIBLE : View.GONE);
        ivNearbyArrow.setImageResource(isShow ? R.drawable.region_arrow_up : R.drawable.region_arrow_down);
    }

    public void toggleDrawer() {
        if (!drawerLayout.isDrawerOpen(rightDrawer)) {
            drawerLayout.openDrawer(rightDrawer);
        } else {
            drawerLayout.closeDrawer(rightDrawer);
        }
    }

    @Override
    public void onResponse(String responseInfo, int requestCode, Object... args) {
        // Handles only the coordinate lookup (code 1) and needs the ifDialog flag passed by
        // requestRegionByCoordinate.
        if (requestCode == 1 && args != null && args.length > 0 && args[0] != null) {
            boolean ifDialog = (boolean) args[0];
            Map<String, Object> regionMap = UserStore.toRegionMap((Map<String, Object>) JsonUtils.toMap(responseInfo).get("data"));
            // 存当前区域
            UserStore.saveLocation(regionMap);
            // The located region is compared with the region selected earlier, read back from
            // storage.
            Map<String, Object> selectRegionMap = JsonUtils.toMap(
                    (String) getStoredValues("user_info", "s_select_region_map").get("s_select_region_map")
            );
            String selectRegionCode = (String) selectRegionMap.get("code");
            String newRegionCode = (String) regionMap.get("code");
            String newRegionName = (String) regionMap.get("name");
            // With no dialog, or with no stored selection, the located region is adopted at once.
            // With a dialog and a different code, dialog 2 asks first and carries the region map;
            // with the same code the region is adopted again, refreshing the stored copy.
            if (!ifDialog || EmptyUtils.hasEmptyValue(selectRegionCode)) {
                setTextById(R.id.tv_order_loc, newRegionName);
                UserStore.saveSelectRegion(regionMap);
            } else if (!TextUtils.equals(newRegionCode, selectRegionCode)) {
                showDialogWithArgs(2, null, regionMap);
            } else {
                setTextById(R.id.tv_order_loc, newRegionName);
                UserStore.saveSelectRegion(regionMap);
            }
        }
    }

    @Override
    protected Dialog buildDialog(int dialogId, Bundle extras, Object contextData) {
        // Id 2 matches showDialogWithArgs in onResponse; the region map arrives as contextData and
        // is saved and shown only on the positive button.
        if (dialogId == 2) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
            confirmDialog.setTitleText("提示");
            confirmDialog.setMessageText("当前所选区域位置和定位位置不同,是否进行切换");
            confirmDialog.setButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(View v, Object contextData, int cancelable) {
                    if (v.getId() == R.id.btn_positive) {
                        Map<String, Object> regionMap = (Map<String, Object>) contextData;
                        setTextById(R.id.tv_order_loc, regionMap.get("name"));
                        UserStore.saveSelectRegion(regionMap);
                    }
                }
            });
            return confirmDialog;
        }
        return super.buildDialog(dialogId, extras, contextData);
    }

    /**
     * Unlike initRegionName, shows the stored name with no fallback text for an empty value.
     */
    private void showSelectedRegionName() {
        String str_name = (String) JsonUtils.toMap((String) getStoredValues("user_info", "s_select_region_map")
                .get("s_select_region_map")).get("name");
        setTextById(R.id.tv_order_loc, str_name);
    }

    @Override
    protected boolean isFlexibleEnabled() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.lay_order_manager;
    }

    @Override
    public void onReceivedEventMessageWithMain(EventMessage eventMessage) {
        // Routes by event name: this fragment's TAG, the region picker's TAG or OrderActionBase's
        // TAG; other names are ignored.
        if (eventMessage.getName().equals(TAG)) {
            if (RequestCodes.SHOW_GRAB_RED_DOT == eventMessage.getFlag()) {// 有新的抢单任务
                if (ivGrabRed != null) {
                    ivGrabRed.setVisibility(View.VISIBLE);
                }
            } else if (RequestCodes.HIDE_GRAB_RED_DOT == eventMessage.getFlag()) {// 新任务被抢
                if (ivGrabRed != null) {
                    ivGrabRed.setVisibility(View.GONE);
                }
            } else if (RequestCodes.SHOW_PENDING_RED_DOT == eventMessage.getFlag()) {// 待取货有新的订单
                if (ivPendingRed != null) {
                    ivPendingRed.setVisibility(View.VISIBLE);
                }
            } else if (RequestCodes.HIDE_PENDING_RED_DOT == eventMessage.getFlag()) {// 隐藏待取货小红点
                if (ivPendingRed != null) {
                    ivPendingRed.setVisibility(View.GONE);
                }
            } else if (RequestCodes.LOCATE_REGION == eventMessage.getFlag()) {// 登录后定位刷新区域位置
                // Relocation from here passes true, so a changed region is confirmed by dialog.
                locateIfReady(true);
            } else if (RequestCodes.RESET_SORT == eventMessage.getFlag()) {// 设置重置
                rgHomeTop.check(R.id.rb_time);
            }
        } else if (eventMessage.getName().equals(RegionSelectFragment.TAG)) {
            if (RequestCodes.REGION_SELECTED == eventMessage.getFlag()) {// 选择区域后刷新区域名称
                showSelectedRegionName();
            } else if (RequestCodes.ADD_PICKUP_REGION == eventMessage.getFlag() || RequestCodes.ADD_DELIVER_REGION == eventMessage.getFlag()) {
                Object[] extraArgs = eventMessage.getExtras();
                if (extraArgs != null && extraArgs.length > 0 && extraArgs[0] != null) {
                    Map<String, Object> region = (Map<String, Object>) (extraArgs[0]);
                    if (RequestCodes.ADD_PICKUP_REGION == eventMessage.getFlag()) {
                        addRegion(pickupAdapter, region);
                    } else {
                        addRegion(deliverAdapter, region);
                    }
                }
            }
        } else if (eventMessage.getName().equals(OrderActionBase.TAG)) {
            // Flag 16 from OrderActionBase also shows the pending red dot.
            if (16 == eventMessage.getFlag() && ivPendingRed != null) {
                ivPendingRed.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Ignores a region whose code already appears in the grid, then inserts it just before the
     * trailing placeholder; with two regions plus the placeholder (size 3) it goes in at index 2,
     * keeping the placeholder last.
     */
    private void addRegion(PickupPointAdapter adapter, Map<String, Object> region) {
        List<Map<String, Object>> lists = adapter.getItems();
        if (lists != null && lists.size() > 0) {
            for (Map<String, Object> data : lists) {
                if (region.get("code").equals(data.get("code"))) {
                    return;
                }
            }
        }
        // 插在最后一个“选择”项之前
        if (lists != null) {
            adapter.insert(region, lists.size() - 1);
        } else {
            adapter.insert(region, 0);
        }
    }


    /**
     * Holds the fragment list built in setupViews. getFragmentAt returns the instance the pager
     * shows, so callbacks can reach the visible page: after a restore the pager reattaches the
     * pages it saved, found under its own tags, instead of the new ones in the list.
     */
    public class OrderPagerAdapter extends FragmentPagerAdapter {
        /**
         * The list built in setupViews; its order fixes each page's position and must match the
         * tab order.
         */
        private List<Fragment> fragments;

        public OrderPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        public Fragment getFragmentAt(int position) {
            // Builds the tag FragmentPagerAdapter gives each page from the pager's view id and
            // getItemId, which by default is the position; the list entry is used when the child
            // fragment manager holds no page under that tag yet.
            Fragment shown = getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + getItemId(position));
            return shown != null ? shown : fragments.get(position);
        }
    }

}
