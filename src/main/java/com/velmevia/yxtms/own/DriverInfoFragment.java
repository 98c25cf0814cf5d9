/*
 * Shows the driver's and vehicle's details read-only, along with an icon for the identity review
 * status and an optional resubmit menu item. setupViews takes the status from the arguments, and
 * initData locks the text fields and attaches two non-deletable photo grids to lists this fragment
 * owns. loadData posts a request with code 1. onResponse clears the photo lists, and bindData
 * refills them from the reply, updates the status and notifies both adapters. A main-thread event
 * named after DriverCarInfoFragment triggers a reload.
 */
package com.velmevia.yxtms.own;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velmevia.yxtms.R;
import com.velmevia.yxtms.base.ApiConfig;
import com.velmevia.yxtms.base.CommonParams;
import com.velmevia.yxtms.bean.PhotoInfo;
import com.velmevia.yxtms.order.OrderAct;
import com.velmevia.yxtms.own.adapter.PhotoAdapter;
import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.bzframeworkpublic.event.EventMessage;
import com.quavitec.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DriverInfoFragment extends com.velmevia.yxtms.base.CodeHandlingFragment {
    private boolean editable = false;

    /**
     * Backing lists owned here and shared with the two PhotoAdapters. They are cleared and
     * refilled on every handled response.
     */
    private ArrayList<PhotoInfo> idCardPhotos = new ArrayList<>();
    private ArrayList<PhotoInfo> carPhotos = new ArrayList<>();

    private RecyclerView idCardRecycler;
    private RecyclerView carInfoRecycler;

    private PhotoAdapter idCardAdapter;
    private PhotoAdapter carInfoAdapter;

    /**
     * Starts from the s_identity_status argument and is replaced by identity_status from each
     * response. The value 2 suppresses or hides the resubmit item.
     */
    private String identityStatus;

    /**
     * Kept from onCreateOptionsMenu so refreshIdentityStatus can hide the item later; it is null
     * before the menu is created.
     */
    private Menu menu;

    @Override
    protected void setupViews() {
        setTitle("驾驶员及车辆信息");
        // refreshIdentityStatus runs here before the options menu exists, so only the status icon
        // changes at this point.
        identityStatus = getArguments().getString("s_identity_status");

        refreshIdentityStatus();
    }

    private void refreshIdentityStatus() {
        // A status of 1 shows the failure icon, and 2 shows the auditing icon and hides the menu
        // item. Any other value, including null, shows the success icon.
        if ("1".equals(identityStatus)) {
            com.quavitec.bzframeworkimageloader.ImageLoader.getInstance()
                    .load(R.drawable.authentication_fail, findViewByIdCached(R.id.iv_identity_tatus),
                            com.quavitec.bzframeworkimageloader.ImageLoader.ImageSource.DRAWABLE);
        } else if ("2".equals(identityStatus)) {

            // 菜单可能尚未创建，或审核中时未添加菜单项
            if (menu != null && menu.size() > 0) {
                // getItem(0) is taken to be the resubmit item added in onCreateOptionsMenu; it is
                // both hidden and disabled.
                menu.getItem(0).setVisible(false);
                menu.getItem(0).setEnabled(false);
            }


            com.quavitec.bzframeworkimageloader.ImageLoader.getInstance()
                    .load(R.drawable.auditing, findViewByIdCached(R.id.iv_identity_tatus),
                            com.quavitec.bzframeworkimageloader.ImageLoader.ImageSource.DRAWABLE);
        } else {
            com.quavitec.bzframeworkimageloader.ImageLoader.getInstance()
                    .load(R.drawable.authentication_success, findViewByIdCached(R.id.iv_identity_tatus),
                            com.quavitec.bzframeworkimageloader.ImageLoader.ImageSource.DRAWABLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
        // No item is added when the status at menu creation is 2, which is why the hiding code
        // above checks the menu size.
        if (!"2".equals(identityStatus)) {
            menu.add(0, 1, 0, "重新提交").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Decides from the original argument rather than the field, so a status updated by
        // bindData does not change this check. When the status is not 2, it opens OrderAct set to
        // jump to DriverCarInfoFragment with editing on.
        if (!"2".equals(getArguments().getString("s_identity_status"))) {
            openActivityWithArgs(OrderAct.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "b_is_edit"},
                    new Object[]{"key_ultimate_frag_jump", DriverCarInfoFragment.class, true}, false);
        } else {
            logMessage("请先通过审核!");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // A null key listener stops each field from taking keyboard input, which makes the form
        // read-only.
        EditText etName = findViewByIdCached(R.id.et_rider_name);
        etName.setKeyListener(null);

        EditText etProperty = findViewByIdCached(R.id.et_car_info);
        etProperty.setKeyListener(null);

        EditText etLoadInfo = findViewByIdCached(R.id.et_all_loading);
        etLoadInfo.setKeyListener(null);

        EditText etVehicleLength = findViewByIdCached(R.id.et_vehicle_length);
        etVehicleLength.setKeyListener(null);

        EditText etVehicleWidth = findViewByIdCached(R.id.et_vehicle_width);
        etVehicleWidth.setKeyListener(null);

        EditText etVehicleHeight = findViewByIdCached(R.id.et_vehicle_height);
        etVehicleHeight.setKeyListener(null);

        EditText etVehicleLoading = findViewByIdCached(R.id.et_vehicle_loading);
        etVehicleLoading.setKeyListener(null);

        ((TextView) findViewByIdCached(R.id.tv_card_info)).setText("身份证信息");
        ((TextView) findViewByIdCached(R.id.tv_car_info)).setText("驾驶证及车辆信息");
        // Hides the work-mode arrow and the submit button, since nothing on this screen can be
        // changed.
        setViewVisibilityById(R.id.iv_work_mode_arrow, View.GONE);
        setViewVisibilityById(R.id.btn_submit, View.GONE);

        idCardRecycler = findViewByIdCached(R.id.recycler_id_card);
        carInfoRecycler = findViewByIdCached(R.id.recycler_car_info);

        // Two-column grids; nested scrolling is turned off below so they scroll with the outer
        // page.
        idCardRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        carInfoRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));

        idCardAdapter = new PhotoAdapter(getContext(), idCardPhotos);
        carInfoAdapter = new PhotoAdapter(getContext(), carPhotos);

        // Deletion is off because photos here are display-only.
        carInfoAdapter.setDeletable(false);
        idCardAdapter.setDeletable(false);

        idCardRecycler.setAdapter(idCardAdapter);
        carInfoRecycler.setAdapter(carInfoAdapter);

        idCardRecycler.setNestedScrollingEnabled(false);
        carInfoRecycler.setNestedScrollingEnabled(false);
    }

    @Override
    public void loadData() {
        // Request code 1 is the only code onResponse handles.
        sendRequestWithCode(ApiConfig.buildApiUrl("site/User/dataDetail"),
                new CommonParams(), 1);

    }

    @Override
    public void onResponse(String response, int what, Object... args) {
        // Only code 1 with a non-empty body is handled, and the data entry must be a map. The
        // lists are cleared first so a reload does not append duplicates.
        if (what == 1 && !EmptyUtils.hasEmptyValue(response)) {
            Map<String, Object> jsonMap = JsonUtils.toMap(response);
            Map<String, Object> dataMap = (Map<String, Object>) jsonMap.get("data");
            idCardPhotos.clear();
            carPhotos.clear();
            bindData(dataMap);
        }
    }

    private void bindData(Map<String, Object> dataMap) {

        // These casts assume the values are strings; another JSON type throws ClassCastException.
        identityStatus = (String) dataMap.get("identity_status");
        refreshIdentityStatus();

        setTextById(R.id.et_rider_name, dataMap.get("real_name"));
        setTextById(R.id.et_car_info, dataMap.get("plate_number"));
        setTextById(R.id.et_all_loading, dataMap.get("total_weight"));
        setTextById(R.id.et_vehicle_length, dataMap.get("vehicle_length"));
        setTextById(R.id.et_vehicle_width, dataMap.get("vehicle_width"));
        setTextById(R.id.et_vehicle_height, dataMap.get("vehicle_height"));
        setTextById(R.id.et_vehicle_loading, dataMap.get("loading_capacity"));
        setTextById(R.id.tv_work_type, dataMap.get("pattern_name"));

        String identityImg = (String) dataMap.get("identity_img");
        String licenseImg = (String) dataMap.get("license_img");
        String vehicleImg = (String) dataMap.get("vehicle_img");

        List<String> identityImages = splitImages(identityImg);
        List<String> vehicleImages = splitImages(vehicleImg);

        // Two parts become the front and back photos, and one part gives a front photo plus a back
        // entry without a path. Zero parts or more than two add no ID photos. An empty string
        // splits to one empty part, which gives a front entry with an empty path.
        if (identityImages.size() == 2) {
            idCardPhotos.add(new PhotoInfo(DriverCarInfoFragment.PHOTO_ID_FRONT, identityImages.get(0)));
            idCardPhotos.add(new PhotoInfo(DriverCarInfoFragment.PHOTO_ID_BACK, identityImages.get(1)));
        } else if (identityImages.size() == 1) {
            idCardPhotos.add(new PhotoInfo(DriverCarInfoFragment.PHOTO_ID_FRONT, identityImages.get(0)));
            idCardPhotos.add(new PhotoInfo(DriverCarInfoFragment.PHOTO_ID_BACK));
        }

        // One license entry is always added, even when license_img is absent and the value is
        // null.
        carPhotos.add(new PhotoInfo(DriverCarInfoFragment.PHOTO_LICENSE, licenseImg));


        // Each vehicle image becomes its own entry after the license; for example, "v1.jpg|v2.jpg"
        // adds two entries.
        for (String v : vehicleImages) {
            carPhotos.add(new PhotoInfo(DriverCarInfoFragment.PHOTO_VEHICLE, v));
        }

        idCardAdapter.notifyDataSetChanged();
        carInfoAdapter.notifyDataSetChanged();
    }

    /**
     * This splits on a literal "|". For example, "a.jpg|b.jpg" gives two entries. A null input
     * gives no entries, and an empty string gives one empty entry. The returned list is fixed-size.
     */
    private List<String> splitImages(String images) {
        return images == null ? new ArrayList<String>() : Arrays.asList(images.split("\\|"));
    }


    @Override
    public boolean shouldShowLoading(int code) {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.lay_driver_and_car;
    }

    @Override
    public void onReceivedEventMessageWithMain(EventMessage em) {
        // Reloads when a message named after DriverCarInfoFragment arrives, so edits saved there
        // appear here. getName() must not return null.
        if (em.getName().equals(DriverCarInfoFragment.class.getSimpleName())) {
            loadData();
        }
    }

}
