/*
 * Robolectric tests of HttpClient against a local TestServer opened before each test and closed
 * after it. One callback stores each answer's data, flag and tags in arrival order, and the tests
 * index that list by position. The tests check multipart POST and PATCH bodies, a large UTF-8
 * answer, GET query encoding and image compression on upload. They also check downloads that
 * report progress, and a download cancelled part way through.
 */
package com.quavitec.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Request;
import com.quavitec.TestApp;
import com.quavitec.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HttpClientTest {
    private TestServer server;
    private final List<Object[]> answers = new ArrayList<>();
    /**
     * Each answer is kept as data, flag and tags; tests wait on the list size before reading.
     */
    private final ResponseCallback callback = (data, flag, params, tags) -> answers.add(new Object[]{data, flag, tags});

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private RequestParams params() {
        RequestParams params = new RequestParams();
        // A non-ASCII value, so the tests see how it is encoded in the body and in the query.
        params.put("name", "张三");
        return params;
    }

    @Test
    public void postSendsMultipartAndAnswerReachesCallbackWithFlagAndTags() throws Exception {
        HttpClient.create(this, callback).setTags("t1").post(server.url("/index.php/site/User/login"), params(), 7);
        TestServer.idleUntil(() -> !answers.isEmpty());

        // The server's default answer is this JSON. The flag 7 given to post comes back unchanged,
        // along with the tags set by setTags.
        assertEquals("{\"code\":200,\"msg\":\"ok\"}", answers.get(0)[0]);
        assertEquals(7, answers.get(0)[1]);
        assertArrayEquals(new Object[]{"t1"}, (Object[]) answers.get(0)[2]);
        assertTrue(server.lastContentType.startsWith("multipart/form-data"));
        assertTrue(server.body().contains("name=\"name\"") && server.body().contains("张三"));

        // A PATCH carries its parameters in the body too.
        HttpClient.create(this, callback).request(server.url("/patch"), Request.Method.PATCH, params(), 8);
        TestServer.idleUntil(() -> answers.size() == 2);
        assertTrue(server.body().contains("张三"));

        // An answer over the 1 MiB read chunk keeps a character that spans two chunks.
        StringBuilder big = new StringBuilder("{\"code\":200,\"data\":\"");
        while (big.length() < 400000) big.append('张');
        String answer = big.append("\"}").toString();
        server.answer = answer.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        HttpClient.create(this, callback).post(server.url("/big"), params(), 9);
        TestServer.idleUntil(() -> answers.size() == 3);
        assertEquals(answer, answers.get(2)[0]);
    }

    @Test
    public void getCarriesParamsInTheQuery() throws Exception {
        HttpClient.create(this, callback).request(server.url("/track?a=1"), Request.Method.GET, params(), 3);
        TestServer.idleUntil(() -> !answers.isEmpty());

        // GET appends the params to the existing query after & and percent-encodes 张三 as its UTF-8
        // bytes.
        assertEquals("/track?a=1&name=%E5%BC%A0%E4%B8%89", server.lastUri);
    }

    @Test
    public void uploadedImageIsCompressedUnderItsLimitOrSentWholeWithoutOne() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Bitmap noise = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        // Opaque noise from a fixed seed, saved at quality 100, makes a JPEG far larger than the
        // 60 KiB limit.
        for (int y = 0; y < 800; y++) for (int x = 0; x < 800; x++) noise.setPixel(x, y, random.nextInt() | 0xFF000000);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            noise.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Map<String, ImageCache.CacheEntry> files = new HashMap<>();
        // The entry gives the path and a limit of 60, which is checked below in KiB; the third
        // argument is 2 in both uploads.
        files.put("img", new ImageCache.CacheEntry(photo.getPath(), 60, 2));
        HttpClient.create(this, callback).send(server.url("/upload"), Request.Method.POST, params(), files, 1);
        TestServer.idleUntil(() -> !answers.isEmpty());

        byte[] part = filePart(server.lastBody);
        // The sent part must come to at most 60 KiB by integer division and decode 500 wide, so
        // the 800-pixel photo was also scaled down.
        assertTrue(part.length / 1024 <= 60);
        Bitmap sent = BitmapFactory.decodeByteArray(part, 0, part.length);
        assertEquals(500, sent.getWidth());

        // A limit of -1 sends the file byte for byte.
        files.put("img", new ImageCache.CacheEntry(photo.getPath(), -1, 2));
        HttpClient.create(this, callback).send(server.url("/upload"), Request.Method.POST, params(), files, 2);
        TestServer.idleUntil(() -> answers.size() == 2);
        assertEquals(photo.length(), filePart(server.lastBody).length);
    }

    /** The bytes of the multipart body's file part. */
    private static byte[] filePart(byte[] body) {
        String text = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
        // Latin-1 maps each byte to one char, so string indices equal byte offsets. The part
        // starts after the blank line that follows filename= and ends before the next boundary
        // line.
        int start = text.indexOf("\r\n\r\n", text.indexOf("filename=")) + 4;
        int end = text.indexOf("\r\n--", start);
        return java.util.Arrays.copyOfRange(body, start, end);
    }

    @Test
    public void downloadWritesTheFileAndReportsProgress() throws Exception {
        server.answer = new byte[200000];
        new Random(2).nextBytes(server.answer);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "app.apk");
        final List<String> events = new ArrayList<>();
        HttpClient.createDownload(this, callback, new HttpClient.DownloadListener() {
            public void onSuccess(String savePath, Object result) { events.add("done " + savePath); }
            // values[2] and values[3] are recorded as a done/total pair; a final "200000/200000"
            // is expected.
            public void onProgress(Object[] values) { events.add("progress " + values[2] + "/" + values[3]); }
            // Records whether the start ran on the main looper; it is expected first, and on main.
            public void onDownloadStart() { events.add("start on main " + (android.os.Looper.myLooper() == android.os.Looper.getMainLooper())); }
            public void onFailure() { events.add("failed"); }
        }, target.getPath()).download(server.url("/app.apk"), "apk");
        TestServer.idleUntil(() -> events.contains("done " + target.getPath()));

        assertEquals("start on main true", events.get(0));
        assertTrue(events.contains("progress 200000/200000"));
        assertArrayEquals(server.answer, TestServer.readAll(new java.io.FileInputStream(target)));
    }

    @Test
    public void aCancelledDownloadStopsAndReportsFailure() throws Exception {
        // Twenty million bytes give the download time to report progress before it ends.
        server.answer = new byte[20000000];
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.apk");
        final List<String> events = new ArrayList<>();
        HttpClient.createDownload(this, callback, new HttpClient.DownloadListener() {
            public void onSuccess(String savePath, Object result) { events.add("done"); }
            public void onProgress(Object[] values) {
                // Cancels by the tag given to download on the first progress report. The download
                // must then end with onFailure as its last event and never reach onSuccess.
                if (events.isEmpty()) HttpClient.cancel("big");
                events.add("progress");
            }
            public void onDownloadStart() { }
            public void onFailure() { events.add("failed"); }
        }, target.getPath()).download(server.url("/big.apk"), "big");
        TestServer.idleUntil(() -> events.contains("failed"));
        assertEquals("failed", events.get(events.size() - 1));
        assertTrue(!events.contains("done"));
    }
}
