/*
 * Receives callbacks as a courseware file is downloaded and then decompressed. Each stage reports
 * start, failure or completion by save path, and the download stage also reports byte progress.
 */
package com.mivetec.omcs.whiteboard;

/**
 * 课件下载监听程序
 *
 */
public interface ICoursewareListener {
	
	/**
	 * 开始下载
	 */
	void downloadStarted(String savePath);
	
	void downloadProgress(String savePath,long totalSize,long downLoadedSize);
	
	void downloadFail(String savePath,String errorMsg);
	
	void downloadCompleted(String savePath);
	
	
	/**
	 * 开始进行解压缩
	 */
	void decompressStarted(String savePath);
	
	void decompressFail(String savePath,String errorMsg);
	
	void decompressCompleted(String savePath);
}
