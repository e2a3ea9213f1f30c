/*
 * Runs CloudHttpClient and ResourcePackDownloader against one local HttpServer that records each
 * request in seen. The root context answers every request with a 401 and a small JSON body. The
 * resource-pack path answers 200 with PACK and its Content-MD5, ETag and session-key headers, or a
 * bodiless 304 when If-None-Match is already "v2". A server is started before each test and
 * stopped after it, and the user id "u1" is stored first so that it reaches the X-USER-ID header.
 */
package com.zaltatro.framework.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.fm.api.CloudHttpClient;
import com.zaltatro.fm.preference.AppPreferences;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.preference.provider.PreferenceCache;
import com.zaltatro.fm.resource.ResourcePackDownloader;
import com.zaltatro.fm.util.StorageUtils;
import com.zaltatro.framework.component.base.BaseApplication;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

/** The request core as the cloud favourites client and the resource-pack download use it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RequestExecutorTest.App.class)
public class RequestExecutorTest {

    public static class App extends BaseApplication {
    }

    /**
     * The pack bytes; the server sends their MD5 with the pack so the downloader can check the
     * download against it.
     */
    private static final byte[] PACK = {1, 2, 3, 4, 5};

    private HttpServer server;
    /** What the server last received: method, path, X-USER-ID header, body. */
    private String seen;

    @Before
    public void startServer() throws Exception {
        PreferenceCache.init(RuntimeEnvironment.getApplication());
        // The cloud client is expected to send this id as X-USER-ID, as the "u1" in seen shows.
        AppPreferences.getInstance().setUserId("u1");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Joins method, path, header and body with single spaces; an empty GET body leaves a
            // trailing space, as in "GET /cloud/get_channel_list u1 ".
            seen = ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                    + ex.getRequestHeaders().getFirst("X-USER-ID") + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = "{\"error_code\":0}".getBytes(StandardCharsets.UTF_8);
            // A 401 that still carries a body, to check that the client hands the body back
            // instead of failing.
            ex.sendResponseHeaders(401, answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        });
        // HttpServer picks the longest matching context, so pack requests land here and not in the
        // root handler.
        server.createContext("/resource2/ANDROID", ex -> {
            // The client is current when it sends back the ETag it was given, "v2".
            boolean current = "v2".equals(ex.getRequestHeaders().getFirst("If-None-Match"));
            try {
                // BigInteger(1, …) reads the digest as a positive number and %032x pads it to 32
                // hex digits, so leading zero bytes are kept.
                ex.getResponseHeaders().set("Content-MD5", String.format("%032x",
                        new BigInteger(1, MessageDigest.getInstance("MD5").digest(PACK))));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            ex.getResponseHeaders().set("ETag", "v2");
            ex.getResponseHeaders().set("X-Session-Key", "k9");
            // A 304 is sent with -1, meaning no body; a 200 carries exactly the five pack bytes.
            ex.sendResponseHeaders(current ? 304 : 200, current ? -1 : PACK.length);
            try (OutputStream out = ex.getResponseBody()) {
                if (!current) out.write(PACK);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** GET appends the param path, POST sends the params as its body, and a 401 body comes back. */
    @Test
    public void cloudGetAndPostHandBackThe401Body() {
        CloudHttpClient client = new CloudHttpClient(RuntimeEnvironment.getApplication());
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // With the key "1", getJson adds the value as a path segment: base + "/cloud" becomes
        // "/cloud/get_channel_list".
        params.put("1", "get_channel_list");
        Map<String, Object> result = client.getJson(base() + "/cloud", params);
        assertEquals("GET /cloud/get_channel_list u1 ", seen);
        assertEquals(401, result.get("response_code"));
        // The raw response body is returned under "response_entity" even though the status is 401.
        assertEquals("{\"error_code\":0}", result.get("response_entity"));

        params = new LinkedHashMap<>();
        // postJson sends the params as a JSON object in the request body, giving
        // {"Channel_List":[7]}.
        params.put("Channel_List", new JSONArray().put(7));
        result = client.postJson(base() + "/cloud/add_channel", params);
        assertEquals("POST /cloud/add_channel u1 {\"Channel_List\":[7]}", seen);
        assertEquals(401, result.get("response_code"));
    }

    @Test
    public void unreachableServerGivesNoAnswer() throws Exception {
        int port;
        // Binds and closes a socket to get a port that nothing is listening on by the time the
        // client connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        CloudHttpClient client = new CloudHttpClient(RuntimeEnvironment.getApplication());
        // A refused connection gives null instead of a result map.
        assertNull(client.getJson("http://127.0.0.1:" + port, new LinkedHashMap<>()));
    }

    /** A new pack is stored with its version and session key; a 304 leaves everything as it was. */
    @Test
    public void resourcePackIsDownloadedOnceAndThenNotModified() throws Exception {
        // Points the downloader at this server through the jsonrpc_url setting.
        UrlPreference.getInstance().putString("jsonrpc_url", base());
        ResourcePackDownloader downloader = new ResourcePackDownloader(RuntimeEnvironment.getApplication());
        // Nothing is stored yet, so the server answers 200; the five bytes are written to the pack
        // path, and the ETag and session key are saved.
        downloader.requestVersion();
        String path = StorageUtils.getResourcePackagePath(RuntimeEnvironment.getApplication());
        assertEquals(PACK.length, Files.readAllBytes(Paths.get(path)).length);
        assertEquals("v2", AppPreferences.getInstance().getSourceVersion());
        assertEquals("k9", AppPreferences.getInstance().getSessionKey());

        // A new downloader, so anything carried over can only come from what the first one stored
        // in preferences; the file keeps its five bytes and the version stays "v2".
        new ResourcePackDownloader(RuntimeEnvironment.getApplication()).requestVersion();
        assertEquals(PACK.length, Files.readAllBytes(Paths.get(path)).length);
        assertEquals("v2", AppPreferences.getInstance().getSourceVersion());
    }
}
