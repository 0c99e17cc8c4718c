/*
 * Draws an untextured colored rectangle whose visibility follows alpha, and skips all drawing
 * while alpha is 0. setAlpha clamps into [0, 1], and any alpha below 1 is applied through
 * glColor4f with all four components equal, then reset to white afterwards.
 */
package com.galvarix.render.sprite;

import com.galvarix.engine.graphics.Event;
import com.galvarix.engine.util.BufferUtil;

import javax.microedition.khronos.opengles.GL10;

public final class FadeSprite extends BufferedSprite
{
    public float alpha = 0.0F;
    public float blue = 0.0F;
    public float green = 0.0F;
    public float red = 0.0F;
    float[] colors2 = null;

    public FadeSprite(float height, float width)
    {
        this.height = height;
        this.width = width;
        colors2 = new float[16];
        // The color buffer is filled once here from red, green and blue as they stand before the
        // assignments below, with alpha 1; later changes to those fields do not reach the buffer.
        for (int i = 0; i < 16; i += 4) {
		colors2[(i+0)] = red;
		colors2[(i+1)] = green;
		colors2[(i+2)] = blue;
		colors2[(i+3)] = 1.0F;
	}
        colorBuffer = BufferUtil.allocateFloatBuffer(16);
        colorBuffer.put(colors2);
        colorBuffer.position(0);
        red = 1.0F;
        green = 1.0F;
        blue = 1.0F;
        alpha = 0.0F;
    }

    public final void setAlpha(float paramFloat)
    {
        // Clamps the input: 1.5 stores 1, -0.2 stores 0, and 0.4 is kept.
        if (paramFloat <= 1.0F) {
            if (paramFloat >= 0.0F) {
                alpha = paramFloat;
                return;
            }
            alpha = 0.0F;
            return;
        }
        alpha = 1.0F;
    }

    @Override
    public final void draw(Event evt)
    {
	uploadVertices();
	float f = alpha;
	if (f > 0.0F) {
		GL10 gl = evt.gl;
		boolean setColor4F = false;
		gl.glPushMatrix();
		gl.glTranslatef(translateX, translateY, 0.0F);
		// An alpha of exactly 1 leaves the current color untouched, so no reset is needed.
		if (f != 1.0F) {
			gl.glColor4f(f, f, f, f);
			setColor4F = true;
		}
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glPushMatrix();
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer2);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer2);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, indexBuffer2.capacity(), GL10.GL_UNSIGNED_SHORT, indexBuffer2);
		gl.glPopMatrix();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		if (setColor4F) {
			gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		}
		gl.glPopMatrix();
	}
    }
}
