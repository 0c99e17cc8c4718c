package com.galvarix.kungfu.ex.effects;

import com.galvarix.collision.RectShape;
import com.galvarix.util.PoolItem;

/**
 * One segment of a slash: where it was made, its speed, length and direction (heading in degrees,
 * angle in radians), when it was made, and the rectangle that sprites are tested against.
 */
public final class CollisionInfo extends PoolItem {
	public float x;
	public float y;
	public float velX;
	public float velY;
	public float length;
	public float heading;
	public float angle;
	public boolean active;
	public long timestamp;
	public RectShape bounds;
}
