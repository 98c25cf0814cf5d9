/*
 * Shows a three-column grid of images from one album or from recent photos and returns the picked
 * paths as the "pickImage" string list through setResultAndFinish. getCustomContentView reads
 * b_isSingle and, in multi mode, adds a bottom bar with preview and finish; initData reads the
 * limit and sets up the grid, and loadImages fills the adapter from the album arguments or, for
 * recent photos, from MediaStore after ImagePickPermissions grants storage access. selectedPaths
 * is the shared selection read by bindViewHolder, changed by taps and by the preview activity's
 * result, and sent back as the result. goBack swaps in a fresh AlbumListFragment, handing it the
 * loaded items the first time.
 */
package com.quavitec.bzframeworkphoto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitec.bzframeworkcomponent.recycleview.adapter.BaseDataAdapter;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.ItemViewHolder;
import com.quavitec.bzframeworkimageloader.ImageLoader;
import com.quavitec.bzframeworkimageloader.ImageUtil;
import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.bzframeworkpublic.ToastUtils;
import com.quavitec.bzframeworkui.RefreshRecyclerFragment;
import com.quavitec.utils.ColorUtils;
import com.quavitec.utils.DimensionUtils;
import com.quavitec.utils.DrawableUtils;
import com.quavitec.utils.ScreenInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ImagePickFragment extends RefreshRecyclerFragment<BaseDataAdapter<Map<String, Object>>, Map<String, Object>> implements View.OnClickListener, BaseDataAdapter.ItemClickListener<Map<String, Object>> {
    /**
     * Selection limit from i_max_select; 9 when the arguments or the key are missing.
     */
    private int maxSelect;
    private boolean isSingle;
    /**
     * Picked paths in pick order; created in initData before loadImages so binding can read it.
     */
    private ArrayList<String> selectedPaths;

    /**
     * Created only in multi mode; in single mode both stay null.
     */
    private TextView previewText, finishText;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem menuItem = menu.add(Menu.NONE, R.id.menu_action_cancel, Menu.NONE, android.R.string.cancel);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes to the superclass; any other item, such as cancel, returns to the album list
        // and is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        goBack(true);
        return true;
    }

    @Override
    public void setupTitle() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initView() {
        setEmptyView(R.layout.lay_empty_photo);
        refreshEmptyState();
    }

    private int selectedIndex = DEFAULT_SELECTED_INDEX;

    @SuppressWarnings("unchecked")
    @Override
    public View getCustomContentView() {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Height 0 with weight 1 lets the list take whatever height the bottom bar leaves.
        View recycleView = inflater.inflate(R.layout.lay_simple_ultimate_refresh_recycle_view, container, false);
        LinearLayout.LayoutParams listLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1.0f
        );
        recycleView.setLayoutParams(listLayout);
        container.addView(recycleView);
        // b_isSingle must be present, since a missing value cannot be unboxed to boolean.
        isSingle = (boolean) getArgumentsMap("b_isSingle").get("b_isSingle");
        if (!isSingle) {
            View divider = new View(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) DimensionUtils.dpToPx(1.0f)
            );
            divider.setLayoutParams(layoutParams);
            divider.setBackgroundResource(R.color.c_c9c9c9);
            container.addView(divider);
            previewText = new TextView(getContext());
            finishText = new TextView(getContext());
            RelativeLayout layout = new RelativeLayout(getContext());
            layout.setBackgroundColor(Color.WHITE);
            layout.setPadding((int) DimensionUtils.dpToPx(14.0f),
                    (int) DimensionUtils.dpToPx(13.0f),
                    (int) DimensionUtils.dpToPx(14.0f),
                    (int) DimensionUtils.dpToPx(13.0f));
            RelativeLayout.LayoutParams layoutLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            previewText.setText(R.string.text_preview);
            DrawableUtils.setTextColorStates(previewText, Color.BLACK, ColorUtils.stateColor(Color.BLACK, 1), 1, 1);
            layoutLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            layoutLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            previewText.setLayoutParams(layoutLayout);
            previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenInfo.scaleSize(45.0f));
            // Starts disabled because nothing is selected yet; updateBottomBar enables it once the
            // first path is picked.
            setEnabledRecursive(previewText, false);
            finishText.setText(R.string.text_finish);
            // Finish text uses the theme's colorPrimary, or color_theme when the attribute is
            // absent; white is swapped for color_theme because the bar behind it is white.
            TypedArray typedArray = getActivity().obtainStyledAttributes(new int[]{R.attr.colorPrimary});
            int color = typedArray.getColor(0, getResources().getColor(R.color.color_theme));
            if (color == Color.WHITE)
                color = getThemeColor(R.color.color_theme);
            typedArray.recycle();
            DrawableUtils.setTextColorStates(finishText, color, ColorUtils.stateColor(color, 1), 1, 1);
            layoutLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            layoutLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layoutLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            finishText.setLayoutParams(layoutLayout);
            finishText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenInfo.scaleSize(45.0f));
            // Finish starts disabled as well, until updateBottomBar sees a selection.
            setEnabledRecursive(finishText, false);
            layout.addView(previewText);
            layout.addView(finishText);
            container.addView(layout);

            // Both views are handled in onClick.
            setClickListeners(this, previewText, finishText);
        }
        return container;
    }

    @Override
    protected void setupViews() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        maxSelect = getArguments() == null ? DEFAULT_MAX_SELECT : getArguments().getInt("i_max_select", DEFAULT_MAX_SELECT);
        // Three columns scrolling vertically.
        setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        removeCurrentItemDecoration();
        setItemClickListener(this);
        selectedPaths = new ArrayList<>();
        if (!isSingle) {
            RecyclerView.ItemAnimator animator = getRecyclerView().getItemAnimator();
            // In multi mode change animations are off, so notifyItemChanged after a tap redraws
            // the check mark without a cross-fade.
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
        }
        // Runs last, after selectedPaths exists, since filling the adapter binds rows that read
        // it.
        loadImages();
    }

    /**
     * Only the first goBack hands the loaded items to the album list; after that the new list is
     * created without arguments.
     */
    private boolean needsReload = true;

    private void loadImages() {
        // Title comes from s_dir_name, or from the recent-photos text when it is empty.
        Object dirName = getArgumentsMap("s_dir_name").get("s_dir_name");
        // The recent-photos view is chosen when there is no directory name argument; its rows are
        // loaded from MediaStore after a storage permission check instead of being taken from
        // arguments.
        boolean isRecentPhotos = hasEmptyValue(dirName);
        if (isRecentPhotos)
            dirName = getString(R.string.text_recent_photos);
        setTitle((String) dirName);
        if (isRecentPhotos) {
            ImagePickPermissions.checkAndLoad(this);
        } else {
            Map<String, Object> arguments = getArgumentsMap("L_data", "s_dir_path");
            String dirPath = (String) arguments.get("s_dir_path");
            // From an album row, each map holds a file name under "_data" and a b_is_from_root
            // flag; from the recent row, maps already carry "imagePath".
            List<Map<String, Object>> data = (List<Map<String, Object>>) arguments.get("L_data");
            List<Map<String, Object>> converted;
            // The recent row of AlbumListFragment is recognised by its name, and its list is used
            // as it stands.
            if (dirName.equals(getString(R.string.text_recent_photos)))
                converted = data;
            else {
                converted = new ArrayList<>();
                Map<String, Object> map;
                for (Map<String, Object> originMap : data) {
                    map = new HashMap<>();
                    // With root "/storage/emulated/0", dirPath "/DCIM/Camera" and "_data" "a.jpg"
                    // this gives "/storage/emulated/0/DCIM/Camera/a.jpg"; without the flag only
                    // dirPath and the name are joined.
                    map.put("imagePath", String.format("%s%s/%s", ((boolean) originMap.get("b_is_from_root") ? AlbumListFragment.storageRoot : ""), dirPath, originMap.get("_data")));
                    converted.add(map);
                }
            }
            getAdapter().setItems(converted, true);
        }
    }

    @Override
    public void goBack(boolean isback) {
        AlbumListFragment targetFragment = new AlbumListFragment();
        if (needsReload) {
            needsReload = false;
            List<Map<String, Object>> data = getAdapter().getItems();
            // An empty or null item list becomes a new empty list, so AlbumListFragment still sees
            // a List and shows its recent row with size 0; the limit and mode are passed on too.
            Object[] params = new Object[]{EmptyUtils.isEmptyCollection(data) ? new ArrayList<>() : data, maxSelect, isSingle};
            targetFragment.withArguments(new String[]{"L_data", "i_max_select", "b_isSingle"}, params);
        }
        addFragment(targetFragment, false);
    }

    @Override
    protected boolean onBackKeyIntercept() {
        goBack(true);
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBackgroundTask(int flags, Object... params) {
        // Used only for recent photos; the flags are ignored, and when the cursor is null nothing
        // is posted and the grid stays empty.
        ImageUtil.scanExternalStorage();
        // JPEGs and PNGs of the last month; MediaStore's dates are seconds since the epoch.
        Cursor cursor = getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                "(" + MediaStore.Images.Media.MIME_TYPE + " = ? or " + MediaStore.Images.Media.MIME_TYPE + " = ?)" + " and " + MediaStore.Images.Media.DATE_MODIFIED + " >= " + " strftime('%s', 'now', '-1 months')",
                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        final List<Map<String, Object>> images = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            Map<String, Object> map;
            while (!cursor.isAfterLast()) {
                map = new HashMap<>();
                // DATA already holds the full path, so no root handling is needed here, unlike
                // loadImages.
                map.put("imagePath", cursor.getString(0));
                images.add(map);
                cursor.moveToNext();
            }
            cursor.close();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter is updated on the UI thread.
                    updateData(images, true);
                }
            });
        }
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.lay_photo_album_item;
    }

    @Override
    protected void bindViewHolder(Map<String, Object> data, ItemViewHolder holder, int position) {
        ImageView img = (ImageView) holder.getView(R.id.iv_img);
        String path = (String) data.get("imagePath");
        // The pick icon is cleared before a recycled holder is rebound, then set again below.
        holder.setImageBitmapById(R.id.iv_item_pick, null);
        holder.loadImageById(path, R.id.iv_img, ImageLoader.ImageSource.STORAGE);
        ImageView pickView = (ImageView) holder.getView(R.id.iv_item_pick);
        // Selection is matched by path, not position, so check marks follow images when rows are
        // rebound.
        if (selectedPaths.contains(path)) {
            pickView.setImageResource(R.drawable.icon_check_selected);
            // Selected images are tinted with c_jumbo; unselected ones have the filter removed, as
            // recycled views may still carry it.
            img.setColorFilter(getResources().getColor(R.color.c_jumbo));
        } else {
            pickView.setImageResource(R.drawable.icon_check_normal);
            img.setColorFilter(null);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (v == previewText) {
            // Preview opens DisplayImageActivity in review mode with the current selection under
            // request code 563; any other click here comes from finishText, which returns the
            // selection.
            openActivityForResult(DisplayImageActivity.class, new String[]{"s_display_mode", "s_data_type", "c_data", "i_load_type"}, new Object[]{"review", "data_list", selectedPaths, ImageLoader.ImageSource.STORAGE.ordinal()}, 563);
        } else {
            intent = new Intent();
            intent.putStringArrayListExtra("pickImage", selectedPaths);
            setResultAndFinish(Activity.RESULT_OK, intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // RESULT_OK from the preview is passed straight on as this screen's result. Otherwise a
        // returned intent carries the edited "pickImage" list, which replaces selectedPaths, and
        // every row is rebound so its check mark matches. The request code is not checked.
        if (resultCode == Activity.RESULT_OK) {
            setResultAndFinish(resultCode, resultIntent);
        } else {
            if (resultIntent != null) {
                selectedPaths.clear();
                selectedPaths.addAll(resultIntent.getStringArrayListExtra("pickImage"));
                getAdapter().notifyItemRangeChanged(0, getAdapter().getAdapterItemCount());
            }
            updateBottomBar();
        }
    }

    @Override
    public void onItemClick(Map<String, Object> data, View v, int position, long id, int viewType) {
        String path = (String) data.get("imagePath");
        // Single mode finishes on the first tap, returning a list holding just that path.
        if (isSingle) {
            Intent intent = new Intent();
            selectedPaths.add(path);
            intent.putStringArrayListExtra("pickImage", selectedPaths);
            setResultAndFinish(Activity.RESULT_OK, intent);
        } else
            toggleSelection(position);
    }

    private static final int DEFAULT_SELECTED_INDEX = -1, DEFAULT_MAX_SELECT = 9;

    /**
     * With maxSelect 9 and 9 picked, tapping an unpicked image shows the limit toast and returns
     * before any redraw, while tapping a picked one still removes it, as the limit is checked only
     * when adding.
     */
    private void toggleSelection(int position) {
        Map<String, Object> selectedMap = getAdapter().getItems().get(position);
        String selectedPath = (String) selectedMap.get("imagePath");
        if (selectedPaths.contains(selectedPath))
            selectedPaths.remove(selectedPath);
        else {
            if (isSelectionFull())
                return;
            selectedPaths.add(selectedPath);
        }
        updateBottomBar();
        getAdapter().notifyItemChanged(position);
    }

    public void updateBottomBar() {
        // Both buttons are enabled only while at least one path is selected.
        if (selectedPaths.size() > 0) {
            setEnabledRecursive(previewText, true);
            setEnabledRecursive(finishText, true);
        } else {
            setEnabledRecursive(previewText, false);
            setEnabledRecursive(finishText, false);
        }
    }

    private boolean isSelectionFull() {
        // Has a side effect: shows the limit toast when it returns true.
        if (selectedPaths.size() >= maxSelect) {
            ToastUtils.showShortToast(getString(R.string.text_f_max_images, maxSelect));
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper acts only on request code 0, the code checkAndLoad uses.
        ImagePickPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE})
    void loadRecentImages() {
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
