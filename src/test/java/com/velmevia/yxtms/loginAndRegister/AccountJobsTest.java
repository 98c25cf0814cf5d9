package com.velmevia.yxtms.loginAndRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.velmevia.yxtms.AppRun;
import com.velmevia.yxtms.R;
import com.velmevia.yxtms.main.MainActivity;
import com.quavitec.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.backend();
        AppRun.grantPermissions();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * With no token stored, the launcher leads to LoginActivity showing LoginFragment, and the
     * assertion pins that start for every test here.
     */
    private Activity loginScreen() throws Exception {
        Activity login = AppRun.next(AppRun.launch(), 5);
        assertEquals("LoginActivity > LoginFragment", AppRun.describe(login));
        return login;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) AppRun.view(activity, id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        AppRun.view(activity, id).performClick();
    }

    @Test
    public void startOpensLoginWithoutTokenAndMainWithOne() throws Exception {
        loginScreen();
        // The first launch has no token and goes to login; once a token and user id are saved
        // under app_info, a second launch goes straight to MainActivity.
        PreferenceUtils.savePreferences("app_info", new String[]{"s_user_token", "s_user_id"}, new Object[]{"t", "1"});
        Activity next = AppRun.next(AppRun.launch(), 5);
        assertTrue(next instanceof MainActivity);
    }

    @Test
    public void loginStoresTheTokenAndOpensMainWhileAWrongPasswordIsRefused() throws Exception {
        Activity login = loginScreen();
        type(login, R.id.et_account, "1380000000");
        type(login, R.id.et_pwd, "123456");
        // A ten-digit account keeps the login button disabled even with a password filled in.
        assertFalse(AppRun.view(login, R.id.bt_login).isEnabled());
        type(login, R.id.et_account, "13800000001");
        type(login, R.id.et_pwd, "654321");
        click(login, R.id.bt_login);
        AppRun.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).peekNextStartedActivity());

        type(login, R.id.et_pwd, "123456");
        click(login, R.id.bt_login);
        Activity main = AppRun.next(login, 10);
        assertTrue(main instanceof MainActivity);
        java.util.Map<String, Object> stored = PreferenceUtils.getPreferences("app_info", "s_user_token", "s_user_id", "s_dispatch_mode");
        assertEquals(32, ((String) stored.get("s_user_token")).length());
        assertEquals("1", stored.get("s_user_id"));
        assertEquals("2", stored.get("s_dispatch_mode"));
        assertEquals("13800000001", PreferenceUtils.getPreferences("user_info", "s_account").get("s_account"));
    }

    @Test
    public void registerNeedsTheSentCodeAndMatchingPasswordsThenLogsIn() throws Exception {
        FragmentActivity login = (FragmentActivity) loginScreen();
        click(login, R.id.tv_register);
        AppRun.idleUntil(() -> AppRun.describe(login).endsWith("RegisterFragment"));
        type(login, R.id.et_account, "13900000002");
        click(login, R.id.btn_verify);
        AppRun.idleUntil(() -> backend.lastCode("13900000002") != null);
        AppRun.idleUntil(() -> !AppRun.view(login, R.id.btn_verify).isEnabled());

        type(login, R.id.et_verify, backend.lastCode("13900000002"));
        type(login, R.id.et_pwd, "abcdef");
        // The confirmation differs from the password by one letter, so registration must stop at
        // the mismatch toast.
        type(login, R.id.et_pwd_new, "abcdeg");
        click(login, R.id.btn_register);
        AppRun.idleUntil(() -> "两次密码不一致!".equals(ShadowToast.getTextOfLatestToast()));

        // Either guess differs from the sent code: if the sent code is 000000, 111111 is typed,
        // otherwise 000000.
        type(login, R.id.et_verify, "000000".equals(backend.lastCode("13900000002")) ? "111111" : "000000");
        type(login, R.id.et_pwd_new, "abcdef");
        click(login, R.id.btn_register);
        AppRun.idleUntil(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.et_verify, backend.lastCode("13900000002"));
        click(login, R.id.btn_register);
        // A successful registration shows a dialog, and its positive button leads on to
        // MainActivity.
        AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.btn_positive).performClick();
        assertTrue(AppRun.next(login, 10) instanceof MainActivity);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSentCode() throws Exception {
        FragmentActivity login = (FragmentActivity) loginScreen();
        click(login, R.id.tv_forget_pwd);
        AppRun.idleUntil(() -> AppRun.describe(login).endsWith("ForgetPwdFragment"));
        type(login, R.id.et_account, "13800000001");
        click(login, R.id.btn_verify);
        AppRun.idleUntil(() -> backend.lastCode("13800000001") != null);
        type(login, R.id.et_verify, backend.lastCode("13800000001"));
        type(login, R.id.et_pwd, "newpass");
        // A successful reset shows a toast and returns to LoginFragment, where the same account
        // and password fields are used again.
        click(login, R.id.btn);
        AppRun.idleUntil(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        AppRun.idleUntil(() -> AppRun.describe(login).endsWith("LoginFragment"));

        type(login, R.id.et_account, "13800000001");
        type(login, R.id.et_pwd, "newpass");
        click(login, R.id.bt_login);
        assertTrue(AppRun.next(login, 10) instanceof MainActivity);
    }
}
