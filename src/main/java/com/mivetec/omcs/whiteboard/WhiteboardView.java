/*
 * Android view that joins a whiteboard group, waits for the shared work to arrive, and draws that
 * work's current page under a pan-and-zoom matrix. It turns touches into freehand curves, image
 * dragging, or pan and zoom. connect runs on a background thread: it joins the group, requests the
 * work and polls WhiteboardMessageManager until the work appears or a 10 s timer ends the attempt,
 * then attaches listeners and loads courseware attachments. Each public edit changes the local
 * work first and then broadcasts a serialized contract to the group through the server. scale,
 * translateX and translateY are shared by onDraw, toPagePoint and the touch handlers, so screen
 * and page coordinates stay consistent.
 */
package com.mivetec.omcs.whiteboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import com.mivetec.omcs.ConnectResult;
import com.mivetec.omcs.ConnectorDisconnectedType;
import com.mivetec.omcs.IConnectorEventListener;
import com.mivetec.omcs.IVideoConnector;
import com.mivetec.omcs.communicate.core.Basic.AEF;
import com.mivetec.omcs.core.DynamicGroupOutter;
import com.mivetec.omcs.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

class WhiteboardView extends View implements RefreshListener, View.OnTouchListener {

    private boolean connected = false;
    private IConnectorEventListener connectorListener;
    private WhiteboardCourseware work;
    private ICoursewareListener coursewareListener;
    private IPageEventListener pageEventListener;

    public WhiteboardCourseware getWork() {
        return work;
    }

    private String whiteboardGroupId;
    private RectF viewRect;
    private boolean displayPageBorder = false;
    private RectF pageRect = new RectF(0, 0, 1200, 900);
    private Timer joinTimer;
    private IVideoConnector videoConnector;
    private Bitmap backgroundImage;
    private Timer refreshTimer;

    /**
     * Returns a left-right mirror of bm as a new ARGB_8888 bitmap of the same size. A vertical
     * flip followed by a 180 degree rotation maps (x, y) to (x, -y) and then to (-x, y), so only x
     * is negated. The transformed copy is then drawn 1:1 into newbmp.
     */
    Bitmap Flip(Bitmap bm) {
        int w = bm.getWidth();
        int h = bm.getHeight();

        Bitmap newbmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newbmp);
        Matrix m = new Matrix();
        m.postScale(1, -1);   //Sets the mirror image 
        m.postRotate(180);  //Set rotation 

        Bitmap bmp = Bitmap.createBitmap(bm, 0, 0, w, h, m, true);
        Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        Rect dst = new Rect(0, 0, w, h);
        cv.drawBitmap(bmp, src, dst, null);

