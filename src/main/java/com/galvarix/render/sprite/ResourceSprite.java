/*
 * A TexturedSprite with speed and elapsed values; its draw does exactly what TexturedSprite's draw
 * does.
 */
package com.galvarix.render.sprite;

import android.content.res.Resources;

import com.galvarix.engine.graphics.Event;
import com.galvarix.engine.render.Sprite;

public final class ResourceSprite extends TexturedSprite {

	public float speed = 30.0f;
	public float elapsed = 0.0f;
	
	public ResourceSprite(Sprite sprite, Resources res)
	{
		super(sprite, res);

	}
	
	@Override
	public final void draw( Event event )
	{
		super.draw(event);
	}
	
}
