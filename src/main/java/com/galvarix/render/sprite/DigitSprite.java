/*
 * Shows three quads, each textured with frame 1 or frame 0 of its sprite according to selected.
 * draw rebuilds the texture coordinates only when selected has changed since the last draw, then
 * renders with translation and position only, without scale, rotation or brightness.
 */
package com.galvarix.render.sprite;

import com.galvarix.engine.graphics.Event;
import com.galvarix.engine.render.Sprite;
import com.galvarix.render.sprite.group.IndexedSprite;

import javax.microedition.khronos.opengles.GL10;

public final class DigitSprite extends IndexedSprite
{
    protected int selected = 0;

    public DigitSprite(Sprite data)
    {
        super(data, -2.0F, 3);
        // Width stays fixed for all three quads and 18 indices draw all of them, because the
        // updateVertices override below leaves height and indexCount alone.
        height = spanOf(3);
        indexCount = 18;
    }

    @Override
    public final void draw(Event evt)
    {
        if (selected != lastPos) {
            lastPos = selected;
            int k = selected;
            // With frameCount 3 and selected 2 the slots become [0, 1, 1]; the cap in setSelected
            // keeps the two loops to frameCount writes in total.
            int i = -1 + frameCount;
            // fill from the end: selected slots get frame 1, the rest frame 0
            while (k > 0) {
                indices2[(i--)] = 1;
                k--;
            }
            for (int j = selected; j < frameCount; j++) 
		indices2[(i--)] = 0;
            updateVertices(indices2, 0, frameCount);
        }
	GL10 gl = evt.gl;
	evt.bindTexture(texture);
	gl.glPushMatrix();
	gl.glTranslatef(translateX, translateY, translateZ);
	gl.glTranslatef(posX, posY, 0.0F);
	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer3);
	gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer3);
	gl.glPopMatrix();
    }

    @Override
    public final void updateVertices(int[] paramArrayOfInt, int paramInt1, int paramInt2)
    {
        texCoordBuffer.position(0);
        int j = paramInt1 + paramInt2;
        int i = paramInt1;
        while (i < j) {
            texCoordBuffer.put(texture.vertexData, 32 * paramArrayOfInt[i], 32);
            i++;
        }
	texCoordBuffer.position(0);
    }

    public final void setSelected(int paramInt)
    {
      if (paramInt > frameCount)
        paramInt = frameCount;
      selected = paramInt;
    }

    @Override
    public final void setOffset(float paramFloat1, float paramFloat2)
    {
      super.setOffset(paramFloat1, paramFloat2);
      // Also applies the anchor at once, since this draw never calls setAnchor the way
      // QuadSprite.draw does.
      setAnchor(paramFloat1, paramFloat2);
    }
}
