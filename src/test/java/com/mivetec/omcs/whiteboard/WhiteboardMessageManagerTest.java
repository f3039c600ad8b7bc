/*
 * Drives WhiteboardMessageManager through handleWhiteboardMessage for group "wb" and checks what
 * each message leaves behind: the pages of the courseware, the views on its page 5 and their
 * order, and the pixels the page draws under Robolectric's native graphics. setUp registers the
 * courseware and a page event that counts refreshes, then sends a serialized page so that page 5
 * exists before every test. add() puts views on that page directly, without a message, so that
 * later messages can address them by id. bytes() builds raw contract payloads by hand, and draw(),
 * shows() and order() read back the results.
 */
package com.mivetec.omcs.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 9: remote whiteboard messages applied through handleWhiteboardMessage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardMessageManagerTest {
    WhiteboardMessageManager manager = WhiteboardMessageManager.getInstance();
    WhiteboardCourseware work = new WhiteboardCourseware();
    PageData page;
    /**
     * JUnit makes a new instance for each test, so the count starts at 0.
     * aCurveSentByOneBoardArrivesAndMovesOnAnother expects one refresh per message handled,
     * setUp's message included.
     */
    int refreshes;

    /** A contract's bytes: its length, then the fields as the library's contracts write them. */
    static byte[] bytes(Object... fields) {
        // A placeholder int goes first and is overwritten with the total length once every field
        // is written.
        ByteBuf body = Unpooled.buffer();
        body.writeInt(0);
        for (Object field : fields) {
            // Order and type decide the encoding: an int must be boxed as Integer and a float
            // written as 6f. Any other type, a Double for example, falls through to the String
            // cast and throws ClassCastException.
            if (field instanceof Integer)
                body.writeInt((Integer) field);
            else if (field instanceof Boolean)
                body.writeBoolean((Boolean) field);
            else if (field instanceof Float)
                body.writeFloat((Float) field);
            else if (field instanceof Point)
                ShapeSerializer.writePoint(body, (Point) field);
            else
                SerializeUtils.writeDataWithIntLen(body, ((String) field).getBytes(StandardCharsets.UTF_8));
        }
        // setInt leaves the writer index alone. For bytes(1, 2) the buffer holds 12 bytes, so the
        // leading int becomes 12.
        body.setInt(0, body.readableBytes());
        // The heap buffer's array is larger than what was written, so it is cut down to the
        // readable bytes.
        return Arrays.copyOf(body.array(), body.readableBytes());
    }

    void handle(int type, byte[] content) {
        // Every test message goes to "wb", the group the courseware was added under in setUp.
        manager.handleWhiteboardMessage("wb", type, content);
    }

    <T extends BoardElement> T add(T view, String id) {
        // The id is set before the view goes on the page, so that messages naming it can find the
        // view.
        view.viewId = id;
        page.addView(view);
        return view;
    }

    @Before
    public void setUp() throws Exception {
        // The courseware and the refresh counter must be registered before the first message, or
        // that message would reach neither of them.
        manager.addWork("wb", work);
        manager.setPageEvent("wb", () -> refreshes++);
        PageData sent = new PageData();
        sent.pageId = 5;
        handle(316, new PageWrapper(sent).serialize());
        page = work.getPage(5);
    }

    @Test
    public void aCurveSentByOneBoardArrivesAndMovesOnAnother() throws Exception {
        handle(319, new PageIndexContract(0).serialize());
        assertSame(page, work.getCurrentPage());

        CurveView curve = new CurveView(new ArrayList<>(List.of(new Point(1, 2), new Point(3, 4))));
        curve.viewId = ShapeSerializer.getViewID();
        handle(301, new ViewEnvelope(5, curve).serialize());
        CurveView arrived = (CurveView) page.getView(curve.viewId);
        assertEquals(List.of(new Point(1, 2), new Point(3, 4)), arrived.getPoints());

        // A move by (10, 20) shifts every point: (1,2) becomes (11,22) and (3,4) becomes (13,24).
        handle(303, new MoveViewsContract(5, new ArrayList<>(List.of(curve.viewId)), 10, 20).serialize());
        assertEquals(List.of(new Point(11, 22), new Point(13, 24)), arrived.getPoints());
        // Four messages were handled, setUp's and three here, and each fired the page event once.
        assertEquals(4, refreshes);
    }

    @Test
    public void resizesThroughAHotPointAndATriangleVertex() {
        RectShape rect = add(new RectShape(new Rect(0, 0, 100, 100)), "r");
        // The fields are action name, 0, hot point type, view id, target point and page 5.
        // Dragging the right-bottom corner of (0,0,100,100) to (150,120) keeps the left-top
        // corner, which gives (0,0,150,120).
        handle(304, bytes("Wb.RectResizeAction", 0, HotPointPosition.RightBot.getType(), "r", new Point(150, 120), 5));
        assertEquals(new Rect(0, 0, 150, 120), rect.bounds);
        // Equal sides leave a rectangle a rectangle: its corner is still drawn.
        rect.lineColor = Color.BLACK;
        handle(304, bytes("Wb.RectResizeAction", 0, HotPointPosition.RightBot.getType(), "r", new Point(150, 150), 5));
        assertEquals(Color.BLACK, draw().getPixel(0, 0));

        TriangleShape triangle = add(new TriangleShape(new Point[]{new Point(0, 0), new Point(9, 0), new Point(0, 9)}), "t");
        // The 2 selects the vertex at index 2, (0,9), which moves to (7,7) while the other two
        // vertices stay.
        handle(304, bytes("SinglePointResizeAction", 0, 2, "t", new Point(7, 7), 5));
        assertEquals(new Point(7, 7), triangle.getPoints().get(2));
    }

    List<String> order() {
        List<String> ids = new ArrayList<>();
        // The ids come back in getAllView's order, which the level tests treat as the stacking
        // order.
        for (BoardElement view : page.getAllView())
            ids.add(view.viewId);
        return ids;
    }

    @Test
    public void levelChangesReorderTheViews() throws Exception {
        add(new RectShape(), "a");
        add(new RectShape(), "b");
        add(new RectShape(), "c");
        byte[] a = new PageViewInfo(5, "a").serialize();

        // Trace from a,b,c: this message moves a to the end, giving b,c,a. The next moves it back
        // one place, giving b,a,c. The one after moves it to the start, giving a,b,c, and the next
        // moves it forward one place, giving b,a,c again.
        handle(305, a);
        assertEquals(List.of("b", "c", "a"), order());
        handle(308, a);
        assertEquals(List.of("b", "a", "c"), order());
        handle(306, a);
        assertEquals(List.of("a", "b", "c"), order());
        handle(307, a);
        assertEquals(List.of("b", "a", "c"), order());
        handle(308, a);
        // The second step back finds a already first and leaves a,b,c unchanged.
        handle(308, a);
        assertEquals(List.of("a", "b", "c"), order());
    }

    @Test
    public void colourWidthAndDashChangeAShape() {
        RectShape rect = add(new RectShape(new Rect(0, 0, 10, 10)), "r");

        // Each payload is the new value, then page 5, then the view id.
        handle(309, bytes(Color.YELLOW, 5, "r"));
        handle(310, bytes(6f, 5, "r"));
        handle(311, bytes(true, 5, "r"));
        handle(312, bytes(Color.CYAN, 5, "r"));

        assertEquals(Color.YELLOW, rect.filledColor);
        assertEquals(6f, rect.paint.getStrokeWidth(), 0);
        assertTrue(rect.getLineDash());
        assertEquals(Color.CYAN, rect.lineColor);
    }

    static boolean shows(Bitmap bitmap, int color) {
        // The scan stops at the first pixel whose ARGB value equals color exactly. Antialiased
        // edge pixels therefore do not count.
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == color)
                    return true;
        return false;
    }

    Bitmap draw() {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // The white background means that any pixel still WHITE after drawing had nothing drawn on
        // it.
        bitmap.eraseColor(Color.WHITE);
        page.Draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void aVerticalElbowBendsHalfWayDown() {
        ElbowView elbow = add(new ElbowView(new Point(10, 10), new Point(110, 110)), "e");
        elbow.lineColor = Color.BLACK;
        elbow.elbowType = ElbowView.ElbowType.Vertical;
        Bitmap shown = draw();
        // A bend half way down puts the horizontal leg at y 60. At y 40 only the vertical leg at x
        // 10 is drawn, so x 60 stays white.
        assertEquals(Color.BLACK, shown.getPixel(10, 40));
        assertEquals(Color.WHITE, shown.getPixel(60, 40));
    }

    @Test
    public void fontAndContentChangeATextShape() {
        TextShape text = add(new TextShape(new Rect(10, 100, 200, 150), "hello"), "x");
        Bitmap before = draw();
        assertTrue(shows(before, Color.BLUE));
        // The top 100 rows contain no blue, so the default-coloured text is drawn only inside its
        // rect, which starts at y 100.
        assertFalse(shows(Bitmap.createBitmap(before, 0, 0, 300, 100), Color.BLUE));

        // The fields are 0, the colour, the font family, the size, the page and the view id. Blue
        // disappearing entirely shows the new colour replaced the old one rather than adding to
        // it.
        handle(313, bytes(0, Color.GREEN, "serif", 20f, 5, "x"));
        handle(314, bytes("changed", 5, "x"));

        Bitmap shown = draw();
        assertTrue(shows(shown, Color.GREEN));
        assertFalse(shows(shown, Color.BLUE));
        assertEquals("changed", text.labelText);
        assertEquals(20f, text.extraInfo.fontSize, 0);
    }

    @Test
    public void pagesAreClearedRemovedAndTheWorkEmptied() throws Exception {
        add(new RectShape(), "a");
        handle(318, new ClearPageContract(5).serialize());
        assertEquals(0, page.getViewCount());

        // A second page is added so that removing page 5 can be checked as leaving exactly one
        // page.
        work.addPage(work.newPage());
        handle(315, new RemovePageContract(5).serialize());
        assertNull(work.getPage(5));
        assertEquals(1, work.getAllPages().size());

        // This message carries no payload at all.
        handle(317, new byte[0]);
        assertTrue(work.getAllPages().isEmpty());
    }

    @Test
    public void laserPointerOpensAndCloses() {
        handle(320, bytes(false, new Point(40, 50)));
        assertFalse(work.laserPointerClosed);
        assertEquals(new Point(40, 50), work.laserPointerPosition);

        handle(320, bytes(true, new Point(0, 0)));
        assertTrue(work.laserPointerClosed);
    }

    @Test
    public void aTagWithoutCoursewareLeavesOneBlankPage() {
        add(new RectShape(), "a");
        // No page id is sent here. The expected result is one page without views, so the rect "a"
        // added above is gone.
        handle(323, bytes("mgr", WBWorkTagType.CurrentCoursewareFile.value()));
        assertEquals(1, work.getAllPages().size());
        assertEquals(0, work.getAllPages().get(0).getViewCount());
    }

    @Test
    public void aRotatedPictureTurnsAloneAndBecomesTheBackground() throws Exception {
        Bitmap red = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ImageShape picture = add(new ImageShape(red), "p");
        RectShape after = add(new RectShape(new Rect(200, 10, 220, 30)), "r");
        after.filledColor = Color.BLUE;

        handle(324, bytes(90, 5, "p"));
        Bitmap shown = draw();
        // (50,70) lies below the unrotated picture's height of 50 and (90,10) lies inside it. Red
        // at the first point and white at the second show the picture was turned. Blue at (210,20)
        // shows the rect drawn after it was not turned with it.
        assertEquals(Color.RED, shown.getPixel(50, 70));
        assertEquals(Color.WHITE, shown.getPixel(90, 10));
        assertEquals(Color.BLUE, shown.getPixel(210, 20));

        handle(325, new PageViewInfo(5, "p").serialize());
        // The picture leaves the view list when it becomes the back image, so only "r" remains.
        assertSame(picture, page.getBackImage());
        assertEquals(List.of("r"), order());
    }

    @Test
    public void aMessageForAGroupWithoutWorkChangesNothing() throws Exception {
        int before = refreshes;
        // "none" has no courseware. The message must neither empty "wb" nor fire its page event.
        manager.handleWhiteboardMessage("none", 317, new byte[0]);
        assertEquals(1, work.getAllPages().size());
        assertEquals(before, refreshes);
    }
}
