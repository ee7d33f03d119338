/*
 * Streams one HTTP resource into a file on a fresh background thread, reporting start, per-chunk
 * progress, and then either finish or error to a ProgressCallback. The path and URL are fixed at
 * construction, so each update call downloads again to the same file.
 */
package com.jy.library.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url to localPath off the main thread, reporting progress to the callback on that
 * thread.
 */
public class BinaryUpdatable {
	private String localPath;
	private String url;

	public BinaryUpdatable(String localPath, String url) {
		this.localPath = localPath;
		this.url = url;
	}

	public String getLocalPath() {
		return localPath;
	}

	/**
	 * Every callback runs on the new thread, never on the caller's: onStart first, onProgress
	 * after each chunk, then exactly one of onFinish or onError.
	 */
	public void update(final ProgressCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					callback.onStart();
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(5 * 1000);
					// getContentLength gives -1 when the server sends no length, so total can be
					// -1 while current grows.
					long total = connection.getContentLength();
					File file = new File(localPath);
					file.getParentFile().mkdirs();
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						long current = 0;
						int len;
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
							current += len;
							callback.onProgress(current, total);
						}
					} finally {
						out.close();
						in.close();
					}
					// Reached only after both streams are closed, so the file is complete when
					// onFinish runs.
					callback.onFinish();
				} catch (Exception e) {
					e.printStackTrace();
					callback.onError(e);
				}
			}
		}).start();
	}

	public static interface ProgressCallback {
		public void onStart();

		public void onProgress(long current, long total);

		public void onError(Exception ex);

		public void onFinish();
	}
}
