/*
 * Holds the shared transform state: rotation in degrees about z and a uniform scale, both applied
 * by Shape.draw after translate; pos is the anchor offset applied last, and translate is the
 * placement applied first.
 */
package com.galvarix.render.sprite;

/**
 * Transformable
 * 
 * Base class for renderable objects, handles transformation.
 */
public abstract class Transformable {
	public boolean visible= true;
	
	public float rotation 	= 0.0f;
	public float scale	 	= 1.0f;

	public float brightness	= 1.0f;

	protected float width			= 0;
	protected float height			= 0;
	
	protected float posX			= 0f;
	protected float posY			= 0f;
	
	public float translateX		= 0f;
	public float translateY		= 0f;
	public float translateZ		= 0f;
	
	public final void setPosition(float x, float y) {
		posX = x;
		posY = y;
	}
	
	/**
	 * Leaves translateZ unchanged.
	 */
	public void setTranslation(float x, float y) {
		translateX = x;
		translateY = y;
	}
	
	public float getWidth() {
		return width;
	}
	
	public float getHeight() {
		return height;
	}
}
