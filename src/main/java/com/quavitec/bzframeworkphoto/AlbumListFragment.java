/*
 * Shows the device's JPEG and PNG images grouped by folder as albums, with a recent-photos row
 * first, and opens ImagePickFragment for the album the user taps. initData hands off to
 * AlbumListPermissions.checkAndLoad, which calls loadAlbums at once when READ_EXTERNAL_STORAGE is
 * held and otherwise requests it, so onRequestPermissionsResult routes the answer back. loadAlbums
 * leads to onBackgroundTask, which groups MediaStore rows by parent folder, builds one summary map
 * per folder, puts the recent entry at index 0 and posts the list to the UI thread. Tapping a row
 * passes that album's image list and the selection limits on to the picker.
 */
package com.quavitec.bzframeworkphoto;

import android.Manifest;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.quavitec.bzframeworkcomponent.recycleview.adapter.BaseDataAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.ItemViewHolder;
import com.quavitec.bzframeworkimageloader.ImageLoader;
import com.quavitec.bzframeworkimageloader.ImageUtil;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class AlbumListFragment extends RefreshRecyclerFragment<BaseDataAdapter<Map<String, Object>>, Map<String, Object>> implements BaseDataAdapter.ItemClickListener {
    /**
     * Absolute external storage path, read once when the class loads; ImagePickFragment also uses
     * it to rebuild full paths from the root-relative folder keys made in onBackgroundTask.
     */
    final static String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    @Override
    public void setupTitle() {
        setTitleRes(R.string.text_choose_album);
        setNavigationIcon(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The cancel item is always shown in the bar; onOptionsItemSelected sends every item, this
        // one included, back through goBack.
        MenuItem menuItem = menu.add(Menu.NONE, R.id.menu_action_cancel, Menu.NONE, android.R.string.cancel);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is not checked, so any selected item goes back before the superclass sees
        // it.
        goBack(true);
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean onBackKeyIntercept() {
        // Returning true reports the back key as handled once goBack has run.
        goBack(true);
        return true;
    }

    @Override
    protected void setupViews() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setFinished(true);
        setItemClickListener(this);
        // Either loads at once or asks for the permission; the answer comes back in
        // onRequestPermissionsResult.
        AlbumListPermissions.checkAndLoad(this);
    }

    @Override
    protected void bindViewHolder(Map<String, Object> data, ItemViewHolder holder, int position) {
        Object firstPath;
        // Position 0 is the recent entry from addRecentEntry, whose firstPath is already a full
        // imagePath and which has no b_is_from_root key, so it must not be unboxed; other rows get
        // storageRoot put back in front when their folder key had it stripped.
        if (position != 0) {
            firstPath = (boolean) data.get("b_is_from_root") ? String.format("%s/%s", storageRoot, data.get("firstPath")) : data.get("firstPath");
        } else
            firstPath = data.get("firstPath");
        holder.loadImageById((String) firstPath, R.id.iv_img, ImageLoader.ImageSource.STORAGE);
        // Label is the folder name and image count, e.g. "Camera(12)".
        holder.bindText(R.id.tv_dir, String.format("%s(%s)", data.get("dirName"), data.get("dirSize")));
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.lay_photo_album_list_item;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(Object data, View v, int position, long id, int viewType) {
        Map<String, Object> map = (Map<String, Object>) data;
        ImagePickFragment fragment = new ImagePickFragment();
        // For the recent row dirPath is absent and dirName equals the recent-photos text, which
        // ImagePickFragment checks to use the list as it stands; the limit defaults to 9.
        fragment.withArguments(
                new String[]{"s_dir_path", "L_data", "s_dir_name", "i_max_select", "b_isSingle"},
                new Object[]{map.get("dirPath"), map.get("dir"), map.get("dirName"), getArguments().getInt("i_max_select", 9),
                        getArguments().getBoolean("b_isSingle")});
        addFragment(fragment, true);
    }

    @Override
    public void onBackgroundTask(int flags, Object... params) {
        ImageUtil.scanExternalStorage();
        // Newest first by DATE_MODIFIED, so the first image added to each folder list is that
        // folder's newest and becomes its cover.
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED}, MediaStore.Images.Media.MIME_TYPE + " = ? or " + MediaStore.Images.Media.MIME_TYPE + " = ?" + " ", new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            String temp, imagePath;
            File imageFile;
            Map<String, List<Map<String, Object>>> dirs = new HashMap<>();
            Map<String, Object> dirInfoMap;
            cursor.moveToFirst();
            boolean b_is_from_root;
            while (!cursor.isAfterLast()) {
                imagePath = cursor.getString(0);
                imageFile = new File(imagePath);
                // Rows whose file no longer exists are skipped, so dirSize counts only files on
                // disk.
                if (imageFile.exists()) {
                    temp = imageFile.getParent();
                    // The assignment records the flag and, when set, cuts the root off: parent
                    // "/storage/emulated/0/DCIM/Camera" with that root gives key "/DCIM/Camera".
                    if (b_is_from_root = temp.contains(storageRoot))
                        temp = temp.substring(storageRoot.length(), temp.length());
                    // Only the file name is kept under "_data"; the full path is rebuilt later
                    // from the folder key.
                    String dir = imageFile.getName();
                    // A list is created only when its first image arrives, so no folder list is
                    // ever empty, which get(0) below relies on.
                    if (!dirs.containsKey(temp))
                        dirs.put(temp, new ArrayList<Map<String, Object>>());
                    List<Map<String, Object>> dirsList = dirs.get(temp);
                    dirInfoMap = new HashMap<>();
                    dirInfoMap.put("_data", dir);
                    dirInfoMap.put("date_modified", cursor.getLong(1));
                    dirInfoMap.put("b_is_from_root", b_is_from_root);
                    dirsList.add(dirInfoMap);
                }
                cursor.moveToNext();
            }
            String fullPath;
            List<Map<String, Object>> imageList;
            final List<Map<String, Object>> mergeList = new ArrayList<>();
            // HashMap iteration order is unspecified, so the order of album rows is not fixed.
            for (Map.Entry<String, List<Map<String, Object>>> entry : dirs.entrySet()) {
                dirInfoMap = new HashMap<>();
                fullPath = entry.getKey();
                imageList = entry.getValue();
                // Text after the last slash: key "/DCIM/Camera" gives "Camera".
                dirInfoMap.put("dirName", fullPath.substring(fullPath.lastIndexOf("/") + 1, fullPath.length()));
                dirInfoMap.put("dirSize", imageList.size());
                dirInfoMap.put("dir", imageList);
                // Cover path is the key plus the newest file name, e.g. "/DCIM/Camera/a.jpg".
                dirInfoMap.put("firstPath", String.format("%s/%s", fullPath, imageList.get(0).get("_data")));
                dirInfoMap.put("dirPath", fullPath);
                // The folder's root flag is taken from its first image.
                dirInfoMap.put("b_is_from_root", imageList.get(0).get("b_is_from_root"));
                mergeList.add(dirInfoMap);
            }
            cursor.close();
            // Inserted at index 0 before posting, which the position check in bindViewHolder
            // depends on.
            addRecentEntry(mergeList);
            // The adapter is updated on the UI thread, not from the background task.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateData(mergeList, true);
                }
            });
        }
    }

    /**
     * Builds the first row from the L_data argument, which ImagePickFragment.goBack fills with its
     * loaded imagePath maps. When the argument is missing, not a List or empty, the row has size 0
     * and no cover or image list; otherwise the list is copied into a new ArrayList.
     */
    private void addRecentEntry(List<Map<String, Object>> dirs) {
        int size = 0;
        Map<String, Object> recentDirMap = new HashMap<>();
        Object dataSource = getArgumentsMap("L_data").get("L_data");
        boolean isList = dataSource instanceof List;
        if (isList) {
            List mList = (List) dataSource;
            size = mList.size();
            if (size > 0) {
                //noinspection unchecked
                recentDirMap.put("firstPath", ((Map<String, Object>) mList.get(0)).get("imagePath"));
                //noinspection unchecked
                recentDirMap.put("dir", new ArrayList<Map<String, Object>>((List<Map<String, Object>>) mList));
            }
        }
        recentDirMap.put("dirName", getString(R.string.text_recent_photos));
        recentDirMap.put("dirSize", size);
        dirs.add(0, recentDirMap);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper acts only on request code 1, the code checkAndLoad uses.
        AlbumListPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void initView() {
        // The empty view's text1 later shows the permission messages set below.
        setEmptyView(R.layout.lay_empty_photo);
        refreshEmptyState();
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE})
    void loadAlbums() {
        // Leads to onBackgroundTask, which ignores the flag value.
        runInBackground(0);
    }

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE})
    void onStoragePermissionDenied() {
        logMessage(getString(R.string.BZText_format_permission_denied, "内存卡"));
        // Puts the denied message into the empty view.
        setTextOfView(getEmptyView().findViewById(android.R.id.text1), getString(R.string.BZText_format_permission_denied, "内存卡"));
    }

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE})
    void onStoragePermissionNeverAskAgain() {
        logMessage(getString(R.string.BZText_format_permission_forbidden, "内存卡"));
        // Puts the never-ask-again message into the empty view.
        setTextOfView(getEmptyView().findViewById(android.R.id.text1), getString(R.string.BZText_format_permission_forbidden, "内存卡"));
    }
}
