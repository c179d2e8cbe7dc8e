/*
 * Checks that password login with type 4 sends the password in the request body and not in the
 * URL. A local HttpServer acts as the HTTP proxy. Its handler reads the whole request body,
 * records the body and request URI, and replies with a failed login. The login thread is started
 * against a bare activity, and the test waits until the handler has recorded a request before
 * checking the URL ending and where the password appears. The finally block stops the server and
 * clears the JVM-wide proxy properties so they do not leak into other tests.
 */
package com.norrorix.mv.store.utils.commom;

import android.app.Activity;

import com.norrorix.mv.store.TestBackend;
import com.norrorix.mv.store.myui.WaitDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 账号密码登录（第 4 种）：密码在请求体里，不在网址里 */
@RunWith(RobolectricTestRunner.class)
public class OauthLoginThreadTest {

    @Test
    public void passwordGoesInTheFormBodyNotTheUrl() throws Exception {
        final AtomicReference<String> url = new AtomicReference<String>();
        final AtomicReference<String> body = new AtomicReference<String>();
        // 作代理的小服务：记下请求行和请求体，回一个失败的登录
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[4096];
            // Reads until read returns -1, so a body larger than the 4096-byte buffer is still
            // captured whole.
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            body.set(out.toString("UTF-8"));
            url.set(ex.getRequestURI().toString());
            // The reply carries code 0 and an error message, so the login completes as a failure
            // and no later request is expected.
            byte[] reply = "{\"code\":0,\"msg\":\"密码错误\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        proxy.start();
        // These JVM-wide properties make Java's http URL connections go through the local server,
        // so the handler sees the request the login thread sends.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            new OauthLoginThread(host, null, "xiaoming", "123456", 4, new WaitDialog(host)).start();
            // Polls until the handler has stored a URL; the body is set before the URL, so it is
            // already available here.
            TestBackend.waitFor(() -> url.get() != null);
            // Through a proxy the request line holds the full URL, so only its ending is compared.
            assertTrue(url.get(), url.get().endsWith("UserLoginAction_loginBySocialidAndUpwd"));
            assertFalse(url.get(), url.get().contains("123456"));
            assertTrue(body.get(), body.get().contains("upwd=123456"));
        } finally {
            proxy.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
