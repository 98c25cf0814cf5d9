/*
 * Robolectric tests of the photo picker, its preview and the image display screen, run against a
 * fake gallery. setUp grants permissions, installs the gallery and adds four images with different
 * folders, types and trailing arguments. The tests open PhotoAlbumActivity and wait for the shown
 * fragment's list with rows. They read row fields with column and press bottom-bar entries found
 * by their text with bar. The preview's results are handed back to the picker by hand with
 * receiveResult. The last test opens DisplayImageActivity in load mode and saves an image into the
 * public Pictures folder.
 */
package com.quavitec.bzframeworkphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.quavitec.Gallery;
import com.quavitec.TestApp;
import com.quavitec.bzframeworkcomponent.recycleview.adapter.BaseDataAdapter;
import com.velmevia.yxtms.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PhotoPickTest {
    /**
     * Paths returned by Gallery.add for the three images the assertions compare against; the gif's
     * path is not kept.
     */
    private String newest, shot, old;

    @Before
    public void setUp() throws Exception {
        AppRun.grantPermissions();
        Gallery.install();
        // The last argument differs for each image. The images added with 0 and 2 appear in the
        // recent list, and the one added with 40 does not.
        newest = Gallery.add("DCIM/Camera", "a.jpg", "image/jpeg", 0);
        shot = Gallery.add("Pictures/Shots", "b.png", "image/png", 2);
        old = Gallery.add("DCIM/Camera", "old.jpg", "image/jpeg", 40);
        // A gif in the Camera folder; neither the recent list nor the Camera album is expected to
        // show it.
        Gallery.add("DCIM/Camera", "c.gif", "image/gif", 1);
    }

    /**
     * Both modes cap the picker at one image. In single mode one tap picks and finishes at once.
     * In multi mode taps toggle a selection.
     */
    private static Activity openPicker(boolean single) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumActivity.class);
        intent.putExtra("b_isSingle", single);
        intent.putExtra("i_max_select", 1);
        return AppRun.start(intent);
    }

    /** The page shown last and its list, once it holds the count of rows. */
    private static RecyclerView rows(Activity activity, Class<?> page, int count) throws Exception {
        // One-element array so the lambda can hand the found list back out.
        RecyclerView[] list = new RecyclerView[1];
        AppRun.idleUntil(() -> {
            Fragment shown = null;
            // The last BaseFragment in the manager's list counts as the shown page. The wait goes
            // on until that page is of the requested class, has a view, and its list shows exactly
            // count children.
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof com.quavitec.bzframeworkui.BaseFragment) shown = fragment;
            }
            list[0] = shown.getClass() == page && shown.getView() != null ? ((com.quavitec.bzframeworkui.RefreshRecyclerFragment<?, ?>) shown).getRecyclerView() : null;
            return list[0] != null && list[0].getChildCount() == count;
        });
        return list[0];
    }

    private static List<Object> column(RecyclerView list, String key) {
        List<Object> values = new ArrayList<>();
        // Reads the adapter's data items rather than the row views, in adapter order.
        for (Map<?, ?> row : ((BaseDataAdapter<Map<?, ?>>) list.getAdapter()).getItems()) values.add(row.get(key));
        return values;
    }

    /** The picker's bottom-bar entry with the text. */
    private static View bar(Activity picker, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Only the first match is used, so the text must be unique in the window.
        picker.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** Opens the preview from the picker's bar and gives the preview screen. */
    private static Activity preview(Activity picker) {
        bar(picker, "预览").performClick();
        // The click only records a start for result, so the test starts that intent itself to get
        // a live preview. It peeks so the request stays queued for the later receiveResult call.
        return AppRun.start(shadowOf(picker).peekNextStartedActivityForResult().intent);
    }

    @Test
    public void multiSelectStopsAtTheMaxAndThePreviewsChoicesReachThePicker() throws Exception {
        Activity picker = openPicker(false);
        RecyclerView recent = rows(picker, ImagePickFragment.class, 2);
        // The bar is spaced by the screen's scale, rounded; its preview entry dims when pressed.
        View previewEntry = bar(picker, "预览");
        assertEquals(Math.round(14 * com.quavitec.utils.ScreenInfo.getScale()), ((View) previewEntry.getParent()).getPaddingLeft());
        assertEquals(85, android.graphics.Color.alpha(((android.widget.TextView) previewEntry).getTextColors()
                .getColorForState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, 0)));
        // With a max of one, the first tap selects and the second is refused with the toast.
        recent.getChildAt(0).performClick();
        recent.getChildAt(1).performClick();
        AppRun.idleUntil(() -> "最多只能选择1张图片".equals(ShadowToast.getTextOfLatestToast()));

        Activity review = preview(picker);
        android.support.v7.widget.Toolbar bar = review.findViewById(R.id.bz_flexible_bar);
        // The choose action is expected to drop the image chosen before. After backing out and
        // handing the result to the picker, nothing is chosen, so the done entry is disabled.
        bar.getMenu().performIdentifierAction(R.id.menu_action_choose, 0);
        review.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The picker's pending request is taken here, not peeked, and paired with the preview's
        // result code and intent.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
        assertFalse(bar(picker, "完成").isEnabled());

        // Now the second row, shot, is selected on its own. Tapping done in its preview should
        // finish the picker with just that path under pickImage.
        recent.getChildAt(1).performClick();
        review = preview(picker);
        review.findViewById(R.id.tv_done).performClick();
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList(shot), shadowOf(picker).getResultIntent().getStringArrayListExtra("pickImage"));
    }

    @Test
    public void recentPhotosAreTheLastMonthsJpegsAndPngsAndAnAlbumPicksOneInSingleMode() throws Exception {
        Activity picker = openPicker(true);
        RecyclerView recent = rows(picker, ImagePickFragment.class, 2);
        assertEquals(Arrays.asList(newest, shot), column(recent, "imagePath"));

        // Back from the recent page leads to the album list, with three entries: the recent group
        // plus one for each folder.
        picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        RecyclerView albums = rows(picker, AlbumListFragment.class, 3);
        assertTrue(column(albums, "dirName").containsAll(Arrays.asList("最近照片", "Camera", "Shots")));
        // The row index comes from the adapter data, so the click hits the Camera album whatever
        // order the albums take.
        albums.getChildAt(column(albums, "dirName").indexOf("Camera")).performClick();

        RecyclerView camera = rows(picker, ImagePickFragment.class, 2);
        assertEquals(Arrays.asList(newest, old), column(camera, "imagePath"));
        // In single mode one tap on old finishes the picker with it straight away.
        camera.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList(old), shadowOf(picker).getResultIntent().getStringArrayListExtra("pickImage"));
    }

    @Test
    public void loadModePagesThroughTheImagesWithTheirIndexAndSavesOneToPictures() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayImageActivity.class);
        // Extras are typed by the first letter of the key; the images go in as a string list, with
        // their source as the ordinal of STORAGE.
        intent.putExtra("s_display_mode", "load");
        intent.putExtra("s_data_type", "data_list");
        intent.putExtra("c_data", new ArrayList<>(Arrays.asList(newest, shot)));
        intent.putExtra("i_load_type", com.quavitec.bzframeworkimageloader.ImageLoader.ImageSource.STORAGE.ordinal());
        Activity preview = AppRun.start(intent);
        android.widget.TextView index = preview.findViewById(R.id.tv_indicator);
        // The indicator counts from 1 over the list size and follows the pager as it moves to item
        // 1.
        assertEquals("1/2", index.getText().toString());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) ((android.view.ViewGroup) preview.findViewById(R.id.frame_content)).getChildAt(0);
        pager.setCurrentItem(1);
        assertEquals("2/2", index.getText().toString());

        // Saving needs mounted external storage. The wait ends once Pictures holds exactly one
        // non-empty file.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        preview.findViewById(R.id.tv_ic_download).performClick();
        java.io.File pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        AppRun.idleUntil(() -> pictures.listFiles() != null && pictures.listFiles().length == 1 && pictures.listFiles()[0].length() > 0);
    }
}
