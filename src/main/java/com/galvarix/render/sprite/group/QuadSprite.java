/*
 * Builds a row of frameCount quads in one vertex and index buffer, each able to show any frame of
 * texture. updateVertices copies frame texture coordinates into the first count quads and shrinks
 * height and indexCount, so only those quads draw. draw reapplies the anchor from offsetX and
 * offsetY against the current height, then renders under translation, scale, rotation and pos, in
 * that order.
 */
package com.galvarix.render.sprite.group;

import com.galvarix.engine.graphics.Event;
import com.galvarix.engine.render.Sprite;
import com.galvarix.render.sprite.BufferHolder;
import com.galvarix.render.sprite.DefaultBuffer;
import com.galvarix.render.sprite.Shape;
import com.galvarix.engine.util.BufferUtil;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class QuadSprite extends Shape
{
    protected float startY;
    protected float startX;
    public float spacing;
    public int frameCount;
    public int colorIndex;
    protected float offsetX;
    protected float offsetY;
    protected BufferHolder bufferHolder;
    protected Sprite texture;
    protected ShortBuffer indexBuffer3;
    protected FloatBuffer vertexBuffer3;

    public QuadSprite(Sprite sprite, float extraWidth, int numQuads)
    {	
        startY = 0.0F;
        startX = 0.0F;
	indexBuffer3 = null;
	spacing = 0.0F;
	frameCount = 0;
	offsetX = 0.0F;
	offsetY = 0.0F;
	bufferHolder = DefaultBuffer.me;
	vertexBuffer3 = null;
	float quadWidth = sprite.getFrameWidth();
	float quadHeight = sprite.getFrameHeight();
	frameCount = numQuads;
	spacing = extraWidth;
	texture = sprite;
	allocate(numQuads);
	vertexBuffer3 = BufferUtil.floatView(vertexBuffer);
	indexBuffer3 = BufferUtil.shortView(indexBuffer);
	height = quadWidth;
	width = quadHeight;
	startY = quadWidth;
	startX = quadHeight;
	// Every quad shares the same vertical range; only the x range changes from quad to quad.
	setRangeY(quadHeight, 0.0F);
	short[] indices2 = new short[6];
	vertexBuffer3.position(0);
	float startX2 = 0.0F;
	int i = 0;
	short s = 0;
	// lay the quads out side by side, separated by extraWidth
	for (i = 0; i < frameCount; i++) {
		// With frame width 10 and extraWidth -2, the quads span 0 to 10, 8 to 18 and 16 to 26.
		float endX = startX2 + quadWidth;
		setRangeX(startX2, endX);
		startX2 = endX + extraWidth;
		vertexBuffer3.put(vertices);
		for (int l = 0; l < indices2.length; l++) {
			indices2[l] = (short) (s + defaultIndices[l]);
		}
		indexBuffer3.put(indices2);
		s += 4;
	}
	// Rewinds both buffers so GL reads them from the first quad; indexCount is not set here.
	indexBuffer3.position(0);
	vertexBuffer3.position(0);
    }

    @Override
    public void draw(Event evt)
    {
      GL10 gl = evt.gl;
	// Anchoring on every draw keeps posX in step with height, which updateVertices may change;
	// offsetX -0.5 with height 26 gives posX -13.
	setAnchor(offsetX, offsetY);
	float f = brightness;
	boolean setColor = false;
	if (f != 1.0F) {
		setColor = true;
		gl.glColor4f(f, f, f, f);
	}
	evt.bindTexture(texture);
	gl.glPushMatrix();
	gl.glTranslatef(translateX, translateY, translateZ);
	if (scale != 1.0F)
		gl.glScalef(scale, scale, scale);
	if (rotation != 0.0F)
		gl.glRotatef(rotation, 0.0F, 0.0F, 1.0F);
	gl.glTranslatef(posX, posY, 0.0F);
	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer3);
	gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer3);
	gl.glPopMatrix();
	if (setColor) {
		gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
	}
    }

    public void updateVertices(int[] indices, int offset, int count)
    {
	texCoordBuffer.position(0);
	int j = offset + count;	
	for (int i = offset; i < j; i++) {
		// 32 bytes per frame, that is four (u,v) float pairs, matching glTexCoordPointer(2,
		// GL_FLOAT).
		texCoordBuffer.put(texture.vertexData, 32 * indices[i], 32);
	}
	texCoordBuffer.position(0);
	height = spanOf(count);
	indexCount = (count * 6);
    }

    @Override
    public final void setAnchor(float originX2, float originY2)
    {
	posX = (originX2 * height);
	posY = (originY2 * width);
	dirty = true;
    }

    public final float spanOf(int count)
    {
      // Length of count quads plus the count - 1 gaps between them; with width 10, spacing -2 and
      // count 3 that is 8 * 3 + 2 = 26.
      return (startY + spacing) * count - spacing;
    }

    public void setOffset(float ox, float oy)
    {
    	offsetX = ox;
    	offsetY = oy;
    }
}
