/*
 * A BufferedSprite built from one sprite, with size and angle values; its draw falls through to
 * Shape.draw.
 */
package com.galvarix.render.sprite;

import com.galvarix.engine.graphics.Event;
import com.galvarix.engine.render.Sprite;

public final class SizedSprite extends BufferedSprite {

	public float size = 10f;
	public float angle = 0f;
	
	public SizedSprite(Sprite sprite)
	{
		super(sprite);
	}
	
	@Override
	public final void draw(Event event) {
		super.draw( event );
	}

	
	
}
