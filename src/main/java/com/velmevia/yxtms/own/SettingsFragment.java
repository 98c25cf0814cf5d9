/*
 * Settings screen with links to password and phone changes, a version check with APK update, cache
 * clearing, a customer-service call and logout. Clicks send requests whose codes (1 for version, 3
 * for customer service) pick the branch in onResponse, and buildDialog builds dialogs by id (1
 * logout, 4 call, 99 download). An update runs from the version reply through a confirm dialog,
 * StoragePermissions.requestStorageForFile, downloadApk and the progress callbacks. It ends in
 * onSuccess, which installs the file only when its signer matches the installed app. Permission
 * results must be forwarded to StoragePermissions for a waiting download to start.
 */
package com.velmevia.yxtms.own;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velmevia.yxtms.R;
import com.velmevia.yxtms.base.ApiConfig;
import com.velmevia.yxtms.base.CodeHandlingFragment;
import com.velmevia.yxtms.base.CommonParams;
import com.velmevia.yxtms.loginAndRegister.LoginActivity;
import com.velmevia.yxtms.loginAndRegister.LoginFragment;
import com.velmevia.yxtms.util.AppVersionUtil;
import com.velmevia.yxtms.util.CacheUtils;
import com.quavitec.bzframeworkcomponent.dialog.ConfirmDialog;
import com.quavitec.bzframeworkcomponent.dialog.LoadingDialog;
import com.quavitec.bzframeworkpublic.IntentUtils;
import com.quavitec.bzframeworkpublic.event.EventMessage;
import com.quavitec.http.HttpClient;
import com.quavitec.utils.ActivityStack;
import com.quavitec.utils.AppUtils;
import com.quavitec.utils.FileUtils;
import com.quavitec.utils.JsonMapUtils;
import com.quavitec.utils.JsonUtils;
import com.quavitec.utils.ObjectConverter;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * 设置
 */
