package com.mitatix.classes.download;

import java.io.Serializable;

/**
 * One file to download: it travels to DownloadService as the bind intent's "download" extra.
 */
public class Download implements Serializable {
	/**
	 * All fields are Strings, so the object stays Serializable as an intent extra.
	 */
	private final String id;
	private final String url;
	private final String dir;
	private final String fileName;

	/**
	 * Values are stored as given; none is checked for null or empty.
	 */
	public Download(String id, String url, String dir, String fileName) {
		this.id = id;
		this.url = url;
		this.dir = dir;
		this.fileName = fileName;
	}

	public String getUrl() {
		return url;
	}

	public String getDir() {
		return dir;
	}

	public String getFileName() {
		return fileName;
	}
}
