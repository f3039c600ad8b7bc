/*
 * A ViewGroup that wraps one WhiteboardView filling its whole area and passes most
 * IWhiteBoardConnector calls straight to it. Every constructor calls initView, so the board view
 * exists once construction ends. Connection, pages, scale, pictures, pointer and listeners are all
 * handled by that view; the only added rule is that the last page cannot be removed. onMeasure
 * gives the child the group's own specs, and onLayout places it at the top-left, so the child
 * covers the group.
 */
package com.mivetec.omcs.whiteboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import com.mivetec.omcs.IConnectorEventListener;
import com.mivetec.omcs.IVideoConnector;

public class WhiteBoardConnector extends ViewGroup implements IWhiteBoardConnector {

    /**
     * The only child view, set in initView and not replaced by anything in this class.
     */
    private WhiteboardView boardView;

    public void setBackVideoConnector(IVideoConnector connector) {
        this.boardView.setVideoConnector(connector);
    }

    public WhiteBoardConnector(Context context) {
        super(context);

        initView(context);
    }

    public WhiteBoardConnector(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public WhiteBoardConnector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public WhiteBoardConnector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView(context);
    }

    /**
     * MATCH_PARENT params suit the child, which onMeasure sizes from the parent's own specs.
     */
    private void initView(Context context) {
        boardView = new WhiteboardView(context);
        boardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(boardView);
    }

    public void setConnectorEventListener(IConnectorEventListener listener) {
        if (boardView != null) {
            boardView.setConnectorEventListener(listener);
        }
    }

    @Override
    public void setCoursewareListener(ICoursewareListener listener) {
        this.boardView.setCoursewareListener(listener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = this.getChildAt(i);
            childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets this group's size from the specs. The same specs then go to each
        // child, with no padding subtracted.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec,
                    heightMeasureSpec);

        }

    }

    public boolean isConnected() {
        if (boardView == null) {
            return false;
        }
        return this.boardView.isConnected();
    }

    /**
     * Connects the board view to the given group ID; isConnected reports the result afterwards.
     */
    public void beginConnect(String whiteboardGroupID) {
        boardView.connect(whiteboardGroupID);
    }


    public void disconnect() {
        if (boardView != null) {
            boardView.disconnect();
        }
    }

    @Override
    public void resetScale() {
        this.boardView.resetScale();
    }

    @Override
    public void setDrawCurveEnable(boolean enabled) {
        // Sets a public field on the board view directly, not through a setter.
        this.boardView.DrawCurveEnabled = enabled;
    }

    @Override
    public void setHitViewEnabled(boolean enabled) {
        this.boardView.setHitViewEnabled(enabled);
    }

    @Override
    public boolean getHitViewEnabled() {
        return this.boardView.getHitViewEnabled();
    }

    @Override
    public void insertPictureView(Bitmap bitmap) {
        // The picture goes to whichever page is current at the moment of the call.
        boardView.insertPictureView(this.boardView.getCurrentPageID(), bitmap);
    }

    @Override
    public void setSelectedPictureViewAsBackImage() {
        this.boardView.setSelectedPictureViewAsBackImage();
    }

    @Override
    public void removeWhiteBoardBackImage() {
        // Passing null to setPictureViewAsBackImage removes the back image. Any exception is
        // printed and swallowed, so the caller never sees a failure.
        try {
            boardView.setPictureViewAsBackImage(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void removeMyLastView() {
        this.boardView.removeMyLastView();
    }

    @Override
    public void setPointer(Bitmap bitmap) {
        this.boardView.setPointer(bitmap);
    }

    @Override
    public void setPageSize(int width, int height) {
        // Width and height are wrapped in a Size for the board view.
        this.boardView.setPageSize(new Size(width, height));
    }

    @Override
    public Size getPageSize() {
        return this.boardView.getPageSize();
    }

    @Override
    public void setDisplayPageBorder(boolean isDisplay) {
        this.boardView.setDisplayPageBorder(isDisplay);
    }

    @Override
    public void clearCurrentPage() {
        this.boardView.clearCurrentPage();
    }

    @Override
    public void createPage() {
        this.boardView.createPage();
    }

    @Override
    public void removeCurrentPage() throws Exception {
        // Refuses with an exception when one page or fewer remain; the message says the last page
        // cannot be deleted. Otherwise the current page is removed by its pageId.
        if (boardView.getWork().getAllPages().size() <= 1) {
            throw new Exception("最后一页不能删除");
        }
        this.boardView.removePage(this.boardView.getWork().getCurrentPage().pageId);
    }

    @Override
    public int getCurrentPageIndex() {
        return this.boardView.getCurrentPageIndex();
    }

    @Override
    public void setCurrentPageIndex(int pageIndex) {
        this.boardView.setCurrentPageIndex(pageIndex);
    }

    @Override
    public int getTotalPageCount() {
        return this.boardView.getTotalPageCount();
    }

    @Override
    public void setPageEventListener(IPageEventListener listener) {
        this.boardView.setPageEventListener(listener);
    }
}
