/*
 * Downloads a remote file into a local file on whatever thread runs it. It first sends a HEAD
 * request to learn the remote length, then a GET that resumes from the local file's current length
 * when that length lies between zero and the remote length. The listener hears onTaskStart, then
 * onTaskRunning after each written buffer, then either onTaskFinished or onTaskError.
 */
package indi.liji.common.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 查询远程文件大小，下载文件 任务
 * @Filename: QueryAndDownloadTask.java
 */
public class QueryAndDownloadTask implements Runnable {
	private static final int BUFFER_SIZE = 8 * 1024;

	private final String mUrl;
	private final File mFile;
	private final DownloadTaskListener mListener;

	/**
	 * @param url		远程文件地址
	 * @param file		保存到的本地文件, 已有部分时断点续传
	 * @param listener	下载状态监听者
	 */
	public QueryAndDownloadTask(String url, File file, DownloadTaskListener listener) {
		mUrl = url;
		mFile = file;
		mListener = listener;
	}

	/**
	 * 在工作线程中执行
	 */
	@Override
	public void run() {
		mListener.onTaskStart();
		HttpURLConnection conn = null;
		try {
			// 查询远程文件大小
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setRequestMethod("HEAD");
			int code = conn.getResponseCode();
			// The HEAD step accepts only 200; any other status goes to onTaskError with the
			// server's message and nothing is written.
			if (code != HttpResponseCode.OK) {
				mListener.onTaskError(code, conn.getResponseMessage());
				return;
			}
			// getContentLength gives -1 when the server sends no length, so the range check below
			// is false and the whole file is requested.
			final long total = conn.getContentLength();
			conn.disconnect();

			// 下载文件
			long downloaded = mFile.length();
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			// Example: 1000 local bytes and a remote length of 5000 send "bytes=1000-". A local
			// length of 0, or of 5000 or more, sends no Range header.
			if (downloaded > 0 && downloaded < total) {
				conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
			}
			code = conn.getResponseCode();
			// A 200 reply carries the whole body, so the count restarts at zero and the file is
			// overwritten. A 206 reply keeps the offset and appends.
			if (code == HttpResponseCode.OK) {
				downloaded = 0;
			} else if (code != HttpResponseCode.PARTIAL_CONTENT) {
				mListener.onTaskError(code, conn.getResponseMessage());
				return;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(mFile, downloaded > 0);
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					downloaded += len;
					mListener.onTaskRunning(downloaded, total);
				}
			} finally {
				out.close();
				in.close();
			}
			mListener.onTaskFinished();
		} catch (IOException e) {
			// Every I/O failure is reported as 500 with the exception's message.
			mListener.onTaskError(HttpResponseCode.INTERNAL_SERVER_ERROR, e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
