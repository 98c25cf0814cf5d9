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
        AppRun.idleUntil(() -> true);
        android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, page);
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
        android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(480, 854, android.graphics.Bitmap.Config.ARGB_8888);
        AppRun.layout(main).draw(new android.graphics.Canvas(screen));
        boolean red = false;
        for (int y = 0; y < 854 && !red; y++) for (int x = 160; x < 320; x++) if (screen.getPixel(x, y) == 0xffff0000) red = true;
        assertTrue(red);
        tabs.getBadge(1).hide();
        assertTrue(!tabs.getBadge(1).isVisible());
    }

    @Test
    public void orderCenterHasTheHallThenFiveWaybillListsAndBackTwiceLeaves() throws Exception {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(6, tabs.getTabCount());
        assertEquals("抢单大厅", text(tabs.getTabAt(0).getCustomView(), R.id.tv_tab_title));
        assertEquals("拒单", tabs.getTabAt(5).getText());
        AppRun.idleUntil(() -> "西湖区".equals(((TextView) main.findViewById(R.id.tv_order_loc)).getText().toString()));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(!main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void hallListsTheRegionsOrdersAndGrabbingMovesOneToPickUp() throws Exception {
        RecyclerView hall = list(0);
        AppRun.idleUntil(() -> hall.getChildCount() > 1 && hall.getChildAt(0).findViewById(R.id.btn_grab_order) != null);
        String number = text(hall.getChildAt(0), R.id.tv_order_no);
        hall.getChildAt(0).findViewById(R.id.btn_grab_order).performClick();
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null);
        assertEquals("接单成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());

        RecyclerView pending = list(1);
        AppRun.idleUntil(() -> {
            for (Object order : ((com.c.a.a.a.a_2<?, ?>) pending.getAdapter()).getData()) {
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
        assertEquals(View.VISIBLE, row.findViewById(R.id.received_goods).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.reject_order).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.confirmation_delivery).getVisibility());
        row.performClick();
        Activity detail = AppRun.next(main, 5);
        assertEquals("OrderAct > OrderDetailFragment", AppRun.describe(detail));
        AppRun.idleUntil(() -> "待取件".equals(((TextView) AppRun.view(detail, R.id.tv_order_status)).getText().toString()));
        assertEquals(View.VISIBLE, AppRun.view(detail, R.id.received_goods).getVisibility());
        assertEquals(View.GONE, AppRun.view(detail, R.id.layout_grab_order).getVisibility());
    }
}
