/*
 * Routes whiteboard traffic from the communication engine into per-group courseware objects, and
 * handles courseware files sent through the engine's file transfer. Building the singleton
 * registers a file event listener and a message handler on AEF. Each message goes to
 * handleWhiteboardMessage, which decodes the body for its command code, applies it to the group's
 * WhiteboardCourseware, and then asks that group's RefreshListener to redraw. Received files are
 * saved under fileAddress, checked to lie inside it, extracted and opened in currentWork, with
 * each stage reported to currentWork's listener. The file callbacks read currentWork and
 * fileAddress at the moment they run, so both should be set before a transfer begins.
 */
package com.mivetec.omcs.whiteboard;

import android.os.Build;

import com.mivetec.omcs.RotateAngle;
import com.mivetec.omcs.communicate.common.TransferingProject;
import com.mivetec.omcs.communicate.core.Basic.AEF;
import com.mivetec.omcs.communicate.core.CustomizeHandler;
import com.mivetec.omcs.communicate.core.FEventListener;
import com.mivetec.omcs.utils.ObjectManager;

import java.io.File;
import java.io.IOException;

public class WhiteboardMessageManager {

    /**
     * Both engine callbacks are installed here, so they exist only after the first getInstance
     * call.
     */
    private WhiteboardMessageManager() {
         initFileEventListener();
         initCustomizeHandler();
    }

    /**
     * The target of every file-transfer callback. Transfers are not routed by group, so this one
     * courseware receives all of them.
     */
    private WhiteboardCourseware currentWork;
    public void setCurrentWork(WhiteboardCourseware _work) {
         currentWork = _work;
    }
    public WhiteboardCourseware getCurrentWork() {
        return currentWork;
    }

    /**
     * The folder where received files are saved and extracted. While it is still empty the save
     * folder passed to the engine is just "/".
     */
    private String fileAddress = "";
    //初始化文件管理器
    private void initFileEventListener(){
         AEF.getSingleton().getFileOutter().setFileEventListener(new FEventListener() {
              @Override
              public void fileRequestReceived(final TransferingProject file) {
                   System.out.println("收到发送的请求");
                   // Every request is accepted as soon as it arrives, with fileAddress plus a
                   // trailing slash as the save folder.
                   AEF.getSingleton().getFileOutter().beginReceiveFile(file.getProjectId(), getFileAddress()+"/");
              }

              @Override
              public void fileResponseReceived(TransferingProject file, boolean accept) {
                   System.out.println("收到回复");
              }

              @Override
              public void fileTransStarted(final TransferingProject project) {
                   // Transfer events reach the courseware listener through the same callbacks as
                   // an HTTP download, but they are keyed by file name instead of by URL.
                   if(currentWork.getCoursewareListener()!=null){
                        currentWork.getCoursewareListener().downloadStarted(project.getFileName());
                   }
                   System.out.println("开始传输");
              }

              @Override
              public void fileResumedTransStarted(TransferingProject project) {

              }

              @Override
              public void fileSendedProgress(String projectId, long totalSize, long transfered) {
                   if(currentWork.getCoursewareListener()!=null) {
                        // Progress events carry only the project id, so the project is looked up
                        // again to get the file name the listener uses.
                        String fileName = AEF.getSingleton().getFileOutter().getTransferingProject(projectId).getFileName();
                        currentWork.getCoursewareListener().downloadProgress(fileName, totalSize, transfered);
                   }
              }

              @Override
              public void fileTransDisruptted(String projectId, FileTransDisrupttedType disrupttedType, String cause) {
                   if(currentWork.getCoursewareListener()!=null){
                        // An interruption is reported as downloadFail with the engine's cause. No
                        // extraction follows.
                        String fileName = AEF.getSingleton().getFileOutter().getTransferingProject(projectId).getFileName();
                        currentWork.getCoursewareListener().downloadFail(fileName,cause);
                   }
              }

              @Override
              public void fileTransCompleted(String projectId) {
                   System.out.println("传输完成");
                   //获取文件名
                   String fileName = AEF.getSingleton().getFileOutter().getTransferingProject(projectId).getFileName();
                   if (currentWork.getCoursewareListener() != null) {
                        currentWork.getCoursewareListener().downloadCompleted(fileName);
                   }
                   // Rebuilds the local path from the same folder that was passed to
                   // beginReceiveFile, plus the project's file name.
                   File file = new File(getFileAddress()+"/"+fileName);
                   //获取文件后缀名
                   String suffix = fileName.substring(fileName.lastIndexOf(".")+1);
                   try {
                        // The resolved file must lie under the save folder. A name such as
                        // ../lesson.zip resolves outside it, and the callback then returns after
                        // downloadCompleted, with no decompress events reported.
                        if (!isInsideFolder(getFileAddress(), file)) {
                             return;
                        }
                        boolean extracted = false;
                        if(currentWork.getCoursewareListener()!=null){
                             currentWork.getCoursewareListener().decompressStarted(fileName);
                        }
                        // rar is always extracted, but zip only on API 24 or higher. Any other
                        // suffix leaves extracted false, so nothing opens and the listener hears
                        // decompressFail.
                        if(suffix.equals("rar"))
                             extracted = ArchiveUtils.unRar(file.getPath(), getFileAddress());
                        else if(suffix.equals("zip")&& Build.VERSION.SDK_INT>=24)
                             extracted = ArchiveUtils.unZip(file.getPath(), getFileAddress(), false);
                        // The courseware opened is the name before its last dot, so lesson.zip
                        // opens lesson.
                        if (extracted) {
                             if(currentWork.getCoursewareListener()!=null){
                                  currentWork.getCoursewareListener().decompressCompleted(fileName);
                             }
                             //打开课件
                             currentWork.OpenCourseware(fileName.substring(0,fileName.lastIndexOf(".")));
                        } else if(currentWork.getCoursewareListener()!=null){
                             currentWork.getCoursewareListener().decompressFail(fileName, "解压失败");
                        }
                   } catch (Exception e) {
                        // Failures in the path check, extraction or opening all end here and reach
                        // the listener as decompressFail with the exception message.
                        e.printStackTrace();
                        if(currentWork.getCoursewareListener()!=null){
                             currentWork.getCoursewareListener().decompressFail(fileName, e.getMessage());
                        }
                   }

              }
         });
    }

