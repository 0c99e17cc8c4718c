/*
 * Base for objects drawn from client-side GL buffers: draw binds the data sprite, applies the
 * inherited transform inside a pushed matrix, and draws indexCount unsigned-short indices as
 * triangles.
 */
package com.galvarix.render.sprite;

import com.galvarix.engine.graphics.Event;
import com.galvarix.engine.render.Sprite;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public abstract class Drawable extends Transformable {
	protected Sprite data;
	protected boolean dirty = true;
	public boolean culled = false;
	
	protected int indexCount = 0;
	protected ByteBuffer indexBuffer = null;
	protected ByteBuffer auxBuffer  = null;
	protected ByteBuffer texCoordBuffer = null;
	protected ByteBuffer vertexBuffer	= null;

	public Drawable() {
		indexCount = 0;
		indexBuffer = null;
		auxBuffer  = null;
		texCoordBuffer = null;
		vertexBuffer	= null;
		dirty = true;	
		culled = false;
	}
	
	public void draw(Event event) {
		
		if( !visible ) {
			return;
		}
		
		GL10 gl = event.gl;

		boolean lighted = false;
		// Any brightness other than 1 tints all four color channels and is reset to white after
		// the draw, so later draws are not tinted.
		if( brightness != 1.0f ) {
			lighted = true;
			gl.glColor4f( brightness, brightness, brightness, brightness );
		}
	
		event.bindSprite( data );

		gl.glPushMatrix();

		// Order matters: translate first, then scale and rotate about that point, then the pos
		// offset, which is therefore scaled and rotated along with the quad.
		gl.glTranslatef(translateX, translateY, translateZ);
		if( scale != 1.0f )
			gl.glScalef( scale, scale, scale );
		if( rotation != 0.0f )
			gl.glRotatef( rotation, 0.0f, 0.0f, 1.0f );
		gl.glTranslatef(posX, posY, 0.0f);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer); 

		gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);

		gl.glPopMatrix();
		
		if( lighted ) {
			gl.glColor4f(1f, 1f, 1f, 1f);	
		}
	}
}
