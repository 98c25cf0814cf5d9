/*
 * Shows the delivery map home screen: waybill points as markers, the rider's own location dot, and
 * a button to go on duty. initMap wires the map listeners and asks for marker data; response code
 * 2 replaces all markers, and zoomToSpan fits the camera to them plus the last fix. activate
 * starts the location client, and onLocationChanged stores each good fix in the static
 * lastLocation. The on-duty request needs that fix, so a tap made before one arrives is deferred
 * through is_first_start. Response code 1 and event messages from other screens switch location
 * tracking and the upload service on or off, refresh the avatar, or reload markers.
 */
package com.velmevia.yxtms.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmevia.yxtms.R;
import com.velmevia.yxtms.base.ApiConfig;
import com.velmevia.yxtms.base.BaseMapFragment;
import com.velmevia.yxtms.base.CommonParams;
import com.velmevia.yxtms.base.RequestCodes;
import com.velmevia.yxtms.bean.MapMarketBean;
import com.velmevia.yxtms.bean.TagBean;
import com.velmevia.yxtms.loginAndRegister.LoginFragment;
import com.velmevia.yxtms.order.OrderActionBase;
import com.velmevia.yxtms.order.OrderAct;
import com.velmevia.yxtms.order.OrderDetailFragment;
import com.velmevia.yxtms.order.OrderManagerFragment;
import com.velmevia.yxtms.own.PersonalCenterFragment;
import com.velmevia.yxtms.service.LocationUploadService;
import com.velmevia.yxtms.util.JsonUtils;
import com.velmevia.yxtms.util.MapNavigator;
import com.velmevia.yxtms.util.UserStore;
import com.quavitec.bzframeworkimageloader.CircleTransformation;
import com.quavitec.bzframeworkpublic.event.EventMessage;
import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.bzframeworkpublic.log.Logger;
import com.quavitec.utils.ScreenInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MapFragment extends BaseMapFragment implements
        View.OnClickListener,
        AMapLocationListener,
        AMap.InfoWindowAdapter,
        AMap.OnMapClickListener,
        AMap.OnMapLoadedListener,
        AMap.OnMarkerClickListener {

    /**
     * Border of the accuracy circle around the location dot, at alpha 180 of 255.
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    /**
     * Circle fill at alpha 10 of 255, so it is nearly transparent.
     */
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);

    /**
     * Set in activate; onLocationChanged ignores every fix until it is non-null.
     */
    protected LocationSource.OnLocationChangedListener mListener;
    private MyLocationStyle myLocationStyle;
    private AMapLocationClientOption mAMapLocationClientOption;
    /**
     * Set to true on the first good fix and never reset inside this class.
     */
    private boolean i_is_loc_succ;
    private TextView location_errInfo_text;
    /**
     * Picked by list position modulo 6, so the seventh item (i = 6) uses loc_red again; it has the
     * same length as markersTyps, so each icon stays paired with its text color.
     */
    private int[] markerIcons = {R.drawable.loc_red,
            R.drawable.loc_orange, R.drawable.loc_yellow, R.drawable.loc_bule,R.drawable.loc_bule2,R.drawable.loc_bule3 };
    /**
     * Static, so it is shared across instances and outlives this fragment; it stays null until a
     * fix with error code 0 arrives.
     */
    public static AMapLocation lastLocation;
    /**
     * Label text colors, indexed the same way as markerIcons; each marker's TagBean also stores
     * the chosen color.
     */
    private int[] markersTyps = {R.color.color_FD4E5F,
            R.color.color_FF5722, R.color.color_FFC107, R.color.color_31A0EE,R.color.color_00BCD4,R.color.color_3F51B5 };
    /**
     * JSON array of the ids placed by the last addMarkers, for example "[12,15]"; it starts as an
     * empty array.
     */
    public static String markerIdsJson = "[]";

    /**
     * Keyed by "g" plus the bean id. Once it holds more than 100 entries the eldest insertion is
     * dropped, but the marker stays on the map because markers still holds it and removeMarkers
     * removes it.
     */
    private LinkedHashMap<String, Marker> map
            = new LinkedHashMap<String, Marker>() {//使用LinkedHashMap来缓存Marker

        @Override
        protected boolean removeEldestEntry(Map.Entry entry) {
            return size() > 100;
        }
    };
    /**
     * Every marker added since the last clear; used for removal, overlap checks and camera bounds.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * The last tapped marker, so onMapClick can hide its info window.
     */
    private Marker mCurrentMarker;
    private Polyline routeOverlay;
    /**
     * Set to true by each activate and cleared on the next good fix.
     */
    private boolean isFirstLoc;
    private EditText et_search;
    /**
     * Sent with the marker request only when request_marker_Data gets true; the refresh button
     * sets it to "".
     */
    private String search;



    @Override
    protected void setupViews() {
        getFlexibleBar().setNavigationIcon(null);
        setTitle("首页");
        location_errInfo_text = findViewByIdCached(R.id.location_errInfo_text);
        et_search = findViewByIdCached(R.id.et_search);
        // This fragment's onClick handles all four buttons and tells them apart by view id.
        setClickListenerByIds(this,R.id.btn_start_work,R.id.iv_refresh,R.id.iv_zoom_in,R.id.tv_search);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_work: //首页上线按钮
                // The on-duty request carries coordinates; with no fix yet, is_first_start hands
                // it to onLocationChanged.
                if (lastLocation != null) {
                    requestOnDuty();
                } else {
                    logMessage("获取位置信息中,请稍后...");
                    is_first_start = true;
                }

                break ;
            case R.id.iv_refresh: //重置
                // Clearing both the field and search, then asking without the search parameter,
                // reloads the unfiltered list.
                search="";
                et_search.setText("");
                 request_marker_Data(false);
                break;
            case R.id.iv_zoom_in: //定位
                zoomToSpan();
                break;

            case R.id.tv_search: //搜索
                String value = getTextById(R.id.et_search);
                // Empty input stops here and leaves the previous search value in place.
                if (EmptyUtils.hasEmptyValue(value)) {
                    logMessage("请输入搜索内容");
                    return;
                }
                search=value;
                request_marker_Data(true);
                break;

        }

    }
    /**
     * Set when on-duty was tapped before any fix; the first good fix clears it and sends the
     * request, so the deferred request goes out once.
     */
    private boolean is_first_start;
    /**
     * Precondition: lastLocation is non-null. Status "1" marks going on duty, and the reply comes
     * back to onResponse as code 1.
     */
    private void requestOnDuty() {
            //上线申请
            CommonParams commonParams = new CommonParams();
            commonParams.put("rider_lat", lastLocation.getLatitude());
            commonParams.put("rider_lng", lastLocation.getLongitude());
            commonParams.put("status",  "1");
            sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/workStatus"), commonParams,
                    1);

    }

    /**
     * Takes markers off the map only; emptying markers and map is left to the caller.
     */
    private void removeMarkers() {
        for (Marker mac : markers) {
            mac.remove();
        }
    }

    @Override
    public void onResponse(String response, int requestCode, Object... params) {
        switch (requestCode) {
            case 1:
                //上线申请成功
                storeValues("user_info", new String[]{"s_work_status"}, new Object[]{"1"});
                setViewVisibilityById(R.id.relative_go_to_work,View.GONE);
                // Tells other screens that work has started.
                EventBus.getDefault().post(EventMessage.create(MapFragment.class.getSimpleName(),RequestCodes.workStarted));
                startWorkTracking();
                setupUserStyle();

                break;
            case 2:
                // Falls back to "" when the reply has no data field.
                String dataStr = JsonUtils.getString(response, "data", "");
                 List<MapMarketBean> markerData = JsonUtils.fromJsonList(dataStr, new TypeToken<List<MapMarketBean>>() {
                }.getType());
                // The old markers must leave the map before the list is cleared, because
                // removeMarkers walks markers; clearing first would leave them drawn.
                removeMarkers();
                map.clear();
                markers.clear();
                // A null or empty list marks the rider as not delivering and leaves the map empty,
                // without moving the camera.
                if(markerData==null||markerData.size()<1){
                    UserStore.setDeliveringStatus(0);
                    return;
                }
                UserStore.setDeliveringStatus(1);
                addMarkers(markerData);
                // Runs after addMarkers so the bounds include the new markers.
                zoomToSpan();
                break;

        }

    }

    @Override
    public boolean shouldShowLoading(int code) {
        // Every request code shows the loading indicator.
        return true;
    }

    @Override
    public void handleResponse(String response, int requestCode, Object... params) {
        super.handleResponse(response, requestCode, params);
    }

    @Override
    protected void initMap() {
        // With this fragment as location source, the map calls activate, which starts the location
        // client.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        aMap.setOnMarkerClickListener(this);// 添加marker 点击事件监听器
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnMapLoadedListener(this);
        initLocationStyle();
        // The first marker load runs here, once the map exists. The map is needed because
        // addMarkers and zoomToSpan use aMap.
        request_marker_Data(false);
    }

    /**
     * Both forms go out as request code 2; only the true form adds the search text.
     */
    private void request_marker_Data(boolean p) {
        CommonParams commonParams = new CommonParams();
        if(p){
            commonParams.put("search",search);
        }
        sendRequestWithCode(
                ApiConfig.buildApiUrl("site/AppApi/waybillCoordinatePoints"),
                commonParams, 2);
    }

    protected void initLocationStyle() {
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.gps_point));// 设置小蓝点的图标
        myLocationStyle.strokeColor(STROKE_COLOR);// 设置圆形的边框颜色
        myLocationStyle.strokeWidth(5);// 设置圆形的边框粗细
        myLocationStyle.radiusFillColor(FILL_COLOR);// 设置圆形的填充颜色

        // Applied before any fix, so the dot uses gps_point from the start.
        aMap.setMyLocationStyle(myLocationStyle);
    }

    protected void setupUserStyle() {
        // This inflated view becomes the location icon once the avatar loads.
        final View userIconView = View.inflate(getContext(), R.layout.map_user_icon, null);
        final ImageView logoView = (ImageView) userIconView.findViewById(R.id.map_user_logo);
        final String logoUrl = UserStore.getUserLogo();
        Logger.error("tester>>>setupUserStyle: 头像url:" + logoUrl);
        // With no avatar URL the gps_point icon stays.
        if (EmptyUtils.hasEmptyValue(logoUrl)) {
            return;
        }
        // Loads the avatar, crops it to a circle, falls back to person_default on error, and hands
        // the result to showDrawable.
        Glide.with(getContext())
                .load(logoUrl)
                .error(R.drawable.person_default)
                .transform(new CircleTransformation(getContext()))
                .into(new SimpleTarget() {

                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        showDrawable((GlideDrawable)resource,glideAnimation);
                    }

                    public void showDrawable(GlideDrawable bitmap, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        logoView.setImageDrawable(bitmap);
                        Logger.error("tester>>>setupUserStyle: 设置自定义marker带头像");
                        // The image is set before fromView builds the descriptor, so the new icon
                        // includes the avatar.
                        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                                .fromView(userIconView));
                        aMap.setMyLocationStyle(myLocationStyle);
                    }
                });
    }

    // start the location client when the map activates its location layer
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Reset on each activation, although it only gates a log line.
        this.isFirstLoc = true;
        Logger.debug("tester>>>activate: 激活定位");
        mListener = listener;
        // The client is built and started once; later activations only swap in the new listener.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getContext());
            mAMapLocationClientOption = new AMapLocationClientOption();
            // 设置定位回调监听
            locationClient.setLocationListener(this);

            // 设置为高精度定位模式
            mAMapLocationClientOption
                    .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // One fix every 15 seconds (15000 ms).
            mAMapLocationClientOption.setInterval(1000*15);
            locationClient.setLocationOption(mAMapLocationClientOption);
            // 开始定位
            locationClient.startLocation();
        }
    }




    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        Logger.debug("tester>>>activate: 位置变更");
        if (mListener == null || amapLocation == null) {
            return;
        }
        // Error code 0 means success; any other code shows the error text instead.
        if (amapLocation.getErrorCode() == 0) {
            //下面写将定位获取成功保存
            lastLocation = amapLocation;
            // The LOCATE_REGION event goes out only once, on the first good fix of this instance.
            if(!i_is_loc_succ){
                i_is_loc_succ = true;
                EventBus.getDefault().post(EventMessage.create(OrderManagerFragment.TAG, RequestCodes.LOCATE_REGION));
            }
            location_errInfo_text.setVisibility(View.GONE);
            amapLocation.getCity();// 城市信息
            // Sends the on-duty request that was tapped before a fix existed.
            if (is_first_start) {
                this.is_first_start = false;
                requestOnDuty();
                logMessage("成功获取位置!");
            }
            // Passing each fix to the map listener moves the location dot.
            mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
            if (isFirstLoc) {
                Logger.debug("tester>>>activate: 移动位置");
                isFirstLoc = false;
            }
        } else {
            location_errInfo_text.setVisibility(View.VISIBLE);
            location_errInfo_text.setText("定位失败!请检查GPS开关是否打开或者定位权限是否开启。");
        }
    }

    /**
     * Switches to a single fix, when the location layer is active, and stops the upload service.
     */
    private void stopWorkTracking() {
        //停止定位
        aMap.setMyLocationType(1);//定位一次
        // locationClient is null if the location layer was never activated; then only the service
        // stops.
        if (locationClient != null) {
            mAMapLocationClientOption.setOnceLocation(true);
            locationClient.setLocationOption(mAMapLocationClientOption);
            locationClient.startLocation();
        }
        Intent intent = new Intent(getContext(), LocationUploadService.class);
        // Stops the service started in startWorkTracking.
        getActivity().stopService(intent);
    }

    /**
     * Switches to continuous fixes every 15 seconds, when the location layer is active, and starts
     * the upload service.
     */
    private void startWorkTracking() {
        // Type 2 here versus 1 in stopWorkTracking selects continuous rather than single locating.
        aMap.setMyLocationType(2);
        if (locationClient != null) {
            mAMapLocationClientOption.setOnceLocation(false);
            locationClient.setLocationOption(mAMapLocationClientOption);
            locationClient.startLocation();
        }

        Intent intent = new Intent(getContext(), LocationUploadService.class);
        getActivity().startService(intent);


    }

    private void addMarkers(List<MapMarketBean> addressData) {
        List<Integer> markerIds = new ArrayList<>();
        // i counts skipped items too, so icon and color follow list position, not the count of
        // placed markers.
        for (int i = 0; i < addressData.size(); i++) {

            MapMarketBean poiItem = addressData.get(i);
            // A delivery without coordinates cannot be placed on the map.
            if (EmptyUtils.hasEmptyValue(poiItem.user_lat, poiItem.user_lng)) continue;
            // Only points that get a marker are recorded in markerIdsJson.
            markerIds.add(poiItem.id);
            Marker mark = aMap.addMarker(buildMarkerOptions(i, poiItem));
            String g = "g" + poiItem.id;
            TagBean tagBean = new TagBean(g,
                    markersTyps[i%markersTyps.length], poiItem);
            mark.setObject(tagBean);
            map.put(g, mark);
            markers.add(mark);
            // mark is already in markers, so the overlap scan counts it as well.
            adjustOverlappingMarkers(mark);
        }
        markerIdsJson = new Gson().toJson(markerIds);
    }

    // 避免导航位置Marker重复
    private void adjustOverlappingMarkers(Marker mark) {
        int count = 0;
        for (Marker marker : markers) {
            if (mark.getPosition().equals(marker.getPosition())) {
                count++;
                marker.setRotateAngle(41 * count);
            }

        }
        mark.setRotateAngle(0);
    }

    private MarkerOptions buildMarkerOptions(int i, MapMarketBean poiItem) {
        // Coordinates arrive as strings; a non-empty value that is not a number makes parseDouble
        // throw NumberFormatException.
        return new MarkerOptions()
                .position(new LatLng(Double.parseDouble(poiItem.user_lat), Double.parseDouble(poiItem.user_lng)))
                .title(poiItem.user_address)
                .draggable(false)
                .setFlat(false)
                .icon(BitmapDescriptorFactory.fromView(buildMarkerView(
                        i, "送")));
    }

    private View buildMarkerView(int i, String box_num) {
        View view = View.inflate(getContext(), R.layout.map_loc_icon, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv_map_loc);
        iv.setImageResource(markerIcons[i % markerIcons.length]);
         TextView textView= (TextView) view.findViewById(R.id.tv_map_loc);
        // Resolves the color resource into a color value.
        textView.setTextColor(getThemeColor(markersTyps[i%markersTyps.length]));
        textView.setText(box_num);
        return view;
    }

    // 缩放地图以显示全部Marker和当前位置
    private void zoomToSpan() {
        // With no markers the camera stays put, even if a fix exists.
        if (markers.size() == 0) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }
        if (lastLocation != null) {
            builder.include(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
        }
        // 60 dp of padding, converted to pixels, keeps edge markers off the screen border.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), (int) ScreenInfo.dpToPx(60.0F)));
    }




    @Override
    public boolean onMarkerClick(Marker marker) {
        // marker 对象被点击时回调的接口
        // 返回 true 则表示接口已响应事件，否则返回false

        Logger.debug("marker被点击" + marker.getTitle());
        mCurrentMarker = marker;
        // Markers from addMarkers always carry a TagBean; an untagged marker only zooms to level
        // 15 and opens no info window.
        if (marker.getObject() == null) {

            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15));
            return true;
        }
        // showInfoWindow builds its view through getInfoWindow; the camera then pans to the
        // marker.
        marker.showInfoWindow();
        moveToMarker(marker.getPosition());
        return true;
    }



    private void moveToMarker(LatLng position) {
        aMap.animateCamera(CameraUpdateFactory.newLatLng(position));
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        // A new view is inflated every time a window is shown.
        final View view = getLayoutInflater().inflate(
                R.layout.custom_info_window_with_take, null);
        RelativeLayout ra2 = (RelativeLayout) view.findViewById(R.id.layout_info_window_nav);
        ra2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapNavigator.navigateTo(marker.getPosition());
            }
        });
        LinearLayout linearLayout = (LinearLayout) view
                .findViewById(R.id.layout_detail);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Opens OrderAct with the arguments that make it show OrderDetailFragment for this
               // order's id.
               MapMarketBean obj = (MapMarketBean) ((TagBean) marker.getObject()).object;
                openActivityWithArgs(OrderAct.class, new String[]{"what_ultimate_key","ultimate_jump_class","s_order_id"}
                        , new Object[]{"key_ultimate_frag_jump", OrderDetailFragment.class, obj.id},
                        false);

            }
        });

        TextView sendBox = (TextView) view
                .findViewById(R.id.tv_info_window_address);
        sendBox.setText(String.format("送货地址:%s",marker.getTitle()));

        TextView tvx = (TextView) view
                .findViewById(R.id.tv_info_window_address2);
        // Assumes a TagBean; in this class, windows open only from onMarkerClick after its null
        // check.
        TagBean tb= ((TagBean) marker.getObject());
        MapMarketBean mb= (MapMarketBean) tb.object;
        tvx.setText(String.format("取货地址:%s",mb.shop_address));

        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onMapLoaded() {
    }

    @Override
    public void onMapClick(LatLng latLng) {
        Logger.debug("Map被点击");
        // Nothing to hide before any marker has been tapped.
        if(aMap==null||mCurrentMarker==null){
            return ;
        }
        if(mCurrentMarker.isInfoWindowShown()){
            mCurrentMarker.hideInfoWindow();
            if (routeOverlay != null) {
                routeOverlay.setVisible(false);
            }
        }

    }

    @Override
    public void onReceivedEventMessageWithMain(EventMessage eventMessage) {
        String name = eventMessage.getName();
        // Messages are matched first by sender name, then by flag.
        if(name.equals(PersonalCenterFragment.class.getSimpleName())) {
            if(eventMessage.getFlag() == RequestCodes.workStopped) {
                setViewVisibilityById(R.id.relative_go_to_work,View.VISIBLE);
                stopWorkTracking();
            }else if(eventMessage.getFlag() == RequestCodes.avatarChanged) {
                setupUserStyle();
            }
        }else if(name.equals(OrderActionBase.TAG)) {
            // Each of these three flags reloads the unfiltered marker list.
            if(10 == eventMessage.getFlag()) {
                request_marker_Data(false);
            }else if(13 == eventMessage.getFlag()) {
                request_marker_Data(false);
            }else if(16 == eventMessage.getFlag()) {
                request_marker_Data(false);
            }
        }
        else if(name.equals(LoginFragment.class.getSimpleName())) {
            // This flag from the login screen reloads the unfiltered marker list.
            if(eventMessage.getFlag() == 74041) {
                request_marker_Data(false);
            }
        }
    }
}
