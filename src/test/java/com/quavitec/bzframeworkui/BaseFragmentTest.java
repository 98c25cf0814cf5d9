/*
 * Robolectric tests of BaseActivity and BaseRequestFragment, using a bare host activity and a
 * fragment that records what happens to it. An intent built by jump asks the host to open
 * PageFragment with the intent's extras as arguments, and page finds it again by its simple class
 * name as tag. PageFragment records answers, activity results and dialog showings, counts the
 * dialogs it builds, and asks for a loading dialog only for codes of 500 and above. The tests
 * cover jumps, targeted results, back handling and first-letter typing of arguments and
 * preferences. They also cover delayed runnables, dialog reuse, answer routing through a local
 * TestServer and request cancelling.
 */
package com.quavitec.bzframeworkui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.quavitec.TestApp;
import com.quavitec.TestServer;
import com.quavitec.http.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class BaseFragmentTest {

    /**
     * Host with layout id 0 and empty hooks; the tests only use its fragment handling.
     */
    public static class HostActivity extends BaseActivity {
        @Override protected int getLayoutId() { return 0; }
        @Override protected void initData(Bundle savedInstanceState) { }
        @Override protected void initView() { }
    }

    public static class PageFragment extends BaseRequestFragment {
        final List<String> answers = new ArrayList<>();
        final List<String> events = new ArrayList<>();
        /**
         * Counts buildDialog calls, to show that a dialog id is built only once.
         */
        int dialogsBuilt;

        @Override protected int getLayoutRes() { return 0; }
        @Override protected void setupViews() { }
        @Override public void onResponse(String json, int code, Object... tags) { answers.add(json); }
        @Override protected boolean shouldShowLoading(int code) { return code >= 500; }
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
            events.add("result " + requestCode + " " + resultCode);
        }
        @Override protected Dialog buildDialog(int id, Bundle args, Object extra) {
            dialogsBuilt++;
            return new Dialog(getContext());
        }
        @Override protected void onDialogShown(int id, Dialog dialog, Bundle arguments, Object extra) {
            events.add("dialog " + id + " " + extra);
        }
    }

    /**
     * A separate subclass, so the added child is a different fragment from the page it reports to.
     */
    public static class ChildFragment extends PageFragment {
    }

    private static Intent jump(String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class);
        // These extras select the fragment-jump path and name PageFragment as the class to open.
        intent.putExtra("what_ultimate_key", "key_ultimate_frag_jump");
        intent.putExtra("ultimate_jump_class", PageFragment.class);
        intent.putExtra("s_title", title);
        return intent;
    }

    private static PageFragment page(Activity activity) {
        return (PageFragment) ((HostActivity) activity).getSupportFragmentManager().findFragmentByTag("PageFragment");
    }

    @Test
    public void jumpExtrasOpenTheFragmentWithThemAsArguments() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class, jump("A")).setup();
        PageFragment page = page(controller.get());
        assertTrue(page.isVisible());
        assertEquals("A", page.getArgumentsMap("s_title").get("s_title"));
        // b_is_finish is expected to be true among the arguments, though jump does not put it.
        assertEquals(true, page.getArgumentsMap("b_is_finish").get("b_is_finish"));

        // A new custom title replaces the one before it in the bar.
        android.widget.TextView first = new android.widget.TextView(page.getContext());
        android.widget.TextView second = new android.widget.TextView(page.getContext());
        page.setCustomTitle(first);
        page.setCustomTitle(second);
        // The first title view is detached, and the second sits directly in the flexible bar.
        assertEquals(null, first.getParent());
        assertSame(page.getFlexibleBar(), second.getParent());

        // Opening the page again once the activity's state is saved reuses it and merges the new
        // arguments.
        controller.pause().stop().saveInstanceState(new Bundle());
        controller.get().startFragment(new PageFragment(), jump("B").getExtras());
        assertSame(page, page(controller.get()));
        assertEquals("B", page.getArgumentsMap("s_title").get("s_title"));
    }

    @Test
    public void resultReachesTargetAndBackLeavesTheLastPage() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class, jump("A")).setup().get();
        PageFragment page = page(activity);
        ChildFragment child = new ChildFragment();
        // Request code 9 is kept for the target. Once the child reports RESULT_OK (-1), the page
        // records "result 9 -1" and the child is removed.
        page.addFragmentWithTarget(child, null, 9);
        // Fragment transactions are posted, so the main looper is idled before visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(child.isVisible());

        child.setResultForTarget(Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("result 9 -1", page.events.get(0));
        assertFalse(child.isAdded());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back is pressed once, and goBack(true) on the remaining page is then expected to finish
        // the activity.
        page.goBack(true);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void argumentsAndPreferencesAreTypedByTheirFirstLetter() {
        PageFragment page = new PageFragment();
        // Keys start with a type letter: i for int, b for boolean, s for string, L for a string
        // list. String values are converted; a null string reads back as "" and an absent int key
        // as 0.
        page.withArguments(new String[]{"i_count", "b_on", "s_name", "L_ids"},
                new Object[]{"5", "true", null, new ArrayList<>(java.util.Arrays.asList("x"))});
        Map<String, Object> args = page.getArgumentsMap("i_count", "b_on", "s_name", "i_missing");
        assertEquals(5, args.get("i_count"));
        assertEquals(true, args.get("b_on"));
        assertEquals("", args.get("s_name"));
        assertEquals(0, args.get("i_missing"));
        assertEquals("x", page.getArguments().getStringArrayList("L_ids").get(0));

        // Stored values follow the same letters: l turns "12" into the long 12, and a key starting
        // with x is not stored.
        page.storeValues("app_info", new String[]{"s_user_token", "l_time", "x_other"}, new Object[]{"abc", "12", "y"});
        Map<String, Object> stored = page.getStoredValues("app_info", "s_user_token", "l_time", "x_other");
        assertEquals("abc", stored.get("s_user_token"));
        assertEquals(12L, stored.get("l_time"));
        assertFalse(stored.containsKey("x_other"));
    }

    @Test
    public void delayedRunsCanBeRemovedAndDialogsAreBuiltOncePerId() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class, jump("A")).setup().get();
        PageFragment page = page(activity);
        final List<String> ran = new ArrayList<>();
        Runnable kept = () -> ran.add("kept");
        Runnable removed = () -> ran.add("removed");
        page.runDelayed(kept, 1000);
        page.runDelayed(removed, 1000);
        page.removeDelayed(removed);
        // Both runnables wait 1000 ms, and idling a full second runs only the one that was not
        // removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(java.util.Collections.singletonList("kept"), ran);

        // Showing id 3 twice builds a single dialog. The dismissed dialog is shown again and
        // onDialogShown gets the new extra, which lands at events index 1 because the first show
        // filled index 0.
        assertTrue(page.showDialogById(3));
        Dialog first = ShadowDialog.getLatestDialog();
        first.dismiss();
        assertTrue(page.showDialogWithArgs(3, null, "again"));
        assertSame(first, ShadowDialog.getLatestDialog());
        assertTrue(first.isShowing());
        assertEquals(1, page.dialogsBuilt);
        assertEquals("dialog 3 again", page.events.get(1));
    }

    @Test
    public void answersAreRoutedByCodeOrStatus() throws Exception {
        // Caches the host class that the 406 answer below is expected to start.
        ClassHolder.setCachedClass(HostActivity.class);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class, jump("A")).setup().get();
        PageFragment page = page(activity);
        try (TestServer server = new TestServer()) {
            server.answer = "{\"status\":200}".getBytes();
            page.sendRequest(server.url("/ok"), new RequestParams());
            TestServer.idleUntil(() -> page.answers.size() == 1);

            // Code 300 is expected to show msg as a toast instead of reaching onResponse; UTF-8
            // bytes keep the text intact.
            server.answer = "{\"code\":300,\"msg\":\"手机号已注册\"}".getBytes("UTF-8");
            page.sendRequest(server.url("/refused"), new RequestParams());
            TestServer.idleUntil(() -> "手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

            page.storeValues("app_info", new String[]{"s_user_token"}, new Object[]{"abc"});
            // Code 406 with a stored token clears the token to "" and starts the cached host
            // class, while answers still holds only the first entry.
            server.answer = "{\"code\":406,\"msg\":\"token\"}".getBytes();
            page.sendRequest(server.url("/expired"), new RequestParams());
            TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertEquals(HostActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertEquals("", page.getStoredValues("app_info", "s_user_token").get("s_user_token"));
            assertEquals(1, page.answers.size());
        }
    }

    @Test
    public void loadingDialogShowsForItsCodeAndCancellingDropsTheAnswer() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class, jump("A")).setup().get();
        PageFragment page = page(activity);
        try (TestServer server = new TestServer()) {
            // Code 500 passes shouldShowLoading, so the loading dialog is showing at once and
            // closes when the answer arrives.
            page.sendRequestWithCode(server.url("/slow"), new RequestParams(), 500);
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            assertEquals(com.quavitec.bzframeworkcomponent.dialog.LoadingDialog.class, com.quavitec.bzframeworkpublic.BaseApplication.getInstance().getComponentClass());
            TestServer.idleUntil(() -> page.answers.size() == 1);
            assertFalse(loading.isShowing());

            // A 500 ms server delay gives the cancel call time to land while the request is still
            // under way.
            server.delayMs = 500;
            page.sendRequestWithCode(server.url("/cancelled"), new RequestParams(), 500);
            loading.cancel();
            // The cancelled request is dropped before it is sent or when its answer comes back:
            // either way it finishes without an answer.
            TestServer.idleUntil(TestServer::requestsFinished);
            assertEquals(1, page.answers.size());
        }
    }
}
