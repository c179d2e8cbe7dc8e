/*
 * Runs the OkHttpUtils request builders against two local servers and records the callbacks on the
 * main thread. BackendServer serves canned data loaded from stubs/backend/sample-data.json and is
 * set as the JVM's HTTP proxy, so URLs with non-local host names reach it. A JDK HttpServer echoes
 * each request's Content-Type and body for the upload and cancel checks. Recorder logs the
 * callback order, the built request, the response text and the last progress value, and await
 * pumps the main looper until onAfter arrives.
 */
package com.norrorix.mv.store.utils.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import backend.BackendServer;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/** 网络层的规则：GET 的 query、POST 表单和 multipart、回调顺序、cancelTag */
@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilsTest {
    private static BackendServer sBackend;
    /** 回显请求的 Content-Type 和请求体；/slow 10 秒后才回 */
    private static HttpServer sEcho;

    @BeforeClass
    public static void startServers() throws Exception {
        // Port 0 asks for any free port, and getPort then reports the one picked.
        sBackend = BackendServer.start(new File("stubs/backend/sample-data.json"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sBackend.getPort()));
        sEcho = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sEcho.createContext("/", ex -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The reply starts with the request's Content-Type, followed by the raw body, so a
            // test can check both in one string.
            body.write(ex.getRequestHeaders().getFirst("Content-Type").getBytes(StandardCharsets.UTF_8));
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            // Only /slow is held for 10 s, which is long enough that the cancel test can only pass
            // by cancelling.
            if (ex.getRequestURI().getPath().equals("/slow")) {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException ignored) {
                }
            }
            ex.sendResponseHeaders(200, body.size());
            OutputStream os = ex.getResponseBody();
            os.write(body.toByteArray());
            os.close();
        });
        // A cached pool lets the sleeping /slow handler run without blocking other requests.
        sEcho.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        sEcho.start();
    }

    @AfterClass
    public static void stopServers() {
        sBackend.stop();
        // Clearing the proxy properties keeps later test classes from being sent to a stopped
        // server.
        sEcho.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static class Recorder extends StringCallback {
        /**
         * Callback names in arrival order: before, then response or error, then after.
         */
        final List<String> mEvents = new ArrayList<String>();
        Request mRequest;
        String mResponse;
        float mProgress;

        @Override
        public void onBefore(Request request) {
            mEvents.add("before");
            mRequest = request;
        }

        @Override
        public void onError(Call call, Exception e) {
            mEvents.add("error");
        }

        @Override
        public void onResponse(String response) {
            mEvents.add("response");
            mResponse = response;
        }

        @Override
        public void onAfter() {
            mEvents.add("after");
        }

        @Override
        public void inProgress(float progress) {
            // Keeps only the latest value, so an upload that finishes ends at 1.
            mProgress = progress;
        }

        /** 回调都投递到主线程，等到 onAfter */
        Recorder await() throws InterruptedException {
            // Runs up to 1000 rounds of 10 ms, about 10 s in all, each idling the main looper so
            // that posted callbacks run. On timeout it returns quietly, and the assertions then
            // fail.
            for (int i = 0; i < 1000 && !mEvents.contains("after"); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            return this;
        }
    }

    @Test
    public void getPutsParamsInQueryAndCallsBackInOrder() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "41");
        params.put("version_code", "0");
        Recorder r = new Recorder();
        OkHttpUtils.get().url("http://www.store.example:8080/jmcomicv2/v20/apk/check_version.json")
                .tag("get").params(params).build().execute(r);
        r.await();
        assertEquals(Arrays.asList("before", "response", "after"), r.mEvents);
        assertEquals("GET", r.mRequest.method());
        // A GET's params go into the URL query, read back here from the recorded request.
        assertEquals("0", r.mRequest.url().queryParameter("version_code"));
        assertTrue(r.mResponse, r.mResponse.contains("\"has_new_version\":true"));
    }

    @Test
    public void postSendsForm() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("account", "xiaoming");
        params.put("password", "123456");
        Recorder r = new Recorder();
        OkHttpUtils.post().tag("post").params(params).url("http://api.server.example:8080/jmtravel/json/loginbyaccount")
                .build().execute(r);
        r.await();
        // A POST with only params is built with a FormBody.
        assertTrue(r.mRequest.body() instanceof FormBody);
        assertTrue(r.mResponse, r.mResponse.contains("\"name\":\"小明\""));
    }

    @Test
    public void postWithFileSendsMultipartAndReportsUploadProgress() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "hello file".getBytes(StandardCharsets.UTF_8));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", "7");
        Recorder r = new Recorder();
        OkHttpUtils.post().url("http://127.0.0.1:" + sEcho.getAddress().getPort() + "/upload").params(params)
                .tag("upload").addFile("upfile", "a.txt", file).build().execute(r);
        r.await();
        assertTrue(r.mResponse, r.mResponse.startsWith("multipart/form-data"));
        assertTrue(r.mResponse, r.mResponse.contains("name=\"upfile\"; filename=\"a.txt\""));
        assertTrue(r.mResponse, r.mResponse.contains("hello file"));
        assertTrue(r.mResponse, r.mResponse.contains("name=\"userid\""));
        // A progress of 1 means the upload reported its full length.
        assertEquals(1f, r.mProgress, 0f);
    }

    @Test
    public void errorReplyCallsOnErrorThenOnAfter() throws Exception {
        Recorder r = new Recorder();
        // The route nosuchroute is expected to fail and reach onError instead of onResponse.
        OkHttpUtils.get().url("http://api.example:8080/jmtravel/json/nosuchroute").build().execute(r);
        r.await();
        assertEquals(Arrays.asList("before", "error", "after"), r.mEvents);
    }

    @Test
    public void cancelTagEndsRunningCall() throws Exception {
        Recorder r = new Recorder();
        OkHttpUtils.post().url("http://127.0.0.1:" + sEcho.getAddress().getPort() + "/slow").tag("slow")
                .build().execute(r);
        // The 200 ms pause lets the call reach the server and start waiting on /slow before it is
        // cancelled.
        Thread.sleep(200);
        long start = System.currentTimeMillis();
        OkHttpUtils.getInstance().cancelTag("slow");
        r.await();
        assertEquals(Arrays.asList("before", "error", "after"), r.mEvents);
        // Finishing within 5 s, against the 10 s server delay, shows that the cancel ended the
        // call and not the reply.
        assertTrue(System.currentTimeMillis() - start < 5000);
    }
}
