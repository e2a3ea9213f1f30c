package com.zaltatro.framework.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.framework.component.base.ApiException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestExecutorTest {

    private HttpServer server;
    /** What the server last received: method, path, X-USER-ID header, body. */
    private String seen;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            seen = ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                    + ex.getRequestHeaders().getFirst("X-USER-ID") + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = "{\"error_code\":0}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(401, answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    static class CloudRequest implements Request {
        final String url;
        final int method;
        CloudRequest(String url, int method) { this.url = url; this.method = method; }
        public String getUrl() { return url; }
        public String buildPath() { return "/get_channel_list"; }
        public int getMethod() { return method; }
        public RequestEntity getBody() {
            try {
                return new StringRequestEntity("{\"Channel_List\":[7]}", "application/json", "UTF-8");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        public Hashtable<String, String> getHeaders() {
            Hashtable<String, String> headers = new Hashtable<>();
            headers.put("X-USER-ID", "u1");
            return headers;
        }
        public Hashtable<String, Object> getTimeouts() {
            Hashtable<String, Object> timeouts = new Hashtable<>();
            timeouts.put("conn-timeout", 2000);
            timeouts.put("socket-timeout", 2000);
            return timeouts;
        }
    }

    static class Answer implements ResponseListener<Object> {
        int code;
        String body;
        public void setHeaders(Header[] headers) {}
        public void setResultCode(int code) { this.code = code; }
        public void setResponseData(byte[] data) { body = new String(data, StandardCharsets.UTF_8); }
        public void parseResult(Object result) {}
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/cloud";
    }

    @Test
    public void getAppendsPathAndHandsA401BodyToTheListener() {
        Answer answer = new Answer();
        RequestExecutor.execute(new CloudRequest(base(), 1), answer);
        assertEquals("GET /cloud/get_channel_list u1 ", seen);
        assertEquals(401, answer.code);
        assertEquals("{\"error_code\":0}", answer.body);
    }

    @Test
    public void postSendsTheBodyToTheUrlWithoutThePath() {
        Answer answer = new Answer();
        RequestExecutor.execute(new CloudRequest(base() + "/add_channel", 2), answer);
        assertEquals("POST /cloud/add_channel u1 {\"Channel_List\":[7]}", seen);
        assertEquals(401, answer.code);
    }

    @Test
    public void streamingHandsOverThePackOnlyFromA2xxAnswer() {
        server.createContext("/pack", ex -> {
            boolean current = "v2".equals(ex.getRequestHeaders().getFirst("If-None-Match"));
            ex.getResponseHeaders().set("ETag", "v2");
            ex.getResponseHeaders().set("Content-MD5", "abc");
            ex.getResponseHeaders().set("X-Session-Key", "k9");
            ex.sendResponseHeaders(current ? 304 : 200, current ? -1 : 4);
            try (OutputStream out = ex.getResponseBody()) {
                if (!current) out.write(new byte[] {1, 2, 3, 4});
            }
        });
        StringBuilder got = new StringBuilder();
        RequestExecutor.Callback callback = new RequestExecutor.Callback() {
            public void onStart(long size, String md5, String version, String sessionKey) {
                got.append(size).append(md5).append(version).append(sessionKey);
            }
            public void onData(byte[] content, int offset, int length, int total) {
                got.append(" +").append(length).append("=").append(total);
            }
            public void onComplete() { got.append(" done"); }
        };
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        CloudRequest request = new CloudRequest(url, 1) {
            public String buildPath() { return "/pack"; }
        };
        RequestExecutor.execute(request, callback, true);
        assertEquals("4abcv2k9 +4=4 done", got.toString());

        CloudRequest current = new CloudRequest(url, 1) {
            public String buildPath() { return "/pack"; }
            public Hashtable<String, String> getHeaders() {
                Hashtable<String, String> headers = super.getHeaders();
                headers.put("If-None-Match", "v2");
                return headers;
            }
        };
        got.setLength(0);
        try {
            RequestExecutor.execute(current, callback, true);
            fail("no ApiException");
        } catch (ApiException e) {
            assertEquals(304, e.getErrorCode());
        }
        assertEquals("", got.toString());
    }

    @Test
    public void unreachableServerGivesANetworkError() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        try {
            RequestExecutor.execute(new CloudRequest("http://127.0.0.1:" + port, 1), new Answer());
            fail("no ApiException");
        } catch (ApiException e) {
            assertEquals(ApiException.NETWORK_ERROR, e.getErrorCode());
        }
    }
}
