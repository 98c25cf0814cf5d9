package com.velmevia.yxtms.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavitec.bzframeworkcomponent.RefreshWebView;
import com.velmevia.yxtms.AppRun;
import com.velmevia.yxtms.R;
import com.velmevia.yxtms.order.OrderAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PushRoutingTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // backend() also points the app's base URL at the new server, so it has to run before
        // login or any page that loads data.
        backend = AppRun.backend();
        AppRun.grantPermissions();
        // Logging in first leaves a stored rider token, which the URL push is expected to send as
        // user_token.
        AppRun.login();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static Activity push(String json) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderAct.class);
        intent.putExtra("push_data", json);
        return AppRun.start(intent);
    }

    @Test
    public void aPushNamingAFragmentOpensItWithItsArguments() throws Exception {
        Activity screen = push("{\"showType\":3,\"showContent\":{\"show\":{\"android\":\"com.velmevia.yxtms.order.OrderDetailFragment\"},"
                + "\"arguments\":{\"android\":{\"s_order_id\":\"1008\"}}}}");
        assertEquals("OrderAct > OrderDetailFragment", AppRun.describe(screen));
        AppRun.idleUntil(() -> "YX20261208".equals(((TextView) AppRun.view(screen, R.id.tv_order_no)).getText().toString()));
    }

    @Test
    public void aPushWithAnHtmlBodyShowsItInTheWebPageWithTheAppBridge() throws Exception {
        Activity screen = push("{\"showType\":2,\"title\":\"通知\",\"showContent\":\"<p>明日停运</p>\"}");
        assertEquals("OrderAct > JsBridgeFragment", AppRun.describe(screen));
        RefreshWebView page = ((JsBridgeFragment) ((android.support.v4.app.FragmentActivity) screen)
                .getSupportFragmentManager().getFragments().get(0)).getRefreshWebView();
        WebView web = page.getWebView();
        // Robolectric's WebView shadow records the last loadData call, so the HTML body is
        // compared verbatim rather than rendered.
        assertEquals("<p>明日停运</p>", shadowOf(web).getLastLoadData().data);
        // The page must register its bridge object under the name youxian for page scripts to
        // reach the app.
        assertNotNull(shadowOf(web).getJavascriptInterface("youxian"));
    }

    @Test
    public void aPushWithAUrlOpensTheWebPageToPostItsArgumentsWithTheRidersToken() throws Exception {
        Activity screen = push("{\"showType\":1,\"title\":\"活动\",\"showContent\":{\"url\":\"http://localhost/notice\",\"arguments\":{\"id\":\"7\"}}}");
        assertEquals("OrderAct > JsBridgeFragment", AppRun.describe(screen));
        android.os.Bundle page = ((JsBridgeFragment) ((android.support.v4.app.FragmentActivity) screen)
                .getSupportFragmentManager().getFragments().get(0)).getArguments();
        assertEquals("http://localhost/notice", page.getString("s_web_load_url"));
        // Method 1 stands for posting here, and the posted text must hold the token and end with
        // the push's own id=7, so the push arguments come after the token.
        assertEquals(1, page.getInt("i_http_method"));
        String posted = page.getString("s_http_params");
        org.junit.Assert.assertTrue(posted, posted.contains("&user_token=") && posted.endsWith("&id=7"));
    }
}