    // The engine hands every whiteboard broadcast and the server's 127 reply to this handler.
    private void initCustomizeHandler(){
         // Passes the group id, type code and raw body through unchanged; all decoding happens in
         // handleWhiteboardMessage.
         AEF.getSingleton().getCustomizeOutter().setCustomizeHandler(new CustomizeHandler() {
              @Override
              public void handleInformation(String groupID, int informationType, byte[] info) {
                   handleWhiteboardMessage(groupID, informationType, info);
              }
         });
    }

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved before the check.
     * The base gets a trailing separator so that a sibling folder sharing a prefix, such as
     * /data/wb2 against /data/wb, does not count as inside.
     */
    private static boolean isInsideFolder(String folder, File file) throws IOException {
         String base = new File(folder + "/").getCanonicalPath();
         if (!base.endsWith(File.separator)) {
              base = base + File.separator;
         }
         return file.getCanonicalPath().startsWith(base);
    }

    private static WhiteboardMessageManager instance;

    /**
     * Building the instance on the first call is also what registers the AEF callbacks.
     */
    public static WhiteboardMessageManager getInstance() {
        if (instance == null) {
            instance = new WhiteboardMessageManager();
        }
        return instance;
    }

    /**
     * Coursewares keyed by whiteboard group id. Besides addWork, a REQUEST_WORK reply also adds
     * entries here under the group name carried in its body.
     */
    private ObjectManager<String, WhiteboardCourseware> works = new ObjectManager<String, WhiteboardCourseware>();
    /**
     * One refresh listener per group. It is called after each message for that group is handled.
     */
    private ObjectManager<String, RefreshListener> pageEvents = new ObjectManager<String, RefreshListener>();

