/*
 * Checks the main screen and its order center under Robolectric against a local backend. Before
 * each test, permissions are granted, the device location is fixed at 30.26, 120.13, and a user is
 * logged in. The list helper switches the order center's pager and returns that page's recycler:
 * page 0, the grab hall, uses ultimate_list and the others use recycler_list. Hall contents are
 * compared as sorted sets of waybill numbers, and regions are chosen through the picker activity's
 * city and district rows. Tests cover the tab bar, paging and retry, sorting, back handling,
 * grabbing, detail, region choice and the filter drawer.
 */
package com.velmevia.yxtms.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velmevia.yxtms.AppRun;
import com.velmevia.yxtms.R;
import com.velmevia.yxtms.bean.OrderBean;
import com.velmevia.yxtms.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OrderCenterTest {
    private BackendServer backend;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.backend();
        AppRun.grantPermissions();
        AppRun.setLocation(30.26, 120.13);
        main = (MainActivity) AppRun.login();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The list on the order center's page, shown as a user would by swiping to it. */
    private RecyclerView list(int page) throws Exception {
        ViewPager pager = main.findViewById(R.id.view_pager_list);
        pager.setCurrentItem(page);
        // The condition is already true, so this only lets the page switch pass through AppRun's
        // idling before the fragment is fetched.
        AppRun.idleUntil(() -> true);
        android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, page);
        // Page 0's list lives under a different id from every other page's.
        return fragment.getView().findViewById(page == 0 ? R.id.ultimate_list : R.id.recycler_list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void mainScreenHasThreeTabsAndATabCanShowItsRedDot() throws Exception {
        com.velmevia.yxtms.weight.BZTabHost tabs = main.findViewById(R.id.tabhost);
        assertEquals("OrderManagerFragment", tabs.getFragment(0).getClass().getSimpleName());
        assertEquals("PersonalCenterFragment", tabs.getFragment(2).getClass().getSimpleName());
        tabs.getBadge(1).show("");
        // Draws the laid-out screen into a 480×854 bitmap; with three tabs across 480 px, the
        // second tab spans x 160 to 319.
        android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(480, 854, android.graphics.Bitmap.Config.ARGB_8888);
        AppRun.layout(main).draw(new android.graphics.Canvas(screen));
        // The dot sits in the tab's right-top corner, 50 px in from its right edge.
        int right = -1;
        // Scans that tab's columns for fully opaque red pixels and keeps the rightmost x; it stays
        // -1 when none is found, which fails the check below.
        for (int y = 0; y < 854; y++) for (int x = 160; x < 320; x++) if (screen.getPixel(x, y) == 0xffff0000) right = Math.max(right, x);
        // The dot's right edge must lie past the tab's middle at 240 and before 320 − 50 = 270.
        assertTrue(right > 240 && right < 320 - 50);
        tabs.getBadge(1).hide();
        assertTrue(!tabs.getBadge(1).isVisible());

        // A tap on a tab shows its page and reaches the host's listener with the tab's title.
        java.util.List<String> tapped = new java.util.ArrayList<>();
        tabs.setOnNavigationClickListener((title, position) -> tapped.add(title.getText() + " " + position));
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Collects views showing "我的", keeps only the android.R.id.text1 label, and taps its
        // parent, the tab itself.
        tabs.findViewsWithText(found, "我的", View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> view.getId() != android.R.id.text1);
        ((View) found.get(0).getParent()).performClick();
        assertEquals(java.util.Arrays.asList("我的 2"), tapped);
        assertEquals(2, tabs.getCurrentItem());
    }

    @Test
    public void aFailedNextPageIsAskedForAgainOnRetryAndALoginReloadsTheFirstPage() throws Exception {
        // A rider 1 order is copied eight times with ids 9000–9007, numbers YX9000–YX9007 and
        // status 3, so the finished list holds more than one page of six.
        java.util.Map<String, Object> mine = backend.orders().stream().filter(o -> "1".equals(String.valueOf(o.get("rider_id")))).findFirst().get();
        for (int i = 0; i < 8; i++) {
            java.util.Map<String, Object> done = new java.util.LinkedHashMap<>(mine);
            done.put("id", 9000 + i);
            done.put("waybill_number", "YX900" + i);
            done.put("waybill_status", 3);
            backend.orders().add(done);
        }
        // Going through String.valueOf and Double treats 3, "3" and 3.0 alike; the count is what
        // the list must hold once every page has loaded.
        long finished = backend.orders().stream().filter(o -> "1".equals(String.valueOf(o.get("rider_id")))
                && Double.parseDouble(String.valueOf(o.get("waybill_status"))) == 3).count();
        RecyclerView list = list(3);
        com.c.a.a.a.BaseQuickAdapter<?, ?> adapter = (com.c.a.a.a.BaseQuickAdapter<?, ?>) list.getAdapter();
        main.findViewById(R.id.rb_time).performClick();
        // Tapping the time sort loads the first page, which holds six rows here.
        AppRun.idleUntil(() -> adapter.getData().size() == 6);
        String first = ((OrderBean) adapter.getData().get(0)).waybill_number;

        // The next page fails; its retry asks for that page again.
        com.velmevia.yxtms.base.ApiConfig.baseUrl = "http://localhost:1";
        // Scrolling to the last item triggers the next-page load; the poll then looks for a row
        // whose load_more_load_fail_view is visible.
        list.scrollToPosition(adapter.getItemCount() - 1);
        View[] retry = new View[1];
        AppRun.idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View fail = list.getChildAt(i).findViewById(R.id.load_more_load_fail_view);
                if (fail != null && fail.getVisibility() == View.VISIBLE) retry[0] = list.getChildAt(i);
            }
            return retry[0] != null;
        });
        // The URL is restored before the retry tap so the repeated request reaches the backend,
        // after which the list must hold all finished orders.
        com.velmevia.yxtms.base.ApiConfig.baseUrl = backend.baseUrl();
        retry[0].performClick();
        AppRun.idleUntil(() -> adapter.getData().size() == finished);

        // A login then reloads the list from its first page.
        org.greenrobot.eventbus.EventBus.getDefault().post(com.quavitec.bzframeworkpublic.event.EventMessage.create(
                com.velmevia.yxtms.loginAndRegister.LoginFragment.class.getSimpleName(), 74041));
        AppRun.idleUntil(() -> adapter.getData().size() == 6 && first.equals(((OrderBean) adapter.getData().get(0)).waybill_number));
    }

    @Test
    public void aSortReachesTheShownListAfterTheScreenIsRecreated() throws Exception {
        // Builds a second MainActivity, recreates it, and stores it in main so that list() works
        // on the recreated instance.
        org.robolectric.android.controller.ActivityController<MainActivity> screen =
                org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        screen.recreate();
        main = screen.get();
        RecyclerView shown = list(1);
        AppRun.idleUntil(() -> shown.getChildCount() > 0);
        main.findViewById(R.id.rb_weight).performClick();
        // The sort's effect shows as the swipe refresh layout around the shown list going into its
        // refreshing state.
        assertTrue(((android.support.v4.widget.SwipeRefreshLayout) ((View) shown.getParent()).findViewById(R.id.swipeLayout)).isRefreshing());
    }

    @Test
    public void orderCenterHasTheHallThenFiveWaybillListsAndBackTwiceLeaves() throws Exception {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Six tabs: the hall, whose title is in a custom view, followed by five waybill lists, the
        // last titled "拒单".
        assertEquals(6, tabs.getTabCount());
        assertEquals("抢单大厅", text(tabs.getTabAt(0).getCustomView(), R.id.tv_tab_title));
        assertEquals("拒单", tabs.getTabAt(5).getText());
        AppRun.idleUntil(() -> "西湖区".equals(((TextView) main.findViewById(R.id.tv_order_loc)).getText().toString()));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press must leave the activity running, and the second must finish it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(!main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void hallListsTheRegionsOrdersAndGrabbingMovesOneToPickUp() throws Exception {
        RecyclerView hall = list(0);
        // Waits for more than one child, with a grab button on the first, before reading its
        // number.
        AppRun.idleUntil(() -> hall.getChildCount() > 1 && hall.getChildAt(0).findViewById(R.id.btn_grab_order) != null);
        String number = text(hall.getChildAt(0), R.id.tv_order_no);
        hall.getChildAt(0).findViewById(R.id.btn_grab_order).performClick();
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null);
        assertEquals("接单成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());

        RecyclerView pending = list(1);
        AppRun.idleUntil(() -> {
            for (Object order : ((com.c.a.a.a.BaseQuickAdapter<?, ?>) pending.getAdapter()).getData()) {
                // The hall's shown number is checked with endsWith against each pending
                // waybill_number, so a label before the number still matches.
                if (number.endsWith(((com.velmevia.yxtms.bean.OrderBean) order).waybill_number)) return true;
            }
            return false;
        });
    }

    @Test
    public void waybillRowOpensItsDetailWithTheButtonsOfItsStatus() throws Exception {
        RecyclerView pending = list(1);
        AppRun.idleUntil(() -> pending.getChildCount() > 0 && pending.getChildAt(0).findViewById(R.id.tv_order_no) != null);
        View row = pending.getChildAt(0);
        // A row on page 1 shows received_goods and reject_order and hides confirmation_delivery.
        assertEquals(View.VISIBLE, row.findViewById(R.id.received_goods).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.reject_order).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.confirmation_delivery).getVisibility());
        row.performClick();
        Activity detail = AppRun.next(main, 5);
        assertEquals("OrderAct > OrderDetailFragment", AppRun.describe(detail));
        AppRun.idleUntil(() -> "待取件".equals(((TextView) AppRun.view(detail, R.id.tv_order_status)).getText().toString()));
        assertEquals(View.VISIBLE, AppRun.view(detail, R.id.received_goods).getVisibility());
        assertEquals(View.GONE, AppRun.view(detail, R.id.layout_grab_order).getVisibility());
        // The original freight must be "¥", then digits, a point and exactly two digits, as in
        // "¥12.00".
        assertTrue(((TextView) AppRun.view(detail, R.id.tv_freight_original)).getText().toString().matches("¥\\d+\\.\\d\\d"));
        assertEquals("专职", ((TextView) AppRun.view(detail, R.id.tv_transport_mode)).getText().toString());
    }

    /** The waybill numbers the grab hall lists. */
    private static java.util.Set<String> numbers(RecyclerView hall) {
        // A TreeSet makes equals against set(...) ignore list order and duplicates.
        java.util.Set<String> numbers = new java.util.TreeSet<>();
        // The hall's adapter holds maps, unlike the OrderBean adapters of the other pages, so
        // numbers are read with String.valueOf.
        for (java.util.Map<String, Object> order : ((com.quavitec.bzframeworkcomponent.recycleview.adapter.BaseDataAdapter<java.util.Map<String, Object>>) hall.getAdapter()).getItems()) {
            numbers.add(String.valueOf(order.get("waybill_number")));
        }
        return numbers;
    }

    private static java.util.Set<String> set(String... numbers) {
        return new java.util.TreeSet<>(java.util.Arrays.asList(numbers));
    }

    /** The row of the list whose region name is the text. */
    private static View region(RecyclerView list, String name) {
        // Only attached children are searched; null is returned when none shows exactly that name.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_region);
            if (text != null && name.equals(text.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** Opens the region picker from the view and picks the district of the current city from its header. */
    private Activity pickDistrict(View from, String district) throws Exception {
        from.performClick();
        Activity search = AppRun.next(main, 5);
        RecyclerView districts = (RecyclerView) AppRun.view(search, R.id.recycler_region);
        AppRun.idleUntil(() -> region(districts, district) != null);
        region(districts, district).performClick();
        // Choosing a district must close the picker immediately.
        assertTrue(search.isFinishing());
        return search;
    }

    @Test
    public void regionPickerListsCitiesExpandsSearchesAndItsChoiceDrivesTheHall() throws Exception {
        AppRun.idleUntil(() -> "西湖区".equals(((TextView) main.findViewById(R.id.tv_order_loc)).getText().toString()));
        main.findViewById(R.id.layout_order_loc).performClick();
        Activity search = AppRun.next(main, 5);
        RecyclerView cities = ((com.marshalchen.ultimaterecyclerview.UltimateRecyclerView) AppRun.view(search, R.id.ultimate_recycler_view)).mRecyclerView;
        // Waits until 温州市 is laid out among the cities before checking the header and initials.
        AppRun.idleUntil(() -> region(cities, "温州市") != null);
        assertEquals("您正在看：杭州市西湖区", text(search.getWindow().getDecorView(), R.id.tv_you_see));
        assertEquals("N", text(region(cities, "宁波市"), R.id.tv_top_initials));
        // Tapping the city's top area expands it; the wait then looks for 海曙区 inside that row's
        // recycler_inner.
        region(cities, "宁波市").findViewById(R.id.layout_top_name).performClick();
        AppRun.idleUntil(() -> region(cities, "宁波市") != null
                && region(region(cities, "宁波市").findViewById(R.id.recycler_inner), "海曙区") != null);

        TextView searchText = (TextView) AppRun.view(search, R.id.et_search);
        searchText.setText("w");
        RecyclerView found = (RecyclerView) AppRun.view(search, R.id.recycler_search);
        // Searching for "w" must match exactly one row, 温州市.
        AppRun.idleUntil(() -> region(found, "温州市") != null && found.getChildCount() == 1);
        // The page takes each hit as a city, so a name search answers cities alone.
        searchText.setText("萧山");
        AppRun.idleUntil(() -> found.getChildCount() == 0);
        searchText.setText("");
        // Clearing the query hides the search layout again.
        assertEquals(View.GONE, AppRun.view(search, R.id.layout_search).getVisibility());

        RecyclerView districts = (RecyclerView) AppRun.view(search, R.id.recycler_region);
        // The district list starts with "全城" before any district.
        assertEquals("全城", text(districts.getChildAt(0), R.id.tv_region));
        region(districts, "萧山区").performClick();
        assertTrue(search.isFinishing());
        AppRun.idleUntil(() -> "萧山区".equals(((TextView) main.findViewById(R.id.tv_order_loc)).getText().toString()));
        RecyclerView hall = list(0);
        // With 萧山区 chosen, the hall must hold exactly YX20261202 and YX20261204.
        AppRun.idleUntil(() -> numbers(hall).equals(set("YX20261202", "YX20261204")));

        main.findViewById(R.id.layout_order_loc).performClick();
        Activity again = AppRun.next(main, 5);
        RecyclerView recent = (RecyclerView) AppRun.view(again, R.id.recycler_region_often);
        // The reopened picker lists two recent regions: the earlier 西湖区 first, then 萧山区.
        AppRun.idleUntil(() -> recent.getChildCount() == 2);
        assertEquals("西湖区", text(recent.getChildAt(0), R.id.tv_region));
        assertEquals("萧山区", text(recent.getChildAt(1), R.id.tv_region));
    }

    @Test
    public void drawerFiltersTheHallByPickupRegionByAddressAndByNearby() throws Exception {
        RecyclerView hall = list(0);
        // Before any filter, the hall holds exactly these three waybills.
        AppRun.idleUntil(() -> numbers(hall).equals(set("YX20261200", "YX20261202", "YX20261206")));
        main.findViewById(R.id.layout_order_screen).performClick();
        main.findViewById(R.id.layout_screen_top).performClick();
        RecyclerView pickups = main.findViewById(R.id.recycler_pick_up);
        // Lays out main so the pick-up list has children to tap.
        AppRun.layout(main);
        // Each chosen district adds one pick-up row, 1 → 2 → 3; the second pick is opened from
        // child 1.
        pickDistrict(pickups.getChildAt(0), "萧山区");
        AppRun.idleUntil(() -> pickups.getAdapter().getItemCount() == 2);
        AppRun.layout(main);
        pickDistrict(pickups.getChildAt(1), "余杭区");
        AppRun.idleUntil(() -> pickups.getAdapter().getItemCount() == 3);
        main.findViewById(R.id.tv_confirm).performClick();
        // Confirming with 萧山区 and 余杭区 leaves exactly YX20261204 and YX20261205.
        AppRun.idleUntil(() -> numbers(hall).equals(set("YX20261204", "YX20261205")));

        main.findViewById(R.id.layout_order_screen).performClick();
        main.findViewById(R.id.tv_clear).performClick();
        // Clear returns the pick-ups to one row and the hall to its initial three.
        assertEquals(1, pickups.getAdapter().getItemCount());
        AppRun.idleUntil(() -> numbers(hall).equals(set("YX20261200", "YX20261202", "YX20261206")));
        main.findViewById(R.id.layout_order_screen).performClick();
        main.findViewById(R.id.layout_nearby_top).performClick();
        ((TextView) main.findViewById(R.id.et_address)).setText("学院路100号");
        main.findViewById(R.id.rb_3km).performClick();
        main.findViewById(R.id.tv_confirm).performClick();
        // The address with 3 km leaves one waybill; the same address with 15 km widens the result
        // to six.
        AppRun.idleUntil(() -> numbers(hall).equals(set("YX20261202")));
        main.findViewById(R.id.layout_order_screen).performClick();
        main.findViewById(R.id.rb_15km).performClick();
        main.findViewById(R.id.tv_confirm).performClick();
        AppRun.idleUntil(() -> numbers(hall).equals(set("YX20261200", "YX20261201", "YX20261202", "YX20261203", "YX20261206", "YX20261207")));

        main.findViewById(R.id.rb_nearby).performClick();
        AppRun.idleUntil(() -> numbers(hall).containsAll(set("YX20261201", "YX20261207")));
        // After the nearby results appear, the test waits 1.5 s and checks again, so a later
        // response that drops them fails the test.
        long settle = System.currentTimeMillis() + 1500;
        AppRun.idleUntil(() -> System.currentTimeMillis() > settle);
        assertTrue(numbers(hall).containsAll(set("YX20261201", "YX20261207")));
    }
}
