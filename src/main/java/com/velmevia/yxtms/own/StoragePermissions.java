/*
 * Requests SettingsFragment's runtime permission for external-storage writes and resumes the
 * waiting action when the answer comes back. requestStorageForFile leads to downloadApk under code
 * 4, and requestStorageForMap leads to persistData under code 5. When the permission is already
 * held the action runs immediately; otherwise a GrantableRequest is stored in a static field and
 * the request is made. The fragment must forward its results to onRequestPermissionsResult here,
 * which grants, reports a denial or reports "never ask again", then clears the waiting request.
 */
package com.velmevia.yxtms.own;

import android.Manifest;

import java.lang.ref.WeakReference;
import java.util.Map;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class StoragePermissions {

	static void onRequestPermissionsResult(final SettingsFragment target, int requestCode, int[] grantResults) {
		switch (requestCode) {
			case 4:
				if (PermissionUtils.verifyPermissions(grantResults)) {
					if (pendingFileRequest != null) {
						pendingFileRequest.grant();
					}
				} else {
					// With no rationale left to show after a refusal, Android will not ask again,
					// so the "never ask again" message is used.
					if (!PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
						target.onStorageNeverAskAgain();
					} else {
						target.onStorageDenied();
					}
				}
				// Reset on every outcome so a later code 4 result cannot start the download twice.
				pendingFileRequest = null;
				break;
			case 5:
				if (PermissionUtils.verifyPermissions(grantResults)) {
					if (pendingMapRequest != null) {
						pendingMapRequest.grant();
					}
				} else {
					if (!PermissionUtils.shouldShowRequestPermissionRationale(target, storageMapPermissions)) {
						target.onStorageNeverAskAgain();
					} else {
						target.onStorageDenied();
					}
				}
				pendingMapRequest = null;
				break;
			default:
				break;
		}
	}

	private static final String[] storageMapPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * One slot for all callers, so a second request made before the result arrives replaces the
	 * first.
	 */
	private static GrantableRequest pendingMapRequest;

	static void requestStorageForMap(SettingsFragment target, Map<String, Object> dataMap) {
		if (PermissionUtils.hasSelfPermissions(target.getActivity(), storageMapPermissions)) {
			target.persistData(dataMap);
		} else {
			pendingMapRequest = new MapStorageRequest(target, dataMap);
			target.requestPermissions(storageMapPermissions, 5);
		}
	}

	/**
	 * The weak reference keeps a waiting request from holding a destroyed fragment, and each
	 * callback returns quietly once the fragment has been collected.
	 */
	private static final class MapStorageRequest implements GrantableRequest {

		private final WeakReference<SettingsFragment> fragmentRef;
		private final Map<String, Object> dataMap;

		private MapStorageRequest(SettingsFragment fragment, Map<String, Object> dataMap) {
			this.fragmentRef = new WeakReference<>(fragment);
			this.dataMap = dataMap;
		}

		@Override
		public void proceed() {
			final SettingsFragment target = fragmentRef.get();
			if (target == null) {
				return;
			}
			target.requestPermissions(storageMapPermissions, 5);
		}

		@Override
		public void cancel() {
			final SettingsFragment target = fragmentRef.get();
			if (target == null) {
				return;
			}
			target.onStorageDenied();
		}

		@Override
		public void grant() {
			final SettingsFragment target = fragmentRef.get();
			if (target == null) {
				return;
			}
			target.persistData(dataMap);
		}
	}

	private static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	private static GrantableRequest pendingFileRequest;

	static void requestStorageForFile(SettingsFragment target, String fileUrl) {
		if (PermissionUtils.hasSelfPermissions(target.getActivity(), storagePermissions)) {
			target.downloadApk(fileUrl);
		} else {
			pendingFileRequest = new FileStorageRequest(target, fileUrl);
			target.requestPermissions(storagePermissions, 4);
		}
	}

	/**
	 * Keeps the download URL in fileName. proceed requests again under code 4, cancel reports a
	 * denial, and grant starts downloadApk with the URL.
	 */
	private static final class FileStorageRequest implements GrantableRequest {

		private final WeakReference<SettingsFragment> fragmentRef;
		private final String fileName;

		private FileStorageRequest(SettingsFragment activity, String fileUrl) {
			this.fragmentRef = new WeakReference<>(activity);
			this.fileName = fileUrl;
		}

		@Override
		public void proceed() {
			final SettingsFragment target = fragmentRef.get();
			if (target == null) {
				return;
			}
			target.requestPermissions(storagePermissions, 4);
		}

		@Override
		public void cancel() {
			final SettingsFragment target = fragmentRef.get();
			if (target == null) {
				return;
			}
			target.onStorageDenied();
		}

		@Override
		public void grant() {
			final SettingsFragment target = fragmentRef.get();
			if (target == null) {
				return;
			}
			target.downloadApk(fileName);
		}
	}
}
