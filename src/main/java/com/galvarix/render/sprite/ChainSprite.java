/*
 * Renders untextured white trapezoids from the float pairs in points, skipping pairs whose y lies
 * above baseY. Each shape is sized from baseY, lengthScale, slope and ratio, written into one
 * 12-float vertex array and drawn under its own rotation.
 */
package com.galvarix.render.sprite;

import com.galvarix.engine.graphics.Event;
import com.galvarix.engine.util.BufferUtil;

import javax.microedition.khronos.opengles.GL10;

public final class ChainSprite extends BufferedSprite
{
    public float angle = 0.0F;
    public int count = 0;
    public float offset = 0.0F;
    public float lengthScale = 100.0F;
    public float spacing = 0.0F;
    public float baseY = 0.0F;
    public float slope = 0.0F;
    public float ratio = 0.0F;
    public float[] points = null;
    /**
     * One opaque white RGBA entry for each quad corner.
     */
    static protected float[] whiteColors = new float[] {
        1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F
    };

    public ChainSprite(float[] paramArrayOfFloat)
    {
        colorBuffer = BufferUtil.allocateFloatBuffer(16);
        colorBuffer.put(whiteColors);
        colorBuffer.position(0);
        vertices = new float[12];
        points = paramArrayOfFloat;
        count = 0;
    }

    /**
     * Stores y before x, so points[offset] gets y and points[offset + 1] gets x; returns offset +
     * 2 for the next pair.
     */
    public static int writePair(float[] paramArrayOfFloat, int paramInt, float x, float y)
    {
        paramArrayOfFloat[(paramInt + 1)] = x;
        paramArrayOfFloat[(paramInt + 0)] = y;
        return paramInt + 2;
    }

    public static float[] newFloatArray(int paramInt)
    {
        return new float[2 * paramInt];
    }

    @Override
    public final void draw(Event evt)
    {
        GL10 gl = evt.gl;
	gl.glPushMatrix();
	gl.glTranslatef(translateX, translateY, 0.0F);
	// points holds (angle, y) pairs; each pair becomes one rotated quad
	for (int i = 0; i < count; i += 2) {
            float f1 = points[(i + 0)];
            float f2 = points[(i + 1)];
            float f3 = baseY - f2;
            if (!(f3 < 0.0F)) {
                // f4 is the quad height, f5 the width at the origin edge and f6 the width at the
                // far edge; e.g. angle 0, f3 0.1, lengthScale 100, slope 0.2 and ratio 0.5 give
                // 10, 2 and 7, so the corners are (-1,0), (-3.5,-10), (3.5,-10), (1,0).
                float f4 = angle + f3 * lengthScale;
                float f5 = f3 * lengthScale * slope;
                float f6 = f4 * ratio + f5;
                vertices[0] = (-f5 / 2.0F);
                vertices[1] = 0.0F;
                vertices[3] = (-f6 / 2.0F);
                vertices[4] = (-f4);
                vertices[6] = (-vertices[3]);
                vertices[7] = (-f4);
                vertices[9] = (-vertices[0]);
                vertices[10] = 0.0F;
                vertexBuffer2.position(0);
                vertexBuffer2.put(vertices, 0, 12);
                vertexBuffer2.position(0);
                // Texturing is off so the white vertex colors show; it is switched back on
                // afterwards.
                gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glPushMatrix();
		gl.glRotatef(f1, 0.0F, 0.0F, 1.0F);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer2);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer2);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, indexBuffer2.capacity(), GL10.GL_UNSIGNED_SHORT, indexBuffer2);
		gl.glPopMatrix();
		gl.glEnable(GL10.GL_TEXTURE_2D);
            }
	}
	gl.glPopMatrix();
    }

    /**
     * Keeps the array itself; paramInt counts floats, not pairs, because draw steps by two while
     * below it. baseY goes back to 0.
     */
    public final void setPoints(float[] paramArrayOfFloat, int paramInt)
    {
      points = paramArrayOfFloat;
      count = paramInt;
      baseY = 0.0F;
    }
}
