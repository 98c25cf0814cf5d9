/*
 * Robolectric tests of the rider's driver-data screens. They run against a local backend whose
 * first rider record is edited before login and read back afterwards to check what the app sent.
 * setUp starts that backend, grants permissions and adds one JPEG under DCIM/Camera for the form's
 * photo picks, and tearDown stops the backend. Each test first calls openMe, which sets the
 * rider's identity_status, logs in and waits for the me tab. The test then drives dialogs and
 * forms from there, waiting on the app's asynchronous work with AppRun.idleUntil.
 */
package com.velmevia.yxtms.own;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavitec.Gallery;
import com.velmevia.yxtms.AppRun;
import com.velmevia.yxtms.R;
import com.velmevia.yxtms.main.MainActivity;
import com.velmevia.yxtms.weight.BZTabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DriverDataTest {
    private BackendServer backend;
    private MainActivity main;
    private View me;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.backend();
        AppRun.grantPermissions();
        Gallery.install();
        Gallery.add("DCIM/Camera", "card.jpg", "image/jpeg", 0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The first rider in the backend's list, which the tests treat as the account AppRun.login
     * signs in with: its fields are set before login and checked after submits.
     */
    private Map<String, Object> rider() {
        return backend.riders().get(0);
    }

    /** Logs the rider in with the identity status and opens the "me" tab. */
    private void openMe(String identityStatus) throws Exception {
        // Set before login, so the me tab reads this status when it first loads.
        rider().put("identity_status", identityStatus);
        main = (MainActivity) AppRun.login();
        // Tab index 2 of the tab host is the me tab, and its fragment's root view is kept for
        // later lookups.
        me = ((BZTabHost) main.findViewById(R.id.tabhost)).getFragment(2).getView();
        // Waits until the name from the server is shown, so the profile load has finished before
        // any dialog or row is looked at.
        AppRun.idleUntil(() -> "王师傅".equals(((TextView) me.findViewById(R.id.tv_name)).getText().toString()));
    }

    private static void type(Activity page, int id, String text) {
        ((TextView) AppRun.view(page, id)).setText(text);
    }

    /** How many of the list's photo slots hold an uploaded photo (those show their delete button). */
    private static int uploaded(RecyclerView slots) {
        int count = 0;
        // Counts only attached child views, not adapter items, so it needs the list to have been
        // laid out. A slot counts as uploaded when its delete button is visible.
        for (int i = 0; i < slots.getChildCount(); i++) {
            if (slots.getChildAt(i).findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE) count++;
        }
        return count;
    }

    @Test
    public void anUnverifiedRiderIsAskedToVerifyAndTheFormSendsThePhotosForReview() throws Exception {
        openMe("0");
        // Status "0" makes the me tab ask for identity verification, and the positive button leads
        // to the form in a new activity.
        Dialog ask = AppRun.dialogWith(R.id.tv_message);
        assertEquals("快去进行身份验证吧！", ((TextView) ask.findViewById(R.id.tv_message)).getText().toString());
        ask.findViewById(R.id.btn_positive).performClick();
        Activity form = AppRun.next(main, 5);
        assertEquals("OrderAct > DriverCarInfoFragment", AppRun.describe(form));

        View submit = AppRun.view(form, R.id.btn_submit);
        type(form, R.id.et_rider_name, "王大明");
        type(form, R.id.et_car_info, "浙A54321");
        type(form, R.id.et_all_loading, "5");
        type(form, R.id.et_vehicle_loading, "4");
        type(form, R.id.et_vehicle_length, "4.2");
        type(form, R.id.et_vehicle_width, "2");
        // With every text field but height filled, submit is still disabled; it is enabled only
        // once height and the work type are set too.
        assertFalse(submit.isEnabled());
        type(form, R.id.et_vehicle_height, "2");
        AppRun.view(form, R.id.tv_work_type).performClick();
        // Option 0 shows 专职 and is sent as pattern_id "5", as checked after the final submit.
        AppRun.pickOption(0);
        assertEquals("专职", ((TextView) AppRun.view(form, R.id.tv_work_type)).getText().toString());
        assertTrue(submit.isEnabled());
        submit.performClick();
        // Submitting with no photos is refused with a toast asking for the ID card photos.
        AppRun.idleUntil(() -> "请上传身份证信息!".equals(ShadowToast.getTextOfLatestToast()));

        // The photo lists are laid out before their children are read, because a RecyclerView has
        // no child views until layout.
        AppRun.layout(form);
        RecyclerView cards = (RecyclerView) AppRun.view(form, R.id.recycler_id_card);
        RecyclerView car = (RecyclerView) AppRun.view(form, R.id.recycler_car_info);
        // Two photos go into the ID card list and two into the car list. Each pass picks into the
        // first empty slot, whose index equals the count already uploaded. For cards, pass one
        // picks child 0 and waits for a count of 1, and pass two picks child 1 and waits for 2.
        for (RecyclerView slots : new RecyclerView[]{cards, cards, car, car}) {
            int slot = uploaded(slots);
            AppRun.pickPhoto(form, slots.getChildAt(slot));
            AppRun.idleUntil(() -> uploaded(slots) == slot + 1);
        }
        submit.performClick();
        // A successful submit moves the status on the server from "0" to "2".
        AppRun.idleUntil(() -> "2".equals(rider().get("identity_status")));
        assertEquals("王大明", rider().get("real_name"));
        assertEquals("5", rider().get("pattern_id"));
        // identity_img holds the two card photo paths joined by "|", so splitting gives exactly 2.
        assertEquals(2, rider().get("identity_img").toString().split("\\|").length);
        // The car photo paths are joined with no trailing separator.
        assertFalse(rider().get("vehicle_img").toString().endsWith("|"));
        AppRun.idleUntil(form::isFinishing);
    }

    /** The driver's data as an earlier submission left it on the server. */
    private void submittedEarlier() {
        // Fills every field the form shows. pattern_id "6" is shown by the app as 兼职, and
        // identity_img holds two "|"-joined paths.
        rider().put("real_name", "王大明");
        rider().put("plate_number", "浙A54321");
        rider().put("total_weight", "5");
        rider().put("vehicle_length", "4.2");
        rider().put("vehicle_width", "1.8");
        rider().put("vehicle_height", "1.9");
        rider().put("loading_capacity", "2");
        rider().put("pattern_id", "6");
        rider().put("identity_img", "uploads/front.jpg|uploads/back.jpg");
        rider().put("license_img", "uploads/licence.jpg");
        rider().put("vehicle_img", "uploads/car.jpg");
    }

    @Test
    public void aRejectedRiderSeesTheReasonAndRetriesOnTheFilledForm() throws Exception {
        submittedEarlier();
        rider().put("reject_reason", "驾驶证照片不清晰");
        // Status "1" with a reject_reason makes the me tab show that reason in a dialog, whose
        // positive button opens a details page.
        openMe("1");
        Dialog rejected = AppRun.dialogWith(R.id.tv_message);
        assertEquals("驾驶证照片不清晰", ((TextView) rejected.findViewById(R.id.tv_message)).getText().toString());
        rejected.findViewById(R.id.btn_positive).performClick();
        Activity details = AppRun.next(main, 5);
        assertEquals("驾驶证照片不清晰", ((TextView) AppRun.view(details, R.id.tv_reject_reason)).getText().toString());
        AppRun.view(details, R.id.btn_retry).performClick();
        // Retry swaps the details activity to the form fragment in place, so the same activity is
        // checked for the prefilled name.
        AppRun.idleUntil(() -> AppRun.describe(details).endsWith("DriverCarInfoFragment")
                && "王大明".equals(((TextView) AppRun.view(details, R.id.et_rider_name)).getText().toString()));
        RecyclerView car = (RecyclerView) AppRun.view(details, R.id.recycler_car_info);
        // Uses the adapter's item count rather than laid-out children, unlike uploaded().
        assertEquals(4, car.getAdapter().getItemCount());
    }

    @Test
    public void aVerifiedRidersPageIsReadOnlyAndResubmitOpensTheForm() throws Exception {
        submittedEarlier();
        // Status "3" leads to a read-only page, opened from the driver row rather than from a
        // dialog.
        openMe("3");
        me.findViewById(R.id.relative_driver).performClick();
        Activity page = AppRun.next(main, 5);
        AppRun.idleUntil(() -> "王大明".equals(((TextView) AppRun.view(page, R.id.et_rider_name)).getText().toString()));
        // A null key listener means the name field takes no typing.
        assertNull(((EditText) AppRun.view(page, R.id.et_rider_name)).getKeyListener());
        assertEquals("兼职", ((TextView) AppRun.view(page, R.id.tv_work_type)).getText().toString());
        assertEquals(View.GONE, AppRun.view(page, R.id.btn_submit).getVisibility());
        android.support.v7.widget.Toolbar bar = page.findViewById(R.id.bz_flexible_bar);
        assertEquals("重新提交", bar.getMenu().getItem(0).getTitle().toString());
        // Fires the toolbar's first menu item as a tap would; its title is the resubmit label
        // checked above.
        bar.getMenu().performIdentifierAction(bar.getMenu().getItem(0).getItemId(), 0);
        Activity form = AppRun.next(page, 5);
        assertEquals("OrderAct > DriverCarInfoFragment", AppRun.describe(form));
        // The form fills from the server asynchronously, so the plate is waited for before work
        // type and submit are checked.
        AppRun.idleUntil(() -> "浙A54321".equals(((TextView) AppRun.view(form, R.id.et_car_info)).getText().toString()));
        assertEquals("兼职", ((TextView) AppRun.view(form, R.id.tv_work_type)).getText().toString());
        assertTrue(AppRun.view(form, R.id.btn_submit).isEnabled());
    }
}
