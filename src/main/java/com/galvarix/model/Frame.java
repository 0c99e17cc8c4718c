/*
 * Holds one animation frame's name, duration, index, path, texture and width; name, index and
 * texture are set only through the five-argument constructor.
 */
package com.galvarix.model;

public final class Frame {
	
	private String name;
	private double duration;
	private int index;
	private String path;
	private int width;
	private String texture;
	
	/**
	 * Leaves every string null and every number zero.
	 */
	public Frame() {}
	
	public Frame(String name, double duration, int index, String path, String texture) {
		this.name = name;
		this.duration = duration;
		this.index = index;
		this.path = path;
		this.texture = texture;
	}
	
	public final int getIndex() {
		return index;
	}
	
	public final void setDuration(double duration) {
		this.duration = duration;
	}
	
	public final void setWidth(int width) {
		this.width = width;
	}
	
	public final void setPath(String path) {
		this.path = path;
	}
	
	public final String getName() {
		return name;
	}
	
	public final double getDuration() {
		return duration;
	}
	
	public final String getPath() {
		return path;
	}
	
	public final String getTexture() {
		return texture;
	}
	
	/**
	 * The int width is widened to double on return.
	 */
	public final double getWidth() {
		return width;
	}
}
