/*
 * Downloads a courseware archive over HTTP, extracts it and opens it in the given
 * WhiteboardCourseware, reporting each stage to that courseware's listener. startDownload builds
 * an HttpDownloader, attaches a listener that captures the extraction path and work, and then
 * starts the asynchronous transfer. When the download completes, the listener reports the finished
 * download and the start of decompression, and extracts rar or zip archives chosen by file suffix.
 * It then either opens the courseware or reports decompressFail. A transfer that is interrupted is
 * reported as downloadFail.
 */
package com.mivetec.omcs.whiteboard;

import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * extractPath and work are static and hold the most recent startDownload's values. Each download's
 * listener keeps its own work and extraction path, so downloads that overlap do not mix them.
 */
class CoursewareDownloader {
    private static String extractPath;
    private static WhiteboardCourseware work;
    private static CoursewareDownloader instance;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static CoursewareDownloader getInstance() {
        if (instance == null) {
            instance = new CoursewareDownloader();
        }

        return instance;
    }

    public static WhiteboardCourseware getWork(){
         return work;
    }

    public void startDownload(String _url, String _fileSavePath, String _extractPath, WhiteboardCourseware _work) {
        final HttpDownloader httpDownloader = new HttpDownloader(_url, _fileSavePath);
        // The listener is attached before startAsyn, so no callback can fire before it is in
        // place.
        attachDownloadListener(httpDownloader, _extractPath, _work);
        // Assigning through this still writes the static fields shared by all callers.
        this.extractPath = _extractPath;
        this.work = _work;
        httpDownloader.startAsyn();
    }

    private void attachDownloadListener(final HttpDownloader downloader, final String extractPath, final WhiteboardCourseware work) {
        if (downloader == null) return;

        downloader.setHttpDownloaderListener(new DownloadListener() {

            @Override
            public void downloadStarted(final HttpDownloader httpDownloader) {
                // Every callback first checks for a listener on the work, because the download
                // goes on whether or not one is set.
                if (work.getCoursewareListener() != null) {
                    work.getCoursewareListener().downloadStarted(downloader.getUrl());
                }
                System.out.println("开始下载");
            }

            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void downloadCompleted(HttpDownloader httpDownloader) {
                //获取包名
                String[] urlnames = httpDownloader.getFileSavePath().split("/");
                // Splitting on '/' keeps only the last segment: for a save path dir/sub/lesson.zip
                // the file name is lesson.zip and the suffix is zip.
                String filename = urlnames[urlnames.length - 1];
                //获取文件后缀名
                String suffix = filename.substring(filename.lastIndexOf(".") + 1);

                try {
                    if(work.getCoursewareListener()!=null){
                        work.getCoursewareListener().downloadCompleted(downloader.getUrl());
                    }
                    boolean extracted = false;
                    if (work.getCoursewareListener() != null) {
                        work.getCoursewareListener().decompressStarted(downloader.getUrl());
                    }
                    // A name with no dot makes lastIndexOf return -1, so the suffix becomes the
                    // whole name, matches neither branch, and extracted stays false. The match is
                    // case-sensitive, so a file ending in .ZIP is not extracted either.
                    if (suffix.equals("rar"))
                        extracted = ArchiveUtils.unRar(httpDownloader.getFileSavePath(), extractPath);
                    else if (suffix.equals("zip"))
                        extracted = ArchiveUtils.unZip(httpDownloader.getFileSavePath(), extractPath, false);
                    // The courseware opened is the file name without its last extension, and only
                    // after extraction succeeds; otherwise the listener hears decompressFail.
                    if (extracted) {
                        if (work.getCoursewareListener() != null) {
                            work.getCoursewareListener().decompressCompleted(downloader.getUrl());
                        }
                        //打开课件
                        work.OpenCourseware(filename.substring(0, filename.lastIndexOf(".")));
                    } else if (work.getCoursewareListener() != null) {
                        work.getCoursewareListener().decompressFail(downloader.getUrl(), "解压失败");
                    }

                } catch (Exception e) {
                    // Any exception in the try block ends here, whether it comes from a listener
                    // callback, extraction or OpenCourseware, and the listener hears it as
                    // decompressFail with the exception message.
                    e.printStackTrace();
                    if (work.getCoursewareListener() != null) {
                        work.getCoursewareListener().decompressFail(downloader.getUrl(), e.getMessage());
                    }
                }
            }

            @Override
            public void downloadProgress(HttpDownloader httpDownloader, long totalFileSize, long downloadBytes) {
                if (work.getCoursewareListener() != null) {
                    work.getCoursewareListener().downloadProgress(downloader.getUrl(), totalFileSize, downloadBytes);
                }
            }

            @Override
            public void downloadDisruptted(HttpDownloader httpDownloader, String reason) {
                System.out.println("下载中断");
                // An interruption reaches the listener as downloadFail with the downloader's
                // reason, and no extraction is attempted.
                if (work.getCoursewareListener() != null) {
                    work.getCoursewareListener().downloadFail(downloader.getUrl(), reason);
                }
            }
        });
    }


}
