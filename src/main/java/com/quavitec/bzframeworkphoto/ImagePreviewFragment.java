/*
 * Full-screen, swipeable image preview configured by fragment arguments: a load type selecting the
 * ImageLoader source, a data type saying whether the images come as a List or a JSON string, a
 * start position, and a display mode. In "load" mode the pager shows a page counter and a download
 * button that saves the current image to the public Pictures folder, and tapping an image closes
 * the preview. In "review" mode a menu check adds or removes the current image from
 * selectedImages, a tap slides the bars away or back, and the done button or back key returns the
 * selected paths under "pickImage". currentIndex, kept current by the page listener, links the
 * pager to the counter and the check icon.
 */
package com.quavitec.bzframeworkphoto;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.ZoomOutTranformer;
import com.quavitec.bzframeworkcomponent.adapter.BasePagerAdapter;
import com.quavitec.bzframeworkcomponent.spinner.DownloadIndicator;
import com.quavitec.bzframeworkcomponent.spinner.IndicatorDrawable;
import com.quavitec.bzframeworkimageloader.ImageLoader;
import com.quavitec.bzframeworkimageloader.ImageUtil;
import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.bzframeworkpublic.log.Logger;
import com.quavitec.bzframeworkui.BaseFragment;
import com.quavitec.utils.ColorUtils;
import com.quavitec.utils.DrawableUtils;
import com.quavitec.utils.JsonUtils;
import com.quavitec.utils.ObjectConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePreviewFragment extends BaseFragment implements View.OnClickListener{
    private TextView indicator;
    private TextView doneButton;
    /** 用来展示图片的 */
    private ViewPager pager;
    /**
     * Image paths or URLs, one page each; the adapter's page count comes from this list.
     */
    private List<String> imageUrls;
    /**
     * Used in review mode only, where it starts as a copy of every image path; stays null in load
     * mode.
     */
    private ArrayList<String> selectedImages;
    /**
     * Index of the page on screen, set in initData and then by PageChangeListener.
     */
    private int currentIndex;
    /**
     * Ordinal of ImageLoader.ImageSource, converted with fromOrdinal for each load and save.
     */
    private int loadType;
    /**
     * Either "load" or "review"; defaults to "load" when the argument is empty.
     */
    private String displayMode;
    /**
     * Whether the done button and app bar are on screen; toggleBars flips it before each
     * animation.
     */
    private boolean barsVisible = true;

    /** base layout 启用flexible bar */
    @Override
    protected boolean isFlexibleEnabled() {
        return false;
    }

    /** content layout */
    @Override
    protected int getLayoutRes() {
        return R.layout.lay_display_image;
    }

    /** The bar's check for the current page, shown in review mode. */
    private MenuItem chooseItem;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The check item is added only in review mode, so chooseItem stays null otherwise and
        // updateChooseIcon then does nothing.
        if ("review".equals(getArguments().getString("s_display_mode"))) {
            chooseItem = menu.add(Menu.NONE, R.id.menu_action_choose, Menu.NONE, R.string.text_choose);
            chooseItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_action_choose) {
            // Toggles the current page's path: a present path is removed, an absent one added
            // back. If the same path occurs twice, remove drops only the first copy.
            String imagePath = imageUrls.get(currentIndex);
            if (selectedImages.contains(imagePath)) {
                selectedImages.remove(imagePath);
            } else {
                selectedImages.add(imagePath);
            }
            updateChooseIcon();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setupViews() {
        ViewGroup container = findViewByIdCached(R.id.frame_content);
        // The pager is created in code rather than inflated so the touch-safe ZoomViewPager can be
        // used, then added to the frame container.
        pager = new ZoomViewPager(getContext());
        container.addView(pager);
        indicator = findViewByIdCached(R.id.tv_indicator);

        // 先默认设置为全屏模式
        setContentFullScreen(true);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Map<String, Object> params = getArgumentsMap("i_load_type", "s_data_type", "i_position", "s_display_mode");
        displayMode = EmptyUtils.hasEmptyValue(params.get("s_display_mode")) ? "load" : params.get("s_display_mode").toString();
        // Unboxed directly, so i_load_type must be present.
        loadType = (int) params.get("i_load_type");
        // 解析参数
        if (params.get("s_data_type").equals("data_list")) {
            // 获取list数据
            Map<String, Object> data = getArgumentsMap("c_data");
            // "data_list": the argument already holds a List of strings.
            imageUrls = (List<String>) data.get("c_data");
        } else if (params.get("s_data_type").equals("data_json")) {
            Map<String, Object> data = getArgumentsMap("c_data");
            // "data_json": the argument is a JSON array string that is parsed into a list.
            imageUrls = (List<String>) JsonUtils.toList(ObjectConverter.toStr(data.get("c_data")));
        }
        Logger.debug("Display Images:" + imageUrls.toString());

        // Pages are built on demand in instantiateItem, so no prebuilt view list is passed.
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(null);
        pager.setAdapter(pagerAdapter);
        // The listener is registered before setCurrentItem below, so it sees the initial page
        // change.
        pager.addOnPageChangeListener(new PageChangeListener());

        // Load mode shows the download icon, drawn as a glyph from the bundled icon font.
        if (displayMode.equals("load")) {
            TextView tv_download= findViewByIdCached(R.id.tv_ic_download);
            tv_download.setVisibility(View.VISIBLE);
            setClickListeners(this, tv_download);
            Typeface fromAsset = Typeface.createFromAsset(getActivity().getAssets(), "ultimateIconfont/iconfont.ttf");
            tv_download.setTypeface(fromAsset);
        } else if (displayMode.equals("review")) {
            ((ViewGroup) getActivity().getWindow().getDecorView()).removeView(findViewByIdCached(R.id.rl_load));
            ((ViewGroup) getActivity().getWindow().getDecorView()).removeView(indicator);
            // Review mode takes the load bar and page counter off the decor view and shows the
            // review bar in their place.
            findViewByIdCached(R.id.rl_review).setVisibility(View.VISIBLE);
            doneButton = findViewByIdCached(R.id.tv_done);
            doneButton.setOnClickListener(this);
            // The done button's color comes from the theme's colorPrimary, or from color_theme
            // when the theme lacks it; recycle releases the TypedArray.
            TypedArray typedArray = getActivity().obtainStyledAttributes(new int[]{R.attr.colorPrimary});
            int color = typedArray.getColor(0, getResources().getColor(R.color.color_theme));
            typedArray.recycle();
            DrawableUtils.setTextColorStates(doneButton, color, ColorUtils.withAlpha(color, 80), 1, 1);
            // Every image starts selected, so pressing done right away returns the full list.
            selectedImages = new ArrayList<>();
            selectedImages.addAll(imageUrls);
        }

        // An empty position argument means the first page.
        int position = EmptyUtils.hasEmptyValue(params.get("i_position")) ? 0 : (int) params.get("i_position");
        currentIndex = position;
        if (position == 0) {
            // the first page fires no page selection, so update the indicator directly
            updateIndicator(position);
            updateChooseIcon();
        } else {
            // setCurrentItem to a non-zero page fires onPageSelected, which updates the counter
            // and the check icon.
            pager.setCurrentItem(position);
        }
        pager.setPageTransformer(true, new ZoomOutTranformer());
        // With nine or fewer images, every page is kept alive off screen so swiping back does not
        // reload it; larger sets keep the pager's default limit.
        if (imageUrls.size() <= 9) {
            pager.setOffscreenPageLimit(imageUrls.size());
        }
    }

    private void updateIndicator(int position) {
        // The counter view was removed in review mode, so nothing is updated.
        if (displayMode.equals("review")) {
            return;
        }
        String indicatorText;
        // Shows a one-based position and the total: index 2 of 5 images gives 3 and 5.
        indicatorText = getString(R.string.text_f_indicator, position + 1, pager.getAdapter().getCount());
        indicator.setText(indicatorText);
    }

    private void updateChooseIcon() {
        // Does nothing until the review-mode item exists; shows the selected or normal check for
        // the current page.
        if (chooseItem != null) {
            chooseItem.setIcon(selectedImages.contains(imageUrls.get(currentIndex))
                    ? R.drawable.icon_check_selected : R.drawable.icon_check_normal);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) { }

        @Override
        public void onPageSelected(int i) {
            // Stored first, because updateChooseIcon reads currentIndex.
            currentIndex = i;
            updateIndicator(i);
            updateChooseIcon();
        }

        @Override
        public void onPageScrollStateChanged(int i) { }
    }

    /**
     * Slides the done button down by its own height and the app bar up by its height over 400 ms,
     * or back to zero when hidden; barsVisible sets the direction of the next tap.
     */
    private void toggleBars() {
        if (barsVisible) {
            barsVisible = false;
            ObjectAnimator.ofFloat(doneButton, "translationY", 0, doneButton.getHeight()).setDuration(400).start();
            ObjectAnimator.ofFloat(findViewByIdCached(R.id.bz_flexible_app_bar_layout), "translationY", 0, -findViewByIdCached(R.id.bz_flexible_app_bar_layout).getHeight()).setDuration(400).start();
        } else {
            barsVisible = true;
            ObjectAnimator.ofFloat(doneButton, "translationY", doneButton.getHeight(), 0).setDuration(400).start();
            ObjectAnimator.ofFloat(findViewByIdCached(R.id.bz_flexible_app_bar_layout), "translationY", -findViewByIdCached(R.id.bz_flexible_app_bar_layout).getHeight(), 0).setDuration(400).start();
        }
    }

    @Override
    public void onClick(View v) {
        // The file name is the current time in milliseconds plus ".png", placed in the public
        // Pictures folder.
        if (v.getId() == R.id.tv_ic_download) {
            // 保存图片
            ImageUtil.saveImage(imageUrls.get(pager.getCurrentItem()), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + System.currentTimeMillis() + ".png",
                    ImageLoader.ImageSource.fromOrdinal(loadType));
        } else if (v.getId() == R.id.tv_done) {
            // 回调当前选择的图片
            finishWithResult(Activity.RESULT_OK);
        }
    }

    /**
     * Puts selectedImages under "pickImage"; the list is null unless review mode filled it.
     */
    private void finishWithResult(int resultCode) {
        Intent data = new Intent();
        data.putStringArrayListExtra("pickImage", selectedImages);
        // The preview runs in its own activity, started for a result by the picker.
        setResultAndFinish(resultCode, data);
    }

    /**
     * Handles key events; pressing back finishes with a cancelled result.
     *
     * @param event a key event
     */
    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Only the key-down half of the back press is handled; returning true ends further
        // handling of it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A cancelled result still carries the current selection.
            finishWithResult(Activity.RESULT_CANCELED);
            return true;
        }
        return super.handleKeyEvent(keyCode, event);
    }

    private class ImagePagerAdapter extends BasePagerAdapter {

        ImagePagerAdapter(List<View> views) {
            super(views);
        }

        @Override
        public int getCount() {
            // Zero pages until imageUrls is set.
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated fresh for its position; no view is reused.
            View content = getActivity().getLayoutInflater().inflate(R.layout.lay_display_image_detail, null);
            PhotoView photoView = (PhotoView) content.findViewById(R.id.iv_img);
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // A tap slides the bars in review mode and finishes the activity otherwise.
                    if (displayMode.equals("review")) {
                        toggleBars();
                    } else {
                        finishActivity();
                    }
                }
            });

            ImageView progress = (ImageView) content.findViewById(R.id.iv_pro);

            // The spinner starts before the load; ProgressCallback hides it once Glide reports a
            // result.
            IndicatorDrawable progressDrawable = new IndicatorDrawable(new DownloadIndicator(getContext()));
            progress.setImageDrawable(progressDrawable);
            progressDrawable.start();

            // The placeholder option is on, so the configured placeholder and error drawable apply
            // to each page.
            ImageLoader.getInstance().load(imageUrls.get(position), photoView, ImageLoader.ImageSource.fromOrdinal(loadType), true, new ProgressCallback(progress));

            // The page's root view is added to the container and returned as the page's key.
            container.addView(content);
            return content;
        }

        /**
         * Shows the given view when the load starts and hides it after success or failure.
         */
        private class ProgressCallback extends ImageLoader.SimpleImageCallback {

            private final View view;

            ProgressCallback(View view) {
                this.view = view;
            }

            @Override
            public void onStart() {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess() {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Drawable errorPlaceholder) {
                view.setVisibility(View.GONE);
            }
        }

    }

    private static class ZoomViewPager extends ViewPager {

        public ZoomViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Any exception from the pager's own intercept logic is swallowed and treated as not
            // intercepting, so the event goes on to the page.
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception ignored) {
                return false;
            }
        }
    }

}