    public void setFileAddress(String _FileAddress){
         fileAddress = _FileAddress;
    }

    public String getFileAddress(){
         return  fileAddress;
    }

    public void addWork(String groupID, WhiteboardCourseware work) {
        works.add(groupID, work);
    }

    public void removeWork(String groupID) {
        works.remove(groupID);
    }

    public void removeAllWorks() {
        works.clear();
    }

    public WhiteboardCourseware getWork(String groupID) {
        return works.get(groupID);
    }

    public void setPageEvent(String groupID, RefreshListener _pageEvent) {
        pageEvents.add(groupID, _pageEvent);
    }

    public void handleWhiteboardMessage(String whiteboardGroupID, int infoType, byte[] bytes) {
         try {
              // REQUEST_WORK is handled before the group lookup because its body names its own
              // group and courseware. The whiteboardGroupID argument is ignored for it, and no
              // refresh follows.
              if (CommandCodes.REQUEST_WORK == infoType) {
                   CoursewareGroup responseWorkContract = new CoursewareGroup();
                   responseWorkContract.deSerialize(bytes);
                   works.add(responseWorkContract.groupName, responseWorkContract.courseware);
                   return;
              }

              // Messages for a group with no registered courseware are dropped without a refresh.
              WhiteboardCourseware work = works.get(whiteboardGroupID);
              if (work == null) return;

              PageData page = null;
              BoardElement baseView = null;

              switch (infoType) {
                   case CommandCodes.ADD_VIEW:
                        ViewEnvelope addViewContract = new ViewEnvelope();
                        addViewContract.deSerialize(bytes);
                        page = work.getPage(addViewContract.pageId);
                        // Unlike the other cases, a missing page here only skips the add and still
                        // reaches the refresh below. The other cases return early and skip the
                        // refresh.
                        if (page != null)
                             page.addView(addViewContract.view);
                        break;
                   case CommandCodes.REMOVE_VIEW:
                        PageViewInfo basicViewContract = new PageViewInfo();
                        basicViewContract.deSerialize(bytes);
                        page = work.getPage(basicViewContract.pageId);
                        if (page == null) return;
                        page.removeView(basicViewContract.viewId);
                        break;
                   case CommandCodes.MOVE_VIEWS:
                        MoveViewsContract moveViewsContract = new MoveViewsContract();
                        moveViewsContract.deSerialize(bytes);
                        page = work.getPage(moveViewsContract.pageId);
                        if (page == null) return;
                        // Each id is looked up separately. Ids not on the page are skipped, and
                        // the rest still move by the same delta.
                        for (String viewID : moveViewsContract.viewIds) {
                             baseView = page.getView(viewID);
                             if (baseView != null)
                                  baseView.Move(moveViewsContract.deltaX, moveViewsContract.deltaY);
                        }
                        break;
                   case CommandCodes.RESIZE_VIEW:
                        ResizeViewContract resizeViewContract = new ResizeViewContract();
                        resizeViewContract.deSerialize(bytes);
                        page = work.getPage(resizeViewContract.pageId);
                        if (page == null) return;
                        // The target view id comes from inside the decoded action, not from a
                        // separate field.
                        baseView = page.getView(resizeViewContract.action.elementId);
                        if (baseView != null)
                             baseView.Resize(resizeViewContract.action, resizeViewContract.point);
                        break;
                   case CommandCodes.TOP_MOST:
                   case CommandCodes.BOTTOM_MOST:
                   case CommandCodes.TOP_STEP:
                   case CommandCodes.BOTTOM_STEP:
                        // The four layer commands share one body layout and are decoded and
                        // dispatched in applyLevelChange.
                        applyLevelChange(infoType, work, bytes);
                        break;
                   case CommandCodes.CHANGE_FILLED_COLOR:
                        PageColorInfo filledColorContract = new PageColorInfo();
                        filledColorContract.deSerialize(bytes);
                        page = work.getPage(filledColorContract.pageId);
                        if (page == null) return;
                        baseView = page.getView(filledColorContract.viewId);
                        if (baseView != null)
                             baseView.filledColor = filledColorContract.color;
                        break;
                   case CommandCodes.CHANGE_LINE_WIDTH:
                        ViewSettingInfo changeLineWidthContract = new ViewSettingInfo();
                        changeLineWidthContract.deSerialize(bytes);
                        page = work.getPage(changeLineWidthContract.pageID);
                        if (page == null) return;
                        baseView = page.getView(changeLineWidthContract.viewID);
                        if (baseView != null)
                             baseView.paint.setStrokeWidth(changeLineWidthContract.lineWidth);
                        break;
                   case CommandCodes.CHANGE_LINE_DASH:
                        ViewDashInfo changeLineDashContract = new ViewDashInfo();
                        changeLineDashContract.deSerialize(bytes);
                        page = work.getPage(changeLineDashContract.pageID);
                        if (page == null) return;
                        baseView = page.getView(changeLineDashContract.viewID);
                        if (baseView != null)
                             baseView.setLineDash(changeLineDashContract.dash);
                        break;
                   // Line colour uses the same body type as fill colour; the two differ only in
                   // which view field they set.
                   case CommandCodes.CHANGE_LINE_COLOR:
                        PageColorInfo changeColorContract = new PageColorInfo();
                        changeColorContract.deSerialize(bytes);
                        page = work.getPage(changeColorContract.pageId);
                        if (page == null) return;
                        baseView = page.getView(changeColorContract.viewId);
                        if (baseView != null)
                             baseView.lineColor = changeColorContract.color;
                        break;
                   case CommandCodes.CHANGE_FONT:
                        TextViewInfo changeFontContract = new TextViewInfo();
                        changeFontContract.deSerialize(bytes);
                        page = work.getPage(changeFontContract.pageId);
                        if (page == null) return;
                        baseView = page.getView(changeFontContract.viewId);
                        // The font name and size are copied onto the view and the whole font
                        // object is kept in extraInfo. A text shape also gets setTextFont so that
                        // its own text uses the font.
                        if (baseView != null) {
                             baseView.fontName = changeFontContract.font.fontName;
                             baseView.fontSize = changeFontContract.font.fontSize;
                             baseView.extraInfo = changeFontContract.font;
                             if (baseView instanceof TextShape)
                                  ((TextShape) baseView).setTextFont(changeFontContract.font);
                        }
                        break;
                   case CommandCodes.CHANGE_CONTENT:
                        TextInfo changeContentContract = new TextInfo();
                        changeContentContract.deSerialize(bytes);
                        page = work.getPage(changeContentContract.pageId);
                        if (page == null) return;
                        baseView = page.getView(changeContentContract.viewId);
                        if (baseView != null)
                             baseView.labelText = changeContentContract.content;
                        break;
                   case CommandCodes.REMOVE_PAGE:
                        RemovePageContract removePageContract = new RemovePageContract();
                        removePageContract.deSerialize(bytes);
                        // REMOVE_PAGE addresses a page by index, while CLEAR_PAGE and the view
                        // commands address it by page id.
                        work.removePage(removePageContract.pageIndex);
                        break;
                   case CommandCodes.ADD_PAGE:
                        PageWrapper addPageContract = new PageWrapper();
                        addPageContract.deSerialize(bytes);
                        work.addPage(addPageContract.page);
                        break;
                   case CommandCodes.CLEAR_ALL_PAGES:
                        // This command has no body to decode and clears the whole courseware.
                        work.clear();
                        break;
                   case CommandCodes.CLEAR_PAGE:
                        ClearPageContract clearPageContract = new ClearPageContract();
                        clearPageContract.deSerialize(bytes);
                        page = work.getPage(clearPageContract.pageId);
                        if (page == null) return;
                        page.removeAllViews();
                        break;
                   case CommandCodes.CURRENT_PAGE_INDEX_CHANGED:
                        PageIndexContract currentPageIndexChangedContract = new PageIndexContract();
                        currentPageIndexChangedContract.deSerialize(bytes);
                        work.setCurrentPageIndex(currentPageIndexChangedContract.pageIndex);
                        break;
                   case CommandCodes.LASER_POINTER_CHANGED:
                        LaserPointer positionChangedContract = new LaserPointer();
                        positionChangedContract.deSerialize(bytes);
                        // Both laser fields are replaced together from the one message.
                        work.laserPointerClosed = positionChangedContract.closed;
                        work.laserPointerPosition = positionChangedContract.position;
                        break;
                   case CommandCodes.TAG_CHANGED:
                        TagChangedContract tagChangedContract = new TagChangedContract();
                        tagChangedContract.deSerialize(bytes);
                        // Only the CurrentCoursewareFile tag type acts. Other tag types change
                        // nothing but still reach the refresh.
                        if(WBWorkTagType.CurrentCoursewareFile.value()==tagChangedContract.tagType){
                             String[] tagList = tagChangedContract.tag.split(" ");
                             if(tagList.length>1){
                                  if(tagList[1].contains("https://")||tagList[1].contains("http://")){
                                       work.LoadUrlCourseware(tagList[0].trim(),tagList[1].trim(),true);
                                  }else {
                                       work.LoadLocalCourseware(tagList[0].trim(),tagList[1].trim(),true);
                                  }
                             }else {
                                  // A tag with no space, including an empty tag, resets the
                                  // courseware to a single new blank page.
                                  work.clear();
                                  PageData page1 = work.newPage();
                                  work.addPage(page1);
                             }
                        }
                        break;
                   case CommandCodes.ROTATE_VIEW:
                        ViewRotateInfo rotateContract = new ViewRotateInfo();
                        rotateContract.deSerialize(bytes);
                        page = work.getPage(rotateContract.pageID);
                        if (page == null) return;
                        // Rotation is delegated to rotateView, which acts only on picture views.
                        rotateView(page,rotateContract.viewID, rotateContract.rotateAngle);
                        break;
                   case CommandCodes.SET_BACK_IMAGE:
                        PageViewInfo contract = new PageViewInfo();
                        contract.deSerialize(bytes);
                        page = work.getPage(contract.pageId);
                        if (page == null) return;
                        // This reuses the page and view body: the view id names the picture that
                        // becomes the page background.
                        page.setPictureViewAsBackImage(contract.viewId);
                        break;
              }

              // Every message that did not return early ends here, including codes that matched no
              // case, so the group's page is redrawn.
              RefreshListener pageEvent = pageEvents.get(whiteboardGroupID);
              if (pageEvent != null)
                   pageEvent.RefreshPage();
         } catch (Exception e) {
              e.printStackTrace();
         }
    }

