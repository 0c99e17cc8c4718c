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
	// Scale is non-uniform and comes before the pos offset, so the anchor offset is scaled too.
	gl.glScalef(scale, scaleY, 1.0F);
	gl.glTranslatef(posX, posY, 0.0F);
	gl.glTexCoordPointer(2, 5126, 0, texCoordBuffer2);
	gl.glVertexPointer(3, 5126, 0, vertexBuffer2);
	gl.glDrawElements(4, indexBuffer2.capacity(), 5123, indexBuffer2);
	// Resets the colour only when it was changed above.
	if (f != 1.0F) {
		gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
	}
	gl.glPopMatrix();
    }
}
