/*
 * Tests HttpDownloader against a local HttpServer: a blocking DownLoad, an asynchronous download
 * reported through DownloadListener, cancelling with stopAsyn while the server holds back part of
 * the body, and an address where nothing listens. The body is 3000 seeded random bytes; /file.bin
 * sends it all at once, while /slow.bin sends the first 1000 and waits for the release latch
 * before the rest. Recorder turns callbacks into strings and opens latches the tests wait on.
 */
package com.mivetec.omcs.whiteboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled from Random(1) in setUp, so every run sends the same bytes.
     */
    private final byte[] body = new byte[3000];
    /**
     * Opened by the cancel tests after stopAsyn, and always in tearDown, so a handler still
     * holding the body finishes before the server stops.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        new Random(1).nextBytes(body);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.bin", ex -> {
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        // sends the first 1000 bytes, then the rest once the test releases it; with a query, no length
        server.createContext("/slow.bin", ex -> {
            // With the JDK server a length of 0 means a chunked response, so "?chunked" sends no
            // Content-Length and the client cannot know the total in advance.
            ex.sendResponseHeaders(200, ex.getRequestURI().getQuery() == null ? body.length : 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body, 0, 1000);
                out.flush();
                // Waits at most 10 seconds, so the handler thread ends even when nothing releases
                // it.
                release.await(10, TimeUnit.SECONDS);
                out.write(body, 1000, body.length - 1000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Records each callback as text; done counts down on completed or disrupted. */
    private static class Recorder implements DownloadListener {
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        /**
         * Opens on the first progress callback, which for /slow.bin comes only after the first
         * 1000 bytes.
         */
        final CountDownLatch progressed = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);

        public void downloadStarted(HttpDownloader d) {
            events.add("started");
        }

        public void downloadCompleted(HttpDownloader d) {
            events.add("completed");
            done.countDown();
        }

        public void downloadProgress(HttpDownloader d, long total, long soFar) {
            events.add(total + "/" + soFar);
            progressed.countDown();
        }

        public void downloadDisruptted(HttpDownloader d, String reason) {
            events.add("disrupted " + reason);
            done.countDown();
        }
    }

    @Test
    public void downLoadWritesTheBodyCreatingItsFolder() throws Exception {
        File target = new File(tmp.getRoot(), "a/b/file.bin");

        // DownLoad returns the path it saved to; neither a nor a/b exists beforehand, so both
        // folders have to be created.
        assertEquals(target.getPath(), new HttpDownloader(url("/file.bin"), target.getPath()).DownLoad());
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void startAsynReportsStartedProgressInOrderAndCompleted() throws Exception {
        File target = new File(tmp.getRoot(), "c/file.bin");
        HttpDownloader downloader = new HttpDownloader(url("/file.bin"), target.getPath());
        Recorder recorder = new Recorder();
        downloader.setHttpDownloaderListener(recorder);

        downloader.startAsyn();

        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        List<String> events = recorder.events;
        assertEquals("started", events.get(0));
        assertEquals("completed", events.get(events.size() - 1));
        long last = 0;
        // Every event between started and completed reads "total/soFar": total is always 3000 and
        // soFar rises strictly, ending at 3000.
        for (String e : events.subList(1, events.size() - 1)) {
            String[] sizes = e.split("/");
            assertEquals(String.valueOf(body.length), sizes[0]);
            assertTrue(e, Long.parseLong(sizes[1]) > last);
            last = Long.parseLong(sizes[1]);
        }
        assertEquals(body.length, last);
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
    }

    void assertStopAsynReportsItCancelled(String path) throws Exception {
        File target = new File(tmp.getRoot(), "slow.bin");
        HttpDownloader downloader = new HttpDownloader(url(path), target.getPath());
        Recorder recorder = new Recorder();
        downloader.setHttpDownloaderListener(recorder);

        downloader.startAsyn();
        assertTrue(recorder.progressed.await(10, TimeUnit.SECONDS));
        // The cancel happens while the server is still holding the rest; releasing afterwards lets
        // the handler finish, and the download must still end as disrupted and not completed.
        downloader.stopAsyn();
        release.countDown();

        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        // The last event carries the downloader's cancel reason text.
        assertEquals("disrupted 已取消", recorder.events.get(recorder.events.size() - 1));
        // The target ends empty (a missing file also has length 0), so the 1000 bytes already
        // received are not kept.
        assertEquals(0, target.length());
    }

    @Test
    public void stopAsynDuringADownloadReportsItCancelled() throws Exception {
        assertStopAsynReportsItCancelled("/slow.bin");
    }

    @Test
    public void stopAsynWhenTheServerSendsNoLengthReportsItCancelled() throws Exception {
        assertStopAsynReportsItCancelled("/slow.bin?chunked");
    }

    @Test
    public void anAddressThatDoesNotAnswerReportsTheDownloadDisrupted() throws Exception {
        int closedPort;
        // Binding and closing a socket yields a port that is free but has no listener, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        HttpDownloader downloader = new HttpDownloader("http://127.0.0.1:" + closedPort + "/x.zip",
                new File(tmp.getRoot(), "x.zip").getPath());
        Recorder recorder = new Recorder();
        downloader.setHttpDownloaderListener(recorder);

        downloader.startAsyn();

        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        // Only the disrupted event: no started and no progress come before a connection exists.
        assertEquals(1, recorder.events.size());
        assertTrue(recorder.events.get(0), recorder.events.get(0).startsWith("disrupted "));
    }
}