    /**
     * Decodes the shared page and view body and calls the page's layer method for the code. A
     * missing page or a failure is handled inside this method, so handleWhiteboardMessage still
     * goes on to the refresh.
     */
    private void applyLevelChange(int type, WhiteboardCourseware work, byte[] bytes) {
        try {
            PageViewInfo changeLevelContract = new PageViewInfo();
            changeLevelContract.deSerialize(bytes);
            PageData page = work.getPage(changeLevelContract.pageId);
            String viewID = changeLevelContract.viewId;

            if (page == null) return;
            switch (type) {
                case CommandCodes.TOP_MOST:
                    page.TopMost(viewID);
                    break;
                case CommandCodes.BOTTOM_MOST:
                    page.BottomMost(viewID);
                    break;
                case CommandCodes.TOP_STEP:
                    page.TopStep(viewID);
                    break;
                case CommandCodes.BOTTOM_STEP:
                    page.BottomStep(viewID);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only views whose class is exactly ImageShape rotate. getClass().equals ignores subclasses,
     * and other views are left unchanged.
     */
    private void rotateView(PageData page,String viewID, RotateAngle angle){
        try {
            // An unknown view id returns quietly. Exceptions are printed here and never reach
            // handleWhiteboardMessage, which still refreshes.
            BoardElement view = page.getView(viewID);
            if(view==null)
                return;
            if(view.getClass().equals(ImageShape.class)){
                ImageShape pictureView = (ImageShape)view;
                pictureView.Rotate(angle);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
