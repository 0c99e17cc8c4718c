package com.galvarix.engine.render;

import com.galvarix.util.PoolItem;

/**
 * Scale and position on three axes. All six start at zero, so scale must be set before use.
 */
public class SpriteTransform extends PoolItem {

	/**
	 * A zero scale means no size on that axis.
	 */
	public SpriteTransform() {
		scaleX = 0;
		scaleY = 0;
		scaleZ = 0;
		positionX = 0;
		positionY = 0;
		positionZ = 0;
	}

	public final void setPositionX(float value) {
		positionX = value;
	}

	public final void setPositionY(float value) {
		positionY = value;
	}

	public final float getPositionX() {
		return positionX;
	}

	public final void setPositionZ(float value) {
		positionZ = value;
	}

	public final float getPositionY() {
		return positionY;
	}

	public final void setScaleX(float value) {
		scaleX = value;
	}

	public final float getPositionZ() {
		return positionZ;
	}

	public final void setScaleY(float value) {
		scaleY = value;
	}

	public final float getScaleX() {
		return scaleX;
	}

	public final void setScaleZ(float value) {
		scaleZ = value;
	}

	public final float getScaleY() {
		return scaleY;
	}

	public final float getScaleZ() {
		return scaleZ;
	}

	protected float scaleX;
	protected float scaleY;
	protected float scaleZ;
	protected float positionX;
	protected float positionY;
	protected float positionZ;
}