@RuntimePermissions
public class SettingsFragment extends CodeHandlingFragment implements
		DialogInterface.OnDismissListener, View.OnClickListener, HttpClient.DownloadListener {

	/**
	 * Used both to show and to build the phone-call dialog, so both sides must use this same
	 * value.
	 */
	private final int callDialogId = 4;
	protected final int downloadDialogId = 99;

	@Override
	protected int getLayoutRes() {
		return R.layout.lay_setting;
	}

	@Override
	protected void setupViews() {
		setTitle("设置");
	}

	@Override
	protected void initData(Bundle savedState) {
		setClickListenerByIds(this, R.id.relative_modify_pwd, R.id.relative_modify_phone, R.id.relative_check_update,
				R.id.received_clean_cache, R.id.received_customer_service, R.id.btn_exit);
		showCacheSize();
		((TextView) findViewByIdCached(R.id.tv_version)).setText(String.format("配送端 v%s", AppUtils.getVersionName(getContext())));
	}

	/**
	 * Exceptions from measuring the cache are printed and the label keeps its old text.
	 */
	private void showCacheSize() {
		try {
			((TextView) findViewByIdCached(R.id.tv_cache)).setText(CacheUtils.getCacheSize(getContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.relative_modify_pwd:
				addFragment(new ModifyPasswordFragment().withArguments(new String[]{"i_modify_type"},
						new Object[]{0}), true);
				break;
			case R.id.relative_modify_phone:
				addFragment(new ModifyPhoneFragment(), true);
				break;
			case R.id.relative_check_update:
				sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/checkVersion"), new CommonParams(), 1);
				break;
			case R.id.received_clean_cache:
				CacheUtils.clearCache(getContext());
				Toast.makeText(getContext(), "缓存已清理", Toast.LENGTH_SHORT).show();
				// Size is read again after clearing so the label shows what is left.
				showCacheSize();
				break;
			case R.id.received_customer_service:
				sendRequestWithCode(ApiConfig.buildApiUrl("site/AppApi/customerService"), new CommonParams(), 3);
				break;
			case R.id.btn_exit:
				showDialogById(1);
				break;
			default:
				break;
		}
	}

	@Override
	public void onResponse(String returnStr, int initCode,  Object... passParams) {
		switch (initCode) {
			case 1:
				// version_code alone decides whether an update is offered; apk_url rides along as
				// the dialog tag.
				Map<String, Object> versionInfo = JsonMapUtils.toMap(JsonMapUtils.toMap(returnStr).get("data"));
				int newVersion = ObjectConverter.toInt(versionInfo.get("version_code"));
				// Example: server code 12 against installed 10 gives 2, and the dialog appears; an
				// equal or older code just logs the up-to-date message.
				int offset = newVersion - AppVersionUtil.getVersionCode(getContext());
				if (offset > 0) {
					ConfirmDialog updateDialog = new ConfirmDialog(getContext())
							.setTitleText("发现新版本")
							.setTagChained(versionInfo.get("apk_url"))
							.setButtonClickListener(new DownloadListener());
					// Type 2 makes the update compulsory: the back button cannot dismiss the
					// dialog, a single button is shown, and the key listener consumes every key.
					if (ObjectConverter.toInt(versionInfo.get("type")) == 2) {
						// 强制更新
						updateDialog.setBackDismissible(false);
						updateDialog.setMessageText("请立即更新");
						updateDialog.setSingleButton(true);
						updateDialog.addOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								return true;
							}
						});
					} else {
						// 普通更新
						updateDialog.setMessageText("是否立即更新?");
					}
					showCustomDialogWithArgs(2, updateDialog, null, versionInfo.get("apk_url"));
				} else {
					logMessage("已是最新版本");
				}
				break;
			case 2:
				// Code 2 hands the reply's result object to the storage path, which reaches
				// persistData once write access is held.
				StoragePermissions.requestStorageForMap(this, (Map) JsonUtils.toMap(returnStr).get("result"));
				break;
			case 3:
				Map<?, ?> map = JsonUtils.toMap(returnStr);
				// The data value becomes the call dialog's message text through buildDialog's
				// extra.
				showDialogWithArgs(callDialogId, null, map.get("data"));
				break;
			default:
				break;
		}
	}

	/**
	 * Runs on the update dialog's positive button: the relative path kept as the tag is appended
	 * to ApiConfig.baseUrl, then write access is requested before downloading.
	 */
	private class DownloadListener implements ConfirmDialog.OnButtonClickListener {

		@Override
		public void onButtonClick(View view, Object tag, int dialogId) {
			if (view.getId() == R.id.btn_positive) {
				String fileUrl = ApiConfig.baseUrl + ObjectConverter.toStr(tag);
				StoragePermissions.requestStorageForFile(SettingsFragment.this, fileUrl);
			}
		}
	}

	@Override
	protected Dialog buildDialog(int dialogCode, Bundle savedState, Object extra) {
		switch (dialogCode){
			case 1:
				return new ConfirmDialog(getContext())
						.setMessageText("确定退出当前账号?")
						.setButtonClickListener(new ConfirmDialog.OnButtonClickListener() {
							@Override
							public void onButtonClick(View view, Object tag, int dialogId) {
								// On confirm, the saved password is overwritten with an empty
								// string rather than removed. Then the session ends, event 301
								// goes to the login fragment, and every activity except
								// LoginActivity is finished.
								if (view.getId() == R.id.btn_positive) {
									// 清除密码
									storeValues("user_info", new String[]{"s_pwd"}, new Object[]{""});
									logout();
									EventBus.getDefault().post(EventMessage.create(LoginFragment.class.getSimpleName(), 301));
									ActivityStack.getInstance().finishAllExcept(LoginActivity.class);
								}
							}
						});
			case callDialogId:
				return new ConfirmDialog(getContext())
						.setTitleText("拨打电话")
						.setMessageText((String) extra)
						.setButtonClickListener(new DialPhoneListener());
			case downloadDialogId:
				LoadingDialog downloadDialog = new LoadingDialog(getContext());
				// The fragment listens for this dialog closing so that onDismiss can cancel the
				// download.
				downloadDialog.addOnDismissListener(this);
				downloadDialog.setStyle(LoadingDialog.LoadingStyle.DOWNLOAD);
				return downloadDialog;
			default:
				return super.buildDialog(dialogCode, savedState, extra);
		}
	}

	@Override
	protected void onDialogShown(int dialogCode, Dialog dialog, Bundle savedState, Object extra) {
		super.onDialogShown(dialogCode, dialog, savedState, extra);
		ConfirmDialog confirmDialog = dialog instanceof ConfirmDialog ? (ConfirmDialog) dialog : null;
		switch (dialogCode) {
			case callDialogId:
				if (confirmDialog != null) {
					confirmDialog.setPositiveText("呼叫");
				}
				break;
			case downloadDialogId:
				((LoadingDialog) dialog).setMessage("0%");
				break;
			default:
				break;
		}
	}

	@Override
	public boolean shouldShowLoading(int code) {
		return true;
	}

	@Override
	public void onDownloadStart() {

	}

	private class DialPhoneListener implements ConfirmDialog.OnButtonClickListener {

		@Override
		public void onButtonClick(View view, Object tag, int dialogId) {
			if (view.getId() == R.id.btn_positive) {
				IntentUtils.dialPhone(getContext(), (String) tag);

			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Cancels HTTP work tagged with this fragment, the same object downloadApk passes as the
		// download's tag.
		HttpClient.cancel(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Codes 4 and 5 are handled by StoragePermissions; other codes fall through its default
		// branch.
		StoragePermissions.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	@OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
	void onStorageDenied() {
		logMessage(getString(R.string.BZText_format_permission_denied, "内部储存"));
	}

	@OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
	void onStorageNeverAskAgain() {
		logMessage(getString(R.string.BZText_format_permission_forbidden, "内部储存"));
	}

	@NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
	void downloadApk(String fileUrl) {
		// 准备文件下载
		showDialogById(downloadDialogId);
		String downloadDir = FileUtils.getFilePath("lenglianwuliu.apk", true, FileUtils.FileType.FILE);
		HttpClient.createDownload(this, this, this, downloadDir).download(fileUrl, (Object) this);
	}

	@NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
	void persistData(Map<String, Object> map) {
	}

	/**
	 * extras[2] is treated as the amount received and extras[3] as the total. Integer division
	 * truncates, so 1023 of 2048 shows 49%.
	 */
	@Override
	public void onProgress(Object[] extras) {
		// Without a known size (-1 or 0) there is no percentage to show.
		if (getDialog(downloadDialogId) != null && (long) extras[3] > 0) {
			((LoadingDialog) getDialog(downloadDialogId)).setMessage((long) extras[2] * 100 / (long) extras[3] + "%");
		}
	}

	@Override
	public void onSuccess(String filePath, Object extra) {
		File apkFile = new File(filePath);
		// A file whose package or signer does not match is deleted instead of installed; the
		// progress dialog closes in both cases.
		if (hasSameSigner(apkFile)) {
			IntentUtils.installApk(getContext(), apkFile);
		} else {
			apkFile.delete();
			logMessage("安装包校验失败");
		}
		dismissDialog(downloadDialogId);
	}

	/**
	 * Compares the downloaded archive with the installed app: the package names must match and the
	 * signature arrays must be equal element by element. Missing archive info or signatures, or an
	 * unknown package name, gives false.
	 */
	private boolean hasSameSigner(File apkFile) {
		try {
			PackageManager pm = getContext().getPackageManager();
			String packageName = getContext().getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || installed.signatures == null) {
				return false;
			}
			return packageName.equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onFailure() {
		// A failed download just closes the progress dialog; no message is shown here.
		dismissDialog(downloadDialogId);
	}
}