        return newbmp;
    }

    // A TimerTask can only be scheduled once, so each timer gets a fresh one
    private TimerTask createRefreshTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, hence postInvalidate rather than invalidate. A null
                // frame keeps the previous background.
                if (videoConnector != null) {
                    Bitmap frame = videoConnector.getLastImage();
                    if (frame != null)
                        backgroundImage = Flip(frame);
                }
                postInvalidate();
            }
        };
    }

    /**
     * A null connector clears the background and stops the refresh timer. A non-null connector
     * starts a timer only if none is running; it first polls after 1 s and then every 80 ms.
     * Swapping one connector for another keeps the running timer, which reads the field on each
     * tick.
     */
    public void setVideoConnector(IVideoConnector videoConnector) {
        this.videoConnector = videoConnector;
        if (this.videoConnector == null) {
            backgroundImage = null;
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer = null;
            }

            return;
        }

        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(createRefreshTask(), 1000, 80);
        }
    }

    private Context context = null;

    public WhiteboardView(Context context) {
        super(context);
        init(context);
    }

    public WhiteboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WhiteboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public WhiteboardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Points the message manager at the app's external files directory and makes this view its own
     * touch listener. It also sets paint to a blue dashed stroke, 20 px on and 10 px off, which
     * onDraw uses for the background image and the page border.
     */
    public void init(Context context) {
        this.context = context;
        WhiteboardMessageManager.getInstance().setFileAddress(this.context.getExternalFilesDir(null).getPath());
        setOnTouchListener(this);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 0));
        paint.setColor(Color.BLUE);
    }

    /**
     * pageRect starts at 1200 by 900 and is anchored at the page origin. isInPage uses it to bound
     * curve points, and onDraw draws it as the border; getPageSize truncates its edges to int.
     */
    public void setPageSize(Size pageSize) {
        pageRect = new RectF(0, 0, pageSize.getWidth(), pageSize.getHeight());
    }

    public Size getPageSize() {
        return new Size((int) pageRect.right, (int) pageRect.bottom);
    }

    /**
     * The listener is stored so that connect can attach it to a work that arrives later. If a work
     * already exists, it also gets the listener now; setPageEventListener follows the same
     * pattern.
     */
    public void setCoursewareListener(ICoursewareListener coursewareListener) {
        if (work != null)
            work.setCoursewareListener(coursewareListener);
        this.coursewareListener = coursewareListener;
    }

    public void setDisplayPageBorder(boolean displayPageBorder) {
        this.displayPageBorder = displayPageBorder;
    }

    public void setConnectorEventListener(IConnectorEventListener connectorListener) {
        this.connectorListener = connectorListener;
    }

    public void setPageEventListener(IPageEventListener pageEventListener) {
        if (work != null)
            work.setPageEventListener(pageEventListener);
        this.pageEventListener = pageEventListener;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * When the AEF singleton is offline, reports SelfOffline at once and returns. Otherwise the
     * join runs on a new thread, so success, timeout and errors arrive only through connectEnded.
     */
    public void connect(String whiteboardGroupID) {
        if (!AEF.getSingleton().connected()) {
            if (connectorListener != null)
                connectorListener.connectEnded(ConnectResult.SelfOffline);
            return;
        }

        // The group name is the given ID with a WB_ prefix, e.g. 12 becomes WB_12; the same name
        // is used for every later broadcast.
        this.whiteboardGroupId = "WB_" + whiteboardGroupID;

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    DynamicGroupOutter.JoinGroup(whiteboardGroupId);

                    RequestWorkContract contract = new RequestWorkContract();
                    contract.groupId = whiteboardGroupId;
                    // Dropping any cached work for this group before the request means the poll
                    // below waits for a work stored after this point, not one already held.
                    WhiteboardMessageManager.getInstance().removeWork(whiteboardGroupId);
                    AEF.getSingleton().getCustomizeOutter().send(CommandCodes.REQUEST_WORK, contract.serialize());

                    // After 10 s without a work, the listener gets connectEnded(Timeout) and the
                    // wait below ends. Whichever of the two ends the connect first sets ended, so
                    // only one result is reported.
                    final AtomicBoolean ended = new AtomicBoolean();
                    joinTimer = new Timer();
                    joinTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (ended.compareAndSet(false, true)) {
                                disconnect();
                                if (connectorListener != null)
                                    connectorListener.connectEnded(ConnectResult.Timeout);
                            }
                        }
                    }, 10 * 1000);

                    // Polls every 30 ms. The timeout task both reports Timeout and sets ended, so
                    // this loop sees ended within one sleep and exits without reporting a second
                    // result.
                    while (WhiteboardMessageManager.getInstance().getWork(whiteboardGroupId) == null) {
                        if (ended.get()) {
                            joinTimer.cancel();
                            return;
                        }
                        Thread.sleep(30);
                    }
                    // Losing this race means the timeout has already reported, so the arriving
                    // work is ignored.
                    if (!ended.compareAndSet(false, true))
                        return;

                    // The work becomes the view's current work, and this view is registered with
                    // it and with the manager as the page-event target, so remote changes can
                    // trigger RefreshPage.
                    work = WhiteboardMessageManager.getInstance().getWork(whiteboardGroupId);
                    work.SetPageEvent(WhiteboardView.this);
                    WhiteboardMessageManager.getInstance().setCurrentWork(work);
                    // The listeners are in place before the attachments load and the app hears
                    // Succeed.
                    work.setPageEventListener(pageEventListener);
                    work.setCoursewareListener(coursewareListener);

                    for (Map.Entry<Integer, String> entry : work.attachments.entrySet()) {
                        int tag = entry.getKey();
                        String val = entry.getValue();
                        if (tag == WBWorkTagType.CurrentCoursewareFile.value()) {
                            String[] vals = val.split(" ");
                            if (vals.length > 1) {
                                if (vals[1].contains("https://") || vals[1].contains("http://"))
                                    work.LoadUrlCourseware(vals[0].trim(), vals[1].trim(), false);
                                else
                                    work.LoadLocalCourseware(vals[0].trim(), vals[1].trim(), false);
                            }

                        }
                    }
                    // connected becomes true only after the work, listeners and courseware are in
                    // place. Before this point disconnect returns without quitting the group.
                    connected = true;

                    joinTimer.cancel();
                    postInvalidate();
                    WhiteboardMessageManager.getInstance().setPageEvent(whiteboardGroupId, WhiteboardView.this);
                    if (connectorListener != null)
                        connectorListener.connectEnded(ConnectResult.Succeed);
                } catch (Exception ex) {
                    // Any failure, including an interrupted sleep, cancels the timeout and reports
                    // ExceptionOccured.
                    ex.printStackTrace();
                    if (joinTimer != null)
                        joinTimer.cancel();
                    if (connectorListener != null)
                        connectorListener.connectEnded(ConnectResult.ExceptionOccured);
                }
            }
        };
        thread.start();

    }

    /**
     * Does nothing unless a connect has succeeded. Otherwise it quits the group, drops the group's
     * cached work and reports GuestActiveDisconnect.
     */
    public void disconnect() {
        if (!connected)
            return;
        DynamicGroupOutter.QuitGroup(this.whiteboardGroupId);
        WhiteboardMessageManager.getInstance().removeWork(whiteboardGroupId);
        connected = false;
        if (connectorListener != null)
            connectorListener.disconnected(ConnectorDisconnectedType.GuestActiveDisconnect);
    }

    private Bitmap pointerBitmap = null;

    public void setPointer(Bitmap bitmap) {
        pointerBitmap = bitmap;
    }

    Paint paint = new Paint();
    Paint laserPointerPaint = new Paint();
    private CurveView curveView = new CurveView();

    /**
     * With no work, the default View drawing runs; with no current page, nothing is drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (work == null) {
            super.onDraw(canvas);
            return;
        }
        PageData page = work.getCurrentPage();
        if (page == null) {
            return;
        }

        canvas.drawColor(Color.WHITE);

        if (backgroundImage != null)
            canvas.drawBitmap(backgroundImage, 0, 0, paint);

        // The background image is drawn in screen space before the matrix is set. Pan and zoom
        // therefore apply only to the border, the page, the stroke in progress and the laser
        // pointer.
        canvas.setMatrix(createMatrix());
        if (displayPageBorder)
            canvas.drawRect(pageRect, paint);

        page.Draw(canvas);

        // The stroke being collected by handleCurveTouch is drawn over the page until release
        // turns it into a real view.
        if (curvePoints != null && curvePoints.size() > 0) {
            curveView.setPoints(curvePoints);
            curveView.Draw(canvas);
        }

        // The pointer bitmap is drawn at the work's laser position under the same matrix as the
        // page, and only while the work reports the laser as open.
        if (work.laserPointerClosed == false && pointerBitmap != null) {
            canvas.drawBitmap(pointerBitmap, work.laserPointerPosition.x, work.laserPointerPosition.y, laserPointerPaint);
        }
    }

    /**
     * Maps page to screen as screen = page * scale + translate, and toPagePoint applies the
     * inverse. Example: with scale 2 and translateX 100, page x 50 lands at screen x 200.
     */
    private Matrix createMatrix() {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale, 0, 0);
        matrix.postTranslate(translateX, translateY);
        return matrix;
    }

    /**
     * postInvalidate lets the work trigger a redraw from any thread.
     */
    @Override
    public void RefreshPage() {
        this.postInvalidate();
    }

    /**
     * Restores the identity view, i.e. scale 1 with no offset.
     */
    void resetScale() {
        translateX = 0;
        translateY = 0;
        scale = 1;
        postInvalidate();
    }

    private Point touchPoint = new Point();

    /**
     * The values of touchMode.
     */
    private static final int MODE_NONE = 0;

    private static final int MODE_SINGLE = 1;

    private static final int MODE_MULTI = 2;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Stores the view's bounds in parent coordinates so adjustOffset can compare them against
        // the transformed bounds.
        viewRect = new RectF(left, top, right, bottom);
    }

    /**
     * One of MODE_NONE, MODE_SINGLE (one finger panning, drawing or dragging) or MODE_MULTI (pinch
     * zoom). All three touch paths share this field.
     */
    private int touchMode;

    /**
     * rawX and rawY hold the current event's screen position; onTouch sets them first and
     * handleSelectTouch reads them. lastX and lastY hold the previous event's position, so
     * one-finger panning moves by the difference between the two.
     */
    private float rawX;

    private float rawY;

    private float lastX;

    private float lastY;

    private float downX;

    private float downY;

    private float distance;

    private float lastDistance;

    private PointF midPoint = new PointF();

    /**
     * Pinch zoom keeps scale between 0.5 and 4.
     */
    private static final float MAX_SCALE = 4.0f;

    private static final float MIN_SCALE = 0.5f;

    private float translateX;

    private float translateY = 0;

    private float scale = 1;

    public boolean onTouch(View v, MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();

        // Curve drawing takes precedence over selection. Either one consumes the event, so pan and
        // zoom only run when both are off. Selection is on by default. Both act on the work's
        // pages, so before connect has delivered the work they ignore the touch.
        if ((DrawCurveEnabled || hitViewEnabled) && work == null)
            return true;
        if (DrawCurveEnabled) {
            handleCurveTouch(v, event);
            return true;
        }

        if (hitViewEnabled) {
            handleSelectTouch(v, event);
            return true;
        }


        // Pan and zoom path, reached only when both drawing and selection are off.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                touchMode = MODE_SINGLE;
                downX = event.getRawX();
                downY = event.getRawY();
            }
            break;

            case MotionEvent.ACTION_UP: {
                touchMode = MODE_NONE;

                rawX = 0;
                rawY = 0;
                downX = 0;
                downY = 0;
                lastX = 0;
                lastY = 0;

                // After the finger lifts, the offset is pulled back toward the view bounds.
                adjustOffset(); // 偏移量校正
            }
            break;

            // Lifting either finger of a pinch stops all movement until a new press, so the
            // remaining finger does not pan.
            case MotionEvent.ACTION_POINTER_UP: {
                touchMode = MODE_NONE;
            }

            break;

            // A pinch starts only when the two fingers are more than 10 px apart. Because both
            // distances are then above 10, the later distance / lastDistance never divides by a
            // near-zero value.
            case MotionEvent.ACTION_POINTER_DOWN: {
                lastDistance = spacing(event);
                if (lastDistance > 10) {
                    midPoint = WhiteboardView.getMid(event);
                    touchMode = MODE_MULTI;
                }
            }

            break;

            case MotionEvent.ACTION_MOVE: {

                if (touchMode == MODE_MULTI) {
                    distance = spacing(event);
                    if (distance > 10) {
                        // The page point under the midpoint stays under it, using the step the
                        // clamp let through. For example, fingers moving from 200 to 220 px apart
                        // at scale 1 give 1.1, and translate becomes mid - (mid - translate) * 1.1.
                        // The midpoint is fixed at pointer-down.
                        float scaleBefore = scale;
                        // The step is relative to the last accepted distance, so zooming builds up
                        // frame by frame, e.g. 200 to 210 and then 210 to 220 px gives 1.05 times
                        // about 1.048.
                        float scaleStep = distance / lastDistance;
                        scale *= scaleStep;
                        if (scale < MIN_SCALE) {
                            scale = MIN_SCALE;
                        } else if (scale > MAX_SCALE) {
                            scale = MAX_SCALE;
                        }
                        translateX = midPoint.x - (midPoint.x - translateX) * scale / scaleBefore;
                        translateY = midPoint.y - (midPoint.y - translateY) * scale / scaleBefore;
                        lastDistance = distance;
                    }

                } else if (touchMode == MODE_SINGLE) {

                    // lastX is refreshed after every event, including the press, so the first move
                    // pans only by the distance since the press.
                    translateX += (rawX - lastX);
                    translateY += (rawY - lastY);
                }
            }
        }


        // Every pan-path event records its position and redraws.
        lastX = event.getRawX();
        lastY = event.getRawY();
        invalidate();
        return true;
    }

    /**
     * Public switch for freehand drawing; when it is true it takes precedence over selection in
     * onTouch.
     */
    public boolean DrawCurveEnabled = false;
    private boolean hitViewEnabled = true;

    /**
     * Switching selection on or off also clears any current selection, without a redraw.
     */
    public void setHitViewEnabled(boolean val) {
        this.hitViewEnabled = val;
        if (selectedView != null) {
            selectedView.selected = false;
            selectedView = null;
        }
    }

    public boolean getHitViewEnabled() {
        return hitViewEnabled;
    }

    /**
     * Page-coordinate points of the stroke in progress. The list is null after a release, and the
     * next press always creates a new one.
     */
    private List<Point> curvePoints = new ArrayList<>();

    /**
     * A stroke starts on press and gains one page point per move while inside pageRect. On release
     * it becomes a CurveView with a fresh view ID, which addViewToPage adds and broadcasts.
     * Leaving the page clears the points and stops collection until the next press.
     */
    private void handleCurveTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                touchMode = MODE_SINGLE;
                this.curvePoints = new ArrayList<>();
                this.curvePoints.add(this.toPagePoint(event));
                break;
            }

            case MotionEvent.ACTION_UP: {
                touchMode = MODE_NONE;
                // Strokes with fewer than 5 points are dropped, including the empty list left by
                // leaving the page.
                if (curvePoints.size() < 5) {
                    curvePoints = null;
                    return;
                }
                CurveView curveView = new CurveView(curvePoints);
                curveView.viewId = ShapeSerializer.getViewID();
                PageData page = work.getCurrentPage();

                this.addViewToPage(page.pageId, curveView);

                curvePoints = null;
                break;
            }

            case MotionEvent.ACTION_MOVE: {

                if (touchMode == MODE_SINGLE) {
                    Point point = this.toPagePoint(event);
                    if (this.isInPage(point))
                        this.curvePoints.add(point);
                    else {
                        this.curvePoints.clear();
                        touchMode = MODE_NONE;
                    }
                    this.postInvalidate();
                }
            }
        }
    }

    private boolean isInPage(Point point) {
        return pageRect.contains(point.x, point.y);
    }

    /**
     * The ImageShape chosen by the last press in selection mode, with its selected flag set; null
     * when nothing is chosen.
     */
    private BoardElement selectedView = null;
    /**
     * Screen position of the previous selection-mode event. It is zeroed on release, and the first
     * move after a press checks it.
     */
    private float moveLastX;
    private float moveLastY;

    public String getSelectedViewID() {
        if (selectedView == null)
            return "";

        return selectedView.viewId;
    }

    /**
     * Page-space distance the selected view has been dragged since the press, kept as a float. Its
     * truncated value is what the release broadcasts.
     */
    private float totalOffsetX = 0;
    private float totalOffsetY = 0;

    /**
     * A press clears the old selection and picks a view, a move drags the picked view in page
     * units, and a release sends the total drag as one MOVE_VIEWS message.
     */
    private void handleSelectTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                touchMode = MODE_SINGLE;
                PageData page = work.getCurrentPage();
                if (page == null)
                    return;
                if (selectedView != null) {
                    selectedView.selected = false;
                    selectedView = null;
                }
                List<BoardElement> views = page.getAllView();
                Point point = this.toPagePoint(event);
                for (BoardElement view : views) {
                    // Only the exact ImageShape class is hit-tested, not subclasses. The first
                    // hit in getAllView order wins.
                    if (view.getClass().equals(ImageShape.class)) {
                        if (((ImageShape) view).bounds.contains(point.x, point.y)) {
                            if (selectedView != null)
                                selectedView.selected = false;
                            selectedView = view;
                            selectedView.selected = true;
                            return;
                        }
                    }
                }
                // Reached only when nothing was hit, so the cleared selection is redrawn. A hit
                // returns before this point and before moveLastX is recorded.
                this.postInvalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                touchMode = MODE_NONE;
                if (selectedView != null) {//本地移动只在抬起时更新到outter
                    PageData page = work.getCurrentPage();
                    ArrayList<String> viewIDs = new ArrayList<>();
                    viewIDs.add(selectedView.viewId);
                    this.broadcastMoveViews(page.pageId, viewIDs, (int) totalOffsetX, (int) totalOffsetY);
                }
                curvePoints = null;
                totalOffsetX = 0;
                totalOffsetY = 0;
                moveLastX = 0;
                moveLastY = 0;
                return;
            }

            case MotionEvent.ACTION_MOVE: {
                // A hit press returns before moveLastX is set, leaving it at the zero from the
                // last release. The first move after picking a view therefore only records its
                // position.
                if (touchMode == MODE_SINGLE && selectedView != null) {
                    if (moveLastX != 0 || moveLastY != 0) {//不然按下图形就会动
                        // Screen steps divided by scale are page steps, so the view follows the
                        // finger. It moves by the change in the truncated total, which the release
                        // broadcasts, so small steps while zoomed in still add up.
                        float offsetXTmp = (rawX - moveLastX) / scale;
                        float offsetYTmp = (rawY - moveLastY) / scale;
                        // Example at scale 2: two 1 px screen steps give page steps of 0.5 each,
                        // so the total goes 0.5 then 1.0 and the view moves by 0 and then 1.
                        selectedView.Move((int) (totalOffsetX + offsetXTmp) - (int) totalOffsetX,
                                (int) (totalOffsetY + offsetYTmp) - (int) totalOffsetY);
                        this.totalOffsetX += offsetXTmp;
                        this.totalOffsetY += offsetYTmp;
                        this.postInvalidate();
                    }
                }
            }
        }
        moveLastX = event.getRawX();
        moveLastY = event.getRawY();
    }


    /**
     * Adds the view locally and redraws, then broadcasts an ADD_VIEW envelope. Any failure, such
     * as a missing page or no work, is only logged; if the broadcast fails, the local add stays.
     */
    private void addViewToPage(int pageID, BoardElement baseView) {
        try {
            this.getWork().getPage(pageID).addView(baseView);
            this.postInvalidate();

            ViewEnvelope contract = new ViewEnvelope(pageID, baseView);
            byte[] data = contract.serialize();
            DynamicGroupOutter.BroadcastByServer(whiteboardGroupId, CommandCodes.ADD_VIEW, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void insertPictureView(int pageID, Bitmap image) {
        if (image == null)
            return;

        // The image is resized to the size ImageHelper.getZoomSize returns for 700, then wrapped
        // in an ImageShape with a new view ID. A null image is ignored.
        Size size = ImageHelper.getZoomSize(image, 700);
        Bitmap bitmap = ImageHelper.getZoomImage(image, size.getWidth(), size.getHeight(), false);
        ImageShape pictureView = new ImageShape(bitmap);
        pictureView.viewId = ShapeSerializer.getViewID();
        addViewToPage(pageID, pictureView);
    }

    /**
     * Clears the selected flag first, then passes the selected view's ID; with no selection this
     * is whatever getSelectedViewID returns. Any thrown error is only logged.
     */
    public void setSelectedPictureViewAsBackImage() {
        try {
            if (selectedView != null)
                selectedView.selected = false;
            this.setPictureViewAsBackImage(getSelectedViewID());
            selectedView = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Throws if the found view is not exactly ImageShape, checked before any change. The page
     * update happens locally before the SET_BACK_IMAGE broadcast, and a broadcast failure is only
     * logged.
     */
    public void setPictureViewAsBackImage(String picViewID) throws Exception {
        BoardElement view = this.work.getCurrentPage().getView(picViewID);

        if (view != null && !view.getClass().equals(ImageShape.class))
            throw new Exception("View must is ImageShape");

        this.work.getCurrentPage().setPictureViewAsBackImage(picViewID);
        this.postInvalidate();

        try {
            PageViewInfo contract = new PageViewInfo(this.work.getCurrentPage().pageId, picViewID);
            DynamicGroupOutter.BroadcastByServer(whiteboardGroupId, CommandCodes.SET_BACK_IMAGE, contract.serialize());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Broadcasts one MOVE_VIEWS message for the given views and offset; failures are only logged.
     */
    private void broadcastMoveViews(int pageID, ArrayList<String> viewIDs, int deltaX, int deltaY) {
        try {
            MoveViewsContract moveViewsContract = new MoveViewsContract(pageID, viewIDs, deltaX, deltaY);
            byte[] data = moveViewsContract.serialize();
            DynamicGroupOutter.BroadcastByServer(whiteboardGroupId, CommandCodes.MOVE_VIEWS, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clearCurrentPage() {
        this.clear(work.getCurrentPage().pageId);
    }

    /**
     * These page accessors read work directly, so they need a completed connect.
     */
    public int getTotalPageCount() {
        return this.work.getAllPages().size();
    }

    public int getCurrentPageIndex() {
        return work.getCurrentPageIndex();
    }

    public int getCurrentPageID() {
        return this.work.getCurrentPage().pageId;
    }

    /**
     * The new page is appended and broadcast as ADD_PAGE.
     */
    public void createPage() {
        try {
            PageData page = work.newPage();
            work.addPage(page);
            this.postInvalidate();

            PageWrapper contract = new PageWrapper(page);
            DynamicGroupOutter.BroadcastByServer(whiteboardGroupId, CommandCodes.ADD_PAGE, contract.serialize());
            // Selecting the last index broadcasts an index change, so each new page sends two
            // messages.
            this.setCurrentPageIndex(work.getAllPages().size() - 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The local index changes before the broadcast; if the work rejects the index, nothing is
     * sent.
     */
    public void setCurrentPageIndex(int pageIndex) {
        try {
            work.setCurrentPageIndex(pageIndex);
            PageIndexContract contract = new PageIndexContract(pageIndex);
            this.postInvalidate();
            DynamicGroupOutter.BroadcastByServer(whiteboardGroupId, CommandCodes.CURRENT_PAGE_INDEX_CHANGED, contract.serialize());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void removePage(int pageID) {
        try {
            work.removePage(pageID);
            this.postInvalidate();
            RemovePageContract contract = new RemovePageContract(pageID);
            DynamicGroupOutter.BroadcastByServer(whiteboardGroupId, CommandCodes.REMOVE_PAGE, contract.serialize());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clear(int pageID) {
        try {
            PageData page = work.getPage(pageID);
            // An unknown page ID returns silently, with no broadcast.
            if (page == null)
                return;
            page.removeAllViews();
            this.postInvalidate();
            ClearPageContract contract = new ClearPageContract(pageID);
            DynamicGroupOutter.BroadcastByServer(whiteboardGroupId, CommandCodes.CLEAR_PAGE, contract.serialize());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An unknown page fails inside the try and is only logged, with no broadcast.
     */
    public void removeMyView(int pageID, String viewID) {
        try {
            PageData page = work.getPage(pageID);
            page.removeView(viewID);
            this.postInvalidate();

            PageViewInfo contract = new PageViewInfo(pageID, viewID);
            DynamicGroupOutter.BroadcastByServer(whiteboardGroupId, CommandCodes.REMOVE_VIEW, contract.serialize());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the last element of getAllView through removeMyView, so the removal is also
     * broadcast. A missing work, page or view makes this a no-op.
     */
    public void removeMyLastView() {
        if (work == null) {
            return;
        }
        PageData page = work.getCurrentPage();
        if (page == null) {
            return;
        }

        List<BoardElement> views = page.getAllView();
        if (views == null || views.size() == 0) {
            return;
        }

        BoardElement view = views.get(views.size() - 1);
        this.removeMyView(page.pageId, view.viewId);
    }

    /**
     * Returns 0 before connect or when there is no current page.
     */
    public int getMyViewsCount() {
        if (work == null) {
            return 0;
        }
        PageData page = work.getCurrentPage();
        if (page == null) {
            return 0;
        }

        return page.getViewCount();
    }

    private Point toPagePoint(MotionEvent event) {
        // Inverse of createMatrix on view-local coordinates, truncated toward zero. Example: x 200
        // with translateX 100 and scale 2 gives page x 50.
        PointF p = new PointF((event.getX() - translateX) / scale, (event.getY() - translateY) / scale);
        return new Point((int) p.x, (int) p.y);
    }

    // 触碰两点间距离
    private float spacing(MotionEvent event) {
        // Uses only pointers 0 and 1.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    // 取手势中心点
    public static PointF getMid(MotionEvent event) {
        // onTouch takes this once at pointer-down, so the zoom anchor does not follow the fingers.
        float midX = (event.getX(1) + event.getX(0)) / 2;
        float midY = (event.getY(1) + event.getY(0)) / 2;
        return new PointF(midX, midY);
    }

    // 边界检测
    private void adjustOffset() {
        // Maps the view's bounds through the current matrix and compares them with viewRect. If
        // either rect contains the other, nothing moves. On each axis where the mapped rect
        // neither spans viewRect nor sits inside it, the offset shifts by the smaller edge gap.
        // Example: viewRect 0..1000 and a mapped 300..1300 give gaps of 300 and 300, so deltaX is
        // -300 and the mapped rect becomes 0..1000.
        Matrix m = this.createMatrix();

        RectF rect = new RectF(getLeft(), getTop(), getRight(), getBottom());
        // 取得视图变换后的当前位置
        m.mapRect(rect);
        float deltaX = 0;
        float deltaY = 0;

        if (viewRect.contains(rect) || rect.contains(viewRect)) {
            return;
        } else {
            /**
             * 检测左右边界
             */
            float delta_left = Math.abs(rect.left - viewRect.left);
            float delta_right = Math.abs(rect.right - viewRect.right);
            float delta_top = Math.abs(rect.top - viewRect.top);
            float delta_bottom = Math.abs(rect.bottom - viewRect.bottom);
            // Spanning viewRect or lying inside it on this axis needs no shift.
            if (viewRect.left >= rect.left && viewRect.right <= rect.right
                    || viewRect.left < rect.left && viewRect.right > rect.right) {

            } else if (viewRect.left < rect.left) {
                deltaX = (delta_right > delta_left) ? -delta_left : -delta_right;
            } else {
                deltaX = (delta_right > delta_left) ? delta_left : delta_right;
            }

            /**
             * 检测上下边界
             */
            if (viewRect.top >= rect.top && viewRect.bottom <= rect
                    .bottom || viewRect.top < rect.top && viewRect.bottom > rect.bottom) {

            } else if (viewRect.top < rect.top) {
                deltaY = (delta_bottom > delta_top) ? -delta_top : -delta_bottom;
            } else {
                deltaY = (delta_bottom > delta_top) ? delta_top : delta_bottom;
            }

        }
        translateX += deltaX;
        translateY += deltaY;
    }

    private boolean isMoved() {
        if (Math.abs(downX - rawX) <= 10 && Math.abs(downY - rawY) <= 10) {
            return false;
        }
        return true;
    }
}
