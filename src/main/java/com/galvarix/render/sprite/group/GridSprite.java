/*
 * Builds one static quad mesh of rows by columns cells that all show the whole sprite texture;
 * rows stays 1, so it is a single line of maxCols cells. Each cell starts cellHeight plus originY
 * after the previous one, so with originY -8.5 each cell begins 8.5 units before the previous one
 * ends.
 */
package com.galvarix.render.sprite.group;

import com.galvarix.engine.render.Sprite;
import com.galvarix.render.sprite.Shape;
import com.galvarix.engine.util.BufferUtil;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class GridSprite extends Shape
{
    protected int columns = 1;
    protected int rows = 1;

    protected ShortBuffer indexBuf = null;
    protected float cellHeight;
    protected float cellWidth;
    protected FloatBuffer vertexBuf = null;
    protected float originY;

    public GridSprite(Sprite data, int maxCols)
    {
	columns = maxCols;
	// These locals shadow the fields until they are copied into them below.
	float cellHeight = data.getFrameWidth();
	float cellWidth = data.getFrameHeight();
	originY = -8.5F;
	this.data = data;
	allocate(rows * columns);
	vertexBuf = BufferUtil.floatView(vertexBuffer);
	indexBuf = BufferUtil.shortView(indexBuffer);
	this.cellHeight = cellHeight;
	this.cellWidth = cellWidth;
	float startX = 0.0F;
	int l = 0;
	short[] indices2 = new short[6];
	float[] vertices2 = new float[8];
	float sprW = data.uScale;
	float sprH = data.vScale;
	// The (u,v) pairs are written in the order (0,0), (0,sprH), (sprW,sprH), (sprW,0).
	vertices2[2] = 0.0F;
	vertices2[0] = 0.0F;
	vertices2[6] = sprW;
	vertices2[4] = sprW;
	vertices2[7] = 0.0F;
	vertices2[1] = 0.0F;
	vertices2[5] = sprH;
	vertices2[3] = sprH;
	// every cell uses the same texture coordinates
	byte[] byteVertices = BufferUtil.toBytes(vertices2);
	texCoordBuffer.position(0);
	vertexBuf.position(0);
	for (int i = 0; i < rows; i++) {
		float endX = startX + cellWidth;
		setRangeY(startX, endX);
		float startY = 0.0F;
		for (float x = 0.0F; x < columns; x += 1.0F) { 
			float endY = startY + cellHeight;
			setRangeX(startY, endY);
			startY = endY + originY;
			vertexBuf.put(vertices);
			// Each cell's indices are offset by 4 for every earlier cell, since every cell adds
			// four vertices.
			for (int k = 0; k < indices2.length; k++)
				indices2[k] = (short) (l + defaultIndices[k]);
			indexBuf.put(indices2);
			l += 4;
			l = (short) l;
			texCoordBuffer.put(byteVertices);
		}
		startX = endX;
	}
	// Six indices per cell, two triangles each.
	indexCount = rows * columns * 6;
	texCoordBuffer.position(0);
    }
}
