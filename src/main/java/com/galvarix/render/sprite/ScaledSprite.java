/*
 * Buffered sprite drawn with separate x and y scale factors, scale and scaleY, and an optional
 * brightness tint.
 */
package com.galvarix.render.sprite;

import com.galvarix.engine.graphics.Event;
import com.galvarix.kungfu.game.GameTextures;

import javax.microedition.khronos.opengles.GL10;

public final class ScaledSprite extends BufferedSprite
{
    public float scaleY = 1.0F;

    public ScaledSprite(GameTextures textures)
    {
      super(textures, 54);
    }

    @Override
    public final void draw(Event evt)
    {
      GL10 gl = evt.gl;
	uploadVertices();
	evt.bindTexture(data);
	gl.glPushMatrix();
	gl.glTranslatef(translateX, translateY, 0.0F);

	float f = brightness;
	if (f != 1.0F)		
		gl.glColor4f(f, f, f, f);
	// Scaling comes before the pos translation, so posX and posY are scaled too; a brightness
	// other than 1 is set back to white after drawing.
	gl.glScalef(scale, scaleY, 1.0F);
	gl.glTranslatef(posX, posY, 0.0F);
	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer2);
	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer2);
	gl.glDrawElements(GL10.GL_TRIANGLES, indexBuffer2.capacity(), GL10.GL_UNSIGNED_SHORT, indexBuffer2);
	if (f != 1.0F) {
		gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
	}
	gl.glPopMatrix();
    }
}
