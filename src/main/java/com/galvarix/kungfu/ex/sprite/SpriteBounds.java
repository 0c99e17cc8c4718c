package com.galvarix.kungfu.ex.sprite;

/**
 * Starts dirty. computeBounds fills these, offset by the sprite's x/y, and clears dirty.
 */
public final class SpriteBounds {
	final Sprite owner;
	public volatile boolean dirty;
	public float angle;
	public float minY;
	public float minX;
	public float maxX;
	public float maxY;

	public SpriteBounds(Sprite owner1) {
		owner = owner1;
		dirty = true;
		minY = 0.0f;
		minX = 0.0f;
		maxX = 0.0f;
		maxY = 0.0f;
	}
}
