/*
 * Holds one whiteboard page: an ordered list of BoardElement views and an optional background
 * picture, with lookups by view ID, z-order moves, drawing, and a byte format that ShapeSerializer
 * reads back view by view. The list is copy-on-write, so Draw and serialize go over a snapshot
 * while another thread adds, removes or reorders. The list's order is the drawing order, so the
 * z-order methods only move entries within it.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Canvas;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One page: its views in drawing order, and the picture drawn behind them. The engine's thread
 * changes it while the view's thread draws it.
 */
class PageData {
    public int pageId;

    private List<BoardElement> views = new CopyOnWriteArrayList<BoardElement>();

    private ImageShape backImage;

    public void addView(BoardElement view) {
        views.add(view);
    }

    /**
     * A linear search by ID that returns the first match, or null for a null or unknown ID.
     */
    public BoardElement getView(String viewId) {
        if (viewId == null) {
            return null;
        }
        for (BoardElement view : views) {
            if (viewId.equals(view.viewId)) {
                return view;
            }
        }
        return null;
    }

    public void removeView(String viewId) {
        // An unknown ID makes getView return null, and removing null changes nothing.
        views.remove(getView(viewId));
    }

    /**
     * The background stays.
     */
    public void removeAllViews() {
        views.clear();
    }

    public List<BoardElement> getAllView() {
        // The live list, not a copy; changes made through it change the page.
        return views;
    }

    public int getViewCount() {
        return views.size();
    }

    public ImageShape getBackImage() {
        return backImage;
    }

    /**
     * The picture with this ID leaves the views and becomes the background. A null or unknown ID
     * clears the background.
     */
    public void setPictureViewAsBackImage(String viewId) {
        BoardElement view = getView(viewId);
        backImage = view instanceof ImageShape ? (ImageShape) view : null;
        views.remove(view);
    }

    public void TopMost(String viewId) {
        BoardElement view = getView(viewId);
        // remove succeeds only for a view still in the list, so a view removed meanwhile is not
        // added back.
        if (view != null && views.remove(view)) {
            views.add(view);
        }
    }

    public void BottomMost(String viewId) {
        BoardElement view = getView(viewId);
        if (view != null && views.remove(view)) {
            views.add(0, view);
        }
    }

    /**
     * One place up, drawn after the view that followed it.
     */
    public void TopStep(String viewId) {
        int index = views.indexOf(getView(viewId));
        if (index >= 0 && index < views.size() - 1) {
            // For [a, b, c], TopStep(a) removes index 0 and inserts it at 1, giving [b, a, c]; the
            // last view stays where it is.
            views.add(index + 1, views.remove(index));
        }
    }

    public void BottomStep(String viewId) {
        int index = views.indexOf(getView(viewId));
        // BottomStep(c) on [a, b, c] gives [a, c, b]; an unknown ID gives index -1, and the first
        // view stays where it is.
        if (index > 0) {
            views.add(index - 1, views.remove(index));
        }
    }

    public void Draw(Canvas canvas) {
        if (backImage != null) {
            backImage.Draw(canvas);
        }
        for (BoardElement view : views) {
            view.Draw(canvas);
        }
    }

    /**
     * Wire order: length, pageId, whether a background follows, the background, the view count,
     * then each view as its type name and its own bytes.
     */
    public byte[] serialize() throws Exception {
        ByteBuf body = BufferUtils.newBuffer();
        body.writeInt(0);
        body.writeInt(pageId);
        body.writeBoolean(backImage != null);
        if (backImage != null) {
            writeView(body, backImage);
        }
        body.writeInt(views.size());
        for (BoardElement view : views) {
            writeView(body, view);
        }
        return SerializeUtils.toBytesWithLength(body);
    }

    private static void writeView(ByteBuf body, BoardElement view) throws Exception {
        byte[] bTypeName = ShapeSerializer.getViewType(view).getBytes("utf-8");
        body.writeInt(bTypeName.length);
        body.writeBytes(bTypeName);
        body.writeBytes(view.serialize());
    }

    public void deSerialize(ByteBuf buffer) throws Exception {
        // Skips the length that serialize writes first.
        buffer.readInt();
        pageId = buffer.readInt();
        if (buffer.readBoolean()) {
            backImage = (ImageShape) ShapeSerializer.getView(buffer);
        }
        int count = buffer.readInt();
        for (int i = 0; i < count; i++) {
            // Views are added after those the page already holds, so read into a new PageData.
            views.add(ShapeSerializer.getView(buffer));
        }
    }
}
