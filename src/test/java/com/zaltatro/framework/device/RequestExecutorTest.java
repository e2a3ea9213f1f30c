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
