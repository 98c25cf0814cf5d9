/*
 * Collects a driver's name, plate and vehicle size fields plus ID card, license and vehicle
 * photos, and submits them in one request. Two photo lists back two two-column grids. Tapping an
 * empty slot records which slot it is and opens a camera-or-album dialog. The chosen file is
 * uploaded together with that slot's photo id and position, so the upload response can write the
 * returned URL into the right slot. In edit mode the driver's detail is fetched first and
 * showDriverInfo rebuilds both lists from pipe-separated URL strings; otherwise fixed empty slots
 * are created, and each request carries an integer code that onResponse switches on.
 */
package com.velmevia.yxtms.own;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.velmevia.yxtms.R;
import com.velmevia.yxtms.base.ApiConfig;
import com.velmevia.yxtms.base.CodeHandlingFragment;
import com.velmevia.yxtms.base.CommonParams;
import com.velmevia.yxtms.bean.FormCardBean;
import com.velmevia.yxtms.bean.PhotoInfo;
import com.velmevia.yxtms.own.adapter.PhotoAdapter;
import com.quavitec.bzframeworkcomponent.dialog.BottomListDialog;
import com.quavitec.bzframeworkphoto.PhotoAlbumActivity;
import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.bzframeworkpublic.IntentUtils;
import com.quavitec.bzframeworkpublic.event.EventMessage;
import com.quavitec.http.ImageCache;
import com.quavitec.utils.DrawableUtils;
import com.quavitec.utils.FileUtils;
import com.quavitec.utils.JsonUtils;
import com.quavitec.utils.ObjectConverter;
import com.quavitec.utils.TextWatchers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DriverCarInfoFragment extends CodeHandlingFragment implements View.OnClickListener,BottomListDialog.ItemClickListener{
    private OptionsPickerView cardPicker;

    private String photoPath;

    /**
     * Photo ids tag each slot by kind. Several vehicle slots share PHOTO_VEHICLE, so vehicle slots
     * are told apart by their position in carPhotos, not by id.
     */
    public static int PHOTO_ID_FRONT=10;
    public static int PHOTO_ID_BACK=11;
    public static int PHOTO_LICENSE=12;
    public static int PHOTO_VEHICLE=13;

    /**
     * Id of the slot whose picker dialog was opened last; onActivityResult reads it when the
     * picked file is uploaded.
     */
    private int currentPhotoId;

    private RecyclerView idCardRecycler;
    private RecyclerView carInfoRecycler;
    private PhotoAdapter idCardAdapter;
    private PhotoAdapter carAdapter;

    /**
     * Rows of whichever picker was filled last. The picker's select callback indexes into this
     * list at selection time, so it must hold the rows that were shown.
     */
    private List<FormCardBean> cardItems = new ArrayList<>();
    private List<Map<String,Object>> patternList;
    /**
     * Sent as pattern_id on submit; replaced by the detail response in edit mode or by a work-type
     * pick.
     */
    private String patternId="6";

    private List<Map<String,Object>> vehicleList;
    /**
     * Set only by showDriverInfo from the detail response, and sent as vehicle_id on submit.
     */
    private String vehicleId;

    private boolean isEdit = false;

    /**
     * Position in carPhotos of the last tapped car slot. Only the car grid sets it and only
     * vehicle uploads read it, so a stale value left after an ID tap is ignored.
     */
    private int clickedCarPosition;

    private ArrayList<PhotoInfo> idCardPhotos = new ArrayList<>(); //身份证照片列表
    private ArrayList<PhotoInfo> carPhotos = new ArrayList<>(); //车辆相关照片列表

    @Override
    protected void setupViews() {
        setTitle("驾驶员及车辆信息");
        idCardRecycler = findViewByIdCached(R.id.recycler_id_card);
        carInfoRecycler = findViewByIdCached(R.id.recycler_car_info);
        idCardRecycler.setLayoutManager(new GridLayoutManager(getContext(),2));
        carInfoRecycler.setLayoutManager(new GridLayoutManager(getContext(),2));
        idCardAdapter = new PhotoAdapter(getContext(), idCardPhotos);
        carAdapter = new PhotoAdapter(getContext(), carPhotos);
        idCardRecycler.setAdapter(idCardAdapter);
        carInfoRecycler.setAdapter(carAdapter);
        idCardRecycler.setNestedScrollingEnabled(false);
        carInfoRecycler.setNestedScrollingEnabled(false);

        setClickListenerByIds(this ,R.id.btn_submit,R.id.tv_work_type);
        // In edit mode both photo lists stay empty until the detail response (code 4) rebuilds
        // them in showDriverInfo.
        isEdit = getArguments().getBoolean("b_is_edit");
        // 编辑的话 ,则进行数据回显,否则刷新空数据状态
        if(isEdit) {
            //获取司机详细数据,进行数据回显
            sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/riderDetail"), new CommonParams(), 4);
        } else {
            initEmptyPhotos();
        }
    }

    /**
     * 刷新空数据
     */
    private void initEmptyPhotos() {
        // Builds the fixed layout the rest of the class relies on: ID front at index 0 and back at
        // 1, license at car index 0, then three vehicle slots at 1 to 3.
        idCardPhotos.add(new PhotoInfo(PHOTO_ID_FRONT));
        idCardPhotos.add(new PhotoInfo(PHOTO_ID_BACK));
        carPhotos.add(new PhotoInfo(PHOTO_LICENSE));
        carPhotos.add(new PhotoInfo(PHOTO_VEHICLE));
        carPhotos.add(new PhotoInfo(PHOTO_VEHICLE));
        carPhotos.add(new PhotoInfo(PHOTO_VEHICLE));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        DrawableUtils.setBackgroundStates(findViewByIdCached(R.id.btn_submit), DrawableUtils.createRoundedDrawable(getThemeColor(R.color.color_0099CC), 15),null, null,
                DrawableUtils.createRoundedDrawable(getThemeColor(R.color.color_bbbbbb), 15));
        // The int array gives one value per watched view, in the same order; the helper uses them
        // to drive btn_submit's enabled state.
        TextWatchers.watch(new TextView[]{
                        findViewByIdCached(R.id.et_rider_name),
                        findViewByIdCached(R.id.et_car_info),
                        findViewByIdCached(R.id.et_all_loading),
                        findViewByIdCached(R.id.et_vehicle_loading),
                        findViewByIdCached(R.id.et_vehicle_length),
                        findViewByIdCached(R.id.et_vehicle_width),
                        findViewByIdCached(R.id.et_vehicle_height),
                        findViewByIdCached(R.id.et_vehicle_loading),
                        findViewByIdCached(R.id.tv_work_type),
                },
                new int[]{1,1,1,1,1,1,1,1,1}, findViewByIdCached(R.id.btn_submit));

        // 仅在该位置还没有图片时弹出选择
        idCardAdapter.setItemClickListener(new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (EmptyUtils.hasEmptyValue(idCardPhotos.get(position).getPhotoNet())) {
                    // Recorded before the dialog opens; the upload carries it, so its answer fills
                    // this slot.
                    currentPhotoId = idCardPhotos.get(position).getPhotoId();
                    BottomListDialog.showPhotoPicker(getContext(), DriverCarInfoFragment.this);
                }
            }
        });

        carAdapter.setItemClickListener(new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (EmptyUtils.hasEmptyValue(carPhotos.get(position).getPhotoNet())) {
                    currentPhotoId = carPhotos.get(position).getPhotoId();
                    // Needed because all vehicle slots share one photo id. The position travels
                    // with the upload and comes back as o[1].
                    clickedCarPosition = position;
                    BottomListDialog.showPhotoPicker(getContext(), DriverCarInfoFragment.this);
                }
            }
        });
    }

    @Override
    public void onResponse(String response, int code, Object... o) {
        switch (code) {
            case 1:
                // Submit succeeded: show the server message, leave the page, then notify EventBus
                // subscribers with an event tagged by this class's simple name.
                String msg = ObjectConverter.toStr(JsonUtils.toMap(response).get("msg"));
                logMessage(msg);
                goBack(true);
                EventBus.getDefault().post(EventMessage.create(DriverCarInfoFragment.class.getSimpleName(), 74040));
                break;
            case 2: //查车辆类型
                vehicleList = (List<Map<String,Object>>) JsonUtils.toMap(response).get("data");
                showVehiclePicker();
                break;
            case 3: //上传图片
                // ID and license slots are addressed by fixed index, matching the order built in
                // initEmptyPhotos and showDriverInfo. The slot is the one the upload was sent for.
                String imgUrl = (String)JsonUtils.toMap(response).get("data");
                // o[0] and o[1] are the currentPhotoId and clickedCarPosition passed to
                // sendRequestWithFiles when the upload started, not the fields' current values.
                int uploadedPhotoId = (Integer) o[0];
                if (uploadedPhotoId == PHOTO_ID_FRONT) {
                    idCardPhotos.get(0).setPhotoNet(imgUrl);
                    idCardAdapter.notifyDataSetChanged();
                } else if (uploadedPhotoId == PHOTO_ID_BACK) {
                    idCardPhotos.get(1).setPhotoNet(imgUrl);
                    idCardAdapter.notifyDataSetChanged();
                } else if (uploadedPhotoId == PHOTO_LICENSE) {
                    carPhotos.get(0).setPhotoNet(imgUrl);
                    carAdapter.notifyDataSetChanged();
                } else if (uploadedPhotoId == PHOTO_VEHICLE) {
                    // A vehicle upload goes to the car slot tapped for it, even when another slot
                    // was tapped before the response arrived.
                    carPhotos.get((Integer) o[1]).setPhotoNet(imgUrl);
                    carAdapter.notifyDataSetChanged();
                }
                break;
            case 4: // 获取司机信息详情
                // An empty response body is ignored, leaving the fields and slots as they are.
                if (!EmptyUtils.hasEmptyValue(response)) {
                    Map<String, Object> map = (Map<String, Object>) JsonUtils.toMap(response).get("data");
                    showDriverInfo(map);
                }
                break;
            case 5: //查工种
                patternList = (List<Map<String,Object>>) JsonUtils.toMap(response).get("data");
                showPatternPicker();
                break;
            default:
                break;
        }
    }

    /**
     * 数据回显
     */
    private void showDriverInfo(Map<String, Object> map) {
        setTextById(R.id.et_rider_name, map.get("real_name"));
        setTextById(R.id.et_car_info, map.get("plate_number"));
        setTextById(R.id.et_all_loading, map.get("total_weight"));
        setTextById(R.id.et_vehicle_length, map.get("vehicle_length"));
        setTextById(R.id.et_vehicle_width, map.get("vehicle_width"));
        setTextById(R.id.et_vehicle_height, map.get("vehicle_height"));
        setTextById(R.id.et_vehicle_loading, map.get("loading_capacity"));
        setTextById(R.id.tv_work_type, map.get("pattern_name"));

        // Both ids come straight from the detail and are sent back unchanged on submit, unless a
        // work type is picked.
        vehicleId = (String) map.get("vehicle_id");
        patternId = (String) map.get("pattern_id");

        String identityImgString = (String) map.get("identity_img");
        String licenseImgString = (String) map.get("license_img");
        String vehicleImgString = (String) map.get("vehicle_img");

        // Both strings hold URLs joined by |, the same form joinPhotoUrls produces on submit.
        List<String> identityImgList = splitPhotoUrls(identityImgString);
        List<String> vehicleImgList = splitPhotoUrls(vehicleImgString);

        // The lists are refilled in place rather than replaced, keeping the same objects that were
        // passed to the adapters in setupViews.
        idCardPhotos.clear();
        carPhotos.clear();

        // Only one or two identity URLs fill the ID grid; with one, the back slot is left empty
        // for upload. An empty identity_img splits to one empty string, which gives a front slot
        // with no URL.
        if (identityImgList.size() == 2) {
            idCardPhotos.add(new PhotoInfo(PHOTO_ID_FRONT, identityImgList.get(0)));
            idCardPhotos.add(new PhotoInfo(PHOTO_ID_BACK, identityImgList.get(1)));
        } else if (identityImgList.size() == 1) {
            idCardPhotos.add(new PhotoInfo(PHOTO_ID_FRONT, identityImgList.get(0)));
            idCardPhotos.add(new PhotoInfo(PHOTO_ID_BACK));
        }

        carPhotos.add(new PhotoInfo(PHOTO_LICENSE, licenseImgString));
        for(String vehicleImgUrl : vehicleImgList) {
            carPhotos.add(new PhotoInfo(PHOTO_VEHICLE, vehicleImgUrl));
        }

        // Pads the vehicle slots to three uploadable ones. The count is re-evaluated each pass but
        // stays constant, because the added slots have no URL. Example: vehicle_img "a|b" gives 2
        // filled slots plus 1 empty. An empty vehicle_img gives one empty slot from the split plus
        // 3 more.
        if (this.countVehiclePhotos() <= 3) {
            for(int i = 0; i < 3 - this.countVehiclePhotos(); i++) {
                carPhotos.add(new PhotoInfo(PHOTO_VEHICLE));
            }
        }

        idCardAdapter.notifyDataSetChanged();
        carAdapter.notifyDataSetChanged();
    }
    private List<String> splitPhotoUrls(String s) {
        // split takes a regex, so the pipe is escaped to match it literally. For example, "a|b"
        // gives [a, b].
        String[] photoUrls = s.split("\\|");
        return Arrays.asList(photoUrls);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Checks run in this order and stop at the first failure: both ID sides, the
                // license at car index 0, then at least one uploaded vehicle photo.
                if (EmptyUtils.hasEmptyValue(idCardPhotos.get(0).getPhotoNet())
                        || EmptyUtils.hasEmptyValue(idCardPhotos.get(1).getPhotoNet())) {
                    logMessage("请上传身份证信息!");
                    return;
                }
                if (EmptyUtils.hasEmptyValue(carPhotos.get(0).getPhotoNet())) {
                    logMessage("请上传驾驶证照片!");
                    return;
                }
                if (this.countVehiclePhotos() == 0) {
                    logMessage("请上传车辆照片!");
                    return;
                }

                // Skips empty slots.
                String identityImg = joinPhotoUrls(idCardPhotos, 0);
                String licenseImg = carPhotos.get(0).getPhotoNet();
                if (EmptyUtils.hasEmptyValue(licenseImg)) {
                    licenseImg = "";
                }
                // Starts at 1 to leave out the license at index 0, so only vehicle URLs are
                // joined.
                String vehicleImg = joinPhotoUrls(carPhotos, 1);

                CommonParams params = new CommonParams();
                params.put("real_name", getTextById(R.id.et_rider_name));
                params.put("plate_number", getTextById(R.id.et_car_info));
                params.put("vehicle_id", vehicleId);
                params.put("total_weight", getTextById(R.id.et_all_loading));
                params.put("vehicle_length", getTextById(R.id.et_vehicle_length));
                params.put("vehicle_width", getTextById(R.id.et_vehicle_width));
                params.put("vehicle_height", getTextById(R.id.et_vehicle_height));
                params.put("loading_capacity", getTextById(R.id.et_vehicle_loading));
                params.put("pattern_id", patternId);
                params.put("identity_img", identityImg);
                params.put("license_img", licenseImg);
                params.put("vehicle_img", vehicleImg);

                sendRequestWithCode(ApiConfig.buildApiUrl("site/User/dataPush"), params, 1);
                break;
            case R.id.tv_work_type:
                hideKeyboard();
                // A fresh picker is built on every tap, so its callback takes the work-type branch
                // (21) and writes the pick into tv_work_type and patternId.
                buildPicker(21);
                // Work types are fetched once (code 5) and reused from patternList on later taps.
                if (patternList != null && patternList.size() != 0) {
                    showPatternPicker();
                } else {
                    sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/patternDownListByRider"), new CommonParams(), 5);
                }
                break;
        }
    }

    /**
     * 上传图片数量
     */
    private int countVehiclePhotos() {
        // Counts only vehicle slots that hold an uploaded URL; empty placeholders and the license
        // slot are not counted.
        int len = 0;
        for(PhotoInfo pi : carPhotos) {
            if (pi.getPhotoId() == PHOTO_VEHICLE
                    && !EmptyUtils.hasEmptyValue(pi.getPhotoNet())) {
                len++;
            }
        }
        return len;
    }

    /**
     * Joins non-empty URLs from fromIndex on with | between them. For example, slots [lic, v1,
     * empty, v3] from index 1 give "v1|v3".
     */
    private String joinPhotoUrls(List<PhotoInfo> lists, int fromIndex) {
        StringBuilder photoListUrls = new StringBuilder();
        for(int i = fromIndex; i < lists.size(); i++) {
            if (EmptyUtils.hasEmptyValue(lists.get(i).getPhotoNet())) {
                continue;
            }
            if (photoListUrls.length() > 0) {
                photoListUrls.append("|");
            }
            photoListUrls.append(lists.get(i).getPhotoNet());
        }
        return photoListUrls.toString();
    }

    /**
     * 显示工种选择器
     */
    private void showPatternPicker() {
        // Clearing first keeps the picker rows aligned with cardItems indexes.
        cardItems.clear();
        for (Map<String, Object> map : patternList) {
            FormCardBean rc = new FormCardBean((String)map.get("id"), (String)map.get("pattern_name"));
            cardItems.add(rc);
        }
        cardPicker.setPicker(cardItems);
        cardPicker.show();
    }

    /**
     * 显示车辆类型选择器
     */
    private void showVehiclePicker() {
        cardItems.clear();
        for (Map<String,Object> map : vehicleList) {
            FormCardBean rc = new FormCardBean((String)map.get("id"), (String)map.get("vehicle_name"));
            cardItems.add(rc);
        }
        cardPicker.setPicker(cardItems);
        cardPicker.show();
    }

    /**构建选择器
     */
    private void buildPicker(final int code) {
        cardPicker = new OptionsPickerBuilder(getContext(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is the row index in cardItems, read when the user confirms.
                String cardItemName = cardItems.get(options1).cardItemName;
                String itemId = cardItems.get(options1).cardItemId;

                if (20 == code) {

                } else if (21 == code) {
                    setTextById(R.id.tv_work_type,cardItemName);
                    patternId = itemId;
                }
            }
        }).setContentTextSize(20).setSelectOptions(0).setBgColor(Color.WHITE)
                .setCancelColor(getThemeColor(R.color.color_0099CC)).setSubmitColor(getThemeColor(R.color.color_0099CC))
                .setLineSpacingMultiplier(2.0F).setOutSideColor(0x66000000).build();
    }

    @Override
    public void onItemClick(BottomListDialog dialog, BottomListDialog.ListItem item, TextView view, int position, Object o) {
        switch (position) {
            case 0: //拍照
                // The camera output path is kept in photoPath so onActivityResult can upload that
                // file.
                photoPath = FileUtils.getFilePath(System.currentTimeMillis() + ".png", true);
                IntentUtils.takePhoto(this, photoPath);
                break;
            case 1: //从相册选择
                Intent selectImage = new Intent(getContext(), PhotoAlbumActivity.class);
                selectImage.putExtra("b_isSingle",true);
                // Request 563 marks an album pick, which onActivityResult tells apart from the
                // camera path.
                startActivityForResult(selectImage, 563);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results upload nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 18:
                case 563:
                    // An album pick overwrites photoPath with the first returned path; for request
                    // 18, the path stored before the camera launch is used.
                    if(requestCode==563){
                        ArrayList<String> imgList = data.getStringArrayListExtra("pickImage");
                        photoPath = imgList.get(0);
                    }
                    ImageCache imgCache = new ImageCache(null, null);
                    imgCache.putEntry("img", new ImageCache.CacheEntry(photoPath, 1000, 1));
                    // currentPhotoId and clickedCarPosition ride along as extra arguments and come
                    // back to onResponse code 3 as o[0] and o[1].
                    sendRequestWithFiles(ApiConfig.buildApiUrl("site/User/personalImgUploadBySite"), new CommonParams(),imgCache, 3, currentPhotoId, clickedCarPosition);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean shouldShowLoading(int code) {
        // Every request code shows the loading indicator.
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.lay_driver_and_car;
    }
}
