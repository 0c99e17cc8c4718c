/*
 * A BufferedSprite always built from texture sprite 45, with a public offset value.
 */
package com.galvarix.render.sprite;

import com.galvarix.kungfu.game.GameTextures;

public final class FixedSprite extends BufferedSprite {

	public float offset = 0f;
	
	public FixedSprite( GameTextures textures )
	{
		super(textures, 45);
	}
	

}
