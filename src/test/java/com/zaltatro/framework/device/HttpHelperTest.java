/*
 * Runs HttpHelper.get against local servers. The first test sets the play URL to a socket that
 * drops every connection and the backup play URL to a working HttpServer. It expects the first
 * call to fail with NETWORK_ERROR and the same URL to be answered by the backup on the next call.
 * Because HostReplacer keeps a static useBackup flag, that test resets the flag by reflection
 * first. The second test checks that a bodiless 503 comes back as a response rather than an
 * exception.
 */
package com.zaltatro.framework.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.zaltatro.fm.preference.UrlPreference;
import com.zaltatro.fm.preference.provider.PreferenceCache;
import com.zaltatro.framework.component.base.ApiException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpHelperTest {

    /** A play host that drops the connection sends the next request to the backup host. */
    @Test
    public void brokenPlayHostFailsOverToTheBackupHost() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer backup = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        backup.createContext("/", ex -> {
            // Echoes "backup" plus the request path, so the body proves both which host answered
            // and that the path survived the switch.
            byte[] body = ("backup" + ex.getRequestURI()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        backup.start();
        // A plain socket rather than an HTTP server: it accepts, reads a byte and closes, so the
        // client gets a dropped connection instead of any response.
        ServerSocket broken = new ServerSocket(0);
        Thread dropper = new Thread(() -> {
            // Loops until the socket is closed in the finally block; accept then throws, the
            // exception is swallowed and the check ends the loop.
            while (!broken.isClosed()) {
                try (Socket s = broken.accept()) {
                    s.getInputStream().read();
                } catch (Exception ignored) {
                }
            }
        });
        dropper.start();
        // the host switch is process-wide: start from the play host whatever earlier tests did
        java.lang.reflect.Field useBackup = HostReplacer.class.getDeclaredField("useBackup");
        useBackup.setAccessible(true);
        // null as the target because useBackup is static; false starts from the play host.
        useBackup.set(null, false);
        try {
            PreferenceCache.init(RuntimeEnvironment.getApplication());
            UrlPreference.getInstance().setPlayUrl("http://127.0.0.1:" + broken.getLocalPort());
            UrlPreference.getInstance().setBackupPlayUrl("http://127.0.0.1:" + backup.getAddress().getPort());
            // Requests go to the broken host; only the host part is replaced on failover, as the
            // "/v3/list" in the backup's answer shows.
            String url = "http://127.0.0.1:" + broken.getLocalPort() + "/v3/list";
            try {
                // The first request fails, and that failure is what moves later requests to the
                // backup host.
                HttpHelper.get(url, null);
                fail("no ApiException");
            } catch (ApiException e) {
                assertEquals(ApiException.NETWORK_ERROR, e.getErrorCode());
            }
            // The same URL now reaches the backup, which answers "backup/v3/list".
            HttpResponse2 response = HttpHelper.get(url, null);
            assertEquals(200, response.getStatusCode());
            assertEquals("backup/v3/list", response.getBody());
        } finally {
            // Runs whether or not the assertions passed; closing the broken socket also ends the
            // dropper's loop.
            HostReplacer.toggle();
            broken.close();
            backup.stop(0);
        }
    }

    /** A server error sent without a body comes back as the response, with its status. */
    @Test
    public void serverErrorWithoutABodyIsAnsweredWithItsStatus() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A length of -1 tells HttpServer to send no response body.
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        server.start();
        try {
            PreferenceCache.init(RuntimeEnvironment.getApplication());
            HttpResponse2 response = HttpHelper.get("http://127.0.0.1:" + server.getAddress().getPort() + "/v3/list", null);
            // The 503 comes back as a response carrying its status, not as an ApiException.
            assertEquals(503, response.getStatusCode());
        } finally {
            server.stop(0);
        }
    }
}
