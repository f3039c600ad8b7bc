/*
 * Exercises WhiteBoardConnector the way an app would: placed in a Robolectric Activity, laid out
 * at 400 × 400, fed touch MotionEvents, and checked by drawing it into a bitmap and reading
 * pixels. A single "peer" in the group records what the connector broadcasts, so tests read sent
 * messages by type from server.received("peer") and decode them with the matching contract
 * classes. Connect results and disconnect types arrive in a blocking queue that tests poll with
 * timeouts, and pages and views are read from WhiteboardMessageManager's work for GROUP.
 */
package com.mivetec.omcs.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;

import com.mivetec.omcs.ConnectResult;
import com.mivetec.omcs.ConnectorDisconnectedType;
import com.mivetec.omcs.IConnectorEventListener;
import com.mivetec.omcs.communicate.core.Basic.AEF;
import com.mivetec.omcs.communicate.core.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Jobs 1 to 8 as an app uses them: the connector in an Activity, touches as MotionEvents, what
 * shows read from the pixels it draws.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteBoardConnectorTest {
    /**
     * The connector is started with "g1"; the server and message manager hold its group under this
     * name.
     */
    static final String GROUP = "WB_g1";

    Server server;
    WhiteBoardConnector connector;
    /**
     * ConnectResult and ConnectorDisconnectedType values in arrival order; poll with a timeout
     * returns null when nothing came.
     */
    final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        server = AEF.getSingleton().getServer();
        server.reset();
        AEF.getSingleton().login("me");
        // peer joins from the server side, so it receives the connector's broadcasts without
        // sending any of its own.
        server.joinGroupAs("peer", GROUP);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        connector = new WhiteBoardConnector(activity);
        activity.setContentView(connector);
        connector.setConnectorEventListener(new IConnectorEventListener() {
            public void connectEnded(ConnectResult result) {
                events.add(result);
            }

            public void disconnected(ConnectorDisconnectedType type) {
                events.add(type);
            }
        });
        // EXACTLY 400 each way, then a layout at 0,0, so touch coordinates equal view coordinates
        // and the 400 × 400 screen() bitmap covers the whole view.
        int size = android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY);
        connector.measure(size, size);
        connector.layout(0, 0, 400, 400);
    }

    void connect() throws Exception {
        connector.beginConnect("g1");
        assertEquals(ConnectResult.Succeed, events.poll(5, TimeUnit.SECONDS));
    }

    WhiteboardCourseware work() {
        return WhiteboardMessageManager.getInstance().getWork(GROUP);
    }

    List<Integer> sentTypes() {
        List<Integer> types = new ArrayList<>();
        for (Server.Message m : server.received("peer"))
            types.add(m.type);
        return types;
    }

    Server.Message lastSent(int type) {
        // Walks every message and keeps the last one of the type, so the newest send wins.
        Server.Message found = null;
        for (Server.Message m : server.received("peer"))
            if (m.type == type)
                found = m;
        assertNotNull("nothing sent as " + type, found);
        return found;
    }

    void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        connector.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Coordinates come in x,y pairs: the first pair is DOWN, every later pair a MOVE, and the last
     * pair is repeated as UP; stroke(10,10,10,10) gives DOWN, MOVE and UP all at (10,10).
     */
    void stroke(int... xy) {
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2)
            touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    void assertMoveSent(String viewId, int deltaX, int deltaY) throws Exception {
        MoveViewsContract move = new MoveViewsContract();
        // The 303 message carries the moved ids and the offsets.
        move.deSerialize(lastSent(303).content);
        assertEquals(List.of(viewId), move.viewIds);
        assertEquals(deltaX, move.deltaX);
        assertEquals(deltaY, move.deltaY);
    }

    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    Bitmap screen() {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // Draws the whole view into the bitmap, so getPixel reads what a user would see.
        connector.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void connectsToTheServersWhiteboardAndDisconnects() throws Exception {
        connect();
        assertTrue(connector.isConnected());
        // A freshly connected work holds one page.
        assertEquals(1, connector.getTotalPageCount());
        assertTrue(server.groupMembers(GROUP).contains("me"));

        connector.disconnect();
        // The connector's own disconnect is reported as GuestActiveDisconnect and also removes
        // "me" from the group.
        assertEquals(ConnectorDisconnectedType.GuestActiveDisconnect, events.poll(1, TimeUnit.SECONDS));
        assertFalse(connector.isConnected());
        assertFalse(server.groupMembers(GROUP).contains("me"));
    }

    @Test
    public void connectBeforeLogInEndsSelfOffline() throws Exception {
        AEF.getSingleton().logout();
        connector.beginConnect("g1");
        assertEquals(ConnectResult.SelfOffline, events.poll(1, TimeUnit.SECONDS));
        assertFalse(connector.isConnected());
    }

    @Test
    public void withoutAWorkTouchesDoNothingAndTenSecondsEndInTimeout() throws Exception {
        // A handler that drops every customize message means no work ever arrives, so the connect
        // can only time out.
        AEF.getSingleton().getCustomizeOutter().setCustomizeHandler((group, type, info) -> { });
        try {
            connector.beginConnect("g1");
            touch(MotionEvent.ACTION_DOWN, 10, 10);
            touch(MotionEvent.ACTION_UP, 10, 10);
            // Touches before the work exists must not throw; the result is awaited for 15 seconds,
            // the ten seconds of the test's name plus slack.
            assertEquals(ConnectResult.Timeout, events.poll(15, TimeUnit.SECONDS));
            // A work that comes after the timeout connects nothing.
            WhiteboardMessageManager.getInstance().addWork(GROUP, new WhiteboardCourseware());
            // A later addWork must bring no second connect result.
            assertNull(events.poll(1, TimeUnit.SECONDS));
            assertFalse(connector.isConnected());
        } finally {
            // The handler belongs to the AEF singleton, so it is put back for the tests that
            // follow.
            AEF.getSingleton().getCustomizeOutter().setCustomizeHandler(WhiteboardMessageManager.getInstance()::handleWhiteboardMessage);
        }
    }

    @Test
    public void pagesChangeHeardAndBroadcast() throws Exception {
        final List<String> heard = new ArrayList<>();
        connector.setPageEventListener(new IPageEventListener() {
            public void curPageIndexChanged(int pageIndex) {
                heard.add("index " + pageIndex);
            }

            public void totalPageCountChanged(int totalCnt) {
                heard.add("count " + totalCnt);
            }
        });
        connect();

        connector.createPage();
        assertEquals(2, connector.getTotalPageCount());
        assertEquals(1, connector.getCurrentPageIndex());
        connector.setCurrentPageIndex(0);
        connector.clearCurrentPage();
        connector.removeCurrentPage();
        assertEquals(1, connector.getTotalPageCount());
        // The listener hears only count and index changes, in call order; clearCurrentPage adds
        // nothing to this list.
        assertEquals(List.of("count 2", "index 1", "index 0", "count 1"), heard);
        // The broadcast types are checked in send order as well.
        assertEquals(List.of(316, 319, 319, 318, 315), sentTypes());

        try {
            // Removing the only page must throw and leave one page.
            connector.removeCurrentPage();
            fail("the last page was removed");
        } catch (Exception expected) {
            assertEquals(1, connector.getTotalPageCount());
        }
    }

    @Test
    public void aStrokeBecomesACurveOnThePageAndIsBroadcast() throws Exception {
        connect();
        connector.setDrawCurveEnable(true);

        // Five points along y = 20 from x = 10 to 50, each kept as a curve point; (30, 20) lies on
        // the line, drawn red with no colour having been set.
        stroke(10, 20, 20, 20, 30, 20, 40, 20, 50, 20);
        PageData page = work().getCurrentPage();
        assertEquals(1, page.getViewCount());
        CurveView curve = (CurveView) page.getAllView().get(0);
        assertEquals(5, curve.getPoints().size());

        ViewEnvelope sent = new ViewEnvelope();
        sent.deSerialize(lastSent(301).content);
        assertEquals(curve.viewId, sent.view.viewId);
        // The broadcast view must carry the same id and the same points as the local curve.
        assertEquals(curve.getPoints(), ((CurveView) sent.view).getPoints());
        assertEquals(Color.RED, screen().getPixel(30, 20));
    }

    @Test
    public void aTapOrAStrokeLeavingThePageAddsNothing() throws Exception {
        connect();
        connector.setDrawCurveEnable(true);

        stroke(10, 10, 10, 10);
        stroke(10, 10, 20, 10, 30, 10, 40, 10);
        connector.setPageSize(100, 100);
        // After the page is cut to 100 × 100, this stroke passes x = 150, outside the page;
        // together with the two strokes before it, nothing is added and nothing sent.
        stroke(10, 10, 20, 10, 150, 10, 40, 10, 50, 10, 60, 10, 70, 10);

        assertEquals(0, work().getCurrentPage().getViewCount());
        assertTrue(sentTypes().isEmpty());
    }

    @Test
    public void aPictureIsInsertedDraggedAndMadeTheBackground() throws Exception {
        connect();
        // A 1400 × 140 picture is inserted at 700 × 70, half the size with the same proportions,
        // and broadcast as 301.
        connector.insertPictureView(solid(1400, 140, Color.GREEN));
        PageData page = work().getCurrentPage();
        ImageShape picture = (ImageShape) page.getAllView().get(0);
        assertEquals(700, picture.bounds.width());
        assertEquals(70, picture.bounds.height());
        assertEquals(301, (int) sentTypes().get(0));

        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // The first MOVE is at the press point and the next one 30 right and 50 down, so left and
        // top go from 0 to 30 and 50, and a single move message carries those deltas.
        touch(MotionEvent.ACTION_MOVE, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 40, 60);
        touch(MotionEvent.ACTION_UP, 40, 60);
        assertEquals(30, picture.bounds.left);
        assertEquals(50, picture.bounds.top);
        assertMoveSent(picture.viewId, 30, 50);

        // The picture leaves the view list and becomes the back image, and a 325 message names its
        // id.
        connector.setSelectedPictureViewAsBackImage();
        assertEquals(picture, page.getBackImage());
        assertEquals(0, page.getViewCount());
        PageViewInfo back = new PageViewInfo();
        back.deSerialize(lastSent(325).content);
        assertEquals(picture.viewId, back.viewId);
        assertEquals(Color.GREEN, screen().getPixel(100, 100));

        // Removal sends 325 with a null id, and the page shows white again.
        connector.removeWhiteBoardBackImage();
        assertNull(page.getBackImage());
        back.deSerialize(lastSent(325).content);
        assertNull(back.viewId);
        assertEquals(Color.WHITE, screen().getPixel(100, 100));
    }

    @Test
    public void pressingWhereNoPictureIsSelectsAndMovesNothing() throws Exception {
        connect();
        connector.insertPictureView(solid(100, 100, Color.GREEN));

        // The press at (200, 200) misses the 100 × 100 picture at 0..100, so the drag moves
        // nothing and only the insertion's 301 was sent.
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 250, 250);
        touch(MotionEvent.ACTION_UP, 250, 250);

        assertEquals(0, ((ImageShape) work().getCurrentPage().getAllView().get(0)).bounds.left);
        assertEquals(List.of(301), sentTypes());
    }

    @Test
    public void removeMyLastViewRemovesAndBroadcasts() throws Exception {
        connect();
        connector.insertPictureView(solid(10, 10, Color.GREEN));
        connector.insertPictureView(solid(10, 10, Color.BLUE));
        PageData page = work().getCurrentPage();
        // last is the id of the second picture, the one removeMyLastView must take away and name
        // in its 302 message.
        String last = page.getAllView().get(1).viewId;

        connector.removeMyLastView();
        assertEquals(1, page.getViewCount());
        assertNull(page.getView(last));
        PageViewInfo removed = new PageViewInfo();
        removed.deSerialize(lastSent(302).content);
        assertEquals(last, removed.viewId);
    }

    /** Two fingers on the line y = c, about the mid point (c, c), spread from one gap to another. */
    void pinch(float c, float from, float to) {
        // The two pointers get ids 0 and 1 explicitly for the multi-pointer events.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
        }
        touch(MotionEvent.ACTION_DOWN, c - from / 2, c);
        // The pointer index 1 is shifted into the action, so the second finger is the one going
        // down.
        dispatch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, c, from);
        dispatch(MotionEvent.ACTION_MOVE, props, c, to);
        dispatch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, c, to);
        touch(MotionEvent.ACTION_UP, c - to / 2, c);
    }

    void dispatch(int action, MotionEvent.PointerProperties[] props, float c, float spread) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            // Pointers at c − spread/2 and c + spread/2: for c = 200 and spread 100 they sit at
            // 150 and 250.
            coords[i].x = c + (i - 0.5f) * spread;
            coords[i].y = c;
        }
        // x and y precision are 1; the other trailing values are 0.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        connector.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void panAndPinchZoomTransformThePage() throws Exception {
        connect();
        connector.insertPictureView(solid(20, 20, Color.GREEN));
        // With hit testing off, a press on the picture pans the page instead of dragging the
        // picture.
        connector.setHitViewEnabled(false);

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 120);
        // Moving from (100, 100) to (150, 120) pans by (50, 20): the 20 × 20 picture at 0..20 now
        // shows at 50..70 and 20..40, so (65, 35) is green.
        assertEquals(Color.GREEN, screen().getPixel(65, 35));

        touch(MotionEvent.ACTION_UP, 150, 120);
        // resetScale clears the pan, then the picture is moved by (190, 190) to 190..210.
        connector.resetScale();
        work().getCurrentPage().getAllView().get(0).Move(190, 190);
        // Each pinch spreads the fingers from 100 to 200, doubling the scale.
        pinch(200, 100, 200);
        pinch(200, 100, 200);
        // Four times about (200, 200), which stays put: the picture at 190..210 spans 160..240.
        assertEquals(Color.GREEN, screen().getPixel(165, 165));
        // (155, 155) lies just outside 160..240.
        assertEquals(Color.WHITE, screen().getPixel(155, 155));

        // This spread from 50 to 400 asks for eight times more.
        pinch(200, 50, 400);
        // Held at four times the size, so nothing moves.
        assertEquals(Color.GREEN, screen().getPixel(165, 165));
        assertEquals(Color.WHITE, screen().getPixel(155, 155));
        // This spread from 400 to 40 asks for a tenth, which from four times would be 0.4.
        pinch(200, 400, 40);
        // Held at half the size: the picture spans 195..205.
        assertEquals(Color.GREEN, screen().getPixel(197, 197));
        // (193, 193) lies just outside 195..205.
        assertEquals(Color.WHITE, screen().getPixel(193, 193));
    }

    @Test
    public void aZoomedPictureIsGrabbedWhereDrawnAndFollowsTheFinger() throws Exception {
        connect();
        connector.insertPictureView(solid(100, 100, Color.GREEN));
        ImageShape picture = (ImageShape) work().getCurrentPage().getAllView().get(0);
        connector.setHitViewEnabled(false);
        pinch(15, 20, 40);
        connector.setHitViewEnabled(true);
        // Doubled about (15, 15): the picture spans -15..185, so (150, 150) is on it.
        touch(MotionEvent.ACTION_DOWN, 150, 150);
        touch(MotionEvent.ACTION_MOVE, 150, 150);
        // Moves one pixel at a time from 151 to 190: 40 screen pixels, which at twice the scale
        // move the picture 20 page units.
        for (int x = 151; x <= 190; x++)
            touch(MotionEvent.ACTION_MOVE, x, 150);
        touch(MotionEvent.ACTION_UP, 190, 150);
        assertEquals(20, picture.bounds.left);
        assertMoveSent(picture.viewId, 20, 0);
    }

    @Test
    public void pageSizeAndBorder() throws Exception {
        connect();
        // A 300 × 200 page inside the 400 × 400 view; (300, 5) is just past its right edge and
        // white while no border is shown.
        connector.setPageSize(300, 200);
        assertEquals(300, connector.getPageSize().getWidth());
        assertEquals(200, connector.getPageSize().getHeight());
        assertEquals(Color.WHITE, screen().getPixel(300, 5));

        connector.setDisplayPageBorder(true);
        // With the border on, the pixel at the page's right edge is no longer white.
        assertNotEquals(Color.WHITE, screen().getPixel(300, 5));
    }

    byte[] laser(boolean closed, int x, int y) {
        // array() returns the buffer's whole backing array, so the message carries zero bytes
        // after the written fields.
        io.netty.buffer.ByteBuf body = io.netty.buffer.Unpooled.buffer();
        body.writeInt(17);
        body.writeBoolean(closed);
        ShapeSerializer.writePoint(body, new Point(x, y));
        return body.array();
    }

    @Test
    public void aLaserPointerMessageShowsThePointer() throws Exception {
        connect();
        connector.setPointer(solid(10, 10, Color.MAGENTA));

        // A 320 message from peer, not closed, at (50, 60) shows the 10 × 10 pointer bitmap, which
        // covers (55, 65).
        server.broadcastAs("peer", GROUP, 320, laser(false, 50, 60));
        assertEquals(Color.MAGENTA, screen().getPixel(55, 65));

        // closed set to true hides the pointer, so the same pixel is white again.
        server.broadcastAs("peer", GROUP, 320, laser(true, 0, 0));
        assertEquals(Color.WHITE, screen().getPixel(55, 65));
    }

    @Test
    public void videoFramesAreDrawnMirroredBehindThePage() throws Exception {
        connect();
        // A red frame whose right half (x 200..400) is painted blue.
        Bitmap frame = solid(400, 400, Color.RED);
        new Canvas(frame).drawRect(200, 0, 400, 400, paint(Color.BLUE));
        connector.setBackVideoConnector(() -> frame);

        // Frames are drawn asynchronously, so this polls up to 5 seconds for blue to reach the
        // left side.
        long end = System.currentTimeMillis() + 5000;
        while (screen().getPixel(10, 10) != Color.BLUE && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertEquals(Color.BLUE, screen().getPixel(10, 10));
        // Mirrored, blue shows on the left and red on the right.
        assertEquals(Color.RED, screen().getPixel(390, 10));

        connector.setBackVideoConnector(null);
        // With the video removed, the page is white again straight away.
        assertEquals(Color.WHITE, screen().getPixel(10, 10));
    }

    static android.graphics.Paint paint(int color) {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(color);
        return paint;
    }
}
