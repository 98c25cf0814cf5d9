/*
 * Handles PersonalCenterFragment's runtime-permission requests for the camera and for
 * external-storage writes, and dispatches the results back to it. Each request method runs its
 * action straight away when the permission is already held. Otherwise it asks the fragment to
 * request the permission under a fixed code: 1 for the camera, 2 for a file download, 3 for map
 * data. For storage, the action waits in a static GrantableRequest until
 * onRequestPermissionsResult sees the matching code, so the fragment must forward its permission
 * results here for anything to continue.
 */
package com.velmevia.yxtms.own;

import android.Manifest;

import java.lang.ref.WeakReference;
import java.util.Map;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class CameraStoragePermissions {

	private static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};

	/**
	 * A grant runs the waiting action. A refusal with no rationale left to show is reported as
	 * "never ask again", and any other refusal as a plain denial.
	 */
	static void onRequestPermissionsResult(final PersonalCenterFragment target, int requestCode, int[] grantResults) {
		switch (requestCode) {
			case 2:
				if (PermissionUtils.verifyPermissions(grantResults)) {
					if (pendingFileRequest != null) {
						pendingFileRequest.grant();
					}
				} else {
					if (!PermissionUtils.shouldShowRequestPermissionRationale(target, storagePermissions)) {
						target.onStorageNeverAskAgain();
					} else {
						target.onStorageDenied();
					}
				}
				// Cleared whatever the outcome, so a later result with code 2 cannot replay this
				// download.
				pendingFileRequest = null;
				break;
			case 3:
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
			// The camera path keeps no waiting request, so on success it opens the photo picker
			// directly.
			case 1:
				if (PermissionUtils.verifyPermissions(grantResults)) {
					target.openPhotoPicker();
				} else {
					if (!PermissionUtils.shouldShowRequestPermissionRationale(target, cameraPermissions)) {
						target.onCameraNeverAskAgain();
					} else {
						target.onCameraDenied();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Opens the picker at once when the camera is already granted; otherwise the answer arrives
	 * later through code 1.
	 */
	static void requestCamera(PersonalCenterFragment target) {
		if (PermissionUtils.hasSelfPermissions(target.getActivity(), cameraPermissions)) {
			target.openPhotoPicker();
		} else {
			target.requestPermissions(cameraPermissions, 1);
		}
	}

	private static final String[] storageMapPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * Shared by every caller, so a second map request made before the first result comes back
	 * replaces the one waiting here.
	 */
	private static GrantableRequest pendingMapRequest;

	static void requestStorageForMap(PersonalCenterFragment target, Map<String, Object> dataMap) {
		if (PermissionUtils.hasSelfPermissions(target.getActivity(), storageMapPermissions)) {
			target.onStoragePermitted(dataMap);
		} else {
			// Must be set before requestPermissions so the code 3 result finds something to grant.
			pendingMapRequest = new MapStorageRequest(target, dataMap);
			target.requestPermissions(storageMapPermissions, 3);
		}
	}

	/**
	 * Holds the fragment only weakly, so a waiting request does not keep a destroyed fragment
	 * alive, and every callback does nothing once the fragment is gone. proceed repeats the
	 * request with code 3, cancel reports a denial, and grant hands the saved map to
	 * onStoragePermitted.
	 */
	private static final class MapStorageRequest implements GrantableRequest {

		private final WeakReference<PersonalCenterFragment> activityRef;
		private final Map<String, Object> dataMap;

		private MapStorageRequest(PersonalCenterFragment activity, Map<String, Object> dataMap) {
			this.activityRef = new WeakReference<>(activity);
			this.dataMap = dataMap;
		}

		@Override
		public void proceed() {
			final PersonalCenterFragment target = activityRef.get();
			if (target == null) {
				return;
			}
			target.requestPermissions(storageMapPermissions, 3);
		}

		@Override
		public void cancel() {
			final PersonalCenterFragment target = activityRef.get();
			if (target == null) {
				return;
			}
			target.onStorageDenied();
		}

		@Override
		public void grant() {
			final PersonalCenterFragment target = activityRef.get();
			if (target == null) {
				return;
			}
			target.onStoragePermitted(dataMap);
		}
	}

	private static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	private static GrantableRequest pendingFileRequest;

	static void requestStorageForFile(PersonalCenterFragment target, String fileUrl) {
		if (PermissionUtils.hasSelfPermissions(target.getActivity(), storagePermissions)) {
			target.downloadApk(fileUrl);
		} else {
			pendingFileRequest = new FileStorageRequest(target, fileUrl);
			target.requestPermissions(storagePermissions, 2);
		}
	}

	/**
	 * Same pattern as MapStorageRequest, carrying the download URL and ending in downloadApk under
	 * code 2.
	 */
	private static final class FileStorageRequest implements GrantableRequest {

		private final WeakReference<PersonalCenterFragment> activityRef;
		private final String fileUrl;

		private FileStorageRequest(PersonalCenterFragment activity, String fileUrl) {
			this.activityRef = new WeakReference<>(activity);
			this.fileUrl = fileUrl;
		}

		@Override
		public void proceed() {
			final PersonalCenterFragment target = activityRef.get();
			if (target == null) {
				return;
			}
			target.requestPermissions(storagePermissions, 2);
		}

		@Override
		public void cancel() {
			final PersonalCenterFragment target = activityRef.get();
			if (target == null) {
				return;
			}
			target.onStorageDenied();
		}

		@Override
		public void grant() {
			final PersonalCenterFragment target = activityRef.get();
			if (target == null) {
				return;
			}
			target.downloadApk(fileUrl);
		}
	}
}
