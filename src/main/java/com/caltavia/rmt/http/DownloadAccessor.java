/*
 * One instance drives one download. execute opens the connection, streams the body to the temp
 * path and reports progress to the listener on its own thread, then moves the file into place.
 * stop only raises a flag that the read loop checks. That flag and the connection are shared
 * between the two threads, hence volatile.
 */
package com.caltavia.rmt.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into the temp file and renames it to the save file when complete. execute blocks,
 * so it runs off the UI thread; stop may be called from any thread and makes execute return false.
 */
public class DownloadAccessor {

	public interface OnProgressListener {
		void onProgress(long completeSize, long size);
	}

	private OnProgressListener mOnProgressListener;
	private int mInterval;
	private volatile boolean mStop;
	private volatile HttpURLConnection mConnection;

	/**
	 * interval is the least time in ms between two progress calls.
	 */
	public void setOnProgressListener(OnProgressListener listener, int interval) {
		mOnProgressListener = listener;
		mInterval = interval;
	}

	public Boolean execute(String url, DownloadParameter param) {
		File tempFile = new File(param.getTempFilePath());
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			mConnection = (HttpURLConnection) new URL(url).openConnection();
			// Each timeout is 10 s, and the read one applies to each read call, so a stalled
			// server ends the download with an IOException and false.
			mConnection.setConnectTimeout(10000);
			mConnection.setReadTimeout(10000);
			if (mConnection.getResponseCode() != 200) {
				return false;
			}
			// -1 when the server sends no length; no progress is reported then, as the listener
			// divides by the size.
			long size = mConnection.getContentLength();
			// Creates the temp file's folders first, since FileOutputStream cannot create a file
			// in a missing folder.
			tempFile.getParentFile().mkdirs();
			is = mConnection.getInputStream();
			fos = new FileOutputStream(tempFile);
			byte[] buffer = new byte[8192];
			long completeSize = 0;
			long lastTime = System.currentTimeMillis();
			int len;
			while (!mStop && (len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				completeSize += len;
				// Progress runs on the thread that called execute, at most once per mInterval ms;
				// an interval of 0 reports after every chunk.
				if (mOnProgressListener != null && size > 0
						&& System.currentTimeMillis() - lastTime >= mInterval) {
					lastTime = System.currentTimeMillis();
					mOnProgressListener.onProgress(completeSize, size);
				}
			}
			// Closed before the checks and the rename so that every written byte is in the file.
			fos.close();
			fos = null;
			// A short body fails: with size 1000 and 800 bytes read, completeSize differs, and the
			// temp file is left as it is.
			if (mStop || (size > 0 && completeSize != size)) {
				return false;
			}
			File saveFile = new File(param.getSaveFilePath());
			// File.renameTo may refuse an existing target on some systems, so any earlier copy is
			// removed first.
			saveFile.delete();
			return tempFile.renameTo(saveFile);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (mConnection != null) {
				mConnection.disconnect();
			}
		}
	}

	public void stop() {
		// The download ends at its next read.
		mStop = true;
	}
}
