/*
 * A BufferedSprite from texture sprite 46 that draws 1.2 times larger whenever pulse is above
 * zero; resetPulse sets pulse to pulseMax, which is 3.
 */
package com.galvarix.render.sprite;

import com.galvarix.engine.graphics.Event;
import com.galvarix.kungfu.game.GameTextures;

import javax.microedition.khronos.opengles.GL10;

/**
 * PulsingSprite
 *
 * Sprite drawn enlarged while its pulse is positive.
 */
public final class PulsingSprite extends BufferedSprite {

	private float pulseScale = 1.0f;
	
	public float pulse = 0f;
	public float pulseMax = 0f;

	public PulsingSprite( GameTextures textures )
	{
		super( textures, 46 );
		pulseMax = 3f;
		pulse = 0f;
		pulseScale = 1.2f;
	}

	public final void resetPulse()
	{
		pulse = pulseMax;
	}
	
	@Override
	public final void draw( Event event )
	{		
		GL10 gl = event.gl;

		event.bindSprite( data );

		gl.glPushMatrix();

		gl.glTranslatef(translateX, translateY, 0.0f);
		// With scale 2 and a positive pulse the quad is drawn at 2.4. Unlike Shape.draw, this
		// skips the visible and brightness checks, rotation, translateZ and the vertex upload.
		float pos = scale;
		if( pulse > 0f )
			pos *= pulseScale;
		if( pos != 1.0f )
			gl.glScalef( pos, pos, pos );
		gl.glTranslatef(posX, posY, 0.0f);
		
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer2);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer2); 

		gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, 
				GL10.GL_UNSIGNED_SHORT, indexBuffer);

		gl.glPopMatrix();

	}


}
