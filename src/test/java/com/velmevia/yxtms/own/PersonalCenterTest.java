/*
 * Robolectric tests of the me tab's profile actions against a local backend: nickname and avatar
 * changes, going off duty, order statistics and the contact dialog. setUp sets a device location,
 * puts the first backend rider on duty with work_status "1", logs in and waits until the me tab
 * shows the rider's name. The tests then click its rows and check both the views and the backend's
 * rider record, and tearDown stops the backend.
 */
package com.velmevia.yxtms.own;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velmevia.yxtms.AppRun;
import com.velmevia.yxtms.R;
import com.velmevia.yxtms.main.MainActivity;
import com.velmevia.yxtms.weight.BZTabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {
    private BackendServer backend;
    private View me;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.backend();
        AppRun.grantPermissions();
        AppRun.setLocation(30.26, 120.13);
        // Set before login, so the go-off-work button is visible when the tab loads; the off-duty
        // test relies on it.
        rider().put("work_status", "1");
        MainActivity main = (MainActivity) AppRun.login();
        me = ((BZTabHost) main.findViewById(R.id.tabhost)).getFragment(2).getView();
        AppRun.idleUntil(() -> "王师傅".equals(text(R.id.tv_name)));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private Map<String, Object> rider() {
        return backend.riders().get(0);
    }

    private String text(int id) {
        return ((TextView) me.findViewById(id)).getText().toString();
    }


    @Test
    public void meShowsTheRiderAndANewNicknameIsSaved() throws Exception {
        assertEquals("浙A12345", text(R.id.tv_car_number));
        assertEquals(View.VISIBLE, me.findViewById(R.id.btn_go_off_work).getVisibility());
        me.findViewById(R.id.iv_info_edit).performClick();
        Dialog nickname = AppRun.dialogWith(R.id.et_input);
        ((EditText) nickname.findViewById(R.id.et_input)).setText("老王");
        nickname.findViewById(R.id.btn_positive).performClick();
        // The new name has to reach both the server record and the me tab's name view.
        AppRun.idleUntil(() -> "老王".equals(rider().get("name")) && "老王".equals(text(R.id.tv_name)));
    }

    @Test
    public void anAlbumPhotoBecomesTheAvatar() throws Exception {
        com.quavitec.Gallery.install();
        com.quavitec.Gallery.add("DCIM/Camera", "me.jpg", "image/jpeg", 0);
        // Taps the logo image to pick the album's one JPEG as the avatar.
        AppRun.pickPhoto(AppRun.shown(), me.findViewById(R.id.iv_logo));
        // The backend stores uploads under paths beginning "uploads/", so this shows the upload
        // arrived and was saved as img.
        AppRun.idleUntil(() -> String.valueOf(rider().get("img")).startsWith("uploads/"));
        AppRun.idleUntil(() -> "头像修改成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The locally stored logo only has to end with the server path, so any prefix in front of
        // it still passes.
        AppRun.idleUntil(() -> com.velmevia.yxtms.util.UserStore.getUserLogo().endsWith(String.valueOf(rider().get("img"))));
    }

    @Test
    public void goingOffDutySendsThePositionAndHidesTheButton() throws Exception {
        me.findViewById(R.id.btn_go_off_work).performClick();
        // Waits for the server's work_status to go from "1" to "0" before the dialog and the
        // hidden button are checked.
        AppRun.idleUntil(() -> "0".equals(rider().get("work_status")));
        assertEquals("下班了,回家休息吧~~", ((TextView) AppRun.dialogWith(R.id.tv_title).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, me.findViewById(R.id.btn_go_off_work).getVisibility());
    }

    @Test
    public void orderStatisticsAreBoundAndReloadForThePickedRange() throws Exception {
        me.findViewById(R.id.relative_order).performClick();
        android.app.Activity count = AppRun.next(AppRun.shown(), 5);
        assertEquals("OrderAct > OrderCountFragment", AppRun.describe(count));
        // The counts are read through the page's data binding, found from the first fragment's
        // content view.
        com.velmevia.yxtms.binding.OrderCountBinding page = android.databinding.DataBindingUtil.getBinding(
                ((com.quavitec.bzframeworkui.BaseFragment) ((android.support.v4.app.FragmentActivity) count)
                        .getSupportFragmentManager().getFragments().get(0)).getContentView());
        // The totals load asynchronously, so the first one is waited for before the others are
        // read.
        AppRun.idleUntil(() -> "9".equals(page.waybillReceiveText.getText().toString()));
        assertEquals("2", page.waybillFinishText.getText().toString());
        assertEquals("91", page.waybillWeightText.getText().toString());

        AppRun.view(count, R.id.tv_order_screen).performClick();
        // Option 1 is 今天; choosing it reloads the counts for that range, and the received count
        // becomes "0".
        AppRun.pickOption(1);
        AppRun.idleUntil(() -> "今天".equals(((TextView) AppRun.view(count, R.id.tv_order_screen)).getText().toString())
                && "0".equals(page.waybillReceiveText.getText().toString()));
    }

    @Test
    public void contactShowsTheSitePhoneToCall() throws Exception {
        me.findViewById(R.id.relative_contact_web).performClick();
        Dialog call = AppRun.dialogWith(R.id.btn_positive);
        assertEquals("0571-8888-6666", ((TextView) call.findViewById(R.id.tv_message)).getText().toString());
        assertTrue(call.isShowing());
    }
}
