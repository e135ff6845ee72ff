/*
 * Both paths must be set before DownloadAccessor.execute runs. renameTo can fail across file
 * systems, so the two paths are best kept on one.
 */
package com.caltavia.rmt.http;

/**
 * Where a download is written while it runs (temp) and where it is moved once complete (save).
 */
public class DownloadParameter {
	private String tempFilePath;
	private String saveFilePath;

	public String getTempFilePath() {
		return tempFilePath;
	}

	public void setTempFilePath(String tempFilePath) {
		this.tempFilePath = tempFilePath;
	}

	public String getSaveFilePath() {
		return saveFilePath;
	}

	public void setSaveFilePath(String saveFilePath) {
		this.saveFilePath = saveFilePath;
	}
}
