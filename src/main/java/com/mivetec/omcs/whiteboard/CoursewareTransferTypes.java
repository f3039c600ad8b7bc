/*
 * Three negative message type codes, -299 to -297, for courseware directory requests, file
 * downloads and missing-file notices.
 */
package com.mivetec.omcs.whiteboard;

public class CoursewareTransferTypes {
    /**
     * 请求目录信息。
     */
    public static int ReqDirectoryInfo = -299;

    /**
     * 下载文件。
     */
    public static int DownloadFiles = -298;

    /**
     * 文件不存在的通知。
     */
    public static int FileNotExistNotify = -297;
}
