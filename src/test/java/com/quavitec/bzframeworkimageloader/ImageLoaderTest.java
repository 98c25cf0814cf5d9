/*
 * Robolectric tests of the image loader and of the application's network-change broadcast. The
 * helper loadInto sizes an ImageView, starts a load through the shared ImageLoader singleton and
 * idles until the load has settled, then returns whatever drawable the view shows. The main test
 * writes a 40×20 blue PNG to the cache directory. It loads that file from storage, with a circle
 * transformation, over HTTP and as a thumbnail, then checks that an undecodable HTTP answer leaves
 * the configured error drawable. Options set on the singleton apply to every later load in the
 * test.
 */
package com.quavitec.bzframeworkimageloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.quavitec.TestApp;
import com.quavitec.TestServer;
import com.quavitec.bzframeworkpublic.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    /**
     * The wait works one of two ways. A circle load passes no callback, so the wait ends once the
     * view holds a GlideBitmapDrawable. A plain load waits until its callback has recorded either
     * outcome. Either way the caller reads the returned drawable, so a failure shows up as the
     * error image rather than as an exception.
     */
    private static Drawable loadInto(ImageView view, Object path, ImageLoader.ImageSource source, boolean circle) throws Exception {
        final List<String> result = new ArrayList<>();
        // Fixed 100 by 100 pixel layout params give the view a concrete size to load against.
        view.setLayoutParams(new android.view.ViewGroup.LayoutParams(100, 100));
        if (circle) {
            ImageLoader.getInstance().load(path, view, source, new CircleTransformation(view.getContext()));
            TestServer.idleUntil(() -> view.getDrawable() instanceof GlideBitmapDrawable);
        } else {
            ImageLoader.getInstance().load(path, view, source, true, new ImageLoader.SimpleImageCallback() {
                @Override public void onSuccess() { result.add("ok"); }
                @Override public void onFailure(Drawable errorPlaceholder) { result.add("failed"); }
            });
            TestServer.idleUntil(() -> !result.isEmpty());
        }
        return view.getDrawable();
    }

    @Test
    public void loadsFromStorageAndHttpCropsCirclesAndShowsTheErrorImage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Drawable error = new ColorDrawable(Color.RED);
        // The same red drawable serves as both placeholder and error image, so the last assertion
        // can compare against it by identity.
        ImageLoader.getInstance().setOptions(new ImageLoader.ImageOptions().setPlaceholder(error).setError(error));
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = new File(context.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ImageView view = new ImageView(context);
        loadInto(view, file.getPath(), ImageLoader.ImageSource.STORAGE, false);
        // The test expects width 40, the photo's own width, not the 100-pixel view size.
        assertEquals(40, view.getDrawable().getIntrinsicWidth());

        // The circle crop squares the 40×20 photo down to its shorter side, so the bitmap is 20
        // wide. Its centre (10,10) stays blue, and the corner (0,0) lies outside the circle and is
        // transparent.
        Bitmap circle = ((GlideBitmapDrawable) loadInto(new ImageView(context), file.getPath(), ImageLoader.ImageSource.STORAGE, true)).getBitmap();
        assertEquals(20, circle.getWidth());
        assertEquals(Color.BLUE, circle.getPixel(10, 10));
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));

        try (TestServer server = new TestServer()) {
            // The server replays the same PNG bytes, so the HTTP load should again measure 40
            // wide.
            server.answer = java.nio.file.Files.readAllBytes(file.toPath());
            assertEquals(40, loadInto(new ImageView(context), server.url("/a.png"), ImageLoader.ImageSource.HTTP, false).getIntrinsicWidth());
            // A thumbnail of a web image, which has no local size, loads at the image's own size.
            Bitmap[] thumbnail = new Bitmap[1];
            // loadThumbnail runs on its own thread while the main thread idles until that thread
            // ends.
            Thread loader = new Thread(() -> thumbnail[0] = ImageUtil.loadThumbnail(server.url("/c.png"), ImageLoader.ImageSource.HTTP));
            loader.start();
            TestServer.idleUntil(() -> !loader.isAlive());
            assertEquals(20, thumbnail[0].getHeight());

            // Bytes no decoder accepts make the load fail, and the view is expected to show the
            // exact error drawable set above.
            server.answer = "not an image".getBytes();
            assertEquals(error, loadInto(new ImageView(context), server.url("/b.png"), ImageLoader.ImageSource.HTTP, false));
        }
    }

    @Test
    public void networkChangesReachListenersOnlyWhenTheTypeChanges() {
        // Collects each network type a listener receives; the expected list holds a single -1.
        final List<Integer> types = new ArrayList<>();
        BaseApplication app = BaseApplication.getInstance();
        app.addNetworkListener(types::add);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network, and the same broadcast is sent twice; the second one carries
        // no change of type, so only one -1 should reach the listener.
        shadowOf(manager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcast receivers run on the main looper, so it is idled before the list is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(java.util.Collections.singletonList(-1), types);
    }
}
