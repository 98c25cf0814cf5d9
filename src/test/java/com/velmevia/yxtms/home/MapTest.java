package com.velmevia.yxtms.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;
import com.velmevia.yxtms.AppRun;
import com.velmevia.yxtms.R;
import com.velmevia.yxtms.main.MainActivity;
import com.velmevia.yxtms.service.LocationUploadService;
import com.velmevia.yxtms.weight.BZTabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private BackendServer backend;
    /**
     * main and map are set only by openMap, so each test calls it before touching either.
     */
    private MainActivity main;
    private View map;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.backend();
        AppRun.grantPermissions();
        // Without this reset the no-fix test would still see the previous test's position and
        // never show its error.
        MapFragment.lastLocation = null;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void openMap() throws Exception {
        main = (MainActivity) AppRun.login();
        // Tab index 1 of the tab host holds the map page; keeping its view makes later lookups
        // find the map's ids rather than another tab's.
        map = ((BZTabHost) main.findViewById(R.id.tabhost)).getFragment(1).getView();
    }

    @Test
    public void mapKeepsTheFirstFixAndMarksTheDeliveringWaybills() throws Exception {
        // The fix is set before the map opens, so it is already the last known GPS location when
        // the map starts.
        AppRun.setLocation(30.26, 120.13);
        openMap();
        List<Marker> markers = ((TextureMapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers();
        // The first clause reads a list taken once and the second re-reads the map, so the wait
        // ends whether or not getMapScreenMarkers returns a live list; two markers are expected
        // for the seeded deliveries.
        AppRun.idleUntil(() -> markers.size() == 2 || ((TextureMapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers().size() == 2);
        assertNotNull(MapFragment.lastLocation);
        assertEquals(30.26, MapFragment.lastLocation.getLatitude(), 1e-9);
        assertEquals(View.GONE, map.findViewById(R.id.location_errInfo_text).getVisibility());
        Marker first = ((TextureMapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers().get(0);
        assertTrue(first.getPosition().latitude > 30);

        // A search keeps the matching deliveries (an empty one is refused), and refresh brings all back.
        map.findViewById(R.id.tv_search).performClick();
        AppRun.idleUntil(() -> "请输入搜索内容".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        ((TextView) map.findViewById(R.id.et_search)).setText("YX20261211");
        map.findViewById(R.id.tv_search).performClick();
        // Searching one waybill number leaves one of the two markers.
        AppRun.idleUntil(() -> ((TextureMapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers().size() == 1);
        map.findViewById(R.id.iv_refresh).performClick();
        AppRun.idleUntil(() -> ((TextureMapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers().size() == 2);

        // A marker tap opens its window; its detail opens the waybill; a map tap closes it.
        com.amap.api.maps.AMap aMap = ((TextureMapView) map.findViewById(R.id.map)).getMap();
        assertTrue(aMap.clickMarker(first));
        View window = aMap.getInfoWindowView();
        // The window's address line is the marker title with the address prefix in front.
        assertEquals("送货地址:" + first.getTitle(),
                ((TextView) window.findViewById(R.id.tv_info_window_address)).getText().toString());
        window.findViewById(R.id.layout_detail).performClick();
        // getNextStartedActivity removes the intent it returns, so each later navigation check
        // sees only the start it caused.
        android.content.Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(com.velmevia.yxtms.order.OrderAct.class.getName(), detail.getComponent().getClassName());
        // Navigation without the map app installed asks for its download.
        window.findViewById(R.id.layout_info_window_nav).performClick();
        assertEquals("market://details?id=com.autonavi.minimap",
                shadowOf(main).getNextStartedActivity().getData().toString());
        // With no app store either, the offer ends at its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        window.findViewById(R.id.layout_info_window_nav).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // With the map app installed, navigation plans the route in it.
        android.content.pm.PackageInfo amap = new android.content.pm.PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Registering the package with the shadow package manager makes the map app count as
        // installed on the next tap.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        window.findViewById(R.id.layout_info_window_nav).performClick();
        assertEquals("com.autonavi.minimap", shadowOf(main).getNextStartedActivity().getPackage());
        // Another marker's tap moves the one window to it; a map tap closes it.
        Marker second = aMap.getMapScreenMarkers().get(first.getTitle().equals(aMap.getMapScreenMarkers().get(0).getTitle()) ? 1 : 0);
        assertTrue(aMap.clickMarker(second));
        assertTrue(second.isInfoWindowShown() && !first.isInfoWindowShown());
        aMap.clickMap(second.getPosition());
        assertTrue(!second.isInfoWindowShown());

        // A new avatar from the personal center becomes the my-location icon.
        com.quavitec.Gallery.install();
        // One photo in the fake media store gives the album picker a newest photo to return.
        com.quavitec.Gallery.add("DCIM/Camera", "me.jpg", "image/jpeg", 0);
        // The current icon is kept by reference, so the wait below ends once the style holds a
        // different descriptor object.
        com.amap.api.maps.model.BitmapDescriptor dot = aMap.getMyLocationStyle().getMyLocationIcon();
        // Tab index 2 is the personal center, and tapping its logo opens the photo choice.
        AppRun.pickPhoto(main, ((BZTabHost) main.findViewById(R.id.tabhost)).getFragment(2).getView().findViewById(R.id.iv_logo));
        AppRun.idleUntil(() -> aMap.getMyLocationStyle().getMyLocationIcon() != dot);

        // Going on duty with a fix: the status is sent, the button goes and the upload service starts.
        map.findViewById(R.id.btn_start_work).performClick();
        AppRun.idleUntil(() -> "1".equals(backend.riders().get(0).get("work_status")));
        AppRun.idleUntil(() -> map.findViewById(R.id.relative_go_to_work).getVisibility() == View.GONE);
        // Robolectric only records the service start and does not run the service; the upload test
        // builds the service from this intent.
        assertEquals(LocationUploadService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withoutAFixTheMapSaysSoAndGoingOnDutyWaits() throws Exception {
        // No location is set here, so the map starts without a last known fix.
        openMap();
        AppRun.idleUntil(() -> map.findViewById(R.id.location_errInfo_text).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) map.findViewById(R.id.location_errInfo_text)).getText().toString().startsWith("定位失败!"));

        // lastLocation is cleared again so the duty tap has no position; asserting the status at
        // once shows it stayed 0 and no on-duty state was stored.
        MapFragment.lastLocation = null;
        map.findViewById(R.id.btn_start_work).performClick();
        assertEquals("0", backend.riders().get(0).get("work_status"));
    }

    @Test
    public void aFirstFixOutsideTheRegionChosenEarlierOffersToSwitch() throws Exception {
        // The region saved earlier differs from the district the fix falls in, which is what makes
        // the map offer a switch.
        com.quavitec.utils.PreferenceUtils.savePreferences("user_info", new String[]{"s_select_region_map"},
                new Object[]{"{\"name\":\"萧山区\",\"code\":\"330109\",\"depth\":\"3\"}"});
        AppRun.setLocation(30.26, 120.13);
        openMap();
        android.app.Dialog ask = AppRun.dialogWith(R.id.tv_message);
        assertEquals("当前所选区域位置和定位位置不同,是否进行切换", ((TextView) ask.findViewById(R.id.tv_message)).getText().toString());
        TextView region = main.findViewById(R.id.tv_order_loc);
        assertEquals("萧山区", region.getText().toString());
        ask.findViewById(R.id.btn_positive).performClick();
        // Confirming replaces the saved region on screen with the one for the fix.
        assertEquals("西湖区", region.getText().toString());
    }

    /**
     * Lets the minutes pass: on the looper's clock, and on the wall clock that the service reads,
     * which Robolectric leaves running, by moving the last upload back as far.
     */
    private static void wait(int minutes) throws Exception {
        // Moving the stored last-upload time back by the same minutes makes the wall-clock gap
        // look that long; 0 means no upload yet, so it is left as is.
        long last = com.velmevia.yxtms.util.UserStore.getLastUpdateTime();
        if (last != 0) com.velmevia.yxtms.util.UserStore.setLastUpdateTime(last - minutes * 60000L);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(minutes));
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void onDutyTheTrackIsUploadedAtOnceThenEveryFiveMinutesWhileDeliveringAndNotOffDuty() throws Exception {
        AppRun.setLocation(30.26, 120.13);
        openMap();
        AppRun.idleUntil(() -> ((TextureMapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers().size() == 2);
        map.findViewById(R.id.btn_start_work).performClick();
        AppRun.idleUntil(() -> "1".equals(backend.riders().get(0).get("work_status")));
        // The started service is only recorded, so it is built from that intent and started here;
        // the controller is kept so the service can be destroyed at the end.
        org.robolectric.android.controller.ServiceController<LocationUploadService> service = org.robolectric.Robolectric.buildService(LocationUploadService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        List<java.util.Map<String, Object>> tracks = backend.tracks();
        // Going on duty sends one track at once.
        AppRun.idleUntil(() -> tracks.size() == 1);
        // The upload carries the waybill ids of the delivering markers as the map fragment
        // collected them, and the latitude of the fix as text.
        assertEquals(MapFragment.markerIdsJson, tracks.get(0).get("waybill_ids"));
        assertEquals("30.26", tracks.get(0).get("lat"));
        // After four of the five minutes no second track is sent; the fifth minute (4 + 1) brings
        // it.
        wait(4);
        assertEquals(1, tracks.size());
        wait(1);
        AppRun.idleUntil(() -> tracks.size() == 2);

        View me = ((BZTabHost) main.findViewById(R.id.tabhost)).getFragment(2).getView();
        me.findViewById(R.id.btn_go_off_work).performClick();
        AppRun.idleUntil(() -> "0".equals(backend.riders().get(0).get("work_status")));
        AppRun.idleUntil(() -> map.findViewById(R.id.relative_go_to_work).getVisibility() == View.VISIBLE);
        assertEquals(LocationUploadService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Off duty, ten minutes pass, two full intervals, and still no upload is made.
        wait(10);
        assertEquals(2, tracks.size());
        map.findViewById(R.id.btn_start_work).performClick();
        AppRun.idleUntil(() -> "1".equals(backend.riders().get(0).get("work_status")));
        // Back on duty, the third track arrives within a minute.
        wait(1);
        AppRun.idleUntil(() -> tracks.size() == 3);

        // On duty each new fix moves the location dot.
        AppRun.setLocation(30.28, 120.15);
        // Sixteen seconds of looper time let the location updates deliver the new fix to the map's
        // location dot.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(16));
        assertEquals(30.28, ((TextureMapView) map.findViewById(R.id.map)).getMap().getMyLocation().getLatitude(), 1e-9);

        // A stopped service uploads no more.
        service.destroy();
        wait(10);
        // Once the service is destroyed, ten more minutes bring no upload.
        assertEquals(3, tracks.size());
    }
}
