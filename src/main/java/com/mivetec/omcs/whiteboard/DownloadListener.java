package com.mivetec.omcs.whiteboard;

/**
 * 下载监听器。
 *
 */
interface DownloadListener {
    /**
     * 下载开始。
     */
    void downloadStarted(HttpDownloader downloader);

    /**
     * 下载完成。
     */
    void downloadCompleted(HttpDownloader downloader);

    /**
     * 下载进度报告。
     */
    void downloadProgress(HttpDownloader downloader, long total, long currentDownloadedLen);


    /**
     * 下载中断。
     * @param reason 中断原因。
     */
    void downloadDisruptted(HttpDownloader downloader, String reason);
}
