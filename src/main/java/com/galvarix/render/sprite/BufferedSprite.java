/*
 * Builds a one-quad Shape whose byte buffers also get float and short views, then fills the index
 * and texture coordinate buffers from a sprite and sizes and centers the quad. Vertex data reaches
 * the vertex buffer only through uploadVertices, which copies the vertex array after a size or
 * frame change has marked it dirty.
 */
package com.galvarix.render.sprite;

import com.galvarix.engine.render.Sprite;
import com.galvarix.engine.util.BufferUtil;
import com.galvarix.kungfu.game.GameTextures;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * BufferedSprite
 * 
 * Shape that keeps float and short views of its buffers.
 */
public class BufferedSprite extends Shape {

	protected FloatBuffer vertexBuffer2 = null;
	protected FloatBuffer texCoordBuffer2 = null;
	protected FloatBuffer normalBuffer = null;
	protected ShortBuffer indexBuffer2	= null;
	protected FloatBuffer colorBuffer = null;
	
	public BufferedSprite(GameTextures textures, int index) {
		
		super();
		
		Sprite sprite = textures.getSprite(index);
		
		// Room for one quad: 32 bytes of texture coordinates, 48 of vertices and 12 of indices.
		allocateBuffers();
		vertexBuffer2 = BufferUtil.floatView(vertexBuffer);
		texCoordBuffer2 = BufferUtil.floatView(texCoordBuffer);
		indexBuffer2 = BufferUtil.shortView(indexBuffer);
		
		indexBuffer2.put(defaultIndices);
		// Rewinding after each put lets GL read the buffer from its start.
		indexBuffer2.position(0);
		
		applyFrame(sprite);
		texCoordBuffer2.put(texCoords);
		texCoordBuffer2.position(0);
		
		setSize( sprite.height, sprite.width );
		alignCenter();
	}
	
	
	public BufferedSprite( Sprite sprite ) {
		allocateBuffers();
		vertexBuffer2 = BufferUtil.floatView(vertexBuffer);
		texCoordBuffer2 = BufferUtil.floatView(texCoordBuffer);
		indexBuffer2 = BufferUtil.shortView(indexBuffer);
		
		indexBuffer2.put(defaultIndices);
		indexBuffer2.position(0);
		
		applyFrame(sprite);
		texCoordBuffer2.put(texCoords);
		texCoordBuffer2.position(0);

		setSize( sprite.height, sprite.width );
		alignCenter();
	}

	public BufferedSprite( Sprite sprite, int frameIndex ) {
		allocateBuffers();
		vertexBuffer2 = BufferUtil.floatView(vertexBuffer);
		texCoordBuffer2 = BufferUtil.floatView(texCoordBuffer);
		indexBuffer2 = BufferUtil.shortView(indexBuffer);
		
		indexBuffer2.put(defaultIndices);
		indexBuffer2.position(0);
		
		data = sprite;
		// Copies 32 bytes of frame data straight into the byte buffer; frameIndex 2 reads bytes 64
		// to 95, and the quad is sized to one cell of the rows-by-cols sheet.
		texCoordBuffer.put(data.vertexData, frameIndex* 32, 32);
		texCoordBuffer.position(0);
		setSize( sprite.height / sprite.rows, sprite.width / sprite.cols );
		alignCenter();		
		
	}

	public BufferedSprite( Sprite sprite, float height, float width )
	{
		allocateBuffers();
		vertexBuffer2 = BufferUtil.floatView(vertexBuffer);
		texCoordBuffer2 = BufferUtil.floatView(texCoordBuffer);
		indexBuffer2 = BufferUtil.shortView(indexBuffer);
		
		indexBuffer2.put(defaultIndices);
		indexBuffer2.position(0);
		
		data = sprite;
		applyFrame(sprite);
		texCoordBuffer2.put(texCoords);
		texCoordBuffer2.position(0);
		setSize( height, width );
		alignCenter();
	}

	/**
	 * Uses the full 0 to 1 texture range and sets no size or data sprite, so the vertices stay
	 * zero until setSize is called.
	 */
	public BufferedSprite() {
		
		allocateBuffers();
		vertexBuffer2 = BufferUtil.floatView(vertexBuffer);
		texCoordBuffer2 = BufferUtil.floatView(texCoordBuffer);
		indexBuffer2 = BufferUtil.shortView(indexBuffer);
		
		indexBuffer2.put(defaultIndices);
		indexBuffer2.position(0);
		
		texCoordBuffer2.put(defaultTexCoords);
		texCoordBuffer2.position(0);
		
	}
	
	public void setFrame(Sprite sprite) {
		this.data = sprite;
		applyFrame(data);
		texCoordBuffer2.put(texCoords);
		texCoordBuffer2.position(0);
		setSize( data.height, data.width );
		alignCenter();
	}


	@Override
	public final void uploadVertices() {
		// dirty is cleared before the copy; applyFrame and setSize set it again.
		if( dirty ) {
			dirty = false;

			vertexBuffer2.put(vertices);
			vertexBuffer2.position(0);
		}
	}

}
