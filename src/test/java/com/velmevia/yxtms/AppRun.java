package com.velmevia.yxtms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velmevia.yxtms.base.ApiConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Runs the app under Robolectric against the backend stand-in, as a user would. */
public final class AppRun {

    /** The screen started last. */
    private static Activity shown;

    public static Activity shown() {
        return shown;
    }

    private AppRun() {
    }

    /** The stand-in on a free port, with the app pointed at it. */
    public static BackendServer backend() throws Exception {
        com.quavitec.TestServer.resetRequests();
        // Port 0 takes a free port, so tests do not collide. The base URL is set before any screen
        // starts, so every request goes to this server.
        BackendServer backend = new BackendServer(0).start();
        ApiConfig.baseUrl = backend.baseUrl();
        return backend;
    }

    /** The permissions the launcher asks for, granted as a user would. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE", "android.permission.CAMERA");
    }

    /** The device's position, as the platform's location service reports it. */
    public static void setLocation(double latitude, double longitude) {
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, location);
    }

    /** Logs the seeded rider in through the login page and gives the main screen. */
    public static Activity login() throws Exception {
        // next() gives null after its timeout, so a launcher that never reaches the login page
        // fails at the first view() call.
        Activity login = next(launch(), 5);
        ((android.widget.EditText) view(login, R.id.et_account)).setText("13800000001");
        ((android.widget.EditText) view(login, R.id.et_pwd)).setText("123456");
        view(login, R.id.bt_login).performClick();
        return next(login, 10);
    }

    /** Starts the manifest's launcher activity. */
    public static Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(launcher);
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs the activity up to resumed. It is kept in shown, so idleUntil lays it
            // out.
            return shown = Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A started activity whose class cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    /** Lets time pass until the activity starts another one, and starts that one. */
    public static Activity next(Activity from, long maxSeconds) throws Exception {
        // The deadline is on the wall clock. Each pass also moves the looper clock 100 ms, and the
        // short sleep lets background threads such as network calls make progress.
        long end = System.currentTimeMillis() + maxSeconds * 1000;
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) == null) {
            // Gives null instead of throwing. AppStart relies on this to end its walk through the
            // screens.
            if (System.currentTimeMillis() > end) return null;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return start(next);
    }

    /** Runs the main looper, laying out the current screen, until the condition holds, for at most 20 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // Laid out on every pass, so views that only appear on layout, such as list rows,
            // exist when the condition is checked.
            if (shown != null) layout(shown);
            // The condition is checked before the timeout, so one that holds at the last moment
            // still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The view with the id on the page shown last, as a user sees it. */
    public static View view(Activity activity, int id) {
        java.util.List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        // The fragment added last is searched first. Only visible fragments with a view count;
        // otherwise the activity's own views are searched.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            View found = fragment.isVisible() && fragment.getView() != null ? fragment.getView().findViewById(id) : null;
            if (found != null) return found;
        }
        return activity.findViewById(id);
    }

    /** The dialog shown last, once it is showing and holds a view with the id. */
    public static android.app.Dialog dialogWith(int id) throws Exception {
        idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id) != null);
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** The activity and the fragments it shows. */
    public static String describe(Activity activity) {
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isVisible()) text.append(" > ").append(fragment.getClass().getSimpleName());
            }
        }
        return text.toString();
    }

    /** Lays the activity's window out on a 480x854 screen. */
    public static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(854, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 854);
        return root;
    }

    /**
     * Taps the view, chooses "from album" in the photo choice that opens, picks the album's newest
     * photo and hands the album's answer back to the screen.
     */
    public static void pickPhoto(Activity screen, View tapped) throws Exception {
        tapped.performClick();
        android.support.v7.widget.RecyclerView choices = dialogWith(R.id.ultimate_recycler_view).findViewById(R.id.ultimate_recycler_view);
        // A RecyclerView creates its rows only when measured and laid out. Child 1 is "from
        // album", as the method comment says.
        choices.measure(0, 0);
        choices.layout(0, 0, 480, 400);
        choices.getChildAt(1).performClick();
        Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity picker = start(album);
        idleUntil(() -> photos(picker).getChildCount() > 0);
        photos(picker).getChildAt(0).performClick();
        // The picker's result is handed back to the screen, as the platform would do on return.
        shadowOf(screen).receiveResult(album, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // start() made the picker current; the screen is current again for later layouts.
        shown = screen;
    }

    /** Waits for the options picker, turns its wheel to the index and confirms. */
    public static void pickOption(int index) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        android.view.ViewGroup[] picker = new android.view.ViewGroup[1];
        idleUntil(() -> {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            View root = dialog == null || !dialog.isShowing() ? null
                    : ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            // The picker is recognised by its layout: child 1 is the wheel, and the third child of
            // child 0 is the confirm button.
            picker[0] = root instanceof android.view.ViewGroup && ((android.view.ViewGroup) root).getChildAt(1) instanceof android.widget.NumberPicker
                    ? (android.view.ViewGroup) root : null;
            return picker[0] != null;
        });
        ((android.widget.NumberPicker) picker[0].getChildAt(1)).setValue(index);
        ((android.view.ViewGroup) picker[0].getChildAt(0)).getChildAt(2).performClick();
    }

    private static android.support.v7.widget.RecyclerView photos(Activity picker) {
        // The album's first fragment is expected to be a RefreshRecyclerFragment.
        return ((com.quavitec.bzframeworkui.RefreshRecyclerFragment<?, ?>) ((FragmentActivity) picker)
                .getSupportFragmentManager().getFragments().get(0)).getRecyclerView();
    }

    /** Draws the activity's window to a PNG. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = layout(activity);
        // The same 480x854 size that layout() uses.
        Bitmap bitmap = Bitmap.createBitmap(480, 854, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory of the run.
        File file = new File("target/screenshots", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
