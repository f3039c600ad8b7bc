/*
 * Keeps a whiteboard's pages, its current page index and its attachments, and loads courseware
 * images onto those pages. New pages from addPage or deSerialize go through appendPage, which
 * raises maxPageId and reports the page count to the listener. Loading opens a local image folder
 * when it exists; otherwise it starts a download or sends a file request. Opening places one image
 * per page as that page's background on a worker thread, then asks for a refresh.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;

import com.mivetec.omcs.communicate.core.Basic.AEF;
import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class WhiteboardCourseware {
    /**
     * Copy-on-write, so OpenCourseware's worker thread can loop over the list and read its size
     * while other calls add or remove pages.
     */
    private List<PageData> pages = new CopyOnWriteArrayList<>();

    public ConcurrentHashMap<Integer, String> attachments = new ConcurrentHashMap<>();

    public String managerUserId;

    /**
     * -1 means no current page, and getCurrentPage then returns null.
     */
    private int currentPageIndex = -1;

    public int activePageId = -1;

    /**
     * At least the highest page ID seen so far; only appendPage and clear change it, and newPage
     * proposes one more than it.
     */
    private int maxPageId = -1;

    private RefreshListener refreshListener;

    public WhiteboardCourseware() {

    }

    /**
     * 设置当前白板事件接口
     */
    public void setPageEventListener(IPageEventListener listener) {
        pageEventListener = listener;
    }

    /**
     * 设置刷新页面显示接口
     */
    public void SetPageEvent(RefreshListener event) {
        refreshListener = event;
    }

    private IPageEventListener pageEventListener;

    private ICoursewareListener coursewareListener;

    public void setCoursewareListener(ICoursewareListener listener) {
        coursewareListener = listener;
    }

    public ICoursewareListener getCoursewareListener() {
        return coursewareListener;
    }

    public List<PageData> getAllPages() {
        return pages;
    }

    public PageData newPage() {
        PageData page = new PageData();
        // The page is not added, so two calls without addPage give the same ID; after pages 0 and
        // 3 have been appended it is 4.
        page.pageId = maxPageId + 1;
        return page;
    }

    public PageData getPage(int pageID) {
        for (PageData p : pages) {
            if (p.pageId == pageID) {
                return p;
            }
        }
        return null;
    }

    public void addPage(PageData page) {
        for (PageData p : pages) {
            // The swap keeps the list position, sends no count notification and leaves maxPageId
            // unchanged.
            if (p.pageId == page.pageId) {
                // 替换已存在的同ID页
                pages.set(pages.indexOf(p), page);

                return;
            }
        }

        appendPage(page);
    }

    public void removePage(int pageID) {
        // Removing inside the loop works because the copy-on-write iterator walks a snapshot; only
        // the first matching page is removed.
        for (PageData p : pages) {
            if (p.pageId == pageID) {
                pages.remove(p);
                notifyPageCountChanged();
                break;
            }
        }

        // The index shrinks only when it falls past the end: with three pages and index 2,
        // removing one gives 1, and emptying the list gives -1; an index before the end stays even
        // if its page shifted.
        if (pages.size() <= currentPageIndex) {
            setCurrentPageIndex(pages.size() - 1);
        }
    }

    public void clear() {
        pages.clear();

        // After clear, newPage returns ID 1.
        maxPageId = 0;
        notifyPageCountChanged();
    }

    private void notifyPageCountChanged() {
        if (pageEventListener != null) {
            pageEventListener.totalPageCountChanged(pages.size());
        }
    }

    public PageData getCurrentPage() {
       try {
           // An index of -1 or one past the end makes get throw, and the exception is caught and
           // turned into null.
           return pages.get(currentPageIndex);
       }catch (Exception e){
           return null;
       }
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        // The listener hears every call, even when the index does not change.
        this.currentPageIndex = currentPageIndex;

        if (pageEventListener != null) {
            pageEventListener.curPageIndexChanged(currentPageIndex);
        }
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public boolean laserPointerClosed = true;
    public Point laserPointerPosition = null;

    public void setLaserPointer(boolean _closed, Point _pointPosition) {
        laserPointerClosed = _closed;

        laserPointerPosition = _pointPosition;
    }

    public boolean drawingEnabled = true;

    public Point viewOrigin;

    public void deSerialize(byte[] info) throws Exception {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);

        deSerialize(buffer);
    }


    public void deSerialize(ByteBuf buffer) throws Exception {
        // Layout after the length: view origin, current page index, drawing flag, manager user ID,
        // page count and that many pages, another int, then the attachment count and that many int
        // key and string pairs.
        int len = buffer.readInt();

        this.viewOrigin = ShapeSerializer.readPoint(buffer);
        this.currentPageIndex = buffer.readInt();

        this.drawingEnabled = buffer.readBoolean();

        this.managerUserId = SerializeUtils.readStrIntLen(buffer);

        int pageCount = buffer.readInt();

        for (int i = 0; i < pageCount; i++) {
            PageData pageData = new PageData();

            pageData.deSerialize(buffer);

            appendPage(pageData);
        }

        int serverCount = buffer.readInt();

        int elementCount = buffer.readInt();

        for (int i = 0; i < elementCount; i++) {
            int key = buffer.readInt();
            String val = SerializeUtils.readStrIntLen(buffer);

            attachments.put(key, val);
        }
    }

    private void appendPage(PageData pagedata) {
        if (pagedata == null) {
            return;
        }

        pages.add(pagedata);

        notifyPageCountChanged();

        // Keeps maxPageId at or above the new ID and past every earlier one: from -1, IDs 0 then 3
        // give 0 then 3, and a later ID 1 gives 4.
        maxPageId = pagedata.pageId >= maxPageId ? pagedata.pageId : maxPageId + 1;
    }

    private boolean inWhiteboard = false;
    //课件名称或地址
    private String coursewareNameOrUrl = "";

    public String getCoursewareNameOrUrl(){
        return coursewareNameOrUrl;
    }

    /**
     * 根据url加载课件
     */
    public void LoadUrlCourseware(String ManagerUserID, String fileUrl, boolean inWhiteboard) {
        if (inWhiteboard) {
            clear();
        }
        this.inWhiteboard = inWhiteboard;
        this.coursewareNameOrUrl = fileUrl;
        //课程url文件名称和类型
        String[] urlnames = fileUrl.split("/");
        //课程文件名称全称
        String filename = urlnames[urlnames.length - 1];
        //本地文件夹
        File file = new File(WhiteboardMessageManager.getInstance().getFileAddress() + "/" + filename.substring(0, filename.lastIndexOf(".")));

        // Example: "docs/math.pdf" gives file name "math.pdf" and folder "math" under the file
        // address, and a name without a dot makes substring throw. Both that folder and the
        // download file path must resolve strictly inside the file address folder, or nothing
        // loads.
        if (!isInCoursewareFolder(file.getPath())
                || !isInCoursewareFolder(WhiteboardMessageManager.getInstance().getFileAddress() + "/" + filename)) {
            return;
        }

        if (!file.exists()) {
            CoursewareDownloader.getInstance().startDownload(fileUrl,WhiteboardMessageManager.getInstance().getFileAddress() + "/" + filename,WhiteboardMessageManager.getInstance().getFileAddress(),this);
        } else {

            OpenCourseware(filename.substring(0, filename.lastIndexOf(".")));
        }
    }

    /**
     * 根据名称加载课件
     */
    public void LoadLocalCourseware(String ManagerUserID, String fileName, boolean inWhiteboard) {
        if (inWhiteboard) {
            clear();
        }
        this.inWhiteboard = inWhiteboard;
        this.coursewareNameOrUrl = fileName;
        //本地文件夹
        File file = new File(WhiteboardMessageManager.getInstance().getFileAddress() + "/" + fileName.substring(0, fileName.lastIndexOf(".")));

        if (!isInCoursewareFolder(file.getPath())) {
            return;
        }

        if (!file.exists()) {
            // The request goes to the managerUserId field with an underscore prefix, not to the
            // ManagerUserID parameter; a failed send is printed and nothing opens.
            DownloadFileContract downloadFileContract = new DownloadFileContract(managerUserId, fileName);
            try {
                AEF.getSingleton().getCustomizeOutter().send("_" + managerUserId, CoursewareTransferTypes.DownloadFiles, downloadFileContract.serialize());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            OpenCourseware(fileName.substring(0, fileName.lastIndexOf(".")));
        }
    }

    /**
     * 根据文件名称打开课件
     *
     * @param folderName 文件夹名称 与文件对应
     */
    public void OpenCourseware(String folderName) {
        if (!isInCoursewareFolder(WhiteboardMessageManager.getInstance().getFileAddress() + "/" + folderName)) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                File folder = new File(WhiteboardMessageManager.getInstance().getFileAddress() + "/" + folderName);
                File[] files = folder.listFiles();
                List<File> fileList = new ArrayList<>();
                for (File file : files) {
                    if (file.isFile()) {
                        fileList.add(file);
                    }
                }
                // List.sort needs API 24, so on older devices the files keep the order listFiles
                // returns, which is not fixed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 按文件名排序
                    fileList.sort(new Comparator<File>() {
                        @Override
                        public int compare(File t1, File t2) {
                            return t1.getName().compareTo(t2.getName());
                        }
                    });
                }
                // Polls every 10 ms until there are as many pages as files; after 500 polls it
                // goes on with whatever pages exist, and an interrupt is printed while polling
                // continues.
                int waitCount = 0;

                // 等待页面创建，最多约5秒
                while (pages.size() < fileList.size()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    waitCount++;

                    if (waitCount > 500) {
                        break;
                    }
                }
                // The i-th file in sorted order becomes the background of the i-th page; pages past
                // the last file keep their background.
                for (int i = 0; i < pages.size() && i < fileList.size(); i++) {
                    File file = fileList.get(i);
                    if (file.isFile()) {
                        PageData p = pages.get(i);

                        // Each image gets a fresh view ID, is added to its page and is then set as
                        // that page's background by that ID.
                        ImageShape fileview = new ImageShape(BitmapFactory.decodeFile(folder + File.separator + file.getName()));
                        fileview.viewId = ShapeSerializer.getViewID();

                        p.addView(fileview);
                        p.setPictureViewAsBackImage(fileview.viewId);
                    }
                }
                // In whiteboard mode the first page becomes current; otherwise the same index is
                // set again so the listener hears it.
                setCurrentPageIndex(inWhiteboard ? 0 : currentPageIndex);

                if (refreshListener != null) {
                    refreshListener.RefreshPage();
                }
            }
        }).start();

    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first; the target must
     * start with the folder plus a separator and be longer than that prefix. With folder /data/cw,
     * /data/cw/a passes, while /data/cw and /data/cwx fail, and an IOException counts as outside.
     */
    private static boolean isInCoursewareFolder(String path) {
        try {
            String base = new File(WhiteboardMessageManager.getInstance().getFileAddress() + "/").getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

}
