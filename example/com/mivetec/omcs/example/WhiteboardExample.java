/*
 * Runs the whiteboard end to end in one Robolectric test: logs in, puts "student" into group
 * WB_lesson, lays the board view out in an Activity, connects and waits, then draws one stroke by
 * feeding touch events and adds a picture. The last step lists what "student" received. Output
 * goes only to stdout and nothing is asserted, so the run passes unless a call throws.
 */
package com.mivetec.omcs.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.mivetec.omcs.ConnectResult;
import com.mivetec.omcs.ConnectorDisconnectedType;
import com.mivetec.omcs.IConnectorEventListener;
import com.mivetec.omcs.communicate.core.Basic.AEF;
import com.mivetec.omcs.communicate.core.Server;
import com.mivetec.omcs.whiteboard.WhiteBoardConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's part, run under Robolectric by the README's example command: log in to the engine
 * stand-in, hold a WhiteBoardConnector in an Activity, connect, create a page, draw a stroke,
 * insert a picture, and print what the board holds and what the group received.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhiteboardExample {
    @Test
    public void run() throws Exception {
        AEF.getSingleton().login("teacher");
        Server server = AEF.getSingleton().getServer();
        server.joinGroupAs("student", "WB_lesson");

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WhiteBoardConnector board = new WhiteBoardConnector(activity);
        activity.setContentView(board);
        // EXACTLY 600 in both directions, then a layout at 0,0, gives the board a 600x600 area, so
        // the touch points below land inside it.
        int size = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY);
        board.measure(size, size);
        board.layout(0, 0, 600, 600);

        CountDownLatch connected = new CountDownLatch(1);
        board.setConnectorEventListener(new IConnectorEventListener() {
            public void connectEnded(ConnectResult result) {
                System.out.println("connect: " + result);
                connected.countDown();
            }

            public void disconnected(ConnectorDisconnectedType type) {
                System.out.println("disconnected: " + type);
            }
        });
        board.beginConnect("lesson");
        // await returns false if connectEnded has not run within 5 seconds; the result is ignored,
        // so the steps below run either way.
        connected.await(5, TimeUnit.SECONDS);

        board.createPage();
        board.setDrawCurveEnable(true);
        int[] xs = {50, 80, 110, 140, 170, 200};
        for (int i = 0; i < xs.length; i++) {
            // The first point is DOWN, the last is UP and the rest are MOVE: down at (50,100),
            // moves from (80,110) to (170,140), up at (200,150).
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Down time, event time and meta state are all 0; only the action and the position
            // vary.
            MotionEvent event = MotionEvent.obtain(0, 0, action, xs[i], 100 + i * 10, 0);
            board.dispatchTouchEvent(event);
            // The event is recycled only after the board has handled it.
            event.recycle();
        }
        // Turned off so that the board stops turning touches into strokes.
        board.setDrawCurveEnable(false);
        Bitmap picture = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.YELLOW);
        board.insertPictureView(picture);

        System.out.println("pages: " + board.getTotalPageCount() + ", current: " + board.getCurrentPageIndex());
        for (Server.Message message : server.received("student"))
            System.out.println("student received " + message.type + " (" + message.content.length + " bytes) in " + message.groupID);
        board.disconnect();
    }
}
