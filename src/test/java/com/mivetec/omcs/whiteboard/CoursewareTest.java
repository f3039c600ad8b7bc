/*
 * Drives the courseware flow of a WhiteBoardConnector placed in a Robolectric Activity: the group
 * manager "mgr" sets a courseware tag, the connector fetches the archive either over HTTP from a
 * local HttpServer or by asking the manager for the file, extracts it into the Activity's external
 * files folder, and the images become page backgrounds. Every ICoursewareListener callback is
 * recorded as text, so tests can check the order of download and decompress steps. Downloads and
 * extraction run on other threads, so tests poll the WhiteboardMessageManager's work for GROUP
 * until backgrounds appear. NATIVE graphics mode gives real bitmaps whose widths can be read back.
 */
package com.mivetec.omcs.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.mivetec.omcs.ConnectResult;
import com.mivetec.omcs.ConnectorDisconnectedType;
import com.mivetec.omcs.IConnectorEventListener;
import com.mivetec.omcs.communicate.core.Basic.AEF;
import com.mivetec.omcs.communicate.core.Server;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoursewareTest {
    /**
     * The connector is started with "g1"; the server and message manager keep its group under this
     * name.
     */
    private static final String GROUP = "WB_g1";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Synchronized because callbacks arrive on download and extraction threads while the test
     * thread reads the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private Server server;
    private WhiteBoardConnector connector;
    private File folder;
    private HttpServer http;

    @Before
    public void setUp() throws Exception {
        AEF.getSingleton().login("me");
        server = AEF.getSingleton().getServer();
        server.reset();
        // mgr joins and is made manager, so the tags and pages broadcast as mgr count as the
        // manager's.
        server.joinGroupAs("mgr", GROUP);
        server.setManager(GROUP, "mgr");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        connector = new WhiteBoardConnector(activity);
        activity.setContentView(connector);
        // The courseware folder: archives are extracted here, and tests that need an
        // already-extracted courseware write their files here.
        folder = activity.getExternalFilesDir(null);
        connector.setCoursewareListener(new ICoursewareListener() {
            public void downloadStarted(String p) { events.add("downloadStarted " + p); }
            public void downloadProgress(String p, long total, long soFar) { events.add("downloadProgress " + p + " " + total + " " + soFar); }
            public void downloadFail(String p, String error) { events.add("downloadFail " + p); }
            public void downloadCompleted(String p) { events.add("downloadCompleted " + p); }
            public void decompressStarted(String p) { events.add("decompressStarted " + p); }
            public void decompressFail(String p, String error) { events.add("decompressFail " + p); }
            public void decompressCompleted(String p) { events.add("decompressCompleted " + p); }
        });
    }

    @After
    public void tearDown() {
        connector.disconnect();
        if (http != null)
            http.stop(0);
    }

    private void connect() throws Exception {
        // Counts down on the first connectEnded and keeps the result so the connect can be awaited
        // for up to 10 seconds and checked for Succeed.
        CountDownLatch ended = new CountDownLatch(1);
        List<ConnectResult> results = new ArrayList<>();
        connector.setConnectorEventListener(new IConnectorEventListener() {
            public void connectEnded(ConnectResult result) { results.add(result); ended.countDown(); }
            public void disconnected(ConnectorDisconnectedType type) { }
        });
        connector.beginConnect("g1");
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        assertEquals(ConnectResult.Succeed, results.get(0));
    }

    /** Random pixels keep the file over 16 KB, so a download or transfer reports progress more than once. */
    private static byte[] png(int width) {
        // Seeding Random with the width gives the same pixels on every run; width × 1200 ints fill
        // a width × 1200 bitmap, and the width tells the images apart later.
        int[] pixels = new Random(width).ints(width * 1200).toArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, width, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The manager sets the courseware tag: [int len][str tag][int tagType]. */
    private void sendTag(String tag) {
        byte[] t = tag.getBytes(StandardCharsets.UTF_8);
        // For "mgr lesson.rar" (14 UTF-8 bytes): first int 26, which counts the whole message
        // including itself, then 14, the 14 bytes, then the tag type, 26 bytes in all in
        // ByteBuffer's default big-endian order.
        byte[] bytes = ByteBuffer.allocate(12 + t.length).putInt(12 + t.length).putInt(t.length).put(t)
                .putInt(WBWorkTagType.CurrentCoursewareFile.value()).array();
        server.broadcastAs("mgr", GROUP, 323, bytes);
    }

    /** The manager's pages, as its 316 messages add them. */
    private void addPages(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            PageData page = new PageData();
            // Page ids from 0; page 0 replaces the connector's initial blank page.
            page.pageId = i;
            server.broadcastAs("mgr", GROUP, 316, new PageWrapper(page).serialize());
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 polls 10 ms apart, about 10 seconds, then one last check so a timeout fails
        // the test.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++)
            Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until every page has a background, then gives the background widths in page order. */
    private List<Integer> backgroundWidths(int pages) throws InterruptedException {
        // The list is fetched once and then rechecked on each poll until it holds the expected
        // number of pages, each with a background.
        List<PageData> all = WhiteboardMessageManager.getInstance().getWork(GROUP).getAllPages();
        waitFor(() -> all.size() == pages && all.stream().allMatch(p -> p.getBackImage() != null));
        List<Integer> widths = new ArrayList<>();
        for (PageData p : all)
            widths.add(p.getBackImage().getImage().getWidth());
        return widths;
    }

    /** started, progress of the whole size in order, completed, decompress started and completed. */
    private void assertSteps(String name, long size) {
        // A copy, so callbacks still arriving cannot change the list while it is checked.
        List<String> e = new ArrayList<>(events);
        int n = e.size();
        assertEquals("downloadStarted " + name, e.get(0));
        assertEquals(List.of("downloadCompleted " + name, "decompressStarted " + name, "decompressCompleted " + name),
                e.subList(n - 3, n));
        long last = 0;
        // Everything between the first event and the last three must be progress for this name,
        // with the full size as total and a strictly rising amount.
        for (String progress : e.subList(1, n - 3)) {
            String[] parts = progress.split(" ");
            assertEquals(progress, "downloadProgress " + name + " " + size, parts[0] + " " + parts[1] + " " + parts[2]);
            assertTrue(progress, Long.parseLong(parts[3]) > last);
            last = Long.parseLong(parts[3]);
        }
        // The last amount must equal the full size; this also fails when no progress came at all,
        // since last would still be 0.
        assertEquals(e.toString(), size, last);
    }

    @Test
    public void aTagWithAnAddressDownloadsExtractsAndSetsThePageBackgrounds() throws Exception {
        byte[] zip = ArchiveUtilsTest.zip(Map.of("lesson/1.png", png(2), "lesson/2.png", png(3)));
        // Port 0 lets the system choose a free port, which is read back to build the URL.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/cw/lesson.zip", ex -> {
            ex.sendResponseHeaders(200, zip.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(zip);
            }
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/cw/lesson.zip";
        connect();

        // The tag text is the manager's name, a space, then the courseware; a full HTTP address
        // means the connector downloads it itself.
        sendTag("mgr " + url);
        addPages(2);

        // Widths 2 and 3 show that 1.png went to page 0 and 2.png to page 1.
        assertEquals(List.of(2, 3), backgroundWidths(2));
        assertSteps(url, zip.length);
        // The archive was extracted under the courseware folder, keeping its lesson/ folder.
        assertTrue(new File(folder, "lesson/2.png").isFile());
    }

    @Test
    public void twoDownloadsStartedTogetherEachOpenInTheirOwnCourseware() throws Exception {
        Map<String, byte[]> zips = Map.of("/one.zip", ArchiveUtilsTest.zip(Map.of("one/1.png", png(2))),
                "/two.zip", ArchiveUtilsTest.zip(Map.of("two/1.png", png(3))));
        // Every request waits on this latch until both downloads have been started, so the two are
        // in flight at the same time.
        CountDownLatch bothStarted = new CountDownLatch(1);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            byte[] zip = zips.get(ex.getRequestURI().getPath());
            try {
                bothStarted.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ex.sendResponseHeaders(200, zip.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(zip);
            }
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort();
        // Both archives are saved and extracted into the same base folder; their different top
        // folders one/ and two/ keep the images apart.
        String base = WhiteboardMessageManager.getInstance().getFileAddress();
        List<WhiteboardCourseware> works = List.of(new WhiteboardCourseware(), new WhiteboardCourseware());
        // Each work gets one page, so there is a page to take the background.
        for (WhiteboardCourseware work : works)
            work.addPage(work.newPage());

        CoursewareDownloader.getInstance().startDownload(url + "/one.zip", base + "/one.zip", base, works.get(0));
        CoursewareDownloader.getInstance().startDownload(url + "/two.zip", base + "/two.zip", base, works.get(1));
        bothStarted.countDown();

        waitFor(() -> works.stream().allMatch(w -> w.getAllPages().get(0).getBackImage() != null));
        // Widths 2 and 3 show that each work got the image from its own archive and not the
        // other's.
        assertEquals(2, works.get(0).getAllPages().get(0).getBackImage().getImage().getWidth());
        assertEquals(3, works.get(1).getAllPages().get(0).getBackImage().getImage().getWidth());
    }

    @Test
    public void aTagWithoutAnAddressAsksTheManagerAndOpensTheFileItSends() throws Exception {
        File archive = tmp.newFile("lesson.rar");
        Files.write(archive.toPath(), ArchiveUtilsTest.rar("lesson\\1.png", png(4)));
        connect();

        // Only a file name and no address, so the connector must ask the manager for the file.
        sendTag("mgr lesson.rar");
        addPages(1);

        // The request lands in the received list of "_mgr", not of "mgr".
        waitFor(() -> !server.received("_mgr").isEmpty());
        Server.Message request = server.received("_mgr").get(0);
        assertEquals(CoursewareTransferTypes.DownloadFiles, request.type);
        ByteBuffer in = ByteBuffer.wrap(request.content);
        // The request is laid out like the tag: a total length equal to the content length, then a
        // length-prefixed path.
        assertEquals(request.content.length, in.getInt());
        byte[] filePath = new byte[in.getInt()];
        in.get(filePath);
        assertEquals("lesson.rar", new String(filePath, StandardCharsets.UTF_8));

        // The manager's reply comes as a file offered through the server; progress then counts the
        // bytes of the archive.
        server.offerFile("mgr", archive);

        assertEquals(List.of(4), backgroundWidths(1));
        assertSteps("lesson.rar", archive.length());
    }

    @Test
    public void aCoursewareAlreadyExtractedOpensAtConnectWithoutARequest() throws Exception {
        new File(folder, "lesson").mkdirs();
        Files.write(new File(folder, "lesson/1.png").toPath(), png(5));
        // The tag is already a group attachment at connect time and lesson/1.png already exists,
        // so the connector must open it directly, with no request to the manager and no listener
        // events.
        server.setAttachment(GROUP, WBWorkTagType.CurrentCoursewareFile.value(), "mgr lesson.zip");

        connect();

        assertEquals(List.of(5), backgroundWidths(1));
        assertTrue(server.received("_mgr").isEmpty());
        assertTrue(events.isEmpty());
    }

    @Test
    public void aCoursewareWithFewerImagesThanPagesOpensOnTheFirstPages() throws Exception {
        new File(folder, "lesson").mkdirs();
        Files.write(new File(folder, "lesson/1.png").toPath(), png(5));
        connect();
        addPages(2); // page 0 replaces the blank page, page 1 is added
        CountDownLatch shown = new CountDownLatch(1);
        connector.setPageEventListener(new IPageEventListener() {
            public void curPageIndexChanged(int pageIndex) { shown.countDown(); }
            public void totalPageCountChanged(int totalCnt) { }
        });
        WhiteboardCourseware work = WhiteboardMessageManager.getInstance().getWork(GROUP);

        work.OpenCourseware("lesson"); // as at connect, not a fresh load

        assertTrue(shown.await(10, TimeUnit.SECONDS));
        assertEquals(5, work.getAllPages().get(0).getBackImage().getImage().getWidth());
        // One image for two pages: page 0 takes it and page 1 keeps no background.
        assertNull(work.getAllPages().get(1).getBackImage());
    }

    @Test
    public void aCoursewareNameOutsideTheCoursewareFolderIsRefused() throws Exception {
        connect();

        sendTag("mgr ../lesson.zip"); // handled on this thread

        // A name with ".." would resolve outside the courseware folder; neither a request to the
        // manager nor any listener event may follow.
        assertTrue(server.received("_mgr").isEmpty());
        assertTrue(events.isEmpty());
    }
}
