/*
 * Serves one local HTTP download that stalls halfway, so a test can cancel it mid-transfer.
 * start() binds the server and installs the handler, url() builds the address from the bound port,
 * and the latch passed to start() lets the test choose when the second half is sent.
 */
package com.calvovel.djviral.jamendoandoutly.ss.android.trill.mainpakage.car.Insurance.donate.onlinemp3;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A local server whose /slow.mp3 sends half its 8 MiB, then waits for release: a download to cancel. */
final class SlowDownload {

    static HttpServer start(CountDownLatch release) throws IOException {
        // Port 0 asks the system for a free port, which is why url() must read the port back;
        // backlog 0 takes the system default.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/slow.mp3", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // The declared length is the full 8 MiB (8 << 20 = 8388608 bytes), so the client
            // expects more than the 4 MiB written before the wait.
            exchange.sendResponseHeaders(200, 8 << 20);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[4 << 20]);
                out.flush();
                // The timed wait releases the handler thread after 20 seconds even if the latch is
                // never counted down; the result is ignored, so the second half is still
                // attempted.
                release.await(20, TimeUnit.SECONDS);
                out.write(new byte[4 << 20]);
            } catch (Exception hungUp) {
                // The downloader stopped reading.
            }
        });
        slow.start();
        return slow;
    }

    /**
     * This only works after start(), once the server has a bound address.
     */
    static String url(HttpServer slow) {
        return "http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.mp3";
    }
}
