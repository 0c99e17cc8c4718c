/*
 * Positioned sprite object that owns a BufferedSprite built from a texture index, tracks frame,
 * lifetime, velocity and drag, and carries an optional child whose center follows its own.
 */
package com.galvarix.render.sprite;

import com.galvarix.kungfu.game.GameTextures;
import com.galvarix.kungfu.ex.sprite.Sprite;

public class Actor extends Transformable {

	public float centerX;
	public float centerY;
	public float depth = 0;
	public float scale2 = 1.0F;
	public int frameIndex =  0;
	public boolean finished = false;
	
	public Sprite frameData = null;
	
	public float lifetime = 0.0f;
	public int state = 2;
	
	public float velocityX = 0.0F;
	public float velocityY = 0.0F;
	public float drag = 0.0F;
	
	public Actor child = null;
	
	public BufferedSprite sprite;

	public Actor( int frameIndex, GameTextures textures, int spriteIndex ) {
		this.frameIndex = frameIndex;
		sprite = new BufferedSprite( textures, spriteIndex );
	}

	public void setIdle () {
		state = 1;
	}

	public final void setCenter( float x, float y, float depth ) {
		centerX = x;
		centerY = y;
		this.depth = depth;
		if( child != null ) {
			// The child's center is scaled by 1.3 (x=10 puts it at 13) while depth is copied
			// unchanged; only one level of children is updated.
			child.centerX = 1.3F * x;
			child.centerY = 1.3F * y;
			child.depth = depth;
		}
	}	

}
