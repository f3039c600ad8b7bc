/*
 * Downloads a URL into a file, either blocking through DownLoad or on a new thread through
 * startAsyn with listener callbacks. readStream buffers the whole body in memory before anything
 * is written. The volatile idle flag is shared: a running download sets it false, readStream
 * checks it after each chunk, and stopAsyn or the end of a download sets it true. A stop therefore
 * ends reading early, and runDownload then reports cancellation instead of writing the file.
 */
package com.mivetec.omcs.whiteboard;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {
	private String url;
	private String fileSavePath;
	private volatile Boolean idle = true;
	private Boolean cancelled = false;
	/**
	 * Holds the server's declared length, or -1 when unknown. Only runDownload sets it, so it
	 * stays 0 on the DownLoad path.
	 */
	private long fileSize = 0;
	private Object tag;
	private DownloadListener listener;
	/**
	 * Kept as fields so that runDownload's finally block can close them.
	 */
	private FileOutputStream fileOutputStream;
	private InputStream inputStream;

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return this.tag;
	}

	public HttpDownloader(String url, String fileSavePath) {
		this.url = url;
		this.fileSavePath = fileSavePath;
	}

	public void setHttpDownloaderListener(DownloadListener listener) {
		this.listener = listener;
	}

	public String getFileSavePath() {
		return this.fileSavePath;
	}

	public long getFileSize() {
		return this.fileSize;
	}

	public String getUrl() {
		return this.url;
	}

	public void startAsyn() {
		// Returns without starting when a download is marked as running. The flag is only cleared
		// inside the new thread.
		if (!this.idle)
			return;

		new Thread() {
			public void run() {
				HttpDownloader.this.runDownload();
			}
		}.start();
	}

	public void stopAsyn() {
		if (this.idle)
			return;
		// Only sets the flag. The read loop notices it when the next read returns, so a read that
		// is waiting for data is not interrupted.
		this.idle = true;
	}

	/**
	 * 直接下载
	 */
	public String DownLoad() throws IOException {
		this.idle = false;

		// The parent directory and an empty target file are created before the connection is
		// opened.
		String fileDir = HttpDownloader.getFileDirectory(this.fileSavePath);
		File dir = new File(fileDir);

		if (!dir.exists())
			dir.mkdirs();

		File file = new File(this.fileSavePath);
		file.createNewFile();

		URL downloadUrl = new URL(url);

		HttpURLConnection conn = (HttpURLConnection) downloadUrl
				.openConnection();
		// 设置连接超时
		conn.setConnectTimeout(5 * 1000);

		InputStream inputStream = null;
		FileOutputStream fos = null;
		try {
			inputStream = conn.getInputStream();
			// A concurrent stopAsyn makes readStream return early, and the bytes read so far are
			// still written to the file.
			byte[] data = readStream(inputStream);// 读到的文件内容
			// 文件保存位置

			fos = new FileOutputStream(file);
			fos.write(data);
		} finally {
			// Resets idle even when reading or writing throws.
			this.idle = true;
			if (fos != null) {
				fos.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
		}

		return this.fileSavePath;
	}

	/**
	 * 采用回调方式下载
	 */
	private void runDownload() {
		try {
			this.idle = false;
			String fileDir = HttpDownloader.getFileDirectory(this.fileSavePath);
			File dir = new File(fileDir);

			if (!dir.exists() || !dir.isDirectory())
				dir.mkdirs();

			File file = new File(this.fileSavePath);
			file.createNewFile();

			URL downloadUrl = new URL(url);

			HttpURLConnection conn = (HttpURLConnection) downloadUrl
					.openConnection();
			// 设置连接超时
			conn.setConnectTimeout(5 * 1000);

			// getContentLengthLong exists from API level 24, and the int version is used below
			// that.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				this.fileSize = conn.getContentLengthLong();//Android 7 才增加了这个API
			else
				this.fileSize = conn.getContentLength();

			inputStream = conn.getInputStream();

			// Fires after the response stream opens and before any bytes are read.
			if (this.listener != null)
				this.listener.downloadStarted(this);

			byte[] data = readStream(inputStream);// 读到的文件内容
			System.out.println(inputStream);
			// A stop, or fewer bytes than the declared size, leaves the file unwritten and the
			// download reported as cancelled, also when the length is unknown (-1).
			if (this.idle || this.fileSize > data.length) {
				if (this.listener != null)
					listener.downloadDisruptted(this, "已取消");

				return;
			}

			// 文件保存位置
			fileOutputStream = new FileOutputStream(file);
			fileOutputStream.write(data);
			if (this.listener != null)
				this.listener.downloadCompleted(this);
		} catch (Exception e) {
			// Any failure here, including a bad URL or HTTP error, reaches the listener as
			// downloadDisruptted with the exception message.
			e.printStackTrace();
			if (this.listener != null) {
				this.listener.downloadDisruptted(this, e.getMessage());
			}
		} finally {
			this.idle = true;
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
					// Setting the fields to null lets a later run start without stale closed
					// streams.
					fileOutputStream = null;
				}

				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (Exception e) {
				// A failure while closing is also reported, so a listener can receive
				// downloadDisruptted after downloadCompleted.
				if (this.listener != null)
					this.listener.downloadDisruptted(this, e.getMessage());
			}
		}
	}

	/**
	 * Returns the path up to and including the last separator, so "a/b/c.zip" gives "a/b/". A path
	 * without a separator is returned unchanged.
	 */
	public static String getFileDirectory(String filePath) {
		if (filePath.contains(String.valueOf(File.separatorChar))) {
			return filePath.substring(0,
					filePath.lastIndexOf(File.separatorChar) + 1);
		} else {
			return filePath;
		}
	}

	/**
	 * 从输入流中获取字节数组
	 */
	private byte[] readStream(InputStream inputStream) throws IOException {
		byte[] buffer = new byte[1024];
		int len = 0;
		long totalDownloadBytes = 0;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// 通过缓冲区缓存，最后将bos转换为字节数组。
		while ((len = inputStream.read(buffer)) != -1) {
			// The chunk read just before a stop is dropped.
			if (this.idle)
				break;

			bos.write(buffer, 0, len);
			totalDownloadBytes += len;
			// Reports the running total against getFileSize, which is 0 when the download came
			// from DownLoad.
			if (this.listener != null)
				this.listener.downloadProgress(this, this.getFileSize(),
						totalDownloadBytes);
		}
		bos.close();
		return bos.toByteArray();
	}
}
