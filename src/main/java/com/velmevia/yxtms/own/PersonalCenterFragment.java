/*
 * Runs a rider's personal-center screen: it loads the rider profile from the server, shows avatar,
 * name, plate and work status, and lets the rider change avatar or nickname, go off work, open
 * orders, settings or identity pages, call customer service and update the app. Server requests go
 * out through sendRequestWithCode or sendRequestWithFiles with an integer request code, and each
 * reply reaches onResponse, which picks handleLegacyResult or handleBindingResult by useBinding
 * and then switches on that code. Fields such as identityStatus, userName, photoPath, rejectReason
 * and apkPath carry state from one reply or callback to the next, so several actions depend on an
 * earlier rider-detail reply. The update path runs checkAppVersion, ApkUpdateListener, installApk,
 * the storage-guarded downloadApk, onProgress and onSuccess in that order. One-shot boolean flags
 * keep first-load dialogs, the service start and some event posts from repeating on every refresh.
 */
package com.velmevia.yxtms.own;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velmevia.yxtms.R;
import com.velmevia.yxtms.base.ApiConfig;
import com.velmevia.yxtms.base.CodeHandlingFragment;
import com.velmevia.yxtms.base.CommonParams;
import com.velmevia.yxtms.base.RequestCodes;
import com.velmevia.yxtms.bean.UserInfoBean;
import com.velmevia.yxtms.binding.UserInfoBinding;
import com.velmevia.yxtms.home.MapFragment;
import com.velmevia.yxtms.loginAndRegister.LoginFragment;
import com.velmevia.yxtms.order.OrderAct;
import com.velmevia.yxtms.own.binding.UserInfoViewModel;
import com.velmevia.yxtms.service.LocationUploadService;
import com.velmevia.yxtms.util.AppVersionUtil;
import com.velmevia.yxtms.util.UserStore;
import com.velmevia.yxtms.weight.NicknameInputCallback;
import com.velmevia.yxtms.weight.NicknameInputDialog;
import com.quavitec.bzframeworkcomponent.dialog.BottomListDialog;
import com.quavitec.bzframeworkcomponent.dialog.ConfirmDialog;
import com.quavitec.bzframeworkcomponent.dialog.LoadingDialog;
import com.quavitec.bzframeworkimageloader.CircleTransformation;
import com.quavitec.bzframeworkimageloader.ImageLoader;
import com.quavitec.bzframeworkphoto.PhotoAlbumActivity;
import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.bzframeworkpublic.IntentUtils;
import com.quavitec.bzframeworkpublic.event.EventMessage;
import com.quavitec.http.HttpClient;
import com.quavitec.http.ImageCache;
import com.quavitec.utils.FileUtils;
import com.quavitec.utils.JsonMapUtils;
import com.quavitec.utils.JsonUtils;
import com.quavitec.utils.ObjectConverter;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class PersonalCenterFragment extends CodeHandlingFragment implements DialogInterface.OnDismissListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, HttpClient.DownloadListener, BottomListDialog.ItemClickListener {

    /**
     * Set to false the first time a rider-detail reply reports identity status "0" or "1", so at
     * most one of the pending or rejected dialogs appears per fragment instance rather than on
     * every refresh.
     */
    private boolean statusChecked = true;
    private SwipeRefreshLayout refreshLayout;
    private String userName;
    private String identityStatus;
    /**
     * Written by the camera branch of onItemClick or by the album result, then read in
     * onActivityResult to display and upload the chosen image.
     */
    private String photoPath;
    /**
     * Dialog ids go to showDialogById and come back to buildDialog; the values 3, 4 and 6 also
     * match request codes tested in shouldShowLoading.
     */
    private final int dialogUpdate = 1;
    /**
     * Holds the remote URL once the rider accepts an update and the local file path after a
     * download succeeds; onActivityResult code 107 retries installApk with whichever value is
     * current.
     */
    private String apkPath;
    private final int dialogUnknownSource = 3;
    private final int dialogCall = 4;
    private final int dialogNickname = 5;
    private final int dialogAuthRejected = 6;
    protected final int dialogDownload = 99;
    /**
     * Becomes false after the first workStopped event posted from a rider-detail reply, so
     * refreshes while off work post it only once; the off-work reply in case 3 posts regardless of
     * this flag.
     */
    private boolean offWorkNotified = true;
    /**
     * Becomes false once the location upload service has been started from a reply with work
     * status "1", so later refreshes neither restart it nor repost codeOnWork.
     */
    private boolean serviceStarted = true;

    /**
     * Created only in getCustomContentView when useBinding is true; handleBindingResult calls it,
     * so that branch needs the binding view built first.
     */
    private UserInfoViewModel presenter;
    /**
     * Chooses the binding layout or lay_own, and also decides which result handler onResponse uses
     * and whether initData wires click listeners.
     */
    private boolean useBinding = false;

    @Override
    protected int getLayoutRes() {
        // In binding mode no layout id is returned; getCustomContentView supplies the inflated
        // binding root instead.
        if (useBinding) {
            return 0;
        }
        return R.layout.lay_own;
    }

    @Override
    protected View getCustomContentView() {
        if (useBinding) {
            UserInfoBinding binding = (UserInfoBinding) DataBindingUtil.inflate(
                    LayoutInflater.from(getContext()), R.layout.lay_own_binding, null, false);
            presenter = new UserInfoViewModel(this, binding);
            return binding.getRoot();
        }
        // Null here pairs with the lay_own id from getLayoutRes in plain-layout mode.
        return null;
    }

    @Override
    protected void setupViews() {
        setTitle("个人中心");
        getFlexibleBar().setNavigationIcon(null);
        // Pulling down calls onRefresh; the spinner is stopped when request code 2 comes back
        // through onResponse or handleResponse.
        refreshLayout = (SwipeRefreshLayout) findViewByIdCached(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        if (!useBinding) {
            // Every listed id routes to onClick, which first checks the login token.
            setClickListenerByIds(this, new int[] {R.id.iv_logo, R.id.tv_name, R.id.relative_driver,
                    R.id.relative_order, R.id.relative_setting, R.id.relative_contact_web, R.id.iv_info_edit, R.id.btn_go_off_work});
        }
        // Code 2 loads the rider profile and code 4 checks for a newer app version; both replies
        // arrive in onResponse.
        requestRiderDetail(2);
        sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/checkVersion"), new CommonParams(), 4);
    }

    /**
     * The riderDetail endpoint is requested here under codes 2 and 10, and under 6 from
     * openDriverPage; only the code decides what the reply does, so 2 refreshes the whole screen
     * while 10 only stores the new avatar URL.
     */
    private void requestRiderDetail(int requestCode) {
        sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/riderDetail"), new CommonParams(), requestCode);
    }

    @Override
    public void onClick(View view) {
        String userToken = getUserToken();
        // With an empty token the user is logged out before any button acts, so no request goes
        // out without a token.
        if (hasEmptyValue(userToken)) {
            logout();
            return;
        }
        switch (view.getId()) {
            case R.id.iv_logo:
            case R.id.tv_name: {
                // From API 23 the camera permission is requested at runtime and a grant leads to
                // openPhotoPicker; older versions open the picker directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    CameraStoragePermissions.requestCamera(this);
                } else {
                    BottomListDialog.showPhotoPicker(getContext(), this);
                }
                break;
            }
            case R.id.relative_driver: {
                openDriverPage();
                break;
            }
            case R.id.btn_go_off_work: {
                // Going off work needs the last location recorded by MapFragment; its latitude and
                // longitude are sent with status "0" under code 3, and without a location only a
                // waiting message is shown and nothing is sent.
                if (MapFragment.lastLocation != null) {
                    CommonParams params = new CommonParams();
                    params.put("rider_lat", MapFragment.lastLocation.getLatitude());
                    params.put("rider_lng", MapFragment.lastLocation.getLongitude());
                    params.put("status", "0");
                    sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/workStatus"), params, 3);
                } else {
                    logMessage("正在获取你的位置,请稍后...");
                }
                break;
            }
            case R.id.relative_order: {
                // Orders and settings both open OrderAct, passing the jump key and the fragment
                // class it should host.
                openActivityWithArgs(OrderAct.class, new String[] {"what_ultimate_key", "ultimate_jump_class"},
                        new Object[] {"key_ultimate_frag_jump", OrderCountFragment.class}, false);
                break;
            }
            case R.id.relative_setting: {
                openActivityWithArgs(OrderAct.class, new String[] {"what_ultimate_key", "ultimate_jump_class"},
                        new Object[] {"key_ultimate_frag_jump", SettingsFragment.class}, false);
                break;
            }
            case R.id.relative_contact_web: {
                // Code 8 fetches the customer-service phone number; the reply opens dialogCall
                // with that number as its message.
                sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/customerServiceBySite"), new CommonParams(), 8);
                break;
            }
            case R.id.iv_info_edit: {
                showDialogById(dialogNickname);
                break;
            }
        }
    }

    /**
     * Runs once the camera permission is granted; both the camera and album choices then come back
     * through onItemClick.
     */
    @NeedsPermission("android.permission.CAMERA")
    void openPhotoPicker() {
        BottomListDialog.showPhotoPicker(getContext(), this);
    }

    @OnPermissionDenied("android.permission.CAMERA")
    void onCameraDenied() {
        logMessage("相机权限被禁止");
    }

    /**
     * Reached when the camera permission has been refused permanently, so the rider is only told
     * to enable it by hand.
     */
    @OnNeverAskAgain("android.permission.CAMERA")
    void onCameraNeverAskAgain() {
        logMessage("相机权限被禁止,请求手动开启");
    }

    /**
     * Status "0" shows dialog 98, which buildDialog leaves to the base class; "2" re-fetches rider
     * detail under code 6 so the identity page opens with a fresh status; any other value,
     * including null before the first reply, opens the identity page directly.
     */
    public void openDriverPage() {
        if ("0".equals(identityStatus)) {
            showDialogById(98);
        } else if ("2".equals(identityStatus)) {
            sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/riderDetail"), new CommonParams(), 6);
        } else {
            openIdentityPage();
        }
    }

    /**
     * Applies the same token test as onClick and returns false after logging out.
     */
    public boolean checkLogin() {
        String userToken = getUserToken();
        if (hasEmptyValue(userToken)) {
            logout();
            return false;
        }
        return true;
    }

    /**
     * Passes the current identityStatus as s_identity_status, which is why openDriverPage
     * refreshes it first for status "2".
     */
    public void openIdentityPage() {
        openActivityWithArgs(OrderAct.class,
                new String[] {"what_ultimate_key", "ultimate_jump_class", "s_identity_status"},
                new Object[] {"key_ultimate_frag_jump", DriverInfoFragment.class, identityStatus}, false);
    }

    @Override
    public void onResponse(String res, int requestCode, Object... args) {
        if (useBinding) {
            handleBindingResult(res, requestCode, args);
        } else {
            handleLegacyResult(res, requestCode, args);
        }
    }

    /**
     * resultCode 2 = 获取骑手信息
     * resultCode 3 = 下班
     * resultCode 4 = 检查更新
     * resultCode 6 = 骑手信息详情
     * resultCode 7 = 头像修改
     * resultCode 8 = 获取客服电话
     * resultCode 9 = 昵称修改
     */
    private void handleBindingResult(String res, int requestCode, Object[] args) {
        // Mirrors the plain-layout handler but hands parsed data to the presenter, delegates going
        // off work to presenter.goOffDuty, and has no case for code 10.
        switch (requestCode) {
            case 2: {
                if (!EmptyUtils.hasEmptyValue(res)) {
                    refreshLayout.setRefreshing(false);
                    String data = com.velmevia.yxtms.util.JsonUtils.getString(res, "data", "");
                    UserInfoBean bean = com.velmevia.yxtms.util.JsonUtils.fromJson(data, UserInfoBean.class);
                    // A null bean leaves userName and identityStatus unchanged but is still passed
                    // to the presenter.
                    if (bean != null) {
                        userName = bean.getName();
                        identityStatus = bean.getIdentityImg();
                    }
                    presenter.setUserInfo(bean);
                }
                break;
            }
            case 7: {
                logMessage("头像修改成功");
                break;
            }
            case 5: {
                Map<String, Object> map = JsonUtils.toMap(res);
                // The "result" object of the reply is passed to the storage permission request,
                // whose grant leads to onStoragePermitted with that map.
                CameraStoragePermissions.requestStorageForMap(this, (Map) map.get("result"));
                break;
            }
            case 3: {
                presenter.goOffDuty();
                break;
            }
            case 6: {
                Map<String, Object> data = JsonUtils.toMap(res);
                identityStatus = (String) ((Map) data.get("data")).get("identity_status");
                openIdentityPage();
                break;
            }
            case 8: {
                Map<String, Object> phoneMap = JsonUtils.toMap(res);
                showDialogWithArgs(dialogCall, null, phoneMap.get("data"));
                break;
            }
            case 9: {
                // args[0] is the nickname sent along with the request; the guard keeps a reply
                // without it from clearing the name label.
                if (args != null && args.length > 0 && args[0] != null) {
                    userName = (String) args[0];
                    setTextById(R.id.tv_name, userName);
                    logMessage("昵称修改成功");
                }
                break;
            }
            case 4: {
                checkAppVersion(res);
                break;
            }
        }
    }

    /**
     * resultCode 2 = 骑手信息详情
     * resultCode 3 = 下班
     * resultCode 4 = 检查更新
     * resultCode 6 = 骑手信息详情
     * resultCode 7 = 头像修改
     * resultCode 8 = 获取客服电话
     * resultCode 9 = 昵称修改
     * resultCode 10 = 头像修改后的骑手信息
     */
    private void handleLegacyResult(String res, int requestCode, Object[] args) {
        switch (requestCode) {
            case 2: {
                if (!EmptyUtils.hasEmptyValue(res)) {
                    refreshLayout.setRefreshing(false);
                    Map<String, Object> map = JsonUtils.toMap(res);
                    Map<String, Object> data = (Map) map.get("data");
                    // The avatar URL joins baseUrl and the relative img path with File.separator;
                    // it is stored in UserStore and loaded as a circle into iv_logo.
                    String img = ApiConfig.baseUrl + File.separator + data.get("img");
                    UserStore.setUserLogo(img);
                    Glide.with(getContext()).load(img)
                            .placeholder(R.drawable.ic_launcher)
                            .transform(new CircleTransformation(getContext()))
                            .into((ImageView) findViewByIdCached(R.id.iv_logo));
                    userName = (String) data.get("name");
                    setTextById(R.id.tv_name, userName);
                    String plateNumber = (String) data.get("plate_number");
                    // An empty or missing plate number shows the not-certified placeholder text
                    // instead.
                    if (!EmptyUtils.hasEmptyValue(plateNumber)) {
                        setTextById(R.id.tv_car_number, plateNumber);
                    } else {
                        setTextById(R.id.tv_car_number, "未认证");
                    }
                    // Work status "1" shows the off-work button and persists "1" under
                    // s_work_status in user_info; any other value, including a missing one, hides
                    // the button and persists "0".
                    if ("1".equals(data.get("work_status"))) {
                        setViewVisibilityById(R.id.btn_go_off_work, View.VISIBLE);
                        storeValues("user_info", new String[] {"s_work_status"}, new Object[] {"1"});
                        if (serviceStarted) {
                            serviceStarted = false;
                            Intent startIntent = new Intent(getContext(), LocationUploadService.class);
                            // Only the first working-status reply for this fragment instance
                            // starts LocationUploadService and announces codeOnWork.
                            getActivity().startService(startIntent);
                            // 骑手处于工作状态
                            EventBus.getDefault().post(EventMessage.create(PersonalCenterFragment.class.getSimpleName(), RequestCodes.codeOnWork));
                        }
                    } else {
                        setViewVisibilityById(R.id.btn_go_off_work, View.GONE);
                        storeValues("user_info", new String[] {"s_work_status"}, new Object[] {"0"});
                        if (offWorkNotified) {
                            offWorkNotified = false;
                            EventBus.getDefault().post(EventMessage.create(PersonalCenterFragment.class.getSimpleName(), RequestCodes.workStopped));
                        }
                    }
                    identityStatus = (String) data.get("identity_status");
                    rejectReason = (String) data.get("reject_reason");
                    // Both branches share statusChecked: if the first reply has status "0" and a
                    // later one "1", the rejection dialog never appears, because the flag is
                    // already false.
                    if ("0".equals(identityStatus)) {
                        if (statusChecked) {
                            statusChecked = false;
                            showDialogById(98);
                        }
                    } else if ("1".equals(identityStatus)) {
                        if (statusChecked) {
                            statusChecked = false;
                            showDialogWithArgs(dialogAuthRejected, null, rejectReason);
                        }
                    }
                }
                break;
            }
            case 3: {
                // A successful off-work call persists "0", shows dialog 0 with the message, posts
                // workStopped and hides the button, whatever offWorkNotified holds.
                storeValues("user_info", new String[] {"s_work_status"}, new Object[] {"0"});
                showDialogWithArgs(0, null, "下班了,回家休息吧~~");
                EventBus.getDefault().post(EventMessage.create(PersonalCenterFragment.class.getSimpleName(), RequestCodes.workStopped));
                setViewVisibilityById(R.id.btn_go_off_work, View.GONE);
                break;
            }
            case 5: {
                Map<String, Object> map = JsonUtils.toMap(res);
                CameraStoragePermissions.requestStorageForMap(this, (Map) map.get("result"));
                break;
            }
            case 6: {
                Map<String, Object> data = JsonUtils.toMap(res);
                identityStatus = (String) ((Map) data.get("data")).get("identity_status");
                openIdentityPage();
                break;
            }
            case 7: {
                logMessage("头像修改成功");
                // After a successful upload the profile is re-fetched under code 10, which only
                // updates the stored avatar URL; the photo already shown locally stays in place.
                requestRiderDetail(10);
                break;
            }
            case 8: {
                Map<String, Object> phoneMap = JsonUtils.toMap(res);
                showDialogWithArgs(dialogCall, null, phoneMap.get("data"));
                break;
            }
            case 9: {
                if (args != null && args.length > 0 && args[0] != null) {
                    userName = (String) args[0];
                    setTextById(R.id.tv_name, userName);
                    logMessage("昵称修改成功");
                }
                break;
            }
            case 4: {
                checkAppVersion(res);
                break;
            }
            case 10: {
                Map<String, Object> map = JsonUtils.toMap(res);
                Map<String, Object> data = (Map) map.get("data");
                String img = ApiConfig.baseUrl + File.separator + data.get("img");
                UserStore.setUserLogo(img);
                // Posts codeOnWork under this class's name so subscribers can react once the new
                // avatar URL is stored.
                EventBus.getDefault().post(EventMessage.create(PersonalCenterFragment.class.getSimpleName(), RequestCodes.codeOnWork));
                break;
            }
        }
    }

    @NeedsPermission(value = "android.permission.WRITE_EXTERNAL_STORAGE")
    void onStoragePermitted(final Map<String, Object> map) {
    }

    /**
     * Compares the server version_code with the installed one; for example server 12 and local 11
     * give 1, which is above zero, so the update dialog appears, while equal or lower versions
     * show nothing.
     */
    public void checkAppVersion(String res) {
        if (!EmptyUtils.hasEmptyValue(res)) {
            Map<String, Object> map = JsonMapUtils.toMap(res);
            final Map<String, Object> mapData = JsonMapUtils.toMap(map.get("data"));
            int serverVersion = ObjectConverter.toInt(mapData.get("version_code"));
            int localVersion = AppVersionUtil.getVersionCode(getContext());
            if (serverVersion - localVersion > 0) {
                ConfirmDialog confirmDialog = new ConfirmDialog(getContext()).setTitleText("发现新版本")
                        .setTagChained(mapData.get("apk_url")).setButtonClickListener(new ApkUpdateListener());
                // Type 2 forces the update: back cannot dismiss the dialog and only one button is
                // offered.
                if (ObjectConverter.toInt(mapData.get("type")) == 2) { // 强制更新
                    confirmDialog.setBackDismissible(false);
                    confirmDialog.setMessageText("请立即更新");
                    confirmDialog.setSingleButton(true);
                    // Returning true consumes every key event, back included, so keys cannot close
                    // the forced dialog.
                    confirmDialog.addOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return true;
                        }
                    });
                } else {
                    confirmDialog.setMessageText("是否立即更新?");
                }
                // apk_url is set as the dialog tag, which ApkUpdateListener reads, and also passed
                // as the dialog argument.
                showCustomDialogWithArgs(dialogUpdate, confirmDialog, null, mapData.get("apk_url"));
            }
        }
    }

    @Override
    public void handleResponse(String res, int requestCode, Object... args) {
        // For code 2 only the refresh spinner stops; for code 7 the failure is reported and the
        // profile reloaded under code 2 so the server avatar replaces the photo shown locally;
        // every code then reaches the base handler.
        switch (requestCode) {
            case 2: {
                refreshLayout.setRefreshing(false);
                break;
            }
            case 7: {
                logMessage("上传头像失败,请重试");
                requestRiderDetail(2);
                break;
            }
        }
        super.handleResponse(res, requestCode, args);
    }

    @Override
    public void onItemClick(BottomListDialog dialog, BottomListDialog.ListItem item, TextView textView, int position, Object arg) {
        switch (position) {
            case 0: {
                // A timestamped png name gives each capture its own file, and the path is kept in
                // photoPath for onActivityResult.
                photoPath = FileUtils.getFilePath(System.currentTimeMillis() + ".png", true);
                IntentUtils.takePhoto(this, photoPath);
                break;
            }
            case 1: {
                Intent intent = new Intent(getContext(), PhotoAlbumActivity.class);
                intent.putExtra("b_isSingle", true);
                // Request 563 asks the album for a single image, returned in the "pickImage" list.
                startActivityForResult(intent, 563);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled capture, pick or settings visit does nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The cases fall through on purpose: 563 takes the first picked path then
                // continues into 18 and 1, 18 shows the photo in iv_logo then continues into 1,
                // and 1 only uploads.
                case 563: {
                    List<String> list = data.getStringArrayListExtra("pickImage");
                    photoPath = list.get(0);
                }
                // 选图后同样显示头像并上传
                case 18: {
                    ImageLoader.getInstance().load(photoPath, (ImageView) findViewByIdCached(R.id.iv_logo),
                            ImageLoader.ImageSource.STORAGE, new CircleTransformation(getContext()));
                }
                case 1: {
                    ImageCache imageCache = new ImageCache(null, null);
                    // The image goes up under "img" together with the current userName, and the
                    // reply arrives as code 7.
                    imageCache.putEntry("img", new ImageCache.CacheEntry(photoPath, 1000));
                    sendRequestWithFiles(ApiConfig.buildApiUrl("site/User/personalInfoUpdateByUser"),
                            new CommonParams(new String[] {"name"}, new String[] {userName}), imageCache, 7);
                    break;
                }
                case 107: {
                    // Code 107 returns from the unknown-sources settings screen and retries
                    // installApk with apkPath.
                    installApk(apkPath);
                    break;
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Reloads the profile under code 2, which also stops the spinner when the reply arrives.
        sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/riderDetail"), new CommonParams(), 2);
    }

    @Override
    protected Dialog buildDialog(int id, Bundle args, Object arg) {
        // Dialogs are built by id; the value passed to showDialogWithArgs arrives as arg and fills
        // the message.
        switch (id) {
            case dialogNickname: {
                NicknameInputDialog dialog = new NicknameInputDialog(getContext()).setTitle("修改个人信息昵称")
                        .setHint("填写个人信息昵称").setConfirmListener(new NicknameListener());
                return dialog;
            }
            case dialogCall: {
                ConfirmDialog dialog = new ConfirmDialog(getContext()).setTitleText("拨打电话")
                        .setMessageText((String) arg).setButtonClickListener(new CallDialogListener());
                return dialog;
            }
            case dialogAuthRejected: {
                ConfirmDialog confirmDialog = new ConfirmDialog(getContext()).setTitleText("您的认证未通过")
                        .setPositiveText("查看详情").setSingleButton(true);
                // The message is the reject reason from arg, while the details button opens
                // AuthInfoFragment with the rejectReason field, set from the same rider-detail
                // reply.
                confirmDialog.setMessageText((String) arg);
                confirmDialog.setButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View view, Object tag, int which) {
                        if (view.getId() == R.id.btn_positive) {
                            openActivityWithArgs(OrderAct.class, new String[]{"what_ultimate_key",
                                            "ultimate_jump_class", "s_reject_reason"},
                                    new Object[]{"key_ultimate_frag_jump", AuthInfoFragment.class, rejectReason}, false);
                        }
                    }
                });
                return confirmDialog;
            }
            case dialogDownload: {
                LoadingDialog loadingDialog = new LoadingDialog(getContext());
                // Closing the download dialog runs onDismiss, which cancels the download.
                loadingDialog.addOnDismissListener(this);
                loadingDialog.setStyle(LoadingDialog.LoadingStyle.DOWNLOAD);
                return loadingDialog;
            }
            // Id 2 yields a single-button notice that the information is under review.
            case 2: {
                ConfirmDialog dialog = new ConfirmDialog(getContext()).setTitleText("信息审核中,请耐心等待...")
                        .setSingleButton(true);
                return dialog;
            }
            default: {
                // Other ids, including 0 and 98, are built by the base class.
                return super.buildDialog(id, args, arg);
            }
        }
    }

    @Override
    public boolean shouldShowLoading(int code) {
        // The code is a request code: off-work (3), version check (4), identity detail (6), avatar
        // upload (7) and service phone (8) show loading, while 2, 9 and 10 do not.
        switch (code) {
            case dialogUnknownSource:
            case dialogCall:
            case dialogAuthRejected:
            case 7:
            case 8:
                return true;
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private class InstallSettingsListener implements ConfirmDialog.OnButtonClickListener {

        @Override
        public void onButtonClick(View view, Object tag, int which) {
            if (view.getId() == R.id.btn_positive) {
                openInstallSettings();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The fragment was passed as the download tag in downloadApk, so cancelling with this
        // fragment targets that download.
        HttpClient.cancel(this);
    }

    @Override
    protected void onDialogShown(int id, Dialog dialog, Bundle tag, Object arg) {
        super.onDialogShown(id, dialog, tag, arg);
        // The instanceof check keeps a dialog of another type under dialogCall from causing a cast
        // failure.
        ConfirmDialog confirmDialog = dialog instanceof ConfirmDialog ? (ConfirmDialog) dialog : null;
        switch (id) {
            case dialogCall: {
                if (confirmDialog != null) {
                    confirmDialog.setPositiveText("呼叫");
                }
                break;
            }
            case dialogDownload: {
                ((LoadingDialog) dialog).setMessage("0%");
                break;
            }
        }
    }

    @Override
    public void loadData() {
        Log.e("debugtest", "走该方法了");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grant results are handed to CameraStoragePermissions, the same helper that made the
        // camera and storage requests.
        CameraStoragePermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnPermissionDenied("android.permission.WRITE_EXTERNAL_STORAGE")
    void onStorageDenied() {
        logMessage(getString(R.string.BZText_format_permission_denied, "内部储存"));
    }

    @OnNeverAskAgain("android.permission.WRITE_EXTERNAL_STORAGE")
    void onStorageNeverAskAgain() {
        logMessage(getString(R.string.BZText_format_permission_forbidden, "内部储存"));
    }

    @NeedsPermission("android.permission.WRITE_EXTERNAL_STORAGE")
    void downloadApk(String url) {
        showDialogById(dialogDownload);
        String filePath = FileUtils.getFilePath("lenglianwuliu.apk", true, FileUtils.FileType.FILE);
        HttpClient.createDownload(this, this, this, filePath).download(url, (Object) this);
    }

    @Override
    public void onProgress(Object[] tags) {
        // tags[2] is bytes received and tags[3] the total; for example 512 of 2048 gives 25%, and
        // integer division turns 2047 of 2048 into 99%.
        if (getDialog(dialogDownload) != null) {
            long progress = (Long) tags[2];
            long total = (Long) tags[3];
            // Without a known size (-1 or 0) there is no percentage to show.
            if (total > 0) {
                ((LoadingDialog) getDialog(dialogDownload)).setMessage(progress * 100 / total + "%");
            }
        }
    }

    @Override
    public void onSuccess(String path, Object tag) {
        // apkPath becomes the local file before the check, so a later retry uses it; the APK is
        // installed only when the signature check passes, and the dialog closes either way.
        apkPath = path;
        if (isSignedAsThisApp(path)) {
            IntentUtils.installApk(getContext(), new File(path));
        } else {
            logMessage("安装包校验失败");
        }
        dismissDialog(dialogDownload);
    }

    @SuppressWarnings("deprecation")
    private boolean isSignedAsThisApp(String path) {
        PackageManager pm = getContext().getPackageManager();
        String ownPackage = getContext().getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !ownPackage.equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(ownPackage, PackageManager.GET_SIGNATURES);
            // Without signatures for the installed app there is nothing to compare, so the archive
            // is refused.
            if (own.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(own.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onFailure() {
        // Closing the download dialog also runs onDismiss, through the dismiss listener added in
        // buildDialog.
        dismissDialog(dialogDownload);
    }

    private class ApkUpdateListener implements ConfirmDialog.OnButtonClickListener {

        @Override
        public void onButtonClick(View view, Object tag, int which) {
            if (view.getId() == R.id.btn_positive) {
                // baseUrl and the tag are joined directly, with no separator added between them.
                apkPath = ApiConfig.baseUrl + ObjectConverter.toStr(tag);
                installApk(apkPath);
            }
        }
    }

    private void installApk(String path) {
        // From API 26, when installs from this app are not allowed, a dialog that keys cannot
        // close points to settings and the method returns without downloading; onActivityResult
        // 107 retries afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = getContext().getPackageManager().canRequestPackageInstalls();
            if (!b) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ConfirmDialog dialog = new ConfirmDialog(getContext());
                    dialog.setTitleText("重要!");
                    dialog.setMessageText("安装应用需要打开未知来源权限，请去设置中开启应用权限，以允许安装来自此来源的应用!");
                    dialog.setPositiveText("马上去设置");
                    dialog.setSingleButton(true);
                    dialog.setButtonClickListener(new InstallSettingsListener());
                    dialog.addOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return true;
                        }
                    });
                    showCustomDialog(dialogUnknownSource, dialog);
                }
                return;
            }
        }
        // Below API 26, or once installs are allowed, the path goes to the storage permission
        // request as the download URL.
        CameraStoragePermissions.requestStorageForFile(PersonalCenterFragment.this, path);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openInstallSettings() {
        // Opens this package's unknown-sources page; returning from it arrives as request 107.
        Uri packageURI = Uri.parse("package:" + getContext().getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 107);
    }

    /**
     * Starts empty and is replaced by reject_reason in each rider-detail reply read by
     * handleLegacyResult.
     */
    private String rejectReason = "";
    private class CallDialogListener implements ConfirmDialog.OnButtonClickListener {

        @Override
        public void onButtonClick(View view, Object tag, int which) {
            if (view.getId() == R.id.btn_positive) {
                // Dials the tag passed to the listener by the call dialog.
                IntentUtils.dialPhone(getContext(), (String) tag);
            }
        }
    }

    @Override
    public void onReceivedEventMessageWithMain(EventMessage message) {
        if (message.getName().equals(LoginFragment.class.getSimpleName())) {
            // Login flag 301 resets the name label to the not-logged-in text; any other login
            // message reloads the profile.
            if (message.getFlag() == 301) {
                ((TextView) findViewByIdCached(R.id.tv_name)).setText("用户未登录");
            } else {
                requestRiderDetail(2);
            }
        } else if (message.getName().equals(DriverCarInfoFragment.class.getSimpleName())) {
            requestRiderDetail(2);
        } else if (message.getName().equals(MapFragment.class.getSimpleName())
                && message.getFlag() == RequestCodes.workStarted) {
            setViewVisibilityById(R.id.btn_go_off_work, View.VISIBLE);
        }
    }

    private class NicknameListener implements NicknameInputCallback {

        @Override
        public void onConfirm(View view, Object tag, String name) {
            // An empty name keeps the dialog open with a warning and sends nothing.
            if (EmptyUtils.hasEmptyValue(name)) {
                logMessage("昵称不能为空！");
            } else {
                sendRequestWithCode(ApiConfig.buildApiUrl("site/User/personalNameUpdateBySite"),
                        new CommonParams(new String[] {"name"}, new String[] {name}), 9, name);
                dismissDialog(dialogNickname);
            }
        }
    }

    @Override
    public void onDownloadStart() {

    }
}
