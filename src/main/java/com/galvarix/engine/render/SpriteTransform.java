package com.galvarix.engine.render;

import com.galvarix.util.PoolItem;

/**
 * Position (x, y, z) and the per-step speed added to it on three axes. All six start at zero.
 */
public class SpriteTransform extends PoolItem {

	/**
	 * Starts at the origin, at rest.
	 */
	public SpriteTransform() {
		x = 0;
		y = 0;
		z = 0;
		speedX = 0;
		speedY = 0;
		speedZ = 0;
	}

	public final void setSpeedX(float value) {
		speedX = value;
	}

	public final void setSpeedY(float value) {
		speedY = value;
	}

	public final float getSpeedX() {
		return speedX;
	}

	public final void setSpeedZ(float value) {
		speedZ = value;
	}

	public final float getSpeedY() {
		return speedY;
	}

	public final void setX(float value) {
		x = value;
	}

	public final float getSpeedZ() {
		return speedZ;
	}

	public final void setY(float value) {
		y = value;
	}

	public final float getX() {
		return x;
	}

	public final void setZ(float value) {
		z = value;
	}

	public final float getY() {
		return y;
	}

	public final float getZ() {
		return z;
	}

	protected float x;
	protected float y;
	protected float z;
	protected float speedX;
	protected float speedY;
	protected float speedZ;
}
