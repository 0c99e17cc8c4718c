/*
 * Mutable record of a media entry's file, title, description, count and tag, filled through
 * setters; with no constructor, the strings start null and count starts at zero.
 */
package com.galvarix.model;

public final class MediaInfo {
	
	private String file;
	private String title;
	private String description;
	private int count;
	
	private String tag;
	
	/**
	 * Stores the given path as the value getFile returns.
	 */
	public final void setFile(String path) {
		file = path;
	}
	
	public final void setCount(int count) {
		this.count = count;
	}
	
	public final void setTitle(String title) {
		this.title = title;
	}
	
	public final void setDescription(String description) {
		this.description = description;
	}
	
	public final void setTag(String tag) {
		this.tag = tag;
	}
	
	public final String getTag() {
		return this.tag;
	}
	
	public final String getFile() {
		return file;
	}
	
	public final int getCount() {
		return count;
	}
	
	public final String getTitle() {
		return title;
	}
	
	public final String getDescription() {
		return description;
	}
}
