/*
 * Robolectric tests of the settings screen, reached from the me tab's settings row: logout,
 * password and phone changes, the version check and update download, clearing the cache and the
 * customer-service call. setUp starts the local backend, logs in, opens settings and checks it is
 * the settings fragment in its own activity; tearDown stops the backend. Later pages replace the
 * fragment inside that same activity, so views are looked up on settings again after each switch.
 * Results are checked on the backend, in toasts and dialogs, and in the next started activity.
 */
package com.velmevia.yxtms.own;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavitec.utils.PreferenceUtils;
import com.velmevia.yxtms.AppRun;
import com.velmevia.yxtms.R;
import com.velmevia.yxtms.loginAndRegister.LoginActivity;
import com.velmevia.yxtms.main.MainActivity;
import com.velmevia.yxtms.weight.BZTabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private BackendServer backend;
    private Activity settings;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.backend();
        AppRun.grantPermissions();
        MainActivity main = (MainActivity) AppRun.login();
        ((BZTabHost) main.findViewById(R.id.tabhost)).getFragment(2).getView().findViewById(R.id.relative_setting).performClick();
        settings = AppRun.next(main, 5);
        assertEquals("OrderAct > SettingsFragment", AppRun.describe(settings));
    }

    @After
    public void tearDown() {
        backend.stop();
    }


    @Test
    public void logoutAsksFirstThenClearsTheLoginAndOpensLogin() throws Exception {
        AppRun.view(settings, R.id.btn_exit).performClick();
        Dialog confirm = AppRun.dialogWith(R.id.btn_positive);
        assertEquals("确定退出当前账号?", ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
        confirm.findViewById(R.id.btn_positive).performClick();
        // Confirming starts the login activity and empties the stored token.
        assertEquals(LoginActivity.class.getName(), org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PreferenceUtils.getPreferences("app_info", "s_user_token").get("s_user_token"));
    }

    @Test
    public void newPasswordNeedsTheOldOneAndMatchingEntriesThenLogsOut() throws Exception {
        AppRun.view(settings, R.id.relative_modify_pwd).performClick();
        // The password page replaces the settings fragment in the same activity, and its confirm
        // button reuses the btn_exit id.
        AppRun.idleUntil(() -> AppRun.describe(settings).endsWith("ModifyPasswordFragment"));
        ((EditText) AppRun.view(settings, R.id.et_old_pwd)).setText("123456");
        ((EditText) AppRun.view(settings, R.id.et_new_pwd)).setText("abcdef");
        ((EditText) AppRun.view(settings, R.id.et_new_pwd2)).setText("abcdeg");
        AppRun.view(settings, R.id.btn_exit).performClick();
        AppRun.idleUntil(() -> "您输入的密码不一致,请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) AppRun.view(settings, R.id.et_new_pwd2)).setText("abcdef");
        AppRun.view(settings, R.id.btn_exit).performClick();
        // Matching entries change the server password, after which the app goes to login.
        AppRun.idleUntil(() -> "abcdef".equals(backend.riders().get(0).get("password")));
        assertEquals(LoginActivity.class, AppRun.next(settings, 5).getClass());
    }

    @Test
    public void aHigherForcedVersionOffersTheUpdateThatBackCannotClose() throws Exception {
        AppRun.view(settings, R.id.relative_check_update).performClick();
        AppRun.idleUntil(() -> true);
        // With the seeded version, checking must not bring up a ConfirmDialog.
        org.junit.Assert.assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog()
                instanceof com.quavitec.bzframeworkcomponent.dialog.ConfirmDialog);
        // version_code "2" with type "2" makes the check offer a forced update, whose dialog back
        // must not close.
        backend.version().put("version_code", "2");
        backend.version().put("type", "2");
        AppRun.view(settings, R.id.relative_check_update).performClick();
        Dialog update = AppRun.dialogWith(R.id.btn_positive);
        assertEquals("请立即更新", ((TextView) update.findViewById(R.id.tv_message)).getText().toString());
        // The dialog's window is attached once the looper has run; only then does back reach it.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        update.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        update.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        org.junit.Assert.assertTrue(update.isShowing());
    }

    @Test
    public void clearingTheCacheDeletesItsFilesAndShowsTheSizeLeft() throws Exception {
        java.io.File cached = new java.io.File(settings.getCacheDir(), "images/a.bin");
        // A 2048-byte file under the cache dir gives the clear something to delete. Afterwards the
        // size reads 0.00KB, in KB with two decimals.
        cached.getParentFile().mkdirs();
        java.nio.file.Files.write(cached.toPath(), new byte[2048]);
        AppRun.view(settings, R.id.received_clean_cache).performClick();
        org.junit.Assert.assertFalse(cached.exists());
        assertEquals("0.00KB", ((TextView) AppRun.view(settings, R.id.tv_cache)).getText().toString());
    }

    @Test
    public void customerServiceOffersItsPhoneToCall() throws Exception {
        AppRun.view(settings, R.id.received_customer_service).performClick();
        Dialog call = AppRun.dialogWith(R.id.btn_positive);
        assertEquals("400-800-1234", ((TextView) call.findViewById(R.id.tv_message)).getText().toString());
        call.findViewById(R.id.btn_positive).performClick();
        // The positive button dials by starting an activity with a tel: URI of the shown number.
        assertEquals("tel:400-800-1234", org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void theUpdateDownloadsWithItsPercentAndAPackageNotSignedAsTheAppIsDeleted() throws Exception {
        // Only version_code is raised, not type as in the forced-update case, so the dialog's
        // positive button starts the download.
        backend.version().put("version_code", "2");
        AppRun.view(settings, R.id.relative_check_update).performClick();
        AppRun.dialogWith(R.id.btn_positive).findViewById(R.id.btn_positive).performClick();
        Dialog progress = AppRun.dialogWith(R.id.tv_progress);
        // The download reaches 100% before the package check fails. Then the progress dialog is
        // closed, the downloaded apk is gone and no further activity is started.
        AppRun.idleUntil(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals(android.view.View.VISIBLE, progress.findViewById(R.id.tv_progress).getVisibility());
        org.junit.Assert.assertFalse(progress.isShowing());
        org.junit.Assert.assertFalse(new java.io.File(com.quavitec.utils.FileUtils.getFilePath("lenglianwuliu.apk", true,
                com.quavitec.utils.FileUtils.FileType.FILE)).exists());
        org.junit.Assert.assertNull(org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void aNewPhoneNeedsItsCodeAndTheButtonWaitsOutTheCountdownThenLogsOut() throws Exception {
        AppRun.view(settings, R.id.relative_modify_phone).performClick();
        AppRun.idleUntil(() -> AppRun.describe(settings).endsWith("ModifyPhoneFragment")
                && "13800000001".equals(((TextView) AppRun.view(settings, R.id.tv_original_phone)).getText().toString()));
        View verify = AppRun.view(settings, R.id.btn_verify);
        EditText phone = (EditText) AppRun.view(settings, R.id.et_new_phone);
        // The code button is disabled while the new-number field is empty.
        org.junit.Assert.assertFalse(verify.isEnabled());
        phone.setText("13900000002");
        verify.performClick();
        // Requesting a code starts a countdown that disables the button; lastCode reads the code
        // the backend issued for that number.
        AppRun.idleUntil(() -> backend.lastCode("13900000002") != null && !verify.isEnabled());
        // Editing the number to 10 digits and back to a valid 11 does not re-enable the button
        // while the countdown runs.
        phone.setText("1390000000");
        phone.setText("13900000002");
        org.junit.Assert.assertFalse(verify.isEnabled());

        ((EditText) AppRun.view(settings, R.id.et_verify)).setText(backend.lastCode("13900000002"));
        AppRun.view(settings, R.id.btn_register_new_phone).performClick();
        // A correct code changes the server's mobile, and the app then goes to login.
        AppRun.idleUntil(() -> "13900000002".equals(backend.riders().get(0).get("mobile")));
        assertEquals(LoginActivity.class, AppRun.next(settings, 5).getClass());
    }
}
