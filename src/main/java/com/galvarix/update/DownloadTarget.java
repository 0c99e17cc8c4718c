/*
 * Holds the folder and file name that ConfigDownloader.run passes to download; both start null.
 */
package com.galvarix.update;

public final class DownloadTarget {
	public String folder;
	public Object fileName;
}
