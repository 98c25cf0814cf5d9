package com.quavitec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/** A local HTTP server that records the last request and answers with the given body. */
public class TestServer implements AutoCloseable {
    /**
     * Default reply body, sent for every request until a test replaces it.
     */
    public volatile byte[] answer = "{\"code\":200,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
    public volatile int delayMs;
    public volatile String lastUri;
    public volatile String lastContentType;
    public volatile byte[] lastBody;
    private final HttpServer server;

    public TestServer() throws Exception {
        // Runs before the server starts, so no queue from an earlier test outlives it.
        resetRequests();
        // Port 0 picks a free port; url() reads the port that was chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastUri = exchange.getRequestURI().toString();
            lastContentType = exchange.getRequestHeaders().getFirst("Content-Type");
            lastBody = readAll(exchange.getRequestBody());
            try {
                // A nonzero delay keeps the request in flight, so tests can act before the answer
                // arrives.
                Thread.sleep(delayMs);
            } catch (InterruptedException ignored) {
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // The fixed length becomes the Content-Length header.
            exchange.sendResponseHeaders(200, answer.length);
            // Closing the body stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /**
     * Each test starts with a fresh request queue, so answers to an earlier test's requests never
     * reach this one's screens (the app keeps one queue for its process).
     */
    public static void resetRequests() throws Exception {
        // Reflection by name: these strings must match the field names in RequestManager.
        java.lang.reflect.Field queue = com.quavitec.http.RequestManager.class.getDeclaredField("queue");
        queue.setAccessible(true);
        com.android.volley.RequestQueue old = (com.android.volley.RequestQueue) queue.get(null);
        if (old != null) {
            // Pending requests are cancelled before the queue stops, so none of them delivers
            // later.
            old.cancelAll(request -> true);
            old.stop();
        }
        queue.set(null, null);
        java.lang.reflect.Field instance = com.quavitec.http.RequestManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Both fields are cleared, because ensureInstance checks instance alone before it builds a
        // new queue.
        instance.set(null, null);
        // Likewise the event bus and the activity stack: an earlier test's screens must not get
        // this test's events or be finished by it.
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // EventBus.getDefault builds a new bus on its next call.
        bus.set(null, null);
        java.lang.reflect.Field stack = com.quavitec.utils.ActivityStack.class.getDeclaredField("activityStack");
        stack.setAccessible(true);
        // The stack is emptied in place, because other code may already hold the same object.
        if (stack.get(null) != null) ((java.util.Stack<?>) stack.get(null)).clear();
    }

    /** Whether the app's request queue has finished every request it was given. */
    public static boolean requestsFinished() throws Exception {
        java.lang.reflect.Field queue = com.quavitec.http.RequestManager.class.getDeclaredField("queue");
        queue.setAccessible(true);
        java.lang.reflect.Field current = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        // Needs a queue, which means a request added since the last reset. Otherwise the read
        // fails on a null target.
        java.util.Set<?> requests = (java.util.Set<?>) current.get(queue.get(null));
        // Volley adds and removes entries while holding this set's lock.
        synchronized (requests) {
            return requests.isEmpty();
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public String body() {
        // Valid only after the server has received a request.
        return new String(lastBody, StandardCharsets.UTF_8);
    }

    public static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Deadline of 20000 ms from the first check.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Runs work posted to the main thread, such as Volley's deliveries. The sleep gives
            // network threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
